/*
 * Reuses YearSelectAdapter, passing true as its second argument and the given type strings as its
 * rows.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

import java.util.List;

/**
 * 请假类型弹窗的列表：每个类型一行（事假、病假、调休），与年份选择框的行一样，调用方按点击位置取类型。
 */
public class LeaveTypeAdapter extends YearSelectAdapter {

    public LeaveTypeAdapter(Context context, List<String> types) {
        super(context, true, types);
    }
}
