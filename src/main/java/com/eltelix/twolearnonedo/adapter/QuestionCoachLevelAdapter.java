/*
 * Shows the two fixed coach-level strings through YearSelectAdapter, so position 0 is the first
 * level and position 1 the second.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

import java.util.Arrays;

/**
 * 指导员级别选择框：市级、区县级（顺序与 QuestionHomeActivity.level_s 一致，调用方按点击位置取级别）。
 */
public class QuestionCoachLevelAdapter extends YearSelectAdapter {

    public QuestionCoachLevelAdapter(Context context, boolean isGrid) {
        super(context, isGrid, Arrays.asList("市级", "区县级"));
    }
}
