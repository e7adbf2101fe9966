/*
 * Offers meeting lengths of 1 to 4 hours in a picker, keeping Integer rows and turning each into
 * text through a formatted string resource.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

import com.eltelix.twolearnonedo.R;

import java.util.Arrays;

/**
 * 会议时长选择框：1 到 4 小时，第 position 行为 position+1 小时（与 CreateMeetActivity.duration_s 一致）。
 */
public class MeetDurationAdapter extends PickerAdapter<Integer> {

    private Context context;

    public MeetDurationAdapter(Context context, boolean isGrid) {
        super(context, isGrid, Arrays.asList(1, 2, 3, 4));
        this.context = context;
    }

    @Override
    protected String label(Integer hours) {
        // Example: row 2 holds 3, which fills the placeholder of adapters_meet_duration_hours;
        // label runs only from getView, so context is already set here.
        return context.getString(R.string.adapters_meet_duration_hours, hours);
    }
}
