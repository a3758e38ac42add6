/*
 * Time helpers for the app. They format seconds as a clock string, parse dates, and build "ends
 * in" strings from string resources. They also build Chinese "time ago" labels, format the current
 * time and measure intervals. The remaining-time methods use 30-day months, while
 * getSimpleTimeFormatBy uses the 31-day month constant below.
 */
package com.example.yeastjun.utils;

import android.content.Context;

import com.example.yeastjun.R;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateUtil {

    /**
     * Durations in milliseconds; month is taken as 31 days and year as 12 such months (372 days).
     */
    public static final long day = 86400000;
    private static final long hour = 3600000;
    private static final long minute = 60000;
    private static final long month = day * 31;
    private static final long year = month * 12;
    private static final int HOUR_SECOND = 3600;
    private static final int MINUTE_SECOND = 60;

    /**
     * Example: 3725 gives h=1 with 125 left, then m=2 and s=5, so "01:02:05"; 125 gives "02:05".
     * Zero or negative input gives "00:00".
     */
    public static String getTimeStrBySecond(int second) {
        if (second <= 0) {
            return "00:00";
        }

        int h = 0;
        if (second / HOUR_SECOND > 0) {
            h = second / HOUR_SECOND;
            second = second - HOUR_SECOND * h;
        }

        int m = 0;
        if (second / MINUTE_SECOND > 0) {
            m = second / MINUTE_SECOND;
            second = second - MINUTE_SECOND * m;
        }

        // Two-digit padding only; 100 or more hours print every digit.
        String h_str = h >= 10 ? (h + "") : ("0" + h);
        if (h == 0) {
            String m_str = m >= 10 ? (m + "") :("0" + m);
            String s_str= second >= 10 ? (second + "") :("0" + second);
            return m_str + ":" + s_str;
        }


        String m_str = m >= 10 ? (m + "") :("0" + m);
        String s_str= second >= 10 ? (second + "") :("0" + second);

        return h_str + ":" + m_str + ":" + s_str;
    }

    /**
     * Returns null when parsing fails. A new SimpleDateFormat per call avoids sharing one instance
     * across threads.
     */
    public static Date getDateByFormatString(String dateStr, String fromat) {
        SimpleDateFormat sdf = new SimpleDateFormat(fromat);

        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Remaining time to limitDate: under one minute, including dates already past, gives The_End.
     * Otherwise the unit comes from the whole-number quotient and the value keeps one decimal.
     * Example: 5400 s left gives hour=1, below 24, so "1.5" hours.
     */
    public static String distanceNowTime(Context context, Date limitDate) {
        Date now = new Date();
        long d = limitDate.getTime() - now.getTime();

        long second = d / 1000;

        // The ".0" pattern drops a leading zero, but every value shown here is at least 1.
        DecimalFormat df = new DecimalFormat(".0");

        long minute = second / 60;
        if (minute < 1) {
            return context.getString(R.string.The_End);
        }

        if (minute < 60) {
            return context.getString(R.string.after_minute_end, df.format((float)second / 60));
        }

        long hour = second / 3600;
        if (hour < 24) {
            return context.getString(R.string.after_hours_end, df.format((float)second / 3600));
        }

        long day = second / 86400;
        if (day < 30) {
            return context.getString(R.string.after_days_end, df.format((float)second / 86400));
        }

        long month = second / (86400 * 30);
        if (month < 12) {
            return context.getString(R.string.after_month_end, df.format((float)second / (86400 * 30)));
        }

        // A year here is 360 days (12 months of 30 days).
        return context.getString(R.string.after_year_end, df.format((float)second / (86400 * 30 * 12)));
    }

    public static String distanceNowTimeForTempMembership(Context context, Date startDate) {
        Date now = new Date();
        long startTimeLong = startDate.getTime();

        long d = now.getTime() - startTimeLong;

        // Subtracts the elapsed milliseconds from kTempMembershipFreeDuration, which must be in
        // milliseconds. The result is then bucketed the same way as distanceNowTime.
        d = TGUserManager.kTempMembershipFreeDuration - d;

        long second = d / 1000;

        DecimalFormat df = new DecimalFormat(".0");

        long minute = second / 60;
        if (minute < 1) {
            return context.getString(R.string.The_End);
        }

        if (minute < 60) {
            return context.getString(R.string.after_minute_end, df.format((float)second / 60));
        }

        long hour = second / 3600;
        if (hour < 24) {
            return context.getString(R.string.after_hours_end, df.format((float)second / 3600));
        }

        long day = second / 86400;
        if (day < 30) {
            return context.getString(R.string.after_days_end, df.format((float)second / 86400));
        }

        long month = second / (86400 * 30);
        if (month < 12) {
            return context.getString(R.string.after_month_end, df.format((float)second / (86400 * 30)));
        }

        return context.getString(R.string.after_year_end, df.format((float)second / (86400 * 30 * 12)));
    }


    /**
     * Null input returns null. Each comparison is strict, so exactly 60000 ms gives "刚刚". Example:
     * 9,000,000 ms ago is over one hour, so "2个小时前". Future dates give negative values and fall
     * through to "刚刚".
     */
    public static String getSimpleTimeFormatBy(Date date) {
        if (date == null) {
            return null;
        }

        long nowTime = new Date().getTime() - date.getTime();

        if (nowTime > year) {
            long yearInterval = nowTime / year;
            return yearInterval + "年前";
        }

        if (nowTime > month) {
            long monthInterval = nowTime / month;
            return monthInterval + "个月前";
        }

        if (nowTime > day) {
            long dayInterval = nowTime / day;
            return dayInterval + "天前";
        }

        if (nowTime > hour) {
            long hourInterval = nowTime / hour;
            return hourInterval + "个小时前";
        }

        if (nowTime > minute) {
            long minuteInterval = nowTime / minute;
            return minuteInterval + "分钟前";
        }

        return "刚刚";
    }

    /**
     * Uses the device's local time. An invalid pattern makes DateTimeFormatter.ofPattern throw
     * IllegalArgumentException, and java.time requires API 26 on Android.
     */
    public static String fetchCurrentNowFormatTime(String format) {
        LocalDateTime currentTime = LocalDateTime.now();
        return currentTime.format(DateTimeFormatter.ofPattern(format));
    }


    /**
     * Absolute difference in milliseconds, so the argument order does not matter.
     */
    public static long fetchIntervalBetween(Date now, Date date) {
        return Math.abs(now.getTime() - date.getTime());
    }
}
