/*
 * Lists meetings, each a map of column names to values, showing theme, address, time and meeting
 * type. Each row is tagged with its whole map so the click listener receives it. Entries are
 * appended one at a time or all removed through the base adapter's internal helpers. Positions
 * shift by one when a custom header view is present. Rows use the top-level
 * MeetPartyGroupViewHolder, which looks up its views only for real item rows.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.eltelix.twolearnonedo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MeetPartyGroupAdapter extends UltimateViewAdapter implements View.OnClickListener {
    /**
     * Each map is read by the keys THEME, ADDRESS, TIME and MEETINGTYPE.
     */
    private List<Map<String, Object>> listItems;
    private Context context;

    public MeetPartyGroupAdapter(Context context) {
        this.context = context;
        // Starts empty so addData can append right away.
        listItems = new ArrayList<>();
    }

    public MeetPartyGroupAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        // Keeps the caller's list; a null list counts as zero items.
        this.listItems = listItems;
    }

    public void clearData() {
        // Passes removal of every entry to the base adapter's removeAllInternal.
        removeAllInternal(this.listItems);
    }

    public void addData(Map<String, Object> map) {
        // Appends one meeting map at the end through the base adapter's insertLastInternal.
        insertLastInternal(this.listItems, map);
    }

    @Override
    public void onClick(View v) {
        // Hands the listener the map stored as the row's tag, or null if the row was never bound.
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
        // Header and footer holders are created with onItem false, so their text views stay null.
        return new MeetPartyGroupViewHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_meetpartygroup, parent, false);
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
        // Uses the first character code of the shifted position, so 1 and 12 share id 49, and a
        // header row at 0 yields 45 from "-1".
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
                // Each value is joined to an empty string, so a missing key shows as the text
                // "null".
                holder.item_meetpartygroup_title.setText("" + listItems.get(p).get("THEME"));
                holder.item_meetpartygroup_loacation.setText("" + listItems.get(p).get("ADDRESS"));
                holder.item_meetpartygroup_time.setText("" + listItems.get(p).get("TIME"));
                holder.item_meetpartygroup_type.setText("" + listItems.get(p).get("MEETINGTYPE"));
                // The whole map becomes the tag that onClick delivers.
                holder.itemView.setTag(listItems.get(p));
            }
        }
    }
}
