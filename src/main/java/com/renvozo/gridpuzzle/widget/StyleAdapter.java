/*
 * Grid adapter that shows the popup's mStyles list, one thumbnail per style. Item views are reused
 * through a ViewHolder stored as the view's tag. Each bind loads the frame image and highlights
 * the cell whose styleId equals the popup's mCurStyleIndex. The popup calls notifyDataSetChanged
 * after a selection change, which rebinds every visible cell so the highlight moves.
 */
package com.renvozo.gridpuzzle.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapLoader;
import com.nine.pic.R;

/**
 * 布局类型布局Adapter
 */
class StyleAdapter extends BaseAdapter {
    final GridStylePopup popup;

    StyleAdapter(GridStylePopup popup) {
        this.popup = popup;
    }

    @Override
    public int getCount() {
        return popup.mStyles.size();
    }

    @Override
    public Object getItem(int position) {
        return popup.mStyles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the list position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder viewHolder;
        // A new item is inflated only when there is no view to reuse; its ImageView lookup is
        // cached in the holder.
        if (convertView == null) {
            convertView = View.inflate(popup.context,
                    R.layout.puzzle_grid_style_item,
                    null);
            viewHolder = new ViewHolder(this);
            viewHolder.imageView = ((ImageView) convertView
                    .findViewById(R.id.imgv_style));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final GridStyle styleItem = (GridStyle) getItem(position);
        Debug.log(GridStylePopup.TAG, "getView mCurStyleIndex = "
                + popup.mCurStyleIndex + " styleItem.mStyleId = "
                + styleItem.styleId);
        // Loads synchronously on every bind, bounded to 150x150, from framePath. iconPath is not
        // used here.
        Bitmap bmpSrc = BitmapLoader.load(popup.context,
                styleItem.framePath, 150,
                150);
        viewHolder.imageView.setImageBitmap(bmpSrc);
        // Every bind sets or clears the background explicitly, so a reused view never keeps the
        // highlight from another style.
        if (popup.mCurStyleIndex == styleItem.styleId) {
            viewHolder.imageView.setBackgroundResource(R.drawable.thumb_select);
        } else {
            viewHolder.imageView.setBackgroundDrawable(null);
        }
        return convertView;
    }
}
