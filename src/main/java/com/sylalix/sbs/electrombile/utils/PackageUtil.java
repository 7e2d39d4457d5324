/*
 * Lists launchable apps and reads this app's version. getAllApps queries activities matching MAIN
 * with the LAUNCHER category, drops the entry for package cc.zeco.launcher, sorts by display name,
 * and caches the list in a static field. getAppByPackageName and removeAppByPackageName search
 * that cached list. Removal edits the list in place, so later calls without reget see the removal.
 */
package com.sylalix.sbs.electrombile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.List;

public class PackageUtil {

    /**
     * Shared cache, null until the first getAllApps call.
     */
    private static List<ResolveInfo> mAllApps = null;

    /**
     * 获得所有APP
     *
     * @param ctx
     * @param reget
     * @return
     */
    public static List<ResolveInfo> getAllApps(Context ctx, boolean reget) {
        // reget forces a fresh query, which discards any earlier removals from the cache.
        if (mAllApps == null || reget == true) {
            PackageManager pm = ctx.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            mAllApps = pm.queryIntentActivities(intent, 0);
            //过滤 cc.zeco.launcher
            ResolveInfo removeItems = null;
            for (ResolveInfo app : mAllApps) {
                if ("cc.zeco.launcher".equals(app.activityInfo.packageName)) {
                    removeItems = app;
                    break;
                }
            }
            // Only the first matching entry is removed. When nothing matches, remove(null) leaves
            // the list unchanged.
            mAllApps.remove(removeItems);
            // Orders entries by their label, as resolved through the PackageManager.
            Collections.sort(mAllApps, new ResolveInfo.DisplayNameComparator(pm));
        }
        return mAllApps;
    }

    /**
     * 根据包名查找 ResolveInfo
     *
     * @param ctx
     * @param packageName
     * @return
     */
    public static ResolveInfo getAppByPackageName(Context ctx, final String packageName) {
        ResolveInfo ret = null;
        // A null name returns null without touching the cache.
        if (packageName != null) {
            List<ResolveInfo> allApps = getAllApps(ctx, false);
            for (ResolveInfo app : allApps) {
                // Exact, case-sensitive match, unlike removeAppByPackageName.
                if (packageName.equals(app.activityInfo.packageName)) {
                    ret = app;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * 移除包
     *
     * @param ctx
     * @param apkName
     * @return
     */
    public static ResolveInfo removeAppByPackageName(Context ctx, final String apkName) {
        ResolveInfo ret = null;

        if (apkName != null) {
            // The name is trimmed, blank input is ignored, and a leading "package:" prefix (8
            // characters) is stripped: "package:a.b" becomes "a.b".
            String packageName = apkName.trim();
            if (!"".equals(packageName)) {
                if (packageName.startsWith("package:")) {
                    packageName = packageName.substring(8);
                }
                List<ResolveInfo> allApps = getAllApps(ctx, false);
                for (ResolveInfo app : allApps) {
                    // Case-insensitive match.
                    if (packageName.equalsIgnoreCase(app.activityInfo.packageName)) {
                        ret = app;
                        break;
                    }
                }
                // Removes the entry from the cached list itself and returns it, or returns null if
                // none matched.
                allApps.remove(ret);
            }
        }
        return ret;
    }

    //获取当前APK包的VersionCode
    public static final int getVersionCode(Context ctx) {
        // -1 is returned if this package cannot be found.
        int result = -1;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            result = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;

    }

    //获取当前APK包的versionName
    public static final String getVersionName(Context ctx) {
        // "" is returned when the lookup fails. versionName itself may still be null if the
        // manifest declares none.
        String ret = "";
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            ret = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;

    }

}
