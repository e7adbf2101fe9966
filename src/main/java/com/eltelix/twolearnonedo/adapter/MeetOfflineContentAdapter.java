/*
 * Shows images for an array of file names, loading each one from the meeting download URL. Each
 * row is tagged with its file name so a click passes that name to the registered listener.
 * Positions shift by one when the UltimateViewAdapter base has a custom header view. Header and
 * footer holders are built without looking up the image view.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;

public class MeetOfflineContentAdapter extends UltimateViewAdapter implements View.OnClickListener {
    /**
     * File names appended to the download URL; null counts as zero items.
     */
    private String[] date;
    private Context context;

    public MeetOfflineContentAdapter(Context context) {
        this.context = context;
    }

    public MeetOfflineContentAdapter(Context context, String[] date) {
        this.context = context;
        this.date = date;
    }

    public void setData(String[] date) {
        this.date = date;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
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
    
    /**
     * Header and footer holders skip the image lookup, so their image field stays null.
     */
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new MeetOfflineContentViewHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_meetofflinecontent, parent, false);
        view.setOnClickListener(this);
        return new MeetOfflineContentViewHolder(view, true);
    }

    @Override
    public int getAdapterItemCount() {
        return date == null ? 0 : date.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public long generateHeaderId(int position) {
        // Returns the character code of the first character of the shifted position: 1, 10 and 100
        // all give 49 ('1'), and a header at position 0 gives "-1", so 45 ('-').
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MeetOfflineContentViewHolder holder = (MeetOfflineContentViewHolder) viewHolder;
        // With a header the data index is position - 1, so position may equal date.length; without
        // one it must stay below it.
        if (position < getItemCount() && (customHeaderView != null ? position <= date.length : position < date.length)) {
            // skip the header row
            if (customHeaderView == null || position > 0) {
                // With a header, position 3 maps to date[2]; without one, it maps to date[3].
                int p = position - (customHeaderView == null ? 0 : 1);
                ImageLoader.getInstance().displayImage(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL+ date[p], holder.item_meetofflinecontent_image);
                holder.itemView.setTag(date[p]);
            }
        }
    }

    public class MeetOfflineContentViewHolder extends UltimateRecyclerviewViewHolder {

        public ImageView item_meetofflinecontent_image;


        public MeetOfflineContentViewHolder(View itemView, boolean onItem) {
            super(itemView);

            if (onItem) {
                item_meetofflinecontent_image = (ImageView) itemView.findViewById(R.id.item_meetofflinecontent_image);
            }

        }

    }
}
