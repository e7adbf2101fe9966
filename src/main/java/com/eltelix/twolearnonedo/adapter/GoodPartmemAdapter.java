/*
 * Displays a list of maps as UltimateRecyclerView rows with a title, a content line and a circular
 * image, and forwards row clicks to one listener. A list is given through the two-argument
 * constructor or setData. onCreateViewHolder inflates each row with this adapter as its click
 * handler. onBindViewHolder fills the row from one map and tags the row with that map. onClick
 * passes that tagged map to the listener.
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

public class GoodPartmemAdapter extends UltimateViewAdapter
        implements View.OnClickListener {

    private Context context;
    /**
     * Maps must carry "title", "content" and "image"; this field is null after the one-argument
     * constructor until setData runs.
     */
    private List<Map<String,Object>> listItems;

    public GoodPartmemAdapter(Context context) {
        this.context = context;
    }

    public GoodPartmemAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    public void setData(List<Map<String, Object>> list) {
        this.listItems = list;
        // Keeps the passed list reference and redraws all rows; null leaves the view empty, since
        // the item count then becomes 0.
        notifyDataSetChanged();
    }

    public class GoodPartmemHolder extends UltimateRecyclerviewViewHolder {

        public TextView title;
        public TextView content;
        public CircleImageView item_image;
        /**
         * With isItem false, as for header and footer holders, the title, content and image fields
         * remain null.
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
        // Only data rows have this adapter as their handler, so the tag here is always a row map
        // set during binding.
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

        // Header and footer positions are skipped; with a custom header, position n binds item
        // n-1, e.g. position 1 binds item 0.
        if (position < getItemCount() && (customHeaderView != null ? position <= listItems.size() : position < listItems.size()) && (customHeaderView == null || position > 0)) {
            final int pos = customHeaderView == null ? position : position - 1;
            mViewHolder.title.setText(""+listItems.get(pos).get("title"));
            mViewHolder.content.setText(""+listItems.get(pos).get("content"));
            // The "image" value must be an Integer drawable resource id; another type throws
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
        // Yields the character code of the first character of the position, which is lowered by
        // one when a header is set; e.g. position 30 without a header gives '3' (51).
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }

}
