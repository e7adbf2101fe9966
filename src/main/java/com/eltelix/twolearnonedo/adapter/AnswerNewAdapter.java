/*
 * Feeds a RecyclerView with question rows held as NewAnswerBean objects, on top of
 * UltimateViewAdapter's header and footer handling. Server rows given as maps become beans through
 * the static fill helper, which AnswerHotAdapter also calls for its own bean type.
 * onCreateViewHolder inflates item_answer_list with this adapter as the click listener.
 * onBindViewHolder fills the TextViews from the bean and tags the row with it, and onClick passes
 * the tag to the listener given to setOnItemClickListener. addData and clearData change the list
 * only through the library's internal insert and remove helpers.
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
import com.eltelix.twolearnonedo.bean.NewAnswerBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerNewAdapter extends UltimateViewAdapter implements View.OnClickListener {
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }

    /**
     * Stays null until setOnItemClickListener runs, and taps are dropped until then.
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
         * Only holders from onCreateViewHolder(ViewGroup) pass isItem true. Header and footer
         * holders keep null TextViews.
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
     * The first constructor keeps the caller's list by reference, not a copy.
     */
    private List<NewAnswerBean> list;

    public AnswerNewAdapter(Context context, List<NewAnswerBean> list){
        this.context = context;
        this.list = list;
    }
    public AnswerNewAdapter(Context context){
        this.context = context;
        this.list = new ArrayList<NewAnswerBean>();
    }

    /**
     * Appends a row given as a map with the server's keys, as the NewAnswerBean that
     * onBindViewHolder reads.
     */
    public void addData(HashMap map) {
        // fill returns a NewAnswerBean, so this call resolves to addData(NewAnswerBean) and does
        // not recurse into this overload.
        addData(fill(new NewAnswerBean(), map));
    }

    /**
     * Fills the bean from a row map with the server's keys (ANSWERUSER, ASKCONTENT and so on);
     * AnswerHotAdapter's map rows use it too.
     */
    static <T extends NewAnswerBean> T fill(T bean, Map map) {
        bean.setTutor((String) map.get("ANSWERUSER"));
        bean.setTitle((String) map.get("ASKCONTENT"));
        bean.setDepartment((String) map.get("ANSWERDEPT"));
        bean.setLevel((String) map.get("ANSWERREGION"));
        bean.setTime((String) map.get("ASKTIME"));
        bean.setId((String) map.get("ID"));
        bean.setHitnum((String) map.get("VIEWCOUNT"));
        // ISFINISH becomes isAnswer, which onBindViewHolder compares with "0" to decide whether to
        // add the red prefix.
        bean.setIsAnswer((String) map.get("ISFINISH"));
        return bean;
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
        // Accepts only positions that map to a list entry. With a header and four beans, positions
        // 1 to 4 become indices 0 to 3 and position 0 is skipped. Without a header, positions 0 to
        // 3 are used as they are.
        if(list != null && position < getItemCount() && (customHeaderView != null ? position <= list.size() : position < list.size()) && (customHeaderView == null || position > 0)){
            position -= customHeaderView == null ? 0 : 1;
            itemViewHolder.tv_answer_tutor.setText(list.get(position).getTutor());
            // getIsAnswer() must not be null, because equals is called on it. "0" wraps the title
            // in HTML with a red "(未答)" in front, and any other value keeps the plain title.
            if(list.get(position).getIsAnswer().equals("0")){
                String html = "<html><body><a><font color=\"#d12b33\">(未答)</a>" + list.get(position).getTitle() + "</body></html>";
                itemViewHolder.tv_answer_title.setText(Html.fromHtml(html));
            }else
                itemViewHolder.tv_answer_title.setText(list.get(position).getTitle());
            itemViewHolder.tv_answer_time.setText(list.get(position).getTime());
            itemViewHolder.tv_answer_level.setText(list.get(position).getLevel());

            itemViewHolder.tv_answer_department.setText(list.get(position).getDepartment());
            itemViewHolder.tv_answer_hitnum.setText(list.get(position).getHitnum());
            // onClick later reads this bean back from the tag and hands it to the listener.
            itemViewHolder.itemView.setTag(list.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_answer_list, parent, false);
        // Every row gets this adapter as its click listener, so all taps arrive at onClick.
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
        // The id is the character code of the first character of the index in decimal. With a
        // header, position 23 gives 22, then "22", then '2', which is id 50, the same id as index
        // 2.
        return String.valueOf(customHeaderView != null ? position - 1 : position).charAt(0);
    }

    public void clearData() {
        // Empties the same list that onBindViewHolder reads, through the library's
        // removeAllInternal.
        this.removeAllInternal(list);
    }

    public void addData(NewAnswerBean newAnswerBean) {
        this.insertLastInternal(list, newAnswerBean);
    }
}
