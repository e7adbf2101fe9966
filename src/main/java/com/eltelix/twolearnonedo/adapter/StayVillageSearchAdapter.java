/*
 * Lists villager search results, each a map of strings with IMAGEURL, USERNAME, AREANAME and
 * ZCROLE, and shows a round avatar, name, area and role label per row. The list comes from the
 * constructor or from setData, which replaces the whole reference and redraws; the adapter keeps
 * the caller's list without copying it. Avatars load through the Universal Image Loader singleton
 * with the shared options built in the constructor. getRolename turns the role code into text.
 * Rows are tagged with their map, and a click passes that map to the registered listener.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

public class StayVillageSearchAdapter extends UltimateViewAdapter implements View.OnClickListener {
    private Context context;

    /**
     * Stores the given list itself, so changes the caller later makes to it show up after the next
     * notify. The options built here match those of the other constructor.
     */
    public StayVillageSearchAdapter(Context context, List<Map<String, String>> listItems) {
        this.context = context;
        this.listItems = listItems;
        // Loading, an empty URI and a failed load all show the default avatar. Images are cached
        // in memory and on disk, downsampled by powers of two, decoded as RGB_565 and loaded after
        // a 200 ms delay.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_user_img)
                .showImageForEmptyUri(R.mipmap.default_user_img)
                .showImageOnFail(R.mipmap.default_user_img)
                .delayBeforeLoading(200)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    /**
     * Leaves listItems null until setData is called, and getAdapterItemCount reports zero until
     * then.
     */
    public StayVillageSearchAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_user_img)
                .showImageForEmptyUri(R.mipmap.default_user_img)
                .showImageOnFail(R.mipmap.default_user_img)
                .delayBeforeLoading(200)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    /**
     * Replaces the whole list and redraws every row, instead of reporting single inserts or
     * removals.
     */
    public void setData(List<Map<String, String>> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener is set.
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
     * Holders for header and footer views skip the view lookups.
     */
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new StayVillageSearchViewHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.villager_select_item, parent, false);
        // Each item row sends clicks to onClick, which forwards the map tagged in
        // onBindViewHolder.
        v.setOnClickListener(this);
        return new StayVillageSearchViewHolder(v, true);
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
        // Gives the character code of the first character of the position's decimal text. Without
        // a header, position 25 gives "25", so '2', which is 50. With a header, position 0 becomes
        // -1 and yields '-', which is 45.
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StayVillageSearchViewHolder stayVillageSearchViewHolder = (StayVillageSearchViewHolder) holder;
        // Binds only data rows. With a header, positions 1 through listItems.size() map to data;
        // otherwise positions 0 through listItems.size()-1 do.
        if (listItems != null && position < getItemCount() && (customHeaderView != null ? position <= listItems.size() : position < listItems.size()) && (customHeaderView == null || position > 0)) {
            // With a header, position 1 reads index 0.
            int newPos = position - (customHeaderView == null ? 0 : 1);
            String imageUrl = listItems.get(newPos).get("IMAGEURL");
            // A null or empty IMAGEURL sets the default avatar directly, which also replaces any
            // picture left on a recycled view. Otherwise the stored path is appended to
            // TwoLearnConstant.MEET_FILE_DOWNLOAD_URL to form the address.
            if (!TextUtils.isEmpty(imageUrl))
                ImageLoader.getInstance().displayImage(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + imageUrl, stayVillageSearchViewHolder.userPicture, options);
            else
                stayVillageSearchViewHolder.userPicture.setImageResource(R.mipmap.default_user_img);

            stayVillageSearchViewHolder.userName.setText(listItems.get(newPos).get("USERNAME"));
            stayVillageSearchViewHolder.villageName.setText(listItems.get(newPos).get("AREANAME"));
            // ZCROLE is a code string, which getRolename turns into a readable role label.
            stayVillageSearchViewHolder.user_identity_tv.setText(getRolename(listItems.get(newPos).get("ZCROLE")));
            // The row's map becomes the view tag that onClick passes on.
            stayVillageSearchViewHolder.itemView.setTag(listItems.get(newPos));
        }
    }

    /**
     * Maps the role codes "1" through "8" to their role labels. Any other value, including null,
     * gives an empty string, because each comparison calls equals on the literal.
     */
    private String getRolename(String role) {
        String roleName = "";
        if("1".equals(role))
            roleName="组员";
        else if("2".equals(role))
            roleName="组长";
        else if("3".equals(role))
            roleName="组长兼分队长";
        else if("4".equals(role))
            roleName="组长兼副队长";
        else if("5".equals(role))
            roleName="队长";
        else if("6".equals(role))
            roleName="乡镇";
        else if("7".equals(role))
            roleName="区县";
        else if("8".equals(role))
            roleName="市级";
        return roleName;
    }

    public class StayVillageSearchViewHolder extends UltimateRecyclerviewViewHolder {
        private CircleImageView userPicture;
        private TextView userName, villageName,user_identity_tv;

        /**
         * Fields are looked up only when isItem is true; getViewHolder passes false, leaving
         * them null.
         */
        public StayVillageSearchViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                userPicture = (CircleImageView) view.findViewById(R.id.civ_user_pic);
                userName = (TextView) view.findViewById(R.id.tv_user_name);
                villageName = (TextView) view.findViewById(R.id.tv_village_name);
                user_identity_tv = (TextView) view.findViewById(R.id.user_identity_tv);
            }
        }
    }

    /**
     * Set by setOnItemClickListener. While it is null, clicks do nothing.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * The rows shown, held by reference. It stays null until supplied, and the count is zero while
     * it is null.
     */
    private List<Map<String, String>> listItems;

    /**
     * Built once per adapter in the constructor and reused for every avatar load.
     */
    private DisplayImageOptions options;
}
