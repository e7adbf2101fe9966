/*
 * Walks a date or time picker's view tree and gives every NumberPicker found a 45dp width and 2dp
 * side margins, so the wheels take less horizontal room.
 */
package com.eltelix.twolearnonedo.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 日期、时间选择器缩小：把里面每个滚轮的宽度收窄，使日期和时间能放在同一行。
 */
public class DateTimePickerUtil {

    public static void resizePicker(FrameLayout picker) {
        resize(picker, ScreenUtil.dip2px(picker.getContext(), 45), ScreenUtil.dip2px(picker.getContext(), 2));
    }

    /**
     * Recursion stops at a NumberPicker. Views that are neither a NumberPicker nor a ViewGroup are
     * left unchanged.
     */
    private static void resize(View view, int width, int margin) {
        if (view instanceof NumberPicker) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            view.setLayoutParams(params);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                resize(group.getChildAt(i), width, margin);
            }
        }
    }
}
