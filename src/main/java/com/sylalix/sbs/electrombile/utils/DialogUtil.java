/*
 * Keeps a static, process-wide map of Dialog objects keyed by a context's toString text followed
 * by a dialog ID, plus a shared isDialogShow flag that starts false. getCustomDialog only reads
 * that map.
 */
package com.sylalix.sbs.electrombile.utils;

import android.app.Dialog;
import android.content.Context;

import java.util.HashMap;

/**
 * Description: 缓存所有的对话框
 */
public final class DialogUtil {
    private final static HashMap<String, Dialog> mCacheDialogs;
    public static boolean isDialogShow;
    static {
        mCacheDialogs = new HashMap<String, Dialog>(20);
        isDialogShow=false;
    }


    /**
     * 获得一个定制的dialog
     *
     * @param context
     * @param dialogID
     * @return
     */
    public final static Dialog getCustomDialog(Context context, int dialogID) {

        // Key example: a context whose toString is "X" with ID 3 gives "X3". The result is null
        // when nothing is stored under that key.
        return mCacheDialogs.get(context.toString() + dialogID);
    }


}
