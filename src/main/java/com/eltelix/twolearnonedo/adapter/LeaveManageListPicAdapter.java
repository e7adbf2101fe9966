/*
 * Shows a list of in-memory Bitmaps as fixed-size square ImageViews, which are created in code
 * rather than inflated from a layout.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltelix.twolearnonedo.util.ScreenUtil;

import java.util.List;

/**
 * 请假、出差申请的图片缩略图（一行横排），选图后的表单和请假详情共用。
 */
public class LeaveManageListPicAdapter extends BaseAdapter {

    private Context context;
    private List<Bitmap> bitmaps;

    public LeaveManageListPicAdapter(Context context, List<Bitmap> bitmaps) {
        this.context = context;
        // The list is kept by reference and must not be null, since getCount calls size on it
        // directly.
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Casting convertView directly works because every view this adapter returns is an
        // ImageView.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // The value ScreenUtil.dip2px gives for 72 is used as both width and height, and
            // CENTER_CROP fills that square without distortion.
            int size = ScreenUtil.dip2px(context, 72);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The bitmap is set on every call, so a recycled view shows the bitmap for its new
        // position.
        imageView.setImageBitmap(bitmaps.get(position));
        return imageView;
    }
}
