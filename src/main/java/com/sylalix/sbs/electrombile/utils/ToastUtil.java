/*
 * Shows toasts mainly when the caller's own Activity is the top activity of the first running
 * task, compared by class name. The overloads that take a gravity cancel the previously tracked
 * toast and store the new one in a static field, so only one tracked toast is shown at a time.
 * Messages pass through ResourceUtils.getString, so either text or a string resource id works.
 */
package com.sylalix.sbs.electrombile.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

public final class ToastUtil {
    private static Toast mLastToast = null;

    public static final void cancelFormer() {
        tstHide(mLastToast);
        mLastToast = null;
    }

    /**
     * Only the top activity of the first task is examined. A context that is not the visible
     * Activity, such as the Application, never matches its class name, so the toast is suppressed.
     * On newer platforms getRunningTasks reports only the caller's own tasks.
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public static final Toast tstS(Context context, Object msg) {
        // Passing -1 as gravity fails the gravity > 0 test, so the toast keeps its default
        // position.
        return tstS(context, msg, -1, -1, -1);
    }

    /**
     * Shown as LENGTH_LONG after the foreground check, without cancelling or recording a tracked
     * toast.
     */
    public static void show(Context context, String info) {
        if (isForeground(context, context.getClass().getName())) {
            Toast.makeText(context, info, Toast.LENGTH_LONG).show();
        }
    }

    public static void show(Context context, int info) {
        if (isForeground(context, context.getClass().getName())) {
            Toast.makeText(context, info, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This two-argument form uses LENGTH_SHORT, skips the foreground check and leaves mLastToast
     * untouched.
     */
    public static final Toast tstL(Context context, Object msg) {
        Toast toast = Toast.makeText(context, ResourceUtils.getString(context, msg), Toast.LENGTH_SHORT);
        toast.show();

        return toast;
    }

    public static final Toast tstS(Context context, Object msg, int gravity, int xOffset, int yOffset) {
        // The previous toast is cancelled before the foreground check, so it disappears even when
        // the new toast is suppressed and null is returned.
        cancelFormer();

        if (!isForeground(context, context.getClass().getName())) {
            return null;
        }

        Toast toast = Toast.makeText(context, ResourceUtils.getString(context, msg), Toast.LENGTH_SHORT);
        // A gravity of 0 (Gravity.NO_GRAVITY) or a negative value keeps the default placement, and
        // the offsets are ignored.
        if (gravity > 0) {
            toast.setGravity(gravity, xOffset, yOffset);
        }

        toast.show();
        mLastToast = toast;

        return toast;
    }

    public static final Toast tstL(Context context, Object msg, int gravity, int xOffset, int yOffset) {
        // Same flow as the five-argument tstS, but with LENGTH_LONG.
        cancelFormer();

        if (!isForeground(context, context.getClass().getName())) {
            return null;
        }

        Toast toast = Toast.makeText(context, ResourceUtils.getString(context, msg), Toast.LENGTH_LONG);
        if (gravity > 0) {
            toast.setGravity(gravity, xOffset, yOffset);
        }

        toast.show();
        mLastToast = toast;

        return toast;
    }

    public static final void tstHide(Toast tst) {
        if (tst != null) {
            tst.cancel();
        }
    }
}
