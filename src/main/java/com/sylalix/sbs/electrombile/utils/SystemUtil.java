/*
 * Returns true when the language of the current configuration's locale ends with "zh"; for
 * example, both zh_CN and zh_TW pass.
 */
package com.sylalix.sbs.electrombile.utils;

import android.content.Context;

import java.util.Locale;

/**
 * 系统相关工具类
 */
public class SystemUtil {
    //判断当前系统语言是否为中文
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")){
            return true;
        }else {
            return false;
        }
    }
}
