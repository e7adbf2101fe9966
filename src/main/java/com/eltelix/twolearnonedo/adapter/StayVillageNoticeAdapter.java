/*
 * Shows a list of notice rows, each a map holding TITLE, TIME and CONTENT, in an
 * UltimateViewAdapter-based recycler list. Callers fill the adapter through addData and empty it
 * through clearData. Both change the single list that getAdapterItemCount and onBindViewHolder
 * read. Each bound row view is tagged with its map. The adapter is the click listener of every
 * row, so a click passes that tag on to the listener set through setOnItemClickListener.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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

public class StayVillageNoticeAdapter extends UltimateViewAdapter implements View.OnClickListener {
    private Context context;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Row data. It is created empty in the constructor and afterwards changed only through the
     * base class helpers in addData and clearData, so it is not null here.
     */
    private List<Map<String, Object>> list;

    public StayVillageNoticeAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * A HashMap argument resolves to this overload rather than to addData(Map). Both append to the
     * end of list through the same base class helper.
     */
    public void addData(HashMap obj) {
        insertLastInternal(list, obj);
    }

    @Override
    public void onClick(View v) {
        // Without a registered listener, clicks on rows are ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据  
            mOnItemClickListener.onItemClick(v, v.getTag());
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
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

    /**
     * Header and footer holders are made with isItem false and skip the view lookups, so their
     * text fields stay null.
     */
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new AnswerNewHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_stayvillage_notice, parent, false);
        // Every item row reports clicks to onClick, which forwards the tag set in
        // onBindViewHolder.
        v.setOnClickListener(this);
        return new AnswerNewHolder(v, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Returns the character code of the first character of the position's decimal text. With
        // no header, position 12 gives "12", so '1', which is 49. With a header, position 0
        // becomes -1 and gives '-', which is 45.
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }

    public void clearData() {
        removeAllInternal(list);
    }

    public void addData(Map items) {
        insertLastInternal(list, items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnswerNewHolder answerNewHolder = (AnswerNewHolder) holder;
        // Only data rows are bound. With a header, position 0 is the header and positions 1 to
        // list.size() hold data; without one, positions 0 to list.size()-1 do.
        if (list != null && position < getItemCount() && (customHeaderView != null ? position <= list.size() : position < list.size()) && (customHeaderView == null || position > 0)) {
            // Shifts past the header slot, so with a header position 3 reads list index 2.
            int newPos = position - (customHeaderView == null ? 0 : 1);
            // Adding "" turns each value into text, so a missing key shows as null.
            answerNewHolder.mTvWorkSpecific.setText(list.get(newPos).get("TITLE") + "");
            answerNewHolder.mTvReleaseTime.setText(list.get(newPos).get("TIME") + "");
            // CONTENT is parsed as HTML, so its markup is rendered rather than shown as tags.
            answerNewHolder.mTvWorkPlan.setText(Html.fromHtml(list.get(newPos).get("CONTENT") + ""));
            // The tag is the row's whole map, which onClick hands to the listener.
            answerNewHolder.itemView.setTag(list.get(newPos));
        }
    }

    public class AnswerNewHolder extends UltimateRecyclerviewViewHolder {
        private TextView mTvWorkSpecific,mTvReleaseTime,mTvWorkPlan;

        public AnswerNewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                mTvWorkSpecific = (TextView) view.findViewById(R.id.tv_work_specific);
                mTvReleaseTime = (TextView) view.findViewById(R.id.tv_release_time);
                mTvWorkPlan = (TextView) view.findViewById(R.id.tv_work_plan);
            }
        }
    }
}
