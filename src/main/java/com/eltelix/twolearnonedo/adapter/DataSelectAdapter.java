package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

/**
 * DialogPlus 选择框的列表适配器：每个字符串一行（总结类型、季度、月份、性别、民族等）。
 * 调用方只用点击的位置，位置与传入数组的下标一致。
 */
public class DataSelectAdapter extends PickerAdapter<String> {

    /**
     * @param isGrid true 时文字居中显示（对话框式选择），false 时靠左
     * @param data   要显示的选项
     */
    public DataSelectAdapter(Context context, boolean isGrid, String[] data) {
        // A null array becomes an empty list. Arrays.asList wraps the array in place, so a row's
        // position equals its array index.
        super(context, isGrid, data == null ? Collections.<String>emptyList() : Arrays.asList(data));
    }
}
