/*
 * Lists files by name in an UltimateRecyclerView and passes the clicked file's map to one
 * listener. A list is supplied whole, through a constructor, setData or addData.
 * onCreateViewHolder inflates each row and makes this adapter its click handler. onBindViewHolder
 * writes the last path segment of the map's "filename" into the row and tags the row with that
 * map. onClick hands the tagged map to the listener.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileAdapter extends UltimateViewAdapter
        implements View.OnClickListener {

    private Context context;
    private List<Map<String,Object>> listItems;

    public FileAdapter(Context context) {
        // Starts with an empty list, whereas the two-argument constructor stores whatever list it
        // is given.
        listItems=new ArrayList<>();
        this.context = context;
    }

    public FileAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    public void setData(List<Map<String, Object>> list) {
        this.listItems = list;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list exactly as setData does and redraws every row; it does not append to
     * the current entries.
     */
    public void addData(List<Map<String, Object>> list){
        this.listItems =list;
        notifyDataSetChanged();
    }

    public class MeetPartyGroupViewHolder extends UltimateRecyclerviewViewHolder {

        public TextView item_meetpartygroup_title;
        public ImageView item_meetpartygroup_image;
        public MeetPartyGroupViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                item_meetpartygroup_image = (ImageView) itemView.findViewById(R.id.item_meetpartygroup_image);
                item_meetpartygroup_title = (TextView) itemView.findViewById(R.id.item_meetpartygroup_title);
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
        // Header and footer holders skip the lookups, so both view fields stay null for them.
        return new MeetPartyGroupViewHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        // Setting this adapter as the row's handler is what lets onClick see taps on data rows.
        v.setOnClickListener(this);
        return new MeetPartyGroupViewHolder(v, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        MeetPartyGroupViewHolder mViewHolder = (MeetPartyGroupViewHolder) viewHolder;

        // Binds only data rows; when a custom header is present, position 0 is skipped and
        // position n binds list item n-1.
        if (position < getItemCount() && (customHeaderView != null ? position <= listItems.size() : position < listItems.size()) && (customHeaderView == null || position > 0)) {
            final int pos = customHeaderView == null ? position : position - 1;
            // Shows only the text after the last "/", e.g. "docs/plans/report.pdf" shows
            // "report.pdf"; a name without a slash is shown whole, and because split drops
            // trailing empty strings, "a/b/" shows "b". "filename" must be non-null.
            String filename[]=listItems.get(pos).get("filename").toString().split("/");
            mViewHolder.item_meetpartygroup_title.setText(filename[filename.length-1]);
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
        // Returns the character code of the first character of the adjusted position, e.g.
        // position 7 with a header gives '6' (54).
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }

}
