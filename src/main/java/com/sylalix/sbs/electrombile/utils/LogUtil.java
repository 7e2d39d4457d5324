/*
 * Wraps Log.d behind a global isLogOn switch that is on by default.
 */
package com.sylalix.sbs.electrombile.utils;

import android.util.Log;

/**
 * <p/>
 * Description : 日志工具
 */
public class LogUtil {

    public static String METHOD = "ltfMETHOD";
    public static boolean isLogOn = true;



    public static void d(String TAG, String content) {
        // Setting isLogOn to false silences every d call at once.
        if (isLogOn) {
            Log.d(TAG, content);
        }
    }

}
