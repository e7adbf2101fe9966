/*
 * Lists branch members in an UltimateRecyclerView, one BranchBean per row. An optional custom
 * header shifts data positions by one. Data rows are inflated in onCreateViewHolder with this
 * adapter as their click listener, and after binding each row carries its BranchBean as the view
 * tag, which onClick passes to the listener. Header and footer holders are built with isItem false
 * and skip all binding.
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
import com.eltelix.twolearnonedo.bean.BranchBean;
import com.eltelix.twolearnonedo.util.ImageLoaderUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支部成员列表，每行显示一个 BranchBean（头像、姓名、职务、电话）。
 */
public class BranchAdapter extends UltimateViewAdapter implements View.OnClickListener {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private Context context;
    private List<BranchBean> list;

    /**
     * 传入的列表可以为 null（支部页创建时还没有数据），此时按空列表处理。
     */
    public BranchAdapter(Context context, List<BranchBean> list) {
        this.context = context;
        // A null list becomes an empty one, so binding never calls methods on null.
        this.list = list == null ? new ArrayList<BranchBean>() : list;
    }

    /**
     * 用新的成员列表替换当前数据并刷新。
     */
    public void setData(List<BranchBean> list) {
        // The given list itself is stored, not copied, so later changes the caller makes to it
        // appear after the next refresh.
        this.list = list == null ? new ArrayList<BranchBean>() : list;
        notifyDataSetChanged();
    }

    public void setmOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // tag 中是该行的 BranchBean
            mOnItemClickListener.onItemClick(v, v.getTag());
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
        // 头部/加载更多的 holder 不查找子控件
        return new BranchHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_branch_adapter, parent, false);
        // Every data row shares this adapter as its listener, and onClick tells rows apart by the
        // tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return new BranchHolder(view, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header and footer holders never looked up their child views, so they must return here
        // before any field is touched.
        if (!(viewHolder instanceof BranchHolder) || !((BranchHolder) viewHolder).isItem) {
            return;
        }
        // With a header, adapter position p maps to list index p-1, so positions 1..size are
        // accepted; without one, 0..size-1. For example, with a header and 3 members, positions 1,
        // 2 and 3 bind items 0, 1 and 2, and position 4, the footer, is skipped.
        if (position < getItemCount() && (customHeaderView != null ? position <= list.size() : position < list.size())
                && (customHeaderView == null || position > 0)) {
            position -= customHeaderView == null ? 0 : 1;
            BranchHolder holder = (BranchHolder) viewHolder;
            BranchBean bean = list.get(position);
            // The image is set in both branches, so a recycled row never keeps the previous
            // member's picture when the URL is empty.
            if (!StringUtils.isEmpty(bean.getIMAGEURL())) {
                ImageLoaderUtil.displayImage(bean.getIMAGEURL(), holder.item_branch_image);
            } else {
                holder.item_branch_image.setImageResource(R.mipmap.default_user_img);
            }
            // Null fields show as empty text rather than the word null.
            holder.item_branch_name.setText(bean.getUSERNAME() == null ? "" : bean.getUSERNAME());
            holder.item_branch_position.setText(bean.getPOSITION() == null ? "" : bean.getPOSITION());
            holder.item_branch_mobile.setText(bean.getMOBILE() == null ? "" : bean.getMOBILE());
            holder.itemView.setTag(bean);
        }
    }

    @Override
    public int getAdapterItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // The id is the character code of the first character of the header-adjusted position.
        // Without a header, positions 1 and 12 both give '1' (49); with a header, position 0 gives
        // -1 and so '-' (45).
        return String.valueOf(customHeaderView != null ? position - 1 : position).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public class BranchHolder extends UltimateRecyclerviewViewHolder {
        public boolean isItem;
        public CircleImageView item_branch_image;
        public TextView item_branch_name;
        public TextView item_branch_position;
        public TextView item_branch_mobile;

        /**
         * With isItem false no child views are looked up, so header and footer layouts need not
         * contain these ids.
         */
        public BranchHolder(View itemView, boolean isItem) {
            super(itemView);
            this.isItem = isItem;
            if (isItem) {
                item_branch_image = (CircleImageView) itemView.findViewById(R.id.item_branch_image);
                item_branch_name = (TextView) itemView.findViewById(R.id.item_branch_name);
                item_branch_position = (TextView) itemView.findViewById(R.id.item_branch_position);
                item_branch_mobile = (TextView) itemView.findViewById(R.id.item_branch_mobile);
            }
        }
    }
}
