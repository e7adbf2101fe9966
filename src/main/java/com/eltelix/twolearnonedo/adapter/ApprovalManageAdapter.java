/*
 * Feeds a RecyclerView with approval request rows held as maps, on top of UltimateViewAdapter's
 * header and footer handling. Each map carries display text and also ready-made Android values:
 * drawable and background resource ids, a visibility constant and a text color. onBindViewHolder
 * applies these to the views from item_attendance_approval_manage. The list comes from the
 * two-argument constructor or is replaced whole by setData, which also redraws the list. Each
 * bound row is tagged with its map, and onClick passes that map to the listener given to
 * setOnItemClickListener.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.eltelix.twolearnonedo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

public class ApprovalManageAdapter extends UltimateViewAdapter implements View.OnClickListener {
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }

    /**
     * Null until setOnItemClickListener runs, and taps do nothing before then.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public class ApprovalManageViewHolder extends UltimateRecyclerviewViewHolder {
        private CircleImageView circleImageView;
        private LinearLayout llBackground;
        private TextView tvIsApprovalTitle;
        private ImageView remind;
        private TextView ApprovalNeed;//审核
        private TextView Type;//“类型”这个字
        private TextView LeaveType1;//请假:人人代课
        private TextView StartTime;//“开始时间”这几个字
        private TextView StartTime1;//开始时间具体的时间
        private TextView EndTime;//“结束时间”这几个字
        private TextView EndTime1;//结束时间具体的时间
        private TextView isApproval;//已审核/待审核
        private View view;
        private TextView detail;//“详细信息”这几个字
        private ImageView detailImageView;//箭头

        /**
         * Header and footer holders pass isItem false and leave every view field null. Only rows
         * inflated in onCreateViewHolder(ViewGroup) look up the views.
         */
        public ApprovalManageViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                circleImageView = (CircleImageView) itemView.findViewById(R.id.item_group_approval_manage_image1);
                llBackground = (LinearLayout) itemView.findViewById(R.id.item_group_approval_manage_linearlayout);
                tvIsApprovalTitle = (TextView) itemView.findViewById(R.id.item_group_approval_manage_isapproval_title);
                remind = (ImageView) itemView.findViewById(R.id.group_approval_manage_remind);
                ApprovalNeed = (TextView) itemView.findViewById(R.id.item_group_approval_manage_needapproval);
                Type = (TextView) itemView.findViewById(R.id.item_group_approval_manage_type);
                LeaveType1 = (TextView) itemView.findViewById(R.id.item_group_approval_manage_type1);
                StartTime = (TextView) itemView.findViewById(R.id.item_group_approval_manage_start_time);
                StartTime1 = (TextView) itemView.findViewById(R.id.item_group_approval_manage_start_time1);
                EndTime = (TextView) itemView.findViewById(R.id.item_group_approval_manage_end_time);
                EndTime1 = (TextView) itemView.findViewById(R.id.item_group_approval_manage_end_time1);
                isApproval = (TextView) itemView.findViewById(R.id.item_group_approval_manage_isapproval_ll);
                view = itemView.findViewById(R.id.item_group_approval_manage_view);
                detail = (TextView) itemView.findViewById(R.id.item_group_approval_manage_detailed);
                detailImageView = (ImageView) itemView.findViewById(R.id.item_group_approval_manage_detailed_image);
            }
        }
    }

    /**
     * After the one-argument constructor this stays null until setData runs. getAdapterItemCount
     * reports 0 in that state.
     */
    private List<Map<String, Object>> listItems;
    private Context context;

    public ApprovalManageAdapter(Context context, List<Map<String, Object>> listItems) {
        this.listItems = listItems;
        this.context = context;
    }

    public ApprovalManageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference. notifyDataSetChanged then makes RecyclerView rebind
     * the visible rows from the new list.
     */
    public void setData(List<Map<String, Object>> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if(mOnItemClickListener != null) {
           // The tag is the row's map as stored by onBindViewHolder.
           mOnItemClickListener.onItemClick(v,v.getTag());
        }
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
        return new ApprovalManageViewHolder(view,false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       ApprovalManageViewHolder itemViewHolder = (ApprovalManageViewHolder)holder;
       // Uses the same header offset as the answer adapters. With a header and two maps, positions
       // 1 and 2 bind indices 0 and 1, and position 0, the header, is skipped.
       if(position < getItemCount() && (customHeaderView != null ? position <= listItems.size() : position < listItems.size()) && (customHeaderView == null || position > 0)) {
           position -= customHeaderView == null ? 0 : 1;
           // The (int) casts unbox Integer values, so CircleImageView, LinearLayout, isShow and
           // Color must be present and stored as Integer. The first two are drawable resource ids,
           // and isShow is one of View.VISIBLE, INVISIBLE or GONE.
           itemViewHolder.circleImageView.setImageResource((int)listItems.get(position).get("CircleImageView"));
           itemViewHolder.llBackground.setBackgroundResource((int)listItems.get(position).get("LinearLayout"));
           // Concatenating with "" turns an absent or null value into the text "null" instead of
           // throwing.
           itemViewHolder.tvIsApprovalTitle.setText(""+listItems.get(position).get("isApprovalTitle"));
           itemViewHolder.remind.setVisibility((int)listItems.get(position).get("isShow"));
           itemViewHolder.ApprovalNeed.setText(""+listItems.get(position).get("ApprovalNeed"));//ApprovalNeed
           itemViewHolder.LeaveType1.setText(""+listItems.get(position).get("LeaveType"));//LeaveType
           itemViewHolder.StartTime1.setText(""+listItems.get(position).get("StartTime"));//StartTime
           itemViewHolder.EndTime1.setText(""+listItems.get(position).get("EndTime"));//EndTime
           itemViewHolder.isApproval.setText(""+listItems.get(position).get("isApproval"));//isApproval
           // setTextColor takes a packed ARGB color value, not a color resource id, so Color must
           // already be resolved to a color.
           itemViewHolder.isApproval.setTextColor((int)listItems.get(position).get("Color"));
           // The tag carries the row map to onClick, which hands it to the listener.
           itemViewHolder.itemView.setTag(listItems.get(position));
       }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_attendance_approval_manage, parent, false);
        // Each inflated row gets this adapter as its click listener, so every row tap reaches
        // onClick.
        view.setOnClickListener(this);
        return new ApprovalManageViewHolder(view,true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getAdapterItemCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public long generateHeaderId(int i) {
        // Rows are grouped by the first digit of the index. Without a header, i of 7 gives "7",
        // then '7', which is id 55. With a header, i of 1 gives 0, then '0', which is id 48.
        return String.valueOf(customHeaderView !=null ? i-1 : i).charAt(0);
    }
}
