/*
 * Fills a picker with the meeting-type strings of the adapters_meet_types resource array; row
 * position equals the array index.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

import com.eltelix.twolearnonedo.R;

import java.util.Arrays;

/**
 * 会议类型选择框：支部党员大会、支部委员会、党小组会、党课（顺序与 CreateMeetActivity.party_s 一致）。
 */
public class MeetTypeAdapter extends PickerAdapter<String> {

    public MeetTypeAdapter(Context context, boolean isGrid) {
        super(context, isGrid, Arrays.asList(context.getResources().getStringArray(R.array.adapters_meet_types)));
    }
}
