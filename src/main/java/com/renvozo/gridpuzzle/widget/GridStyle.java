/*
 * Holds one layout style parsed from the style XML by GridStylePopup, together with the popup that
 * owns it.
 */
package com.renvozo.gridpuzzle.widget;

/**
 * 布局类型数据模型
 */
public class GridStyle {
    final GridStylePopup owner;

    public GridStyle(GridStylePopup popup) {
        owner = popup;
    }

    /**
     * Compared with the popup's mCurStyleIndex to decide which style is highlighted and whether a
     * click changes anything.
     */
    public int styleId;

    public String framePath;

    public String iconPath;

    public String statisticsId;
}
