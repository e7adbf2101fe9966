/*
 * Shows study-dynamic rows, each a map with a title, content text and a local image resource,
 * using the item_goodpartmem layout with a round image. Data is supplied whole, either through the
 * constructor or through setData, which swaps the list reference and redraws. Each bound row is
 * tagged with its map, and a click on a row reaches the registered listener with that map.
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

public class StudyDynamicAdapter extends UltimateViewAdapter implements View.OnClickListener {
    private Context context;

    public StudyDynamicAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public StudyDynamicAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    /**
     * Replaces the list and redraws all rows. Passing null empties the view, because the count
     * becomes zero.
     */
    public void setData(List<Map<String, Object>> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, v.getTag());
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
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

    /**
     * Used for header and footer views, which get no view lookups.
     */
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new GoodPartmemHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_goodpartmem, parent, false);
        // Rows send their clicks here so that onClick can forward the tag set during binding.
        v.setOnClickListener(this);
        return new GoodPartmemHolder(v, true);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Returns the character code of the first character of the position's decimal text.
        // Without a header, position 7 gives '7', which is 55. With a header, position 0 becomes
        // -1 and gives '-', which is 45.
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GoodPartmemHolder itemViewHolder = (GoodPartmemHolder) holder;
        // A header or footer row can be bound before setData gives a list, so the list is tested
        // for null first.
        if (listItems != null && position < getItemCount() && (customHeaderView != null ? position <= listItems.size() : position < listItems.size()) && (customHeaderView == null || position > 0)) {
            // Removes the header's slot, so with a header position 1 reads index 0. Without a
            // header the index equals the position.
            int newPos = position - (customHeaderView == null ? 0 : 1);
            // Adding "" makes text from any value type, so a missing key shows as null.
            itemViewHolder.title.setText(listItems.get(newPos).get("title") + "");
            itemViewHolder.content.setText(listItems.get(newPos).get("content") + "");
            // The image value must hold an Integer resource id. Any other type fails the cast, and
            // a missing value fails when it is unboxed.
            itemViewHolder.item_image.setImageResource((Integer) listItems.get(newPos).get("image"));
            // The tag holds the row's map for onClick.
            itemViewHolder.itemView.setTag(listItems.get(newPos));
        }
    }


    public class GoodPartmemHolder extends UltimateRecyclerviewViewHolder {
        public CircleImageView item_image;
        public TextView title;
        public TextView content;

        /**
         * Views are looked up only for holders made with isItem true, as onCreateViewHolder
         * does.
         */
        public GoodPartmemHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                item_image = (CircleImageView) view.findViewById(R.id.item_image);
                title = (TextView) view.findViewById(R.id.item_meetpartygroup_title);
                content = (TextView) view.findViewById(R.id.item_meetpartygroup_content);
            }
        }
    }

    /**
     * Set through setOnItemClickListener and null until then.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * The rows shown. It stays null until supplied, and nothing is bound while it is null.
     */
    private List<Map<String, Object>> listItems;
}
