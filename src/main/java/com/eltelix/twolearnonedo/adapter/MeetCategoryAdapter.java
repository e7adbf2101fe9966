/*
 * Fills a picker with the meeting-category strings of the adapters_meet_categories resource array;
 * row position equals the array index, and the default label shows each string unchanged.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

import com.eltelix.twolearnonedo.R;

import java.util.Arrays;

/**
 * 会议类别选择框：集中学习、专题学习讨论、民主评议党员、民主生活会、其他（顺序与 CreateMeetActivity.category_s 一致）。
 */
public class MeetCategoryAdapter extends PickerAdapter<String> {

    public MeetCategoryAdapter(Context context, boolean isGrid) {
        super(context, isGrid, Arrays.asList(context.getResources().getStringArray(R.array.adapters_meet_categories)));
    }
}
