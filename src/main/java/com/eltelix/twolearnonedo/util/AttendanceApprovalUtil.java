/*
 * Fills a caller-supplied map with the display values for one attendance approval item: frame
 * drawable, title, visibility of an action area, status text, text color, prompt text, leave type
 * and icon. alreadyApproval writes the gray variant with the action area hidden, and noApproval
 * writes the green variant with it shown. Both pick travel strings and icons when Type is "4" and
 * leave ones otherwise. Both use SetType and SetStatue to turn numeric code strings into localized
 * labels.
 */
package com.eltelix.twolearnonedo.util;

import android.app.Activity;
import android.view.View;

import com.eltelix.twolearnonedo.R;

import java.util.Map;

public class AttendanceApprovalUtil {
    /**
     * Type and statue are compared with equals called on them, so neither may be null; UserName is
     * passed to getString as a format argument for the prompt text.
     */
    public static void alreadyApproval(Activity activity,Map map,String statue,String Type,String UserName){
        map.put("LinearLayout",R.mipmap.group_approval_frame);
        map.put("isApprovalTitle",activity.getString(R.string.already_approval));
        map.put("isShow",View.GONE);
        map.put("isApproval",SetStatue(activity,statue));
        map.put("Color",activity.getResources().getColor(R.color.gray));
        if(Type.equals("4")){
            map.put("ApprovalNeed",String.format(activity.getString(R.string.aam_travel_approvaled,UserName)));
            map.put("LeaveType",SetType(activity,Type));
            map.put("CircleImageView",R.mipmap.group_traval_approval_yes);
        }else{
            map.put("ApprovalNeed",String.format(activity.getString(R.string.aam_leave_approvaled,UserName)));
            map.put("LeaveType",SetType(activity, Type));
            map.put("CircleImageView",R.mipmap.group_leave_approval_yes);
        }
    }

    /**
     * Writes exactly the same keys as alreadyApproval, only with the green frame and color,
     * View.VISIBLE, and the need-approval strings and icons.
     */
    public static void noApproval(Activity activity,Map map,String statue,String Type,String UserName){
        map.put("LinearLayout",R.mipmap.group_approval_frame_green);
        map.put("isApprovalTitle",activity.getString(R.string.no_approval));
        map.put("isShow",View.VISIBLE);
        map.put("isApproval",SetStatue(activity,statue));
        map.put("Color",activity.getResources().getColor(R.color.green));
        if(Type.equals("4")){
            map.put("ApprovalNeed",String.format(activity.getString(R.string.aam_travel_need_approval,UserName)));
            map.put("LeaveType",SetType(activity, Type));
            map.put("CircleImageView",R.mipmap.group_traval_approval_no);
        }else{
            map.put("ApprovalNeed",String.format(activity.getString(R.string.aam_leave_need_approval, UserName)));
            map.put("LeaveType",SetType(activity, Type));
            map.put("CircleImageView",R.mipmap.group_leave_approval_no);
        }
    }

    /**
     * Maps codes "1" to "6" to leave-type labels, with "4" as travel; any other code yields an
     * empty string rather than an error.
     */
    public static String SetType(Activity activity,String s){
        String type = "";
        if(s.equals("1")){
            type = activity.getString(R.string.type_personal_leave);
        }else if(s.equals("2")){
            type = activity.getString(R.string.type_sick_leave);
        }else if(s.equals("3")){
            type = activity.getString(R.string.type_maternity_leave);
        }else if(s.equals("4")){
            type = activity.getString(R.string.type_travel_leave);
        }else if(s.equals("5")){
            type = activity.getString(R.string.type_years_rest);
        }else if(s.equals("6")){
            type = activity.getString(R.string.lfm_offholiday);
        }
        return type;
    }

    /**
     * Maps "-1", "0", "1", "2", "3" and "5" to status labels; "4" and any other code yield an
     * empty string.
     */
    public static String SetStatue(Activity activity,String s){
        String statue = "";
        if(s.equals("-1")){
            statue = activity.getString(R.string.statue_rufuse);
        }else if(s.equals("0")){
            statue = activity.getString(R.string.statue_approvaling);
        }else if(s.equals("1")){
            statue = activity.getString(R.string.statue_group_agree);
        }else if(s.equals("2")){
            statue = activity.getString(R.string.statue_sub_captain_agree);
        }else if(s.equals("3")){
            statue = activity.getString(R.string.statue_vice_captain_agree);
        }else if(s.equals("5")){
            statue = activity.getString(R.string.statue_agree);
        }
        return statue;
    }

}
