/*
 * Shows a list of village-stay records in an UltimateRecyclerView, one map of string keys per
 * record, with an optional custom header that shifts every data position by one. Binding formats
 * the title, address, type label and end date through string resources and stores the record map
 * as the item view's tag. A click on an item view goes to this adapter's onClick, which reads that
 * tag and hands it to the registered listener. Header and footer holders are built without looking
 * up the row views.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.eltelix.twolearnonedo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StayVillageAdapter extends UltimateViewAdapter implements View.OnClickListener {

    /**
     * Null until setOnItemClickListener is called; clicks arriving before that are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * May be null after setData(null), in which case the adapter reports zero items.
     */
    private List<Map<String, Object>> listItems;
    private Context context;
    /**
     * Shows the default user image while loading, for an empty URI and on failure, waits 200 ms
     * before loading, and caches in memory and on disk with RGB_565 bitmaps.
     */
    private DisplayImageOptions options;

    public StayVillageAdapter(Context context) {
        this.context = context;
        listItems = new ArrayList<>();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_user_img) // resource or
                // drawable
                .showImageForEmptyUri(R.mipmap.default_user_img) // resource or
                // drawable
                .showImageOnFail(R.mipmap.default_user_img) // resource or
                // drawable
                .delayBeforeLoading(200).cacheInMemory(true) // default
                // false
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /**
     * Uses the caller's list object directly, so changes made to it by the caller show after the
     * next notify call.
     */
    public StayVillageAdapter(Context context,List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_user_img) // resource or
                // drawable
                .showImageForEmptyUri(R.mipmap.default_user_img) // resource or
                // drawable
                .showImageOnFail(R.mipmap.default_user_img) // resource or
                // drawable
                .delayBeforeLoading(200).cacheInMemory(true) // default
                // false
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }
    public void setData(List<Map<String, Object>> listItems){
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    public void clearData() {
        // Delegates to the base adapter's internal removal helper on the current list.
        removeAllInternal(listItems);
    }

    public void addData(Map user) {
        // Delegates to the base adapter's internal append helper on the current list.
        insertLastInternal(listItems, user);
    }

    @Override
    public void onClick(View v) {
        // The tag is the record map stored in onBindViewHolder, so the listener receives the whole
        // record.
        if(mOnItemClickListener != null){
            //         注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v,v.getTag());
        }
    }

    public void setOnItemClickListener(StayVillageAdapter.OnRecyclerViewItemClickListener listener) {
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
     * Passes isItem false, so the holder's four TextViews stay null for header and footer views.
     */
    public RecyclerView.ViewHolder getViewHolder(final View view) {
        return new StayVillageAdapter.MeetPartyGroupViewHolder(view, false);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_stay_village, parent, false);
        // Only item views get this click listener; header and footer views do not.
        view.setOnClickListener(this);
        return new StayVillageAdapter.MeetPartyGroupViewHolder(view, true);
    }

    @Override
    public int getAdapterItemCount() {
        return listItems == null ? 0 : listItems.size();
    }

    public long generateHeaderId(int position) {
        // Returns the character code of the first digit of the adjusted position; with no header,
        // position 12 gives "12", then '1', so the id is 49.
        return ("" + (customHeaderView != null ? position -1: position)).charAt(0);
    }


    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,final int position) {
        final MeetPartyGroupViewHolder holder = (MeetPartyGroupViewHolder) viewHolder;
        // Binds only data rows: with a header, positions 1 through listItems.size(); without one,
        // 0 through size - 1; both must also be below getItemCount().
        if (listItems != null && position < getItemCount() && (customHeaderView != null ? position <= listItems.size() : position < listItems.size()) && !(customHeaderView != null && position <= 0)){
            // Removes the header offset; with a header and three records, position 3 reads index
            // 2.
            final Map<String, Object> item = listItems.get(position - (customHeaderView == null ? 0 : 1));
            Object timetype = item.get("TIMETYPE");
            Object title = item.get("ZCTITLE");
            // Each record must hold TIMETYPE, ZCTITLE and DATATYPE; calling toString on a missing
            // value throws NullPointerException.
            setTimeType(holder.item_stay_village_title,timetype.toString(),title.toString());
            holder.item_stay_village_location.setText(String.format(
                    context.getString(R.string.stay_village_address), item.get("DZ")));
            holder.item_stay_village_type.setText(String.format(
                    context.getString(R.string.stay_village_type), getType(item.get("DATATYPE").toString())));

            holder.item_stay_village_time.setText(String.format(
                    context.getString(R.string.stay_village_time), item.get("ZCJSDATE")));
            holder.itemView.setTag(item);

        }
    }

    /**
     * 把数据类型编号转换为显示文字
     * @param type
     * @return
     */
    private String getType(String type) {
        String typeName = "";
        // "1" and "2" map to fixed labels; any other code gives an empty string, so the type line
        // shows only the resource text.
        if ("1".equals(type)){
            typeName = "记实";
        }else if ("2".equals(type)){
            typeName = "工作组";
        }

        return typeName;
    }
    /**
     * 设置标题，类型为"1"时前四个字标红
     * @param type
     */
    private void setTimeType(TextView titleTv, String type,String title) {
         if ("1".equals(type)){
             String titleText = String.format(context.getString(R.string.stay_village_collection_time), title);
             SpannableStringBuilder style=new SpannableStringBuilder(titleText);
             // The span runs from index 0 to the length of this literal, four characters, of the
             // formatted title string.
             int length = "驻村动态".length();
             style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.red)),0,length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             titleTv.setText(style);
         } else {
             // Other type values show the raw title with no formatting or colour.
             titleTv.setText(title);
         }
    }

    public static interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view,Object data);
    }
    public class MeetPartyGroupViewHolder extends UltimateRecyclerviewViewHolder {
        public TextView item_stay_village_title;
        public TextView item_stay_village_location;
        public TextView item_stay_village_type;
        public TextView item_stay_village_time;


        /**
         * When isItem is false the view is a header or footer, and the row view lookups are
         * skipped.
         */
        public MeetPartyGroupViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                item_stay_village_title = (TextView)itemView.findViewById(R.id.item_stay_village_title);
                item_stay_village_location = (TextView)itemView.findViewById(R.id.item_stay_village_location);
                item_stay_village_type = (TextView)itemView.findViewById(R.id.item_stay_village_type);
                item_stay_village_time = (TextView)itemView.findViewById(R.id.item_stay_village_time);
            }
        }
    }
}
