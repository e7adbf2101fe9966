/*
 * Shows CountryBean rows in a left-aligned picker, labelled by NAME; the clicked position indexes
 * the same list.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

import com.eltelix.twolearnonedo.bean.CountryBean;

import java.util.List;

/**
 * 区县、乡镇、村（以及新建记实、补录记实）选择框：每行显示一个 CountryBean 的 NAME，调用方按点击位置取条目。
 */
public class StayVillageFilterAdapter extends PickerAdapter<CountryBean> {

    public StayVillageFilterAdapter(Context context, List<CountryBean> list) {
        super(context, false, list);
    }

    @Override
    protected String label(CountryBean row) {
        // The row text is exactly what getNAME returns, with no trimming or formatting.
        return row.getNAME();
    }
}
