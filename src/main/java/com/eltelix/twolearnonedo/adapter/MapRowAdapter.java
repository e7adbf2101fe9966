/*
 * Shared list logic for UltimateRecyclerView adapters whose rows are Maps. Subclasses pass a
 * layout id and implement bind. onCreateViewHolder inflates that layout with this adapter as click
 * listener. onBindViewHolder calls bind and stores the row's Map as the view tag, and onClick
 * hands that tag to the listener. Within this class the rows change through addData and clearData,
 * which use UltimateViewAdapter's insert and remove helpers.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * UltimateRecyclerView 的列表，每行是一个 Map：加入、清空、点击时把这一行的 Map 交给监听；
 * 子类给行的布局并把一行的 Map 显示到行上。
 */
public abstract class MapRowAdapter extends UltimateViewAdapter implements View.OnClickListener {
    protected Context context;
    private int layout;
    private List<Map<String, Object>> list;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    protected MapRowAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
        // The list starts empty and is private, so subclasses change it through addData and
        // clearData.
        list = new ArrayList<>();
    }

    /**
     * 把一行的 Map 显示到 row（layout 的一份）上
     */
    protected abstract void bind(View row, Map<String, Object> data);

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The tag is the Map stored in onBindViewHolder, so the listener gets the same object
            // that bind displayed.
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
        // Header and footer rows get plain holders and are never passed to bind.
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        view.setOnClickListener(this);
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Each position serves as its own header id.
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
        // The Map is appended at the end through UltimateViewAdapter's helper. Its raw type is
        // accepted without a check.
        insertLastInternal(list, map);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // 加载更多的底部一行不是数据行
        if (position >= list.size()) {
            return;
        }
        // Positions are used as list indexes with no header offset; with 3 rows, positions 0 to 2
        // bind and position 3 is the footer.
        bind(viewHolder.itemView, list.get(position));
        // The tag is set after bind, so onClick always sees this row's current Map.
        viewHolder.itemView.setTag(list.get(position));
    }
}
