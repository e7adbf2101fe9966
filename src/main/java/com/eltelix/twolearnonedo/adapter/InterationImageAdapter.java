/*
 * Supplies the image grid of a post, one URL per cell, to an AdapterView. Each cell's ImageView is
 * loaded through the shared ImageLoader, using placeholder options built once in the constructor.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.twolearnonedo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动/话题动态里的九宫格图片，每格一张图片（完整的图片地址）。
 */
public class InterationImageAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<String> imgUrls;
    private DisplayImageOptions options;

    public InterationImageAdapter(Context context, List<String> imgUrls) {
        this.layoutInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 rather than failing.
        this.imgUrls = imgUrls == null ? new ArrayList<String>() : imgUrls;
        // One placeholder covers loading, empty and failed URLs. Results are cached in memory and
        // on disk, and the options object is reused for every cell.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.adapters_image_placeholder)     //下载期间显示的图片
                .showImageForEmptyUri(R.drawable.adapters_image_placeholder)   //图片地址为空时显示的图片
                .showImageOnFail(R.drawable.adapters_image_placeholder)        //加载失败时显示的图片
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 换成另一条动态的图片并刷新。
     */
    public void reSetData(ArrayList<String> imgUrls) {
        // The new list is stored by reference, not copied, with null again treated as empty.
        this.imgUrls = imgUrls == null ? new ArrayList<String>() : imgUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imgUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imgUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_interation_image, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.item_interation_image_iv);
            // The ImageView is kept as the tag, so a recycled cell skips findViewById.
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        // The URL is applied on every call, so a recycled cell starts loading its new image
        // instead of keeping the old one.
        ImageLoader.getInstance().displayImage(imgUrls.get(position), imageView, options);
        return convertView;
    }
}
