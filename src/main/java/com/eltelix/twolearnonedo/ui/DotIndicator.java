/*
 * Row of small dot views, one per page. init rebuilds them for a page count, and
 * setCurrentSelection marks one dot selected and clears the previous one so the dot drawable can
 * show the selected state.
 */
package com.eltelix.twolearnonedo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.eltelix.twolearnonedo.R;

/**
 * 全屏看图的页码圆点：一张图一个点，当前页的点高亮；只有一张图时不显示。
 */
public class DotIndicator extends LinearLayout {

    private int currentSelection = -1;

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 按图片张数重新生成圆点。
     */
    public void init(int count) {
        removeAllViews();
        // Reset because the old dots are gone; otherwise the next selection would try to clear a
        // stale index.
        currentSelection = -1;
        int size = getResources().getDimensionPixelSize(R.dimen.adapters_dot_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.adapters_dot_margin);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(R.drawable.adapters_dot_selector);
            addView(dot);
        }
        setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 高亮第 position 个点。
     */
    public void setCurrentSelection(int position) {
        // Out-of-range positions are ignored, including any call made before init or after
        // init(0).
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        // -1 means nothing is selected yet, so there is nothing to clear.
        if (currentSelection >= 0 && currentSelection < getChildCount()) {
            getChildAt(currentSelection).setSelected(false);
        }
        getChildAt(position).setSelected(true);
        currentSelection = position;
    }
}
