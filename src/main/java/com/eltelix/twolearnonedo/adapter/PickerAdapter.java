package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * DialogPlus 选择框的列表适配器：每个条目一行（DataSelectAdapter 的行），显示 label 给出的文字，
 * 调用方按点击位置取条目。
 */
public abstract class PickerAdapter<T> extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<T> list;

    protected PickerAdapter(Context context, List<T> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * 一行显示的文字
     */
    protected abstract String label(T row);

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
