/*
 * Shows tutor rows from the same kind of map list as its parent, replacing only the label with a
 * three-field text.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 指导员选择框：每行显示姓名、职务和辅导范围（POSITION、CONFINES），调用方按点击位置取 ID 和 MOBILE。
 */
public class QuestionTutorListAdapter extends QuestionDepartmentListAdapter {

    public QuestionTutorListAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    protected String label(Map<String, Object> row) {
        // String concatenation prints a missing key as null instead of throwing; e.g. values A, B
        // and C give A（B）C.
        return row.get("USERNAME") + "（" + row.get("POSITION") + "）" + row.get("CONFINES");
    }
}
