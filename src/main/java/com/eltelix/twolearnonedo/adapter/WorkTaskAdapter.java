/*
 * Lists work tasks in a recycler view, each held as a map whose TaskTitle, StartTime and EndTime
 * values are shown as a title and two labelled times. Each row keeps its map as the view tag, so a
 * tap passes that map through onClick to the registered OnRecyclerViewItemClickListener. Data is
 * added or cleared through the base adapter's internal helpers, and binding skips a leading custom
 * header slot.
 */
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkTaskAdapter extends UltimateViewAdapter implements View.OnClickListener {
    /**
     * Each map must hold non-null TaskTitle, StartTime and EndTime values, since onBindViewHolder
     * calls toString on each.
     */
    private List<Map<String, Object>> list;
    private Context context;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    public WorkTaskAdapter(Context context) {
        super();
        this.context = context;
        list = new ArrayList<>();

    }
    /**
     * A HashMap argument picks this overload over addData(Map); both append the same way.
     */
    public void addData(HashMap map) {
        insertLastInternal(list, map);
    }

    @Override
    public void onClick(View view) {
        // The tag is the row's task map, set in onBindViewHolder.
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
        return getViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return getViewHolder(view);
    }

    public RecyclerView.ViewHolder getViewHolder(View view) {
        // isItem false leaves the text views unset for header and footer holders.
        return new AnswerNewHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_work_task, parent, false);
        view.setOnClickListener(this);
        return new AnswerNewHolder(view, true);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getAdapterItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Character code of the first character of the header-adjusted position in decimal:
        // position 3 with no header gives '3', code 51, and with a header position 0 gives '-'
        // from "-1".
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public void clearData(){
        removeAllInternal(list);
    }

    public void addData(Map map){
        insertLastInternal(list,map);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        AnswerNewHolder holder = (AnswerNewHolder) viewHolder;
        // Rejects the header slot and out-of-range positions; with a header, position 1 binds list
        // index 0.
        if (list == null || position >= getItemCount() || position > (customHeaderView != null ? list.size() : list.size() - 1) || (customHeaderView != null && position <= 0))
            return;
        position = position - (customHeaderView == null ? 0 : 1);

        holder.mTvWorktaskTitle.setText(list.get(position).get("TaskTitle").toString());
        // The start and end times get fixed labels in front of their values.
        holder.mTvWorktaskStarttime.setText("开始时间："+list.get(position).get("StartTime").toString());
        holder.mTvWorktaskEndtime.setText("结束时间："+list.get(position).get("EndTime").toString());

        // Stored so onClick can hand the task map to the listener.
        holder.itemView.setTag(list.get(position));

    }

    public class AnswerNewHolder extends UltimateRecyclerviewViewHolder {
        private TextView  mTvWorktaskTitle;//作业标题
        private TextView  mTvWorktaskStarttime;//作业开始时间
        private TextView  mTvWorktaskEndtime;//作业结束时间


        public AnswerNewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
               mTvWorktaskTitle=(TextView)itemView.findViewById(R.id.tv_worktask_title);
                mTvWorktaskStarttime=(TextView)itemView.findViewById(R.id.tv_worktask_starttime);
                mTvWorktaskEndtime=(TextView)itemView.findViewById(R.id.tv_worktask_endtime);
            }
        }

    }
}
