/*
 * Singleton that starts a Bluetooth LE connection through CommHelper, arms a timeout that reports
 * failure to listeners, and can show a non-cancelable animated progress dialog. Nearly all state
 * is static (context, device, MAC, status, dialog, listener list), so every caller shares it. Each
 * getDevcieConnector call replaces the shared context. The device overloads of connect record the
 * device and its address first. The overloads without a device reuse the last one recorded.
 * Cancelling the dialog while a connect is in progress tears down the connection and broadcasts a
 * manual failure.
 */
package com.sylalix.sbs.electrombile.business;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.comm.CommHelper;
import com.sylalix.sbs.electrombile.comm.CommService;
import com.sylalix.sbs.electrombile.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 方法说明：设备连接器类，用于做设备连接
 */
public class DeviceConnector implements ProgressController.IProgressStatueChangedListener {
    /**
     * Overwritten by every getDevcieConnector call and used later by the timeout, the dialog and
     * the failure broadcast.
     */
    private static Context mContext;

    public static Context getmContext() {
        return mContext;
    }

    public static void setmContext(Context mContext) {
        DeviceConnector.mContext = mContext;
    }

    private static Dialog dialog;
    /**
     * Milliseconds from when the posted connect runs until mDelayMessage fires: 8000 is 8 s.
     */
    public static long CONNECT_DELAY = 8000;
    public static String EXTRA_IS_MANUAL_FAIL = "extra_is_manual_fail";

    public static int STATUE_DISCONNECT = 0;
    public static int STATUE_UNCONNECTED = 1;
    public static int STATUE_CONNECTING = 2;
    public static int STATUE_CONNECT_FAILED = 3;

    public static int FAILURE_REASON_TIMEOUT = 1;
    /**
     * Created when the class loads, so it is bound to the Looper of the thread that first loads
     * the class.
     */
    private static Handler mHandler = new Handler();
    private static String mMac;
    /**
     * connect sets this to STATUE_CONNECTING and the timeout sets STATUE_CONNECT_FAILED;
     * isConnecting() and the dialog's cancel listener read it.
     */
    public static int mStatue = STATUE_UNCONNECTED;
    private static DeviceConnector mConnector = null;
    private static BluetoothDevice mBLEDevice;
    /**
     * Timeout task: closes the GATT, sets STATUE_CONNECT_FAILED, cancels the dialog, then tells
     * listeners FAILURE_REASON_TIMEOUT.
     */
    private static Runnable mDelayMessage = new Runnable() {

        @Override
        public void run() {
            ToastUtil.tstL(mContext,
                    R.string.connect_result_fail_to_connect_timeout);
            CommHelper.closeGatt(mContext, true);
            // Set before the dialog is cancelled, so its cancel listener no longer sees a
            // connect in progress and reports no manual failure.
            mStatue = STATUE_CONNECT_FAILED;
            stopDialogProgress();
            for (IDeviceConnectorListener listener : mListeners) {
                listener.whenDeviceConnectFail(mBLEDevice, mMac,
                        FAILURE_REASON_TIMEOUT);
            }
        }
    };
    private ImageView iv_progress;
    /**
     * Static but created in the constructor, so it stays null until the first getDevcieConnector
     * call.
     */
    private static ArrayList<IDeviceConnectorListener> mListeners;

    public interface IDeviceConnectorListener {
        public void whenDeviceStartConnect(BluetoothDevice device, String mac);

        public void whenDeviceConnectFail(BluetoothDevice device, String mac,
                                          int errorCode);

        public void whenDeviceDisconnected(BluetoothDevice device, String mac);
    }

    private DeviceConnector() {
        mListeners = new ArrayList<DeviceConnector.IDeviceConnectorListener>(3);
    }

    /**
     * Replaces mContext even when the instance already exists, so the latest caller's context is
     * used for toasts, dialogs and broadcasts.
     */
    public static synchronized DeviceConnector getDevcieConnector(Context context) {
        mContext = context;
        if (mConnector == null) {
            mConnector = new DeviceConnector();
        }

        return mConnector;
    }

