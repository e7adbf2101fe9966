package com.eltelix.twolearnonedo.util;

import android.app.Activity;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.eltelix.twolearnonedo.R;

/**
 * @Description: superToast
 */
public class ToastUtil {

    /**
     * Description: shows a toast with the default gray background
     * @param activity activity
     * @param s text to show
     */
    public static void showToast(Activity activity,String s){
        ToastUtil.showToast(activity,R.color.gray,s);
    }
    /**
     * This int is a string resource id, not a color; the gray background is filled in as the
     * middle argument.
     */
    public static void showToast(Activity activity, int strresid){
        ToastUtil.showToast(activity,R.color.gray,strresid);

    }
    /**
     * Description:
     * @param activity activity
     * @param colors  int
     * @param strresid int
     */
    public static void showToast(Activity activity, int colors, int strresid) {
        // A null activity shows nothing and skips the string lookup, so callers from detached
        // screens fail silently instead of crashing.
        if (activity!=null){
            String text = activity.getString(strresid);
            showToast(activity,colors,text);
        }
    }

    /**
     * Description:
     * @param activity activity
     * @param colors int
     * @param text string
     */
    public static void showToast(Activity activity, int colors,String text) {
        if (activity!=null){

            SuperActivityToast superActivityToast = new SuperActivityToast(activity, SuperToast.Type.STANDARD);
            superActivityToast.setAnimations(SuperToast.Animations.POPUP);
            // The duration is in milliseconds, so the toast stays for 1.5 seconds.
            superActivityToast.setDuration(1500);
            // The colors value goes straight to setBackground as a resource id.
            superActivityToast.setBackground(colors);
            superActivityToast.setText(text);
            superActivityToast.show();
        }
    }
}
