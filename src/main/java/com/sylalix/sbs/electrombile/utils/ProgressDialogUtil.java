/*
 * Keeps a single loading dialog in a static field that is shared across the app: each show first
 * dismisses whatever the field holds, then replaces it with a new dialog built from
 * R.layout.progress in the R.style.Dialog theme. dismissDialog closes the stored dialog, with a
 * special rule for finishing activities. showDialogDelay adds a timeout on top: it shows the
 * dialog, closes that same dialog after 8 seconds through the caller's Handler, and then shows the
 * message as a toast one second later.
 */
package com.sylalix.sbs.electrombile.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sylalix.sbs.electrombile.R;

/**
 * ProgressDialog 工具类
 */
public class ProgressDialogUtil {

    /**
     * Holds the most recently shown dialog. It is overwritten by every show and is never reset to
     * null, so dismissDialog may find an already-closed dialog here.
     */
    private static Dialog dialog;  // 自定义dialog

    public static Dialog showProgressDialog(Context mContext) {
        return showProgressDialog(mContext, true);
    }

    /**
     * 显示自定义刷新效果的Dialog
     *
     * @param mContext
     * @param isCancelable 是否可以取消
     * @return Dialog
     */
    public static Dialog showProgressDialog(Context mContext, boolean isCancelable) {
        // A finishing Activity cannot host a new window, so null is returned, and callers must
        // handle a null dialog.
        if (mContext instanceof Activity) {
            Activity act = (Activity) mContext;
            if (act == null || act.isFinishing()) {
                return null;
            }
        }
        // The previous dialog must be closed before the field is overwritten; otherwise it would
        // stay on screen with nothing referencing it to dismiss it.
        dismissDialog(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 初始化自定义样式dialog
        dialog = new Dialog(mContext, R.style.Dialog);
        View layout = inflater.inflate(R.layout.progress, null);

        // The drawable of iv_progress is cast to AnimationDrawable on the next line; if the layout
        // gives it another drawable type, a ClassCastException is thrown before the dialog is
        // shown.
        ImageView iv_progress = (ImageView) layout.findViewById(R.id.iv_progress);

        // 加载动画
        AnimationDrawable animation = (AnimationDrawable) iv_progress.getDrawable();
        if (animation != null) {
            animation.start();
        }
        ProgressBar pb_progress = (ProgressBar) layout.findViewById(R.id.pb_progress);
        // 获取ProgressBar的宽度
        pb_progress.getMeasuredWidth();
        // 获取ProgressBar的高度
        pb_progress.getMeasuredHeight();
        dialog.addContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // 是否可以按“返回键”消失
        dialog.setCancelable(isCancelable);

        dialog.setContentView(layout);

        // 设置监听器
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 隐藏自定义刷新效果的Dialog
     */
    public static void dismissDialog(Context context) {
        // Errors while dismissing, such as an already detached window, are logged and swallowed. A
        // finishing activity closes only a dialog shown on itself.
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // The condition groups as not-finishing OR (dialog exists AND its base context is
                // this activity). A live activity therefore closes the stored dialog even if
                // another screen created it.
                if (!activity.isFinishing() || dialog != null
                        && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } else {
                // For a context that is not an Activity, such as the Application, any showing
                // stored dialog is closed unconditionally.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示Loading对话框，8s后直接隐藏，并显示msg的提示，关闭activity和msg为null时不显示
     *
     * @param isCancelable 是否点击取消
     * @param msg          提示内容
     * @param handler      Handler
     * @param context      Context
     */
    public static void showDialogDelay(boolean isCancelable, final String msg, final Handler handler, final Context context) {
        // This may be null when the activity is finishing; the null check in the timer covers that
        // case.
        final Dialog progressDialog = ProgressDialogUtil.showProgressDialog(context, isCancelable);
        // The runnables execute on the Handler's looper. Since they dismiss a dialog and show a
        // toast, the Handler passed in should be bound to the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog captured locally is closed, not the static field, so a newer dialog
                // shown during the 8 seconds is left alone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The context is cast to Activity only after the message check. An empty or null
                // msg returns early, but a non-empty msg with a non-Activity context throws
                // ClassCastException.
                if (TextUtils.isEmpty(msg) || ((Activity) context).isFinishing()) {
                    return;
                }
                // The toast appears 1 second after the dismiss, so 9 seconds after showDialogDelay
                // was called.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.tstL(context, msg);
                    }
                }, 1000);

                return;
            }
        }, 8000);
    }

}
