package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltelix.twolearnonedo.R;

/**
 * 会议时长选择框：1 到 4 小时，第 position 行为 position+1 小时（与 CreateMeetActivity.duration_s 一致）。
 */
public class MeetDurationAdapter extends BaseAdapter {

    private static final int[] HOURS = new int[]{1, 2, 3, 4};

    private Context context;
    private LayoutInflater layoutInflater;
    private boolean isGrid;

    public MeetDurationAdapter(Context context, boolean isGrid) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.isGrid = isGrid;
    }

    @Override
    public int getCount() {
        return HOURS.length;
    }

    @Override
    public Object getItem(int position) {
        return HOURS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String text = context.getString(R.string.adapters_meet_duration_hours, HOURS[position]);
        return DataSelectAdapter.bindSelectRow(layoutInflater, convertView, parent, text, isGrid);
    }
}
