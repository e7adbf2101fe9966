/*
 * Lists the people at a meeting, each a map read by the keys USERNAME, ACCOUNT and POSITION, with
 * a running number before each entry. The whole list is replaced through setData. Each row view is
 * tagged with its map so the click listener receives that person's data. Inside this class, the
 * nested MeetPartyGroupViewHolder takes the place of the same-named top-level class, so every
 * holder built or cast here is the person-row holder.
 */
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

import java.util.List;
import java.util.Map;

public class MeetPersonAdapter extends UltimateViewAdapter implements View.OnClickListener {
    /**
     * Null until the second constructor or setData supplies a list; null counts as zero items.
     */
    private List<Map<String, Object>> listItems;
    private Context context;

    public MeetPersonAdapter(Context context) {
        this.context = context;
    }

    public MeetPersonAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    public void setData(List<Map<String, Object>> listItems) {
        // Replaces the list by reference and redraws all rows.
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Hands the listener the person map stored as the row's tag.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, v.getTag());
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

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
        // Builds the nested holder with onItem false, so header and footer rows get no view
        // lookups.
        return new MeetPartyGroupViewHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_meetperson, parent, false);
        view.setOnClickListener(this);
        return new MeetPartyGroupViewHolder(view, true);
    }

    @Override
    public int getAdapterItemCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public long generateHeaderId(int position) {
        // Uses the first character code of the shifted position, so 1 and 10 share id 49.
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MeetPartyGroupViewHolder holder = (MeetPartyGroupViewHolder) viewHolder;
        // With a header the data index is position - 1, so position may equal the list size.
        if (position < getItemCount() && (customHeaderView != null ? position <= listItems.size() : position < listItems.size())) {
            // skip the header row
            if (customHeaderView == null || position > 0) {
                int p = position - (customHeaderView == null ? 0 : 1);
                // The shown number is the one-based data index: with a header, position 1 gives p
                // 0 and shows 1.
                holder.item_meet_person_position.setText((p + 1) + "");
                // Values are joined to an empty string, so a missing key shows as the text "null".
                holder.item_meet_person_name.setText(listItems.get(p).get("USERNAME") + "");
                holder.item_meet_person_id.setText(listItems.get(p).get("ACCOUNT") + "");
                holder.item_meet_person_duty.setText(listItems.get(p).get("POSITION") + "");
                holder.itemView.setTag(listItems.get(p));
            }
        }
    }

    /**
     * Person-row holder; its views are looked up only when onItem is true, so header and footer
     * holders keep them null.
     */
    public class MeetPartyGroupViewHolder extends UltimateRecyclerviewViewHolder {

        public TextView item_meet_person_position;
        public ImageView item_meet_person_image;
        public TextView item_meet_person_name;
        public TextView item_meet_person_id;
        public TextView item_meet_person_duty;


        public MeetPartyGroupViewHolder(View itemView, boolean onItem) {
            super(itemView);

            if (onItem) {
                item_meet_person_position = (TextView) itemView.findViewById(R.id.item_meet_person_position);
                item_meet_person_image = (ImageView) itemView.findViewById(R.id.item_meet_person_image);
                item_meet_person_name = (TextView) itemView.findViewById(R.id.item_meet_person_name);
                item_meet_person_id = (TextView) itemView.findViewById(R.id.item_meet_person_id);
                item_meet_person_duty = (TextView) itemView.findViewById(R.id.item_meet_person_duty);
            }

        }

    }
}
