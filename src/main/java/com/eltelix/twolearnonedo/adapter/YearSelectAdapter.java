package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * DialogPlus 年份选择框的列表适配器：每个年份一行，位置与传入列表的下标一致。
 */
public class YearSelectAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private boolean isGrid;
    private List<String> year;

    public YearSelectAdapter(Context context, boolean isGrid, List<String> year) {
        this.layoutInflater = LayoutInflater.from(context);
        this.isGrid = isGrid;
        this.year = year;
    }

    @Override
    public int getCount() {
        return year.size();
    }

    @Override
    public Object getItem(int position) {
        return year.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return DataSelectAdapter.bindSelectRow(layoutInflater, convertView, parent, year.get(position), isGrid);
    }
}
