/*
 * Lists the user's summaries by filling the bind hook of MapRowAdapter: each item_summarize row
 * shows only the SummaryContent text of its map.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.eltelix.twolearnonedo.R;

import java.util.Map;

/**
 * 我的总结列表：每行是一个 Map（SummaryId、SummaryContent），显示总结内容；点击时把这一行的 Map 交给监听。
 */
public class SummarizeAdapter extends MapRowAdapter {

    public SummarizeAdapter(Context context) {
        super(context, R.layout.item_summarize);
    }

    /**
     * SummaryContent must be present and non-null, since toString is called on the lookup
     * directly.
     */
    @Override
    protected void bind(View row, Map<String, Object> data) {
        ((TextView) row.findViewById(R.id.item_summarize_content)).setText(data.get("SummaryContent").toString());
    }
}
