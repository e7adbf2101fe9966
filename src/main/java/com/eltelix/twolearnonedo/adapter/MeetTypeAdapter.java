package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltelix.twolearnonedo.R;

/**
 * 会议类型选择框：支部党员大会、支部委员会、党小组会、党课（顺序与 CreateMeetActivity.party_s 一致）。
 */
public class MeetTypeAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private boolean isGrid;
    private String[] types;

    public MeetTypeAdapter(Context context, boolean isGrid) {
        this.layoutInflater = LayoutInflater.from(context);
        this.isGrid = isGrid;
        this.types = context.getResources().getStringArray(R.array.adapters_meet_types);
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public Object getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return DataSelectAdapter.bindSelectRow(layoutInflater, convertView, parent, types[position], isGrid);
    }
}
