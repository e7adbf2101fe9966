/*
 * Shows a list of maps as UltimateRecyclerView rows, each with a title, a content line and a round
 * image, and reports row clicks to one listener. A list comes in through the two-argument
 * constructor or setData. onCreateViewHolder inflates each row and sets this adapter as its click
 * handler. onBindViewHolder copies one map into the row and stores that map as the row's tag.
 * onClick reads the tag back, so the listener receives the same map that filled the clicked row.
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

public class AuthoritativeConferenceAdapter extends UltimateViewAdapter
        implements View.OnClickListener {

    private Context context;
    /**
     * Each map needs the keys "title", "content" and "image"; this stays null after the
     * one-argument constructor until setData is called.
     */
    private List<Map<String,Object>> listItems;

    public AuthoritativeConferenceAdapter(Context context) {
        this.context = context;
    }

    public AuthoritativeConferenceAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    public void setData(List<Map<String, Object>> list) {
        // Stores the given list reference and redraws every row; passing null shows nothing,
        // because getAdapterItemCount then returns 0.
        this.listItems = list;
        notifyDataSetChanged();
    }

    public class GoodPartmemHolder extends UltimateRecyclerviewViewHolder {

        public TextView title;
        public TextView content;
        public CircleImageView item_image;
        /**
         * Header and footer holders pass isItem false, so their three view fields stay null.
         */
        public GoodPartmemHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                item_image = (CircleImageView) itemView.findViewById(R.id.item_image);
                title = (TextView) itemView.findViewById(R.id.item_meetpartygroup_title);
                content = (TextView) itemView.findViewById(R.id.item_meetpartygroup_content);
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
        // Only rows inflated in onCreateViewHolder use this adapter as their handler, so the tag
        // read here is the map set while binding.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v,v.getTag());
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
        return new GoodPartmemHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_goodpartmem, parent, false);
        v.setOnClickListener(this);
        return new GoodPartmemHolder(v, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        GoodPartmemHolder mViewHolder = (GoodPartmemHolder) viewHolder;

        // Binds only real data rows; with a custom header, position 0 is the header and the rest
        // shift down by one, e.g. header present, three items, position 3 binds item 2.
        if (position < getItemCount() && (customHeaderView != null ? position <= listItems.size() : position < listItems.size()) && (customHeaderView == null || position > 0)) {
            final int pos = customHeaderView == null ? position : position - 1;
            mViewHolder.title.setText(""+listItems.get(pos).get("title"));
            mViewHolder.content.setText(""+listItems.get(pos).get("content"));
            // "image" must hold an Integer drawable resource id; any other type throws
            // ClassCastException and null fails on unboxing.
            mViewHolder.item_image.setImageResource((Integer)listItems.get(pos).get("image"));
            mViewHolder.itemView.setTag(listItems.get(pos));
        }
    }

    @Override
    public int getAdapterItemCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public long generateHeaderId(int position) {
        // Returns the character code of the first character of the position, which is reduced by
        // one when a header exists; e.g. position 12 without a header gives '1' (49), and position
        // 0 with a header gives '-' (45).
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }
}
