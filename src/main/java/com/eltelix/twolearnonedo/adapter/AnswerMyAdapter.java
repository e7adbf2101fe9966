/*
 * Feeds a RecyclerView with question rows kept as raw maps under the server's keys, on top of
 * UltimateViewAdapter's header and footer handling. addData appends a map and clearData empties
 * the list, both through the library's internal helpers. onBindViewHolder copies six keyed values
 * into the TextViews of item_answer_list and stores the map itself as the row's tag. onClick
 * passes that map to the listener given to setOnItemClickListener.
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

public class AnswerMyAdapter extends UltimateViewAdapter implements View.OnClickListener {
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public class AnswerNewHolder extends UltimateRecyclerviewViewHolder {
        public TextView tv_answer_title;
        public TextView tv_answer_time;
        public TextView tv_answer_level;
        public TextView tv_answer_department;
        public TextView tv_answer_tutor;
        public TextView tv_answer_hitnum;

        /**
         * Header and footer holders pass isItem false and keep null TextViews. Only inflated rows
         * look up the six fields.
         */
        public AnswerNewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                tv_answer_title = (TextView) itemView.findViewById(R.id.tv_answer_title);
                tv_answer_time = (TextView) itemView.findViewById(R.id.tv_answer_time);
                tv_answer_level = (TextView) itemView.findViewById(R.id.tv_answer_level);
                tv_answer_department = (TextView) itemView.findViewById(R.id.tv_answer_department);
                tv_answer_tutor = (TextView) itemView.findViewById(R.id.tv_answer_tutor);
                tv_answer_hitnum = (TextView) itemView.findViewById(R.id.tv_answer_hitnum);
            }
        }
    }

    private Context context;
    /**
     * Each map must hold ANSWERUSER, ASKCONTENT, ASKTIME, ANSWERREGION, ANSWERDEPT and VIEWCOUNT
     * with non-null values, because onBindViewHolder calls toString on every one.
     */
    private List<Map<String, Object>> list;

    public AnswerMyAdapter(Context context, List<Map<String, Object>> list){
        this.context = context;
        this.list = list;
    }
    public AnswerMyAdapter(Context context){
        this.context = context;
        this.list = new ArrayList<Map<String, Object>>();
    }

    /**
     * An argument typed as HashMap picks this overload over addData(Map) because it is the more
     * specific type. Both append the map to the end of the list in the same way.
     */
    public void addData(HashMap map) {
        this.insertLastInternal(list, map);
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
        return new AnswerNewHolder(view,false);
    }


    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the whole row map that onBindViewHolder stored.
            mOnItemClickListener.onItemClick(v, v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AnswerNewHolder itemViewHolder = (AnswerNewHolder) viewHolder;
        // Accepts only positions that map to a list entry. With a header and two maps, positions 1
        // and 2 become indices 0 and 1, and position 0, the header, is skipped. Without a header,
        // the index is the position itself.
        if(list != null && position < getItemCount() && (customHeaderView != null ? position <= list.size() : position < list.size()) && (customHeaderView == null || position > 0)){
            position -= customHeaderView == null ? 0 : 1;
            itemViewHolder.tv_answer_tutor.setText(list.get(position).get("ANSWERUSER").toString());
            // The title is shown as plain text. No completion flag is read here, so there is no
            // "(未答)" prefix.
            itemViewHolder.tv_answer_title.setText(list.get(position).get("ASKCONTENT").toString());
            itemViewHolder.tv_answer_time.setText(list.get(position).get("ASKTIME").toString());
            itemViewHolder.tv_answer_level.setText(list.get(position).get("ANSWERREGION").toString());
            itemViewHolder.tv_answer_department.setText(list.get(position).get("ANSWERDEPT").toString());
            itemViewHolder.tv_answer_hitnum.setText(list.get(position).get("VIEWCOUNT").toString());
            itemViewHolder.itemView.setTag(list.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_answer_list, parent, false);
        // Registering this adapter on each row sends every row tap to onClick.
        view.setOnClickListener(this);
        return new AnswerNewHolder(view,true);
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
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getAdapterItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Header ids are grouped by the first digit of the index. Without a header, position 5
        // gives "5", then '5', which is id 53. With a header, position 0 gives "-1", then '-',
        // which is id 45.
        return String.valueOf(customHeaderView != null ? position - 1 : position).charAt(0);
    }

    public void clearData() {
        this.removeAllInternal(list);
    }

    /**
     * Handles maps not typed as HashMap, and the list gets the same entry either way.
     */
    public void addData(Map map) {
        this.insertLastInternal(list, map);
    }
}
