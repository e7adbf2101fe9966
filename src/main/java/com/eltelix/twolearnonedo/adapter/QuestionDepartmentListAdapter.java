package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 区县、部门选择框：每行显示一个 Map 的 NAME，调用方按点击位置取 AREAID。
 */
public class QuestionDepartmentListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> list;

    public QuestionDepartmentListAdapter(Context context, List<Map<String, Object>> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * 一行显示的文字
     */
    protected String label(Map<String, Object> row) {
        return row.get("NAME").toString();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return DataSelectAdapter.bindSelectRow(layoutInflater, convertView, parent, label(list.get(position)), false);
    }
}
