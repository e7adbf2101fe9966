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
 * 指导员未回答的问题：每行是一个 Map（ASKUSERIMAGE、ASKUSER、ASKCONTENT、ASKTIME、ID、ISFINISH），
 * 显示提问人头像、姓名、提问时间和问题；点击时把这一行的 Map 交给监听。
 */
public class TutorNoAnswerAdapter extends UltimateViewAdapter implements View.OnClickListener {
    private List<Map<String, Object>> list;
    private Context context;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public TutorNoAnswerAdapter(Context context) {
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
        return new TutorAnswerHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return new TutorAnswerHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tutor_answer, parent, false);
        view.setOnClickListener(this);
        return new TutorAnswerHolder(view, true);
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

    public void addData(Map map) {
        insertLastInternal(list, map);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // 加载更多的底部一行不是数据行
        if (position >= list.size()) {
            return;
        }
        TutorAnswerHolder holder = (TutorAnswerHolder) viewHolder;
        Map<String, Object> row = list.get(position);
        ImageLoaderUtil.displayImage(row.get("ASKUSERIMAGE").toString(), holder.mIvImage);
        holder.mTvName.setText(row.get("ASKUSER").toString());
        holder.mTvTime.setText(row.get("ASKTIME").toString());
        holder.mTvContent.setText(row.get("ASKCONTENT").toString());
        holder.itemView.setTag(row);
    }

    public class TutorAnswerHolder extends UltimateRecyclerviewViewHolder {
        private ImageView mIvImage;//提问人头像
        private TextView mTvName;//提问人
        private TextView mTvTime;//提问时间
        private TextView mTvContent;//问题

        public TutorAnswerHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                mIvImage = (ImageView) itemView.findViewById(R.id.item_tutor_answer_image);
                mTvName = (TextView) itemView.findViewById(R.id.item_tutor_answer_name);
                mTvTime = (TextView) itemView.findViewById(R.id.item_tutor_answer_time);
                mTvContent = (TextView) itemView.findViewById(R.id.item_tutor_answer_content);
            }
        }
    }
}
