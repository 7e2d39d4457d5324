/*
 * Converts between date strings and epoch timestamps in the device's default time zone. str2time
 * turns a yyyy-MM-dd date into milliseconds. The time2str variants take seconds and format them at
 * day, second and minute precision. Every method catches its errors and returns "" instead, so an
 * empty result signals bad input.
 */
package com.sylalix.sbs.electrombile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /**
     * The result is in milliseconds, unlike the seconds taken by the time2str methods. In UTC, for
     * example, "1970-01-02" gives "86400000".
     */
    public static String str2time(String date) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String times = "";
        try {
            Date parsedDate = sDateFormat.parse(date);

            long time = parsedDate.getTime();
            String.valueOf(time);
            times = time + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return times;
    }

    /* 秒级时间戳转化为日期字符串 */
    public static String time2str(String time) {
        // In UTC, for example, "86400" becomes 86400000 ms and then "1970-01-02". Null or
        // non-numeric input is caught and returns "".
        String times = "";
        try {
            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
            long lcc = Long.valueOf(time);

            times = sdr.format(new Date(lcc * 1000));
        } catch (Exception e) {


            e.printStackTrace();
        }
        return times;

    }
    /**
     * Same seconds input as time2str, formatted with a 24-hour time to the second.
     */
    public static String time2str2(String time) {
        String times = "";
        try {
            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long lcc = Long.valueOf(time);

            times = sdr.format(new Date(lcc * 1000));
        } catch (Exception e) {


            e.printStackTrace();
        }
        return times;

    }
    /**
     * Same as time2str2, but truncated to the minute.
     */
    public static String time2str3(String time) {
        String times = "";
        try {
            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long lcc = Long.valueOf(time);

            times = sdr.format(new Date(lcc * 1000));
        } catch (Exception e) {


            e.printStackTrace();
        }
        return times;

    }
}
