/*
 * Binds a list of MessageBean records to UltimateRecyclerView rows and sends taps to one listener.
 * onCreateViewHolder inflates item_message, registers the adapter as click and long-click
 * listener, and builds a MessageHolder that looks up five child views. onBindViewHolder fills
 * those views and stores the bean as the row's tag, which onClick and onLongClick pass to the
 * OnRecyclerViewItemClickListener. Header and footer holders reuse MessageHolder without looking
 * up any views.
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
import com.eltelix.twolearnonedo.dao.MessageBean;

import java.util.List;

public class MessageAdapter extends UltimateViewAdapter implements View.OnClickListener,View.OnLongClickListener{

    /**
     * Stays null until the two-argument constructor or setData supplies a list;
     * getAdapterItemCount counts null as zero items.
     */
    private List<MessageBean> messageBeanList;
    private Context context;
    /**
     * One receiver for both kinds of tap; while it is null, taps do nothing, but long clicks are
     * still consumed.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public MessageAdapter(Context context,List<MessageBean> messageBeanList) {

        this.context = context;
        this.messageBeanList = messageBeanList;
    }

    public void setData(List<MessageBean> messageBeanList){
        this.messageBeanList = messageBeanList;
        this.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the MessageBean set in onBindViewHolder, so the listener receives the
            // record bound to the tapped row.
            mOnItemClickListener.onItemClick(v, v.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemLongClick(v, v.getTag());
        }
        // Returning true consumes the long click, so the press does not also count as a click.
        return true;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view,Object data);
        void onItemLongClick(View view,Object data);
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
        // Passing isItem false skips the findViewById calls, so all five view fields of header and
        // footer holders stay null.
        return new MessageHolder(view,false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message,parent,false);
        // Only item rows get these listeners, so header and footer views never report taps here.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        return new MessageHolder(view,true);
    }


    @Override
    public int getAdapterItemCount() {
        return messageBeanList == null ? 0 : messageBeanList.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Takes the data index (one less when a custom header exists), writes it in decimal and
        // returns the character code of its first digit. For example, position 23 with no header
        // gives "23", then '2', then 50, so indexes 2, 20–29 and 200–299 share one header id.
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MessageHolder holder = (MessageHolder)viewHolder;
        // Filters out header and footer positions. With a header, position 0 is skipped and
        // positions 1..size map to indexes 0..size-1; without one, positions map directly. For
        // example, with a header and size 3, position 3 passes and reads index 2.
        if (position < getItemCount()
                && (customHeaderView != null ? position <= messageBeanList.size() : position < messageBeanList.size())
                && (customHeaderView == null || position > 0)) {
            int pos = position - (customHeaderView == null ? 0 : 1);
            MessageBean messageBean = messageBeanList.get(pos);
            String type = messageBean.getType();
            // Type codes 2, 3, 4, 41 and 5 share one icon and label, and 6 through 10 share
            // another; any other code sets neither.
            if ("2".equals(type) || "3".equals(type) || "4".equals(type) || "41".equals(type) || "5".equals(type)){
                holder.type_image.setImageResource(R.mipmap.xxwd_icon);
                holder.type.setText("知识问答");
            }else if ("6".equals(type) || "7".equals(type) || "8".equals(type) || "9".equals(type) || "10".equals(type)){
                holder.type_image.setImageResource(R.mipmap.stayvillage_record_icon);
                holder.type.setText("驻村记实");
            }
            holder.title.setText(messageBean.getTitle());
            holder.content.setText(messageBean.getMessage());
            holder.time.setText(messageBean.getReceiveTime());
            holder.itemView.setTag(messageBean);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder vh, int position) {

    }

    public class MessageHolder extends UltimateRecyclerviewViewHolder {

        public TextView title;
        public TextView content;
        public TextView time;
        public ImageView type_image;
        public TextView type;

        /**
         * isItem decides whether the item_message child views are looked up; the ids are only
         * looked up on rows made by onCreateViewHolder.
         */
        public MessageHolder(View itemView,boolean isItem) {

            super(itemView);
            if (isItem){
                type_image = (ImageView) itemView.findViewById(R.id.type_image);
                title = (TextView) itemView.findViewById(R.id.title_text);
                content = (TextView) itemView.findViewById(R.id.content_text);
                time = (TextView) itemView.findViewById(R.id.time_text);
                type = (TextView) itemView.findViewById(R.id.type_text);
            }
        }
    }
}
