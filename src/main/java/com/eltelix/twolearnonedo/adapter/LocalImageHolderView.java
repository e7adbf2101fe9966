/*
 * Supplies one page of a ConvenientBanner. createView makes a single stretched ImageView, and
 * UpdateUI loads into it the Map's "pic" file name, prefixed with the download URL.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;

import java.util.Map;

/**
 * 轮播图的一页：map 的 "pic" 是服务器上的图片文件名，拼在下载地址后面显示。
 */
public class LocalImageHolderView implements Holder<Map<String, Object>> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // The view is kept in a field because UpdateUI runs later on this same holder.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Map<String, Object> data) {
        Object pic = data == null ? null : data.get("pic");
        // The options are rebuilt on every UpdateUI call, with one placeholder for loading, empty
        // and failed images.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.adapters_image_placeholder)     //下载期间显示的图片
                .showImageForEmptyUri(R.drawable.adapters_image_placeholder)   //图片地址为空时显示的图片
                .showImageOnFail(R.drawable.adapters_image_placeholder)        //加载失败时显示的图片
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // A missing or empty pic gives a null URI, which ImageLoader shows as the empty-URI
        // placeholder. Otherwise a pic of a.jpg becomes MEET_FILE_DOWNLOAD_URL followed by a.jpg.
        String url = pic == null || "".equals(pic.toString()) ? null : TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + pic;
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
