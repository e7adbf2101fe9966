/*
 * Backs a DialogPlus list picker with a list of any element type: each row is the TextView from
 * item_data_select, and subclasses override label to choose its text. Rows are recycled by keeping
 * the TextView as the row view's tag, and gravity follows the isGrid flag fixed at construction.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltelix.twolearnonedo.R;

import java.util.List;

/**
 * DialogPlus 选择框的列表适配器：每个条目一行（item_data_select 中的一个 TextView），显示 label 给出的文字；
 * 调用方按点击的位置取条目，位置与传入列表的下标一致。
 */
public class PickerAdapter<T> extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private boolean isGrid;
    private List<T> list;

    /**
     * @param isGrid true 时文字居中显示（对话框式选择），false 时靠左
     */
    protected PickerAdapter(Context context, boolean isGrid, List<T> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.isGrid = isGrid;
        this.list = list;
    }

    /**
     * 一行显示的文字
     */
    protected String label(T row) {
        return String.valueOf(row);
    }

    @Override
    public int getCount() {
        // There is no null check, so the list passed in must not be null; an empty list simply
        // shows no rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow its element if the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A new row is inflated once and its TextView stored as the tag; a recycled row reads the
        // TextView back from the tag instead of searching the layout again.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_data_select, parent, false);
            textView = (TextView) convertView.findViewById(R.id.item_data_select_tv);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setGravity(isGrid ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setText(label(list.get(position)));
        return convertView;
    }
}
