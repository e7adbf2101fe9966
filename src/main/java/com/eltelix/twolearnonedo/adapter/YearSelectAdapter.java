/*
 * Shows strings unchanged in a picker; QuestionCoachLevelAdapter reuses it for a fixed pair of
 * level strings.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

import java.util.List;

/**
 * DialogPlus 年份选择框的列表适配器：每个年份一行，位置与传入列表的下标一致。
 */
public class YearSelectAdapter extends PickerAdapter<String> {

    public YearSelectAdapter(Context context, boolean isGrid, List<String> year) {
        super(context, isGrid, year);
    }
}
