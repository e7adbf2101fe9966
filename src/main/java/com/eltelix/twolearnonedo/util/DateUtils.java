/*
 * Turns a post time into a Chinese relative label, checking the shortest span first: under a
 * minute, minutes, hours since midnight today, yesterday with the time, then month-day for this
 * year, or the full date for other years.
 */
package com.eltelix.twolearnonedo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 动态发布时间的显示：刚刚、几分钟前、几小时前、昨天、更早的显示日期
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    public static String formatDateTime(Date date) {
        if (date == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        // A time ahead of the device clock cannot give a relative label, so the full date is
        // shown.
        if (diff < 0) {
            // 手机时间比服务器慢时直接显示时间
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Integer division rounds down: 59 minutes 59 seconds gives "59分钟前".
            return diff / MINUTE + "分钟前";
        }

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayStart = today.getTimeInMillis();
        long yesterdayStart = todayStart - 24 * HOUR;

        // Reached only when diff is at least an hour. For example, posted at 08:00 and now 10:30
        // gives "2小时前".
        if (date.getTime() >= todayStart) {
            return diff / HOUR + "小时前";
        }
        if (date.getTime() >= yesterdayStart) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Compares calendar years, so a post from late last year shows its year even if it is only
        // a few days old.
        if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

}
