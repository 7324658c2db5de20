/*
 * Caches the ImageView of one inflated style cell, so StyleAdapter can rebind a reused view
 * without calling findViewById again.
 */
package com.renvozo.gridpuzzle.widget;

import android.widget.ImageView;

/**
 * 模板选择栏目ViewHolder
 */
class ViewHolder {
    final StyleAdapter owner;

    ViewHolder(StyleAdapter adapter) {
        owner = adapter;
    }

    public ImageView imageView;
}
