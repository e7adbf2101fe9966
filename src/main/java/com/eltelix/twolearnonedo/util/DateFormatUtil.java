/*
 * Turns server timestamps in "yyyy-MM-dd HH:mm:ss" form into short Chinese display strings. Today
 * shows only 上午/下午 and a 12-hour time, yesterday adds 昨天, and older dates add an MM月dd日 date.
 * getAm_PM supplies the period prefix, and getMinute extracts just the minute field.
 */
package com.eltelix.twolearnonedo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化
 */
public class DateFormatUtil {

    public static String getDate(String receiveTime) {
        StringBuffer dateString = new StringBuffer();
        // 服务器时间是 24 小时制；显示用 12 小时制，前面加上午/下午。
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timesdf = new SimpleDateFormat("hh:mm");
        SimpleDateFormat datesdf = new SimpleDateFormat("MM月dd日");
        Calendar currentCalendar = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is kept in its own Calendar and both YEAR and DAY_OF_YEAR must match, so a
        // timestamp from the last day of the previous year is still recognised as yesterday.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        try {
            Date receiveDate = sdf.parse(receiveTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(receiveDate);
            String am_pm = getAm_PM(calendar.get(Calendar.AM_PM));
            if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == currentCalendar
                    .get(Calendar.DAY_OF_YEAR)) {
                dateString.append(am_pm);
                // Example: a receiveTime of today at 14:05:00 yields "下午 02:05".
                dateString.append(timesdf.format(receiveDate));
            } else if (calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                dateString.append("昨天 ");
                dateString.append(am_pm);
                dateString.append(timesdf.format(receiveDate));
            } else {
                dateString.append(datesdf.format(receiveDate));
                dateString.append(am_pm);
                dateString.append(timesdf.format(receiveDate));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString.toString();
    }
    
    public static int getMinute(String dateS){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = null;
        int minute = 0;
        try {
             calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(dateS));
            // Returns 0 both for a parse failure and for a time at minute zero, so the two cases
            // cannot be told apart.
            minute = calendar.get(Calendar.MINUTE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minute;
    }

    private static String getAm_PM(int am_pm) {
        String am_pmS = "";
        switch (am_pm) {
            case Calendar.AM:
                // The trailing space separates the prefix from the time that follows it.
                am_pmS = "上午 ";
                break;
            case Calendar.PM:
                am_pmS = "下午 ";
                break;
            default:
                break;
        }
        return am_pmS;
    }
}
