/*
 * Builds a drop-down popup with a grid of puzzle layout styles. The styles are read once from an
 * XML resource in the constructor, and StyleAdapter renders them from the shared mStyles list.
 * Clicking a cell stores that style's styleId in mCurStyleIndex, which StyleAdapter also reads to
 * draw the highlight. If the styleId changed, the click also refreshes the grid and notifies the
 * listener, then dismisses the popup. getSelectedStyle reads the same field as a one-based list
 * index. The two views agree only when styleIds run 1, 2, 3 in document order.
 */
package com.renvozo.gridpuzzle.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceInfo;
import com.nine.pic.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 布局类型选择器
 */
public class GridStylePopup implements AdapterView.OnItemClickListener {
	static final String TAG = GridStylePopup.class.getSimpleName();
	/**
	 * Holds a styleId after a click but starts as the constructor's style argument.
	 */
	int mCurStyleIndex;
	ArrayList<GridStyle> mStyles = new ArrayList<GridStyle>();
	private PopupWindow mPopupWindow;
	/**
	 * Application context, used by StyleAdapter to inflate items and load bitmaps, and by show for
	 * density lookups.
	 */
	Context context;
	private GridView mGridView;
	private StyleAdapter mAdapter;
	private Resources mRes;
	private OnStyleSelectedListener mListener;
	/**
	 * Prepended to the frame and icon paths read from XML.
	 */
	private String mPrefix = "grid_puzzle/";

	public GridStylePopup(Activity activity, int style,
                          OnStyleSelectedListener listener) {
		mListener = listener;
		context = activity.getApplicationContext();
		mRes = activity.getResources();
		mCurStyleIndex = style;
		View contentView = activity.getLayoutInflater().inflate(
                R.layout.puzzle_grid_style_pop, null);
		mGridView = (GridView) contentView.findViewById(R.id.gv_style);
		// Styles must be parsed before the adapter is created and attached, because getCount reads
		// mStyles directly.
		parseStyles(R.xml.plist_gridpuzzle_style);
		mAdapter = new StyleAdapter(this);

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(mRes
				.getDrawable(R.drawable.bg_puzzle_grid_style));
		// A focusable popup receives key input instead of the window underneath.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		// Applies the flags set above to the popup window.
		mPopupWindow.update();
	}

	/**
	 * 读取布局style xml文件
	 */
	private void parseStyles(int resId) {
		// Attributes are read by position. Index 0 is the int styleId (default 0), 1 is the frame
		// path and 2 is the icon path, both prefixed "grid_puzzle/". Index 3 is skipped.
		// Names are scanned from index 4 for statisticsId, so each gridstyle element needs at
		// least four attributes.
		XmlResourceParser parser = mRes.getXml(resId);
		try {
			// Only gridstyle start tags produce items; every other event is stepped over by
			// parser.next.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("gridstyle")) {
						GridStyle item = new GridStyle(this);
						item.styleId = parser.getAttributeIntValue(0, 0);
						item.framePath = mPrefix + parser.getAttributeValue(1);
						item.iconPath = mPrefix + parser.getAttributeValue(2);
						int attributeCount = parser.getAttributeCount();
						for (int i = 4; i != attributeCount; ++i) {
							String name = parser.getAttributeName(i);
							if (name.equals("statisticsId")) {
								item.statisticsId = parser
										.getAttributeValue(i);
							}
						}
						mStyles.add(item);
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {

				} else if (parser.getEventType() == XmlPullParser.TEXT) {

				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		parser.close();
	}

	/**
	 * 选中的布局style
	 */
	public GridStyle getSelectedStyle() {
		// The index is treated as one-based: index 1 returns the first entry. Returns null when
		// the index is above the list size.
		return mCurStyleIndex > mStyles.size() ? null : mStyles
				.get(mCurStyleIndex - 1);
	}

	public void show(View anchor) {
		// Calling show while the popup is already visible does nothing.
		if (!mPopupWindow.isShowing()) {
			int yOffset;
			// Screens below density 1.5 get a 15dp gap and denser ones get 8dp. For example,
			// density 1.0 gets 15dp and density 2.0 gets 8dp, converted to pixels by DeviceInfo.
			if (DeviceInfo.getDensity(context) < 1.5) {
				yOffset = DeviceInfo.dipToPx(context, 15.0F);
			} else {
				yOffset = DeviceInfo.dipToPx(context, 8.0F);
			}
			mPopupWindow.showAsDropDown(anchor, 0, yOffset);
		}
	}

	public int getSelectedIndex() {
		return mCurStyleIndex;
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public boolean isShowing() {

		return mPopupWindow.isShowing();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is the index in mStyles, while the comparison below is against styleId.
		final GridStyle styleItem = mStyles.get(position);
		Debug.log(TAG, "onItemClick mCurStyleIndex = " + mCurStyleIndex
				+ "styleId = " + styleItem.styleId);
		// Clicking the already-selected style skips the refresh and the listener but still
		// dismisses the popup.
		if (mCurStyleIndex != styleItem.styleId) {
			mCurStyleIndex = styleItem.styleId;
			// Rebinds the grid so StyleAdapter moves the thumb_select highlight to the new style.
			mAdapter.notifyDataSetChanged();
			if (mListener != null) {
				mListener.onStyleSelected(mStyles.get(position));
			}
		}
		dismiss();
	}
}
