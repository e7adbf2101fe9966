package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltelix.twolearnonedo.R;

/**
 * 会议类别选择框：集中学习、专题学习讨论、民主评议党员、民主生活会、其他（顺序与 CreateMeetActivity.category_s 一致）。
 */
public class MeetCategoryAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private boolean isGrid;
    private String[] categories;

    public MeetCategoryAdapter(Context context, boolean isGrid) {
        this.layoutInflater = LayoutInflater.from(context);
        this.isGrid = isGrid;
        this.categories = context.getResources().getStringArray(R.array.adapters_meet_categories);
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Object getItem(int position) {
        return categories[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return DataSelectAdapter.bindSelectRow(layoutInflater, convertView, parent, categories[position], isGrid);
    }
}
