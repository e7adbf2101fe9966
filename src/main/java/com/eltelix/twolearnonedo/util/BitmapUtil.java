package com.eltelix.twolearnonedo.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

    /**
     * Scales to newWidth by newHeight pixels; for example, a 1000x500 bitmap with 500,500 gives
     * factors 0.5 and 1.0.
     */
    public synchronized static Bitmap scaleBitmap(Bitmap bitmap, float newWidth, float newHeight){
        if (bitmap == null){
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        matrix.postScale(scaleWidth, scaleHeight);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }
    
    
    /**
     * 缩放后从纵向中间裁剪
     * @param bitmap 原图
     * @param newWidth  缩放及剪切的图的宽度
     * @param scaledHeight 缩放后的图的高度
     * @param realHeight 剪切的图的高度
     * @return
     */
    public  static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int newWidth,  int scaledHeight,int realHeight) {
        if (bitmap == null || newWidth <= 0){
            return null;
        }
        // Scales to exactly newWidth by scaledHeight, then keeps a realHeight band centred
        // vertically.
        bitmap = scaleBitmap(bitmap,newWidth,scaledHeight);
        // 纵向居中裁剪
        int yTopLeft = (bitmap.getHeight()-realHeight)/2;
        return Bitmap.createBitmap(bitmap, 0, yTopLeft, newWidth, realHeight);
    }
}
