/*
 * Adapts a list of per-row maps to rows of a leave-approval ListView. getView inflates
 * item_person_leave_approval_list only when no row is recycled, and caches its seven child views
 * in a ListViewHolder stored as the row tag. It then reads the row's map by fixed keys to set a
 * sign icon, head photo, name, result text and color, time, and two visibility flags. Each map
 * value must already have the type its cast expects.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

public class PersonLeaveAdapter extends BaseAdapter {

    /** 上下文 */
    private Context context;
    /** 数据源 */
    private List<Map<String, Object>> data;
    /** listView数据适配 */
    private LayoutInflater layoutInflater;

    public PersonLeaveAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The data list must be non-null, because size() is called on it directly.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so a row's id changes when rows before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListViewHolder listViewHolder;

        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views are looked up once; later calls reach the same views through the tag.
        if (convertView == null) {
            listViewHolder        = new ListViewHolder();
            convertView         = layoutInflater.inflate(R.layout.item_person_leave_approval_list, null);
            listViewHolder.ivSign        = (ImageView)convertView.findViewById(R.id.item_person_leave_sign_ig);
            listViewHolder.civHeadPhoto  = (CircleImageView)convertView.findViewById(R.id.item_person_leave_image_civ);
            listViewHolder.tvName        = (TextView)convertView.findViewById(R.id.item_person_leave_name_tv);
            listViewHolder.tvisPass      = (TextView)convertView.findViewById(R.id.item_person_leave_isapproval_tv);
            listViewHolder.tvProcessingTime = (TextView)convertView.findViewById(R.id.item_person_leave_time_tv);
            listViewHolder.ivRemind    =  (ImageView)convertView.findViewById(R.id.item_person_leave_remind_ig);
            listViewHolder.vLine   =  convertView.findViewById(R.id.item_person_leave_view);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ListViewHolder)convertView.getTag();
        }

        // Sign must hold a drawable resource id as an Integer; a missing key unboxes null and
        // throws a NullPointerException.
        listViewHolder.ivSign.setImageResource((Integer)data.get(position).get("Sign"));

        // Appending "" turns a missing value into the text "null" instead of null. A non-empty
        // path is appended to MEET_FILE_DOWNLOAD_URL and loaded asynchronously by the shared
        // ImageLoader; otherwise the default avatar is set.
        if (!StringUtils.isEmpty(data.get(position).get("HeadPhoto") + "")){
            ImageLoader.getInstance().displayImage(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + data.get(position).get("HeadPhoto"), listViewHolder.civHeadPhoto);
        } else {
            listViewHolder.civHeadPhoto.setImageResource(R.mipmap.default_user_img);
        }

        listViewHolder.tvName.setText((String)data.get(position).get("Name"));
        listViewHolder.tvisPass.setText((String)data.get(position).get("isPass"));
        // TextColor holds a color value as an Integer, not a resource id.
        listViewHolder.tvisPass.setTextColor((Integer) data.get(position).get("TextColor"));
        listViewHolder.tvProcessingTime.setText((String)data.get(position).get("Time"));
        // isShowRemind and isShowView must hold View visibility constants such as View.VISIBLE or
        // View.GONE, boxed as Integer.
        listViewHolder.ivRemind.setVisibility((Integer)data.get(position).get("isShowRemind"));
        listViewHolder.vLine.setVisibility((Integer)data.get(position).get("isShowView"));

        return convertView;
    }

    private class ListViewHolder {
        /** 符号：钩和叉*/
        public ImageView ivSign;
        /** 头像图片 */
        public CircleImageView civHeadPhoto;
        /** 姓名 */
        public TextView tvName;
        /** 是否通过 */
        public TextView tvisPass;
        /** 处理时间 */
        public TextView tvProcessingTime;
        /** 对上一层的提醒 */
        public ImageView ivRemind;
        /**
         * Separator line, shown or hidden by the row's isShowView value.
         */
        public View vLine;
    }
}
