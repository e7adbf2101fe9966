package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltelix.twolearnonedo.R;

/**
 * DialogPlus 选择框的列表适配器：每个字符串一行（总结类型、季度、月份、性别、民族等）。
 * 调用方只用点击的位置，位置与传入数组的下标一致。
 */
public class DataSelectAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private boolean isGrid;
    private String[] data;

    /**
     * @param isGrid true 时文字居中显示（对话框式选择），false 时靠左
     * @param data   要显示的选项
     */
    public DataSelectAdapter(Context context, boolean isGrid, String[] data) {
        this.layoutInflater = LayoutInflater.from(context);
        this.isGrid = isGrid;
        this.data = data == null ? new String[0] : data;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindSelectRow(layoutInflater, convertView, parent, data[position], isGrid);
    }

    /**
     * 选择框共用的行：item_data_select 中的一个 TextView。Meet*Adapter 也用它。
     */
    static View bindSelectRow(LayoutInflater inflater, View convertView, ViewGroup parent, String text, boolean isGrid) {
        TextView textView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_data_select, parent, false);
            textView = (TextView) convertView.findViewById(R.id.item_data_select_tv);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setGravity(isGrid ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setText(text);
        return convertView;
    }
}
