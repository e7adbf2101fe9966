/*
 * Shows daily work entries as UltimateRecyclerView rows with the work text, the day and the hours
 * spent, and passes the clicked entry's map to one listener. The constructor starts an empty list.
 * addData appends entries one at a time and clearData empties the list, both through the inherited
 * insert and remove helpers. onBindViewHolder writes one map into a row and tags the row with that
 * map. onClick hands that map to the listener.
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

public class DailyWorkOnsiteAdapter extends UltimateViewAdapter
        implements View.OnClickListener {

    private Context context;
    /**
     * Set to an empty list in the constructor and never reassigned, so the null checks below
     * always pass.
     */
    private List<Map<String, Object>> list;

    public DailyWorkOnsiteAdapter(Context context) {
        this.context = context;
        list =new ArrayList<>();
    }

    /**
     * Appends one entry at the end; a HashMap argument picks this overload and any other Map picks
     * the one at the bottom, with the same result.
     */
    public void addData(HashMap map){
        insertLastInternal(list,map);
    }

    public class AnswerNewHolder extends UltimateRecyclerviewViewHolder {

        private TextView mTvWorkSpecific;
        private TextView mTvReleaseTime;
        private TextView mTvSpendhour;

        public AnswerNewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                mTvWorkSpecific = (TextView) itemView.findViewById(R.id.tv_work_specific);
                mTvReleaseTime = (TextView) itemView.findViewById(R.id.tv_release_time);
                // Header and footer holders are built with isItem false, so these three fields
                // stay null for them.
                mTvSpendhour =(TextView) itemView.findViewById(R.id.tv_release_spendhour);
            }
        }
    }

    /**
     * item点击事件监听
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //define interface
    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view, Object data);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, v.getTag());
        }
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
        return new AnswerNewHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_daily_work_onsite, parent, false);
        // Each data row uses this adapter as its click handler, which routes taps to onClick.
        v.setOnClickListener(this);
        return new AnswerNewHolder(v, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes straight to the base adapter, which chooses between header, footer and item
        // holders by view type.
        return super.onCreateViewHolder(parent, viewType);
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
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AnswerNewHolder mViewHolder = (AnswerNewHolder) viewHolder;
        if (list != null) {
            // Skips header and footer positions; with a custom header, position 1 binds list item
            // 0.
            if (position < getItemCount() && (customHeaderView != null ? position <= list.size() : position < list.size()) && (customHeaderView == null || position > 0)) {
                final int pos = customHeaderView == null ? position : position - 1;

                // Line breaks are removed so the work text stays on one line, e.g. "fix\npump"
                // shows "fixpump"; each of the three keys must be present and non-null, since
                // toString is called on it.
                mViewHolder.mTvWorkSpecific.setText(list.get(pos).get("SpecificWorkContent").toString().replace("\n",""));
                mViewHolder.mTvReleaseTime.setText(list.get(pos).get("WhichDay").toString());
                // Builds the hours label from the stored value, e.g. WorkHours 3 shows "用时3h".
                mViewHolder.mTvSpendhour.setText("用时"+list.get(pos).get("WorkHours").toString()+"h");
                mViewHolder.itemView.setTag(list.get(pos));
            }
        }
    }

    @Override
    public int getAdapterItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public long generateHeaderId(int position) {
        // Uses the character code of the first character of the adjusted position, e.g. position
        // 25 without a header gives '2' (50).
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }

    public void clearData() {
        // Empties the same list object through the inherited helper, so later addData calls still
        // append to it.
        removeAllInternal(list);
    }

    public void addData(Map map){
        insertLastInternal(list,map);
    }
}
