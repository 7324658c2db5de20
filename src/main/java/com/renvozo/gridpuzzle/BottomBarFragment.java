package com.renvozo.gridpuzzle;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nine.pic.R;

/**
 * The filter bar under the grid editor. The filters are the arrays of res/values/filters_editor.xml;
 * a tap reports the filter to the activity, a PuzzleViewListener.
 */
public class BottomBarFragment extends Fragment implements View.OnClickListener {
	private int selectedIndex = 0;
	/**
	 * While set, taps are ignored.
	 */
	private boolean busy = false;
	private LinearLayout filterLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.puzzle_grid_bottom_bar, container, false);
		filterLayout = (LinearLayout) view.findViewById(R.id.llayout_filters);
		String[] names = getResources().getStringArray(R.array.grid_puzzle_filter_names);
		for (int i = 0; i < names.length; i++) {
			TextView item = (TextView) inflater.inflate(R.layout.puzzle_grid_filter_item,
					filterLayout, false);
			item.setText(names[i]);
			item.setTag(i);
			item.setOnClickListener(this);
			filterLayout.addView(item);
		}
		showSelection();
		return view;
	}

	@Override
	public void onClick(View v) {
		if (busy) {
			return;
		}
		selectedIndex = (Integer) v.getTag();
		showSelection();
		((PuzzleViewListener) getActivity()).onFilterSelected(getSelectedFilter(getResources()));
	}

	/**
	 * The filter at the selected index, read from the resources.
	 */
	public FilterItem getSelectedFilter(Resources res) {
		return new FilterItem(res.getIntArray(R.array.grid_puzzle_filter_index)[selectedIndex],
				res.getIntArray(R.array.grid_puzzle_filter_count)[selectedIndex],
				res.getStringArray(R.array.grid_puzzle_filter_params)[selectedIndex]);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * May come before the bar's views exist; they show it when they are made.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		showSelection();
	}

	public void resetSelection() {
		setSelectedIndex(0);
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	private void showSelection() {
		if (filterLayout != null) {
			for (int i = 0; i < filterLayout.getChildCount(); i++) {
				filterLayout.getChildAt(i).setSelected(i == selectedIndex);
			}
		}
	}
}
