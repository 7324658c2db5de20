/*
 * Feeds the fragment's nine grid pieces to the share grid view. It reads the fragment's
 * picturePaths list directly, so the list must be set before the adapter is attached. The
 * fragment's layout listener pushes the measured item height in through setItemHeight.
 */
package com.renvozo.gridpuzzle;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.gridpuzzle.widget.RecyclingImageView;
import com.mt.mtxx.image.BitmapUtils;
import com.nine.pic.R;

class GridShareAdapter extends BaseAdapter {

	final GridPuzzleShareFragment fragment;

	GridShareAdapter(GridPuzzleShareFragment fragment) {
		super();
		this.fragment = fragment;
	}

	private int itemHeight = 0;
	private RelativeLayout.LayoutParams itemLayoutParams;

	public void setItemHeight(int height) {
		// The same height is ignored; a new height rebuilds the shared layout params and refreshes
		// every row.
		if (height == itemHeight)
			return;
		itemHeight = height;
		itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Leaves out the start tip, stop tip and full picture, so 12 paths give 9 cells.
		return fragment.picturePaths.size() - 3;
	}

	@Override
	public Object getItem(int position) {
		// Shifts past the start tip: position 0 maps to index 1, position 8 to index 9.
		return fragment.picturePaths.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// A new row view takes the fragment's current item height and caches its views in an
		// ItemHolder tag.
		if (convertView == null) {
			convertView = fragment.inflater.inflate(R.layout.share_grid_item1, null);

			holder = new ItemHolder(fragment);
			holder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
			holder.thumbView = (RecyclingImageView) convertView.findViewById(R.id.iv_thumb);

			itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					fragment.gridItemHeight);
			holder.thumbView.setLayoutParams(itemLayoutParams);
			holder.thumbView.setScaleType(ImageView.ScaleType.FIT_XY);

			convertView.setTag(holder);

		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Reused rows whose height differs from the adapter's are given the shared params again.
		if (holder.thumbView.getLayoutParams().height != itemHeight) {
			holder.thumbView.setLayoutParams(itemLayoutParams);
		}

		// Each call decodes the thumbnail from file with a requested size of 100 by 100.
		Bitmap bitmap = BitmapUtils.decodeSampledFile((String) getItem(position), 100, 100, Bitmap.Config.ARGB_8888);
		holder.thumbView.setImageDrawable(new BitmapDrawable(bitmap));
		// Numbering starts at 1.
		holder.indexView.setText(String.valueOf(position + 1));
		return convertView;
	}

}
