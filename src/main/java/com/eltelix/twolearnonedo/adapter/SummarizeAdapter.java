package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.eltelix.twolearnonedo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的总结列表：每行是一个 Map（SummaryId、SummaryContent），显示总结内容；点击时把这一行的 Map 交给监听。
 */
public class SummarizeAdapter extends UltimateViewAdapter implements View.OnClickListener {
    private List<Map<String, Object>> list;
    private Context context;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public SummarizeAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, view.getTag());
        }
    }

    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view, Object data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return new SummarizeHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return new SummarizeHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_summarize, parent, false);
        view.setOnClickListener(this);
        return new SummarizeHolder(view, true);
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public long generateHeaderId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void clearData() {
        removeAllInternal(list);
    }

    public void addData(Map map) {
        insertLastInternal(list, map);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // 加载更多的底部一行不是数据行
        if (position >= list.size()) {
            return;
        }
        SummarizeHolder holder = (SummarizeHolder) viewHolder;
        holder.mTvContent.setText(list.get(position).get("SummaryContent").toString());
        holder.itemView.setTag(list.get(position));
    }

    public class SummarizeHolder extends UltimateRecyclerviewViewHolder {
        private TextView mTvContent;//总结内容

        public SummarizeHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                mTvContent = (TextView) itemView.findViewById(R.id.item_summarize_content);
            }
        }
    }
}
