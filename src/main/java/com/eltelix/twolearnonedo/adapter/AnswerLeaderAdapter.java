package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 导员看到的指导员统计：每行是一个 Map（IMAGEURL、USERNAME、POSITION、MOBILE、QUESTCOUNT 提问数、
 * WHFCOUNT 未回复数、DTL 答题率、ID）；点击时把这一行的 Map 交给监听。
 */
public class AnswerLeaderAdapter extends UltimateViewAdapter implements View.OnClickListener {
    private List<Map<String, Object>> list;
    private Context context;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public AnswerLeaderAdapter(Context context) {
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
        return new AnswerLeaderHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return new AnswerLeaderHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_answer_leader, parent, false);
        view.setOnClickListener(this);
        return new AnswerLeaderHolder(view, true);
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

    public void addData(Map<String, Object> map) {
        insertLastInternal(list, map);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // 加载更多的底部一行不是数据行
        if (position >= list.size()) {
            return;
        }
        AnswerLeaderHolder holder = (AnswerLeaderHolder) viewHolder;
        Map<String, Object> row = list.get(position);
        ImageLoaderUtil.displayImage(row.get("IMAGEURL").toString(), holder.mIvImage);
        holder.mTvName.setText(row.get("USERNAME") + "  " + row.get("POSITION"));
        holder.mTvMobile.setText(row.get("MOBILE").toString());
        holder.mTvCount.setText(context.getString(R.string.adapters_leader_tutor_count,
                row.get("QUESTCOUNT"), row.get("WHFCOUNT"), row.get("DTL")));
        holder.itemView.setTag(row);
    }

    public class AnswerLeaderHolder extends UltimateRecyclerviewViewHolder {
        private ImageView mIvImage;//指导员头像
        private TextView mTvName;//姓名和职务
        private TextView mTvMobile;//电话
        private TextView mTvCount;//提问数、未回复数、答题率

        public AnswerLeaderHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                mIvImage = (ImageView) itemView.findViewById(R.id.item_answer_leader_image);
                mTvName = (TextView) itemView.findViewById(R.id.item_answer_leader_name);
                mTvMobile = (TextView) itemView.findViewById(R.id.item_answer_leader_mobile);
                mTvCount = (TextView) itemView.findViewById(R.id.item_answer_leader_count);
            }
        }
    }
}
