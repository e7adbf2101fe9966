/*
 * Converts between epoch-millisecond timestamps, date strings and Date objects using
 * SimpleDateFormat patterns held as constants. It also builds display strings that show only the
 * time for today and only the date otherwise. Each method creates its own SimpleDateFormat. Day
 * shifting uses Calendar on the parsed value, and the result is formatted back with the same
 * pattern.
 */
package com.eltelix.twolearnonedo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间格式化的帮助类
 */
public class TimeUtil {
    public static final String timeformat = "yyyy-MM-dd";
    /**
     * These three constants hold the same pattern, so any of them gives identical output.
     */
    public static final String timeformat_detail = "yyyy-MM-dd HH:mm";
    public static final String timeformat_detail_min = "yyyy-MM-dd HH:mm";
    public static final String timeformat_detail_t = "yyyy-MM-dd HH:mm";
    /**时间显示有换行*/
    public static final String timeformat_detail_second = "yyyy-MM-dd\n HH:mm:ss";

    public static final String timeformat_detail_min_1 = "HH:mm";

    public static final String dateformat = "yyyyMMdd";

    /**
     * 时间转字符串函数
     * @param timeStamp
     * @return
     */
    public static String getDateStr(String timeStamp,String format) {
        // The string is read as milliseconds since the epoch; Long.parseLong throws
        // NumberFormatException for a non-numeric timeStamp.
        long timeStampLong = Long.parseLong(timeStamp);
        return getDateStr(timeStampLong,format);
    }

    public static String getDateStr(long timeStamp,String format) {
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String getDateStr(Date date,String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String getTodayDateStr(String format){
        return getDateStr(System.currentTimeMillis(),format);
    }

    public static String getYesterDayStr(String dateStr,String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date time = null;
        // A parse failure is only logged, leaving time null when it reaches cal.setTime below.
        try {
            time = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        // Calendar.add rolls over month and year, so the day before the first of a month lands on
        // the last day of the previous month.
        cal.add(Calendar.DATE, -1);
        return sdf.format(cal.getTime());
    }
    public static String getNextDayStr(String dateStr,String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date time = null;
        try {
            time = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        cal.add(Calendar.DATE, 1);
        return sdf.format(cal.getTime());
    }


    /**
     * Reparses dateStr with the given pattern and reformats it as yyyy-MM-dd, dropping any time
     * part.
     */
    public static String getShowDateStr(String dateStr, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date time = null;
        try {
            time = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat newSdf = new SimpleDateFormat("yyyy-MM-dd");
        return newSdf.format(time);
    }

    public static boolean isToday(String dateStr,String format){
        // Compares the whole formatted strings, so with a pattern that includes hours and minutes
        // it matches only within the current minute.
        String today = getTodayDateStr(format);
        if(today.equals(dateStr)){
            return true;
        }else{
            return false;
        }
    }
    public static String getStringDateOrTimeByTimeStamp(long timeStamp){
        String dateStr = getDateStr(timeStamp, timeformat);
        String todayStr = getDateStr(System.currentTimeMillis(), timeformat);
        if(todayStr.equals(dateStr)){
            return getDateStr(timeStamp,timeformat_detail_min_1);
        }else{
            return getDateStr(timeStamp,timeformat);
        }
    }

    public static String getStringDateOrTimeByDateString(String date){
        String dateStr = "";
        // Expects the "yyyy-MM-dd HH:mm" layout. The first 10 characters are the date and, for
        // today, characters 11 to 15 are HH:mm, so a value dated today must have at least 16
        // characters. Null or shorter input returns "".
        if(date !=null && date.length() >= 10){
            dateStr = date.substring(0,10);
            String todayStr = getDateStr(System.currentTimeMillis(), timeformat);
            if(todayStr.equals(dateStr)){
                dateStr = date.substring(11, 16);
            }
        }
        return dateStr;
    }

    public static String getTimeByTimeStamp(long timeStamp){
        return getDateStr(timeStamp,timeformat_detail_min_1);
    }

    public static int getWeek(int dayOfWeek) {
        // Shifts Calendar's 1-based DAY_OF_WEEK to 0–6, so SUNDAY (1) becomes 0 and SATURDAY (7)
        // becomes 6; out-of-range values are clamped.
        int week = dayOfWeek -1;
        if(week < 0 ){
            week = 0;
        }
        if(week > 6){
            week = 6;
        }
        return week;
    }
    public static StringBuilder getDate(int year, int monthOfYear,
                                         int dayOfMonth) {

        StringBuilder sb = new StringBuilder();
        //设置日期显示
        sb.append(year).append("年");
        // monthOfYear is zero-based, so 8 is padded to "09" while 9 prints "10" with no pad; for
        // example (y, 2, 5) gives y年03月05日.
        if(monthOfYear < 9){
            sb.append("0");
        }
        sb.append(monthOfYear + 1).append("月");
        if (dayOfMonth < 10)
            sb.append("0");
        sb.append(dayOfMonth).append("日") ;

        return sb;
    }


}
