/*
 * Shows resource-store entries as rows, each with a circular image, a title and a content line
 * read from the maps in listItems. Tapping a row hands its map to the listener set through
 * setOnItemClickListener, using the tag stored when the row is bound.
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

public class StudyResStoreAdapter extends UltimateViewAdapter implements View.OnClickListener {
    private Context context;
    private List<Map<String, Object>> listItems;

    /**
     * While null, row clicks are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    @Override
    public void onClick(View v) {
        // The tag is the entry map set in onBindViewHolder.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, v.getTag());
        }
    }

    /**
     * Without a list the adapter reports zero rows until setData is called.
     */
    public StudyResStoreAdapter(Context context) {
        this.context = context;
    }
    public StudyResStoreAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setData(List<Map<String, Object>> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public class StudyResStoreHolder extends UltimateRecyclerviewViewHolder {
        public CircleImageView item_image;
        public TextView title;
        public TextView content;

        public StudyResStoreHolder(View itemView, boolean isItem) {
            super(itemView);
            // Header and footer holders pass false and keep null view fields, so they must never
            // reach onBindViewHolder's item path.
            if (isItem) {
                item_image=(CircleImageView) itemView.findViewById(R.id.item_image);
                title=(TextView) itemView.findViewById(R.id.item_meetpartygroup_title);
                content=(TextView) itemView.findViewById(R.id.item_meetpartygroup_content);
            }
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
        return new StudyResStoreHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated without attaching; the adapter listens for row clicks.
        View v = LayoutInflater.from(context).inflate(R.layout.item_studyresstore, parent, false);
        v.setOnClickListener(this);
        return new StudyResStoreHolder(v, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as no rows.
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Uses the char code of the first character of the index. For example, index 7 gives '7',
        // id 55.
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StudyResStoreHolder holder = (StudyResStoreHolder) viewHolder;

        // Checks for a null list first, then limits binding to item positions. With a custom
        // header, position 1 binds entry 0.
        if (listItems != null && position < getItemCount() && (customHeaderView != null ? position <= listItems.size() : position < listItems.size()) && (customHeaderView == null || position > 0)) {
            final int i = position - (customHeaderView == null ? 0 : 1);
            holder.title.setText(""+listItems.get(i).get("title"));
            holder.content.setText(""+listItems.get(i).get("content"));
            // "image" must hold an Integer drawable resource id, since it is unboxed and passed to
            // setImageResource.
            holder.item_image.setImageResource((int)listItems.get(i).get("image"));
            holder.itemView.setTag(listItems.get(i));
        }
    }
}
