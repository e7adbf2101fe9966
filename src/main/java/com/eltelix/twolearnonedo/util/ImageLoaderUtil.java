/*
 * Keeps two shared Universal-Image-Loader display settings, built on first use. Avatar settings
 * show a default picture while loading, for an empty address, and on failure. Plain-picture
 * settings follow the EXIF orientation. Both cache in memory and on disk and decode as RGB_565,
 * two bytes per pixel. displayImage turns a bare server path into a full download address before
 * showing an avatar.
 */
package com.eltelix.twolearnonedo.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Universal-Image-Loader 的显示参数（ImageLoader 由 TwoLearnApplication 初始化）。
 */
public class ImageLoaderUtil {

    private static DisplayImageOptions avatarOptions;
    private static DisplayImageOptions imageOptions;

    /**
     * 头像：加载中、失败、地址为空时显示默认头像
     */
    public static DisplayImageOptions getAvatarOptions() {
        // Built on the first call and reused by every later caller.
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.default_user_img)
                    .showImageForEmptyUri(R.mipmap.default_user_img)
                    .showImageOnFail(R.mipmap.default_user_img)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return avatarOptions;
    }

    /**
     * 普通图片（看大图）
     */
    public static DisplayImageOptions getImageOptions() {
        // No placeholder is set here, so the view keeps whatever it showed until the image
        // arrives.
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return imageOptions;
    }

    /**
     * 显示头像；服务器返回的是文件id（相对路径），拼上下载地址，完整地址原样使用
     */
    public static void displayImage(String url, ImageView imageView) {
        String uri = url;
        // Any value without "://" gets the prefix; for example "abc/1.jpg" becomes
        // MEET_FILE_DOWNLOAD_URL + "abc/1.jpg". A null url passes through unchanged, and the
        // empty-URI default avatar shows.
        if (url != null && !url.contains("://")) {
            uri = TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + url;
        }
        ImageLoader.getInstance().displayImage(uri, imageView, getAvatarOptions());
    }

}
