/*
 * Shows documentary types through PickerAdapter, passing false as its second argument and using
 * each bean's TYPENAME as the row label.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

import com.eltelix.twolearnonedo.bean.DocumentartTypeBean;

import java.util.List;

/**
 * 记实类型选择框：每行显示一个类型的 TYPENAME，调用方按点击位置取类型 ID。
 */
public class CreateDocumentaryTypeAdapter extends PickerAdapter<DocumentartTypeBean> {

    public CreateDocumentaryTypeAdapter(Context context, List<DocumentartTypeBean> list) {
        super(context, false, list);
    }

    @Override
    protected String label(DocumentartTypeBean row) {
        return row.getTYPENAME();
    }
}
