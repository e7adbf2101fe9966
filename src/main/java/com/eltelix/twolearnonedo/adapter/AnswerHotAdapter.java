/*
 * Feeds a RecyclerView with question rows held as HotAnswerBean objects, on top of
 * UltimateViewAdapter's header and footer handling. Rows arrive through addData, either as beans
 * or as server maps that AnswerNewAdapter.fill turns into beans. clearData empties the list, and
 * both calls go through the library's internal insert and remove helpers. onBindViewHolder fills
 * each row and stores its bean as the view tag, and onClick hands that tag to the listener given
 * to setOnItemClickListener.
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
import com.eltelix.twolearnonedo.bean.HotAnswerBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnswerHotAdapter extends UltimateViewAdapter implements View.OnClickListener {
    /**
     * Receives the tapped row view and the bean that onBindViewHolder stored on it as its tag.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }

    /**
     * Null until setOnItemClickListener runs, and taps are ignored until then.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public class AnswerNewHolder extends UltimateRecyclerviewViewHolder {
        public TextView tv_answer_title;
        public TextView tv_answer_time;
        public TextView tv_answer_level;
        public TextView tv_answer_department;
        public TextView tv_answer_tutor;
        public TextView tv_answer_hitnum;

        /**
         * Header and footer holders pass isItem false and keep every TextView null. Only rows from
         * onCreateViewHolder(ViewGroup) look them up in item_answer_list.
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
     * The first constructor keeps the caller's list by reference, so bind reads whatever that list
     * holds at the time.
     */
    private List<HotAnswerBean> list;

    public AnswerHotAdapter(Context context, List<HotAnswerBean> list){
        this.context = context;
        this.list = list;
    }
    public AnswerHotAdapter(Context context){
        this.context = context;
        this.list = new ArrayList<HotAnswerBean>();
    }

    public void addData(HotAnswerBean hotAnswer) {
        this.insertLastInternal(list, hotAnswer);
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
            mOnItemClickListener.onItemClick(v, v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AnswerNewHolder itemViewHolder = (AnswerNewHolder) viewHolder;
        // Lets through only positions that map to a list entry. With a custom header, position 0
        // is the header and positions 1 to list.size() are rows; without one, rows are 0 to
        // list.size() - 1. For example, with a header and three beans, positions 1, 2 and 3 become
        // indices 0, 1 and 2 on the next line.
        if(list != null && position < getItemCount() && (customHeaderView != null ? position <= list.size() : position < list.size()) && (customHeaderView == null || position > 0)){
            position -= customHeaderView == null ? 0 : 1;
            itemViewHolder.tv_answer_tutor.setText(list.get(position).getTutor());
            // equals is called on getIsAnswer(), so it must not be null. A value of "0" puts a red
            // "(未答)" before the title through Html.fromHtml, and any other value shows the plain
            // title.
            if(list.get(position).getIsAnswer().equals("0")){
                String html = "<html><body><a><font color=\"#d12b33\">(未答)</a>" + list.get(position).getTitle() + "</body></html>";
                itemViewHolder.tv_answer_title.setText(Html.fromHtml(html));
            }else
                itemViewHolder.tv_answer_title.setText(list.get(position).getTitle());
            itemViewHolder.tv_answer_time.setText(list.get(position).getTime());
            itemViewHolder.tv_answer_level.setText(list.get(position).getLevel());

            itemViewHolder.tv_answer_department.setText(list.get(position).getDepartment());
            itemViewHolder.tv_answer_hitnum.setText(list.get(position).getHitnum());
            // onClick reads this tag back and passes the bean to the listener.
            itemViewHolder.itemView.setTag(list.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_answer_list, parent, false);
        // Every inflated row gets this adapter as its click listener, so all row taps reach
        // onClick.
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
        // The id is the character code of the first character of the row index in decimal, so rows
        // are grouped by leading digit. With a header, position 12 gives index 11, then "11", then
        // '1', which is id 49. Position 0 gives -1, then '-', which is id 45.
        return String.valueOf(customHeaderView != null ? position - 1 : position).charAt(0);
    }

    public void clearData() {
        this.removeAllInternal(list);
    }

    /**
     * Appends a row given as a map with the server's keys, as the HotAnswerBean that
     * onBindViewHolder reads.
     */
    public void addData(Map map) {
        // fill returns its argument typed as HotAnswerBean, so this call resolves to
        // addData(HotAnswerBean) and does not call this method again.
        addData(AnswerNewAdapter.fill(new HotAnswerBean(), map));
    }
}
