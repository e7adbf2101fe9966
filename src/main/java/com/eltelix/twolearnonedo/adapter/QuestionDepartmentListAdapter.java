/*
 * Lists server rows given as maps in a left-aligned picker, labelling each row by its NAME value.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 区县、部门选择框：每行显示一个 Map 的 NAME，调用方按点击位置取 AREAID。
 */
public class QuestionDepartmentListAdapter extends PickerAdapter<Map<String, Object>> {

    public QuestionDepartmentListAdapter(Context context, List<Map<String, Object>> list) {
        super(context, false, list);
    }

    @Override
    protected String label(Map<String, Object> row) {
        // Each row needs a non-null NAME entry; a missing one makes toString throw
        // NullPointerException.
        return row.get("NAME").toString();
    }
}
