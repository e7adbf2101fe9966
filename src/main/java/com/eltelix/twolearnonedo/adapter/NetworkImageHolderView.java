/*
 * Renders one carousel page for ConvenientBanner: createView builds the ImageView and UpdateUI
 * puts an already decoded Bitmap into it, so createView must run before UpdateUI on the same
 * holder.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * 轮播图的一页：显示已经下载好的图片。
 */
public class NetworkImageHolderView implements Holder<Bitmap> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        // FIT_XY stretches the bitmap to fill the view, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Bitmap data) {
        imageView.setImageBitmap(data);
    }
}
