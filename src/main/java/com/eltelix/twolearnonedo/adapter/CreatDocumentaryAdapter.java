/*
 * Binds a list of HashMaps to ListView rows, each showing the "content" text and an editable
 * "number" value. Rows reuse convertView and rewrite both fields on every getView call.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.eltelix.twolearnonedo.R;

import java.util.HashMap;
import java.util.List;

/**
 * 工作组数据的行：左边项目名（"content"），右边数字框（"number"）。
 * 调用方在行被点击时从 create_documentary_cet_number 读回数字存进 "number"。
 */
public class CreatDocumentaryAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<HashMap<String, Object>> data;

    public CreatDocumentaryAdapter(Context context, List<HashMap<String, Object>> data) {
        this.layoutInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        // The list is kept by reference and must not be null, since size is called on it directly.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_creat_documentary, parent, false);
        }
        HashMap<String, Object> row = data.get(position);
        ((TextView) convertView.findViewById(R.id.create_documentary_item_content)).setText(String.valueOf(row.get("content")));
        EditText number = (EditText) convertView.findViewById(R.id.create_documentary_cet_number);
        Object value = row.get("number");
        // The text is set on every call, including empty for a missing number, so a recycled row
        // never shows the previous row's value. Edits typed into the box are not written back to
        // the map here.
        number.setText(value == null ? "" : value.toString());
        return convertView;
    }
}
