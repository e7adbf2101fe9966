/*
 * Measures a GridView at the height of all its rows instead of a bounded area, so the whole grid
 * shows inside a scrolling list row.
 */
package com.eltelix.twolearnonedo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：按全部内容测量高度，可以放在列表的一行里（动态的九宫格图片）。
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A huge AT_MOST limit lets GridView lay out every row, and shifting right by two keeps
        // the size within the MeasureSpec size bits, whose top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
