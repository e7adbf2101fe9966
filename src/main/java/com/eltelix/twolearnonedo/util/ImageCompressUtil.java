/*
 * Prepares a picture file for upload. It reads the image size, decodes at a power-of-two reduction
 * near the screen size, then encodes it as JPEG at falling quality until the result is at most
 * about 200 KB or quality has reached 30.
 */
package com.eltelix.twolearnonedo.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;

/**
 * 上传前压缩图片：按屏幕大小缩小采样，再压成不超过 200K 左右的 JPEG
 */
public class ImageCompressUtil {

    private static final int MAX_SIZE = 200 * 1024;

    /**
     * @return 压缩后的 JPEG 数据，图片读不出来时返回 null
     */
    public static byte[] compress(String imagePath, Activity activity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the width and height; no pixels are decoded. Sizes of zero or less
        // mean the file could not be read as an image.
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Minimums of 480 by 800 keep small screens from forcing extra reduction.
        int reqWidth = Math.max(dm.widthPixels, 480);
        int reqHeight = Math.max(dm.heightPixels, 800);
        int inSampleSize = 1;
        // Doubles the factor while halving again would still leave either side at or above the
        // target. For a 4000×3000 image on a 1080×1920 screen: 2000 ≥ 1080 gives 2, then 1000 and
        // 750 are both under target, so it stops at 2 and decodes 2000×1500.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                || options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps 90, 80 and so on down to 30. The last output is returned even if it is
        // still over MAX_SIZE.
        while (baos.size() > MAX_SIZE && quality > 30) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The bitmap is recycled only after the last compress; the bytes are already in baos.
        bitmap.recycle();
        return baos.toByteArray();
    }

}
