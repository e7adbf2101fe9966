/*
 * Shows an image in an AlertDialog built from image_dialog_item. One overload shows the default
 * user picture scaled to 500x500; the other decodes a file path and shrinks large images to half
 * the window. The static showImage and dialog fields are replaced on every call, so they refer
 * only to the latest dialog.
 */
package com.eltelix.twolearnonedo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.eltelix.twolearnonedo.R;

public class ImageDialogUtil {

    private static ImageView showImage;
    private static AlertDialog.Builder dialog;

    public static void showImageDialog(Context context) {
        dialog = new AlertDialog.Builder(context,R.style.dialog);
        View view = View.inflate(context,R.layout.image_dialog_item,null);
        showImage = (ImageView)view.findViewById(R.id.iv_image_dialog_item);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_user_img);
        bitmap = BitmapUtil.scaleBitmap(bitmap,500,500);
        showImage.setImageBitmap(bitmap);
        dialog.setView(view);
        dialog.show();
    }

    public static void showImageDialog(Context context,String path) {
        dialog = new AlertDialog.Builder(context,R.style.dialog);
        View view = View.inflate(context,R.layout.image_dialog_item,null);
        showImage = (ImageView)view.findViewById(R.id.iv_image_dialog_item);
        // decodeFile returns null for an unreadable path: there is nothing to show.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int windowWidth = wm.getDefaultDisplay().getWidth();
        int windowHeight = wm.getDefaultDisplay().getHeight();
        Bitmap mBitmap ;
        // Scaling happens only when both sides exceed half the window, and then to exactly half
        // width and half height, so the aspect ratio can change; a 2000x3000 image on a 1080x1920
        // window becomes 540x960.
        if(bitmap.getWidth() > windowWidth * 0.5 && bitmap.getHeight() > windowHeight * 0.5){
            mBitmap = BitmapUtil.scaleBitmap(bitmap,windowWidth/2,windowHeight/2);
        }else{
            mBitmap = bitmap;
        }
        showImage.setImageBitmap(mBitmap);
        dialog.setView(view);
        dialog.show();    }
}