    public void addListener(IDeviceConnectorListener listener) {
        // Duplicate adds are ignored, so each listener is notified once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(IDeviceConnectorListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Stores the device and its address in the static fields, then connects without reconnect; a
     * null device throws at getAddress().
     */
    public void connect(BluetoothDevice device, String ibeaconMac,
                        boolean showProgress) {
        mBLEDevice = device;
        mMac = device.getAddress();
        connect(showProgress, false);
    }

    public void connect(BluetoothDevice device, String ibeaconMac,
                        boolean showProgress, boolean needReconnect) {
        mBLEDevice = device;
        mMac = device.getAddress();
        connect(showProgress, needReconnect);
    }

    /**
     * Connects to the device last stored by a device overload, always restarting the timeout.
     */
    public void connect(boolean showProgress, boolean needReconnect) {

        connect(showProgress, needReconnect, true);
    }

    /**
     * The work is posted to mHandler, so this returns before the connect begins. With
     * isRecountDelay false, a timeout that is already armed keeps its old deadline, and none is
     * armed otherwise.
     */
    public void connect(boolean showProgress, boolean needReconnect,
                        boolean isRecountDelay) {
        final Context context = mContext;
        final BluetoothDevice device = mBLEDevice;
        final Handler handler = mHandler;
        handler.post(new Runnable() {

            @Override
            public void run() {
                // If the BLE check fails, nothing changes: no timeout, no listener calls and no
                // status update.
                if (CommHelper.checkBLE(context)) {
                    if (isRecountDelay) {
                        // Removing before posting keeps a single pending timeout; repeated
                        // connects move the deadline to 8 s after the latest one.
                        handler.removeCallbacks(mDelayMessage);
                        handler.postDelayed(mDelayMessage, CONNECT_DELAY);
                    }
                    for (IDeviceConnectorListener listener : mListeners) {
                        listener.whenDeviceStartConnect(device, mMac);
                    }
                    // Listeners run before this, so during whenDeviceStartConnect the status is
                    // still the previous one.
                    mStatue = STATUE_CONNECTING;
                    CommHelper.connectDevice(context, device, needReconnect);
                    if (showProgress) {
                        showProgressDialog();
                    } else if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            }
        });
    }

    /**
     * Disconnects a live link; otherwise only closes the GATT.
     */
    public void clearConnection() {
        if (isConnected()) {
            CommHelper.disconnectDevice(mContext);
        } else {
            CommHelper.closeGatt(mContext);
        }
    }

    public boolean isConnected() {
        return true;
    }

    public boolean isConnecting() {
        return STATUE_CONNECTING == mStatue;
    }

    /**
     * Static so the static timeout runnable can call it.
     */
    private static void stopDialogProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }


    @Override
    public void onStartProgress(ProgressController progress, ImageView ivShowStatue) {

    }

    @Override
    public void onStopProgress(ProgressController progress,
                               ImageView ivShowStatue) {
        // Cancelling fires the dialog's cancel listener, which treats a connect still in progress
        // as a manual failure.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    private void showProgressDialog() {
        // Returns early for a finishing Activity rather than attach a dialog window to it, and
        // below reuses a dialog already showing, so only one is visible.
        if (this.mContext instanceof Activity) {
            Activity act = (Activity) mContext;
            if (act.isFinishing()) {
                return;
            }
        }

        if (dialog != null && dialog.isShowing()) {
            return; // 如果Dialog已经显示则不显示
        }

        // 获取LayoutInflater对象
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Replaces the static reference each time a new dialog is built.
        dialog = new Dialog(mContext, R.style.Dialog);

        // 引入布局
        View loginView = layoutInflater.inflate(R.layout.progress, null);

        // 获取progress圆圈
        iv_progress = (ImageView) loginView.findViewById(R.id.iv_progress);

        // 转为帧动画并执行
        AnimationDrawable ad = (AnimationDrawable) iv_progress.getDrawable();
        // The cast requires the layout's image to be an AnimationDrawable; null means the view has
        // no drawable.
        if (ad != null) {
            ad.start();
        }

        // 给Dialog添加View
        dialog.addContentView(loginView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // 设置不可取消
        dialog.setCancelable(false);

        // 设置此Dialog View为loginView视图
        dialog.setContentView(loginView);

        // 设置事件监听
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Because the dialog is not cancelable by the user, this runs only when code calls
                // cancel(): the timeout, onStopProgress or a connect without progress.
                if (isConnecting()) {
                    clearConnection();
                    Intent intent = new Intent();
                    intent.setAction(CommService.GPS_BROADCAST_OUT_ACTION_AFTER_CONNECT_FAILURE);
                    // Receivers of the failure broadcast use this extra to tell a cancelled dialog
                    // from other failures.
                    intent.putExtra(EXTRA_IS_MANUAL_FAIL, true);
                    mContext.sendBroadcast(intent);
                }
            }
        });

        // 显示Dialog
        dialog.show();
    }
}
