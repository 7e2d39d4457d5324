/*
 * Runs the home screen of a vehicle-tracking app. It checks that a user is logged in and starts
 * the socket and comm services. It logs in to one device over the socket, then polls that device's
 * status over HTTP every 15 seconds and shows power, mileage, temperature, speed, lock and
 * charging state. Server replies arrive as broadcasts (MainReceiver, MainFragmentReceiver) and
 * EventBus messages (onGetResult), and these drive the connect, disconnect, relogin and reconnect
 * paths, while closeConnect and WhenBeforeRequest return the screen to its unconnected defaults.
 * Much of the state lives in static fields from the StaticVariable static import: DeviceIDFirst is
 * set by deviceConnected, cleared by closeConnect, and checked before device requests and UI
 * updates. Two ImageButtons, btn_catt and btn_fangzi, are moved by ObjectAnimators that share one
 * update listener, which tells the animations apart by property name.
 */
package com.sylalix.sbs.electrombile.module.main.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.sylalix.sbs.electrombile.Constant.BroadcastReceiveType;
import com.sylalix.sbs.electrombile.Constant.StaticVariable;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.api.HttpUtil;
import com.sylalix.sbs.electrombile.base.BaseActivity;
import com.sylalix.sbs.electrombile.base.MyApplication;
import com.sylalix.sbs.electrombile.business.DAOService;
import com.sylalix.sbs.electrombile.business.DeviceConnector;
import com.sylalix.sbs.electrombile.business.ProgressController;
import com.sylalix.sbs.electrombile.business.StatusManager;
import com.sylalix.sbs.electrombile.business.ValidateInput;
import com.sylalix.sbs.electrombile.comm.CommService;
import com.sylalix.sbs.electrombile.comm.StatusReceiver;
import com.sylalix.sbs.electrombile.dao.PreferenceDAO;
import com.sylalix.sbs.electrombile.module.main.bean.Temperature;
import com.sylalix.sbs.electrombile.dao.SQLiteDAO;
import com.sylalix.sbs.electrombile.module.device.activity.AddDeviceActivity;
import com.sylalix.sbs.electrombile.module.device.bean.DeviceInfo;
import com.sylalix.sbs.electrombile.module.login.activity.LoginActivity;
import com.sylalix.sbs.electrombile.module.map.activity.LocationVehicleActivity;
import com.sylalix.sbs.electrombile.module.personal.activity.NewCenteActivity;
import com.sylalix.sbs.electrombile.receiver.NetReceiver;
import com.sylalix.sbs.electrombile.utils.DialogUtil;
import com.sylalix.sbs.electrombile.utils.DpUtil;
import com.sylalix.sbs.electrombile.utils.EventMessage;
import com.sylalix.sbs.electrombile.utils.LogUtil;
import com.sylalix.sbs.electrombile.utils.NumberUtil;
import com.sylalix.sbs.electrombile.utils.BasedService;
import com.sylalix.sbs.electrombile.utils.SpUtil;
import com.sylalix.sbs.electrombile.utils.ToastUtil;
import com.sylalix.sbs.electrombile.utils.UpdateUtil;
import com.sylalix.sbs.electrombile.utils.jpush.ExampleUtil;
import com.sylalix.sbs.electrombile.utils.jpush.JpushUtil;
import com.sylalix.sbs.electrombile.utils.json.JSONArray;
import com.sylalix.sbs.electrombile.utils.json.JSONObject;
import com.sylalix.sbs.electrombile.utils.socket.NetManager;
import com.sylalix.sbs.electrombile.utils.socket.SocketService;
import com.sylalix.sbs.electrombile.utils.socket.SocketThreadManager;
import com.sylalix.sbs.electrombile.utils.socket.TCPClient;
import com.sylalix.sbs.electrombile.view.CustomDialog;
import com.sylalix.sbs.electrombile.view.Rotate3dAnimation;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import skin.support.SkinCompatManager;

import static com.sylalix.sbs.electrombile.Constant.StaticVariable.*;

/**
 * Implements DeviceConnector's listener so the connector can report connection start, disconnect
 * and failure for a device by MAC address. It also implements EasyPermissions callbacks, which
 * receive results forwarded from onRequestPermissionsResult.
 */
public class MainActivity extends BaseActivity implements DeviceConnector.IDeviceConnectorListener, EasyPermissions.PermissionCallbacks {

    /**
     * Fields marked BindView are filled by ButterKnife when the layout is bound and are null
     * before that. Several helpers below null-check them because they can also run from callbacks
     * after views are gone.
     */
    @BindView(R.id.add_equipment)
    LinearLayout add_equipment;
    @BindView(R.id.fra_pro)
    FrameLayout fra_pro;
    @BindView(R.id.number_progress)
    LinearLayout number_progress;
    @BindView(R.id.ll_switch)
    LinearLayout ll_switch;
    @BindView(R.id.home_text_model)
    TextView home_text_model;
    @BindView(R.id.home_text_lock)
    TextView home_text_lock;
    @BindView(R.id.speed)
    TextView speed;
    @BindView(R.id.home_text_light)
    TextView home_text_light;
    @BindView(R.id.p_progress)
    FrameLayout p_progress;
    @BindView(R.id.tv_provider)
    TextView tvProvider;
    @BindView(R.id.ivSlide)
    ImageButton ivSlide;
    /**
     * btnFangzi and btnCatt are copied into the static btn_fangzi and btn_catt in initViews. The
     * static resetCattAnimPosition, the touch listener and the shared animator listener work on
     * those static copies, not on these fields.
     */
    @BindView(R.id.btn_fangzi)
    ImageButton btnFangzi;
    @BindView(R.id.btn_catt)
    ImageButton btnCatt;
    @BindView(R.id.tvDuration)
    TextView mTvDuration;
    @BindView(R.id.tvTemperature)
    TextView mTvTemperature;
    @BindView(R.id.ivCharge)
    ImageView ivCharge;
    @BindView(R.id.home_img_lock)
    ImageView m_home_img_lock;
    @BindView(R.id.home_img_light)
    ImageView m_home_img_light;
    @BindView(R.id.tvPowerPercentage)
    TextView mTvPowerPercentage;
    @BindView(R.id.ivAlert)
    ImageView ivAlert;
    @BindView(R.id.iv_charge_control)
    ImageButton iv_charge_control;
    @BindView(R.id.ivCheckBattery)
    ImageView ivCheckBattery;
    @BindView(R.id.ivBatterryBack)
    ImageView ivBatterryBack;
    /**
     * fra_power and fra_pro share one spot on screen and only one is visible at a time. showRotate
     * and hideRotate swap them with a two-half 3D flip, and isOnAnimation blocks taps while a flip
     * runs.
     */
    @BindView(R.id.fra_power)
    FrameLayout fra_power;
    @BindView(R.id.tv_powertitle)
    TextView tv_powertitle;//显示是充电还是放电
    @BindView(R.id.tv_power)
    TextView tv_power;//功率
    @BindView(R.id.img_pointer)
    ImageView img_pointer;//转动的图片
    @BindView(R.id.ll_main)
    LinearLayout ll_main;
    /**
     * Raw touch coordinates for btn_catt, relative to the view itself. The down point is the
     * reference for both tap detection on ACTION_UP and drag offsets on ACTION_MOVE.
     */
    private float x_down, x_up, x_move, y_down, y_up, y_move;
    /**
     * Length in milliseconds of the raw dog60 clip, measured once on a background thread in
     * initContentLayout. It is the delay before mTimerTask2 clears the 60-second emergency flags,
     * and it stays 0 until that thread has finished.
     */
    private int cattduration;
    private boolean mRegistered = false;
    /**
     * Taken from the isRememberLast extra in loadData, default true. When true, the user name is
     * saved as the last user in preferences during initContentLayout.
     */
    private boolean isRememberLast = true;
    CustomDialog customDialog;
    CustomDialog netDialog;
    /**
     * Only shut down and cleared in onDestroy; nothing in this class schedules work on it.
     */
    private ScheduledExecutorService locationService;
    /**
     * Set when a connection was started by the user. When a password-error reply arrives while it
     * is set, the password dialog is shown again and the flag is cleared.
     */
    boolean isClickConnect = false;
    /**
     * True from loginDevice until a connect reply, the overRun timeout or an error code clears it.
     * While true, MainFragmentReceiver ignores pushed status, and a layoutD reply retries the
     * login instead of finishing a disconnect.
     */
    public boolean isGetDevice = false;
    /**
     * Set by the DISCONNECT_DEVICE event and cleared when a layoutD reply arrives outside a
     * pending login. closeOverTime only acts while it is set.
     */
    public boolean isClosing = false;
    /**
     * Marks that an automatic reconnect is under way. It is set by reConnectDevice and by network
     * recovery when auto-reconnect is on, and cleared on a successful connect or a binding or
     * password error.
     */
    public boolean isReconnecting = false;
    /**
     * Set through the IS_ADD_DEVICE event while the add-device flow is active. While true, the
     * not-logged-in, unbound, offline and wrong-password replies skip their closeConnect calls and
     * some toasts.
     */
    public boolean isAddDevice = false;
    /**
     * Lock state in the encoding documented on setLockState: -1 unconnected, 0 fetching, 1
     * unlocked, 2 locked. The lock button reads it to decide which command to send.
     */
    private int mLockState = -1;
    public boolean isProgressCanStop = true;
    /**
     * True right after a connection or a START_GET_DEVICE_INFO event. The first status refresh
     * that reaches realTimeUpdateUI clears it, stops the progress ring and fetches the alarm list,
     * so each of these happens once per connection.
     */
    public boolean isFirstGet = true;
    /**
     * Holds the previous IsOutPutSound value. StateSet uses it to spot the moment an alarm sound
     * stops, so it sends btn_catt back into btn_fangzi only when an alarm has just ended.
     */
    private boolean IsEmgencyPrevious = false;
    /**
     * Last values passed through setChargingVisible. The charging animation is restarted only when
     * the visibility or the static IsFullCharging or IsCharging flag differs from these copies, so
     * repeated polls do not restart it every 15 seconds.
     */
    boolean copyIsVisible = false;
    boolean copyIsFullCharging = false;
    boolean copyIsCharging = false;
    /**
     * Cleared at the start of every chargeControl pass. sendChargeOver closes the connection only
     * if it is still set when that runnable runs.
     */
    boolean isSendCharge = false;
    /**
     * Counter advanced on every status update in realTimeUpdateUI. It cycles 0, 1, …, 90 and then
     * back to 0.
     */
    int shouldSendCharge = 0;
    /**
     * Set by chargeControl from the charge bit of the status string and cleared by
     * WhenBeforeRequest.
     */
    boolean isCharging = false;
    /**
     * True between sendLockState and either the clamp reply or the 10-second sendLockDelay
     * fallback. While true, polled lock status does not overwrite the lock icon, so the icon does
     * not flip back before the device answers.
     */
    boolean isSendingLock = false;
    /**
     * Distance of the last accepted drag step from the down point. A new move is accepted only if
     * it stays within 50 px of this on one axis, which filters out sudden jumps in the touch
     * stream.
     */
    private float distanceX = 0f;
    private float distanceY = 0f;
    private boolean lamp_type = false;

    /**
     * Makes whenVisibled reset btn_catt to its start position only on the first time the activity
     * becomes visible.
     */
    private boolean IsViewReload = true;//是否是重加载的View

    /**
     * Alternates on not-logged-in (8200) replies. The first such reply sets it and runs
     * tokenLogin, the next only clears it, and a tokenlogin reply also clears it, so back-to-back
     * 8200 replies do not each start a token login.
     */
    boolean isReLogin = false;
    /**
     * Both broadcast receivers return at once while this is true.
     */
    private boolean isDestroy = false;
    private MainReceiver rececier;
    MainFragmentReceiver mainFragmentReceiver;

    /**
     * mTask ends the 200 ms double-tap window of cattOnclick. mTask2 ends the 60-second emergency
     * sound state. Both are posted on the buttons' message queues and removed in onDestroy.
     */
    private mTimerTask mTask;
    private mTimerTask2 mTask2;
    private ObjectAnimator animator_catt;
    private ObjectAnimator animator_catt2;
    private ObjectAnimator animator_fangzi;
    /**
     * Frame animation taken from btn_catt's current background. It must be read again after each
     * setBackgroundResource, because a new background brings a new drawable.
     */
    private AnimationDrawable animationflag;
    /**
     * Heartbeat flag: MainReceiver sets it when a ping reply arrives, and pingTask clears it on
     * each run.
     */
    boolean isPing = false;
    boolean isMove = false;//是否当前正在移动
    /**
     * Heartbeat check, run every 60 seconds by the daemon Timer created in initContentLayout. If
     * no ping reply arrived since the previous run while a device is connected, the connection is
     * dropped and a ChonglianTimerTask starts retrying the server every 10 seconds. Because the
     * flag is cleared each run, each ping reply covers one period.
     */
    TimerTask pingTask = new TimerTask() {

        @Override
        public void run() {


            if (!TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                if (isPing) {
                    isPing = false;
                } else {
                    LogUtil.d(LogUtil.METHOD, "pingRun");
                    // DeviceIDFirst was just checked as non-empty, so this argument is true and
                    // closeConnect plays the dog sound.
                    closeConnect(!TextUtils.isEmpty(StaticVariable.DeviceIDFirst));
                    // Each failed heartbeat creates its own Timer. The task cancels that Timer
                    // itself once a device is connected again or auto-reconnect is off.
                    Timer timer = new Timer();
                    ChonglianTimerTask chonglianTask = new ChonglianTimerTask(timer);
                    timer.schedule(chonglianTask, 0, 10000);
                }

            }

        }
    };

    /**
     * Spin animation for the ivCheckBattery progress ring. progressCircle loads it from
     * R.anim.anim_check_progress once and reuses it, and closeCircle cancels it.
     */
    RotateAnimation animation;
    public StatusManager mAlertManager;
    public ProgressController mProgress;
    /**
     * True after the user confirms switching off charging power and the setcharge message is sent.
     * It is cleared by a non-charging status in chargeControl (success toast), by a setcharge
     * reply with result 01 (failure toast), or by chargeOverTime (timeout toast).
     */
    public boolean sendCharge = false;
    /**
     * Posted 12 seconds after the setcharge command. If no reply has cleared sendCharge by then,
     * it clears it and shows the timeout toast, so a lost reply still ends the pending state.
     */
    private Runnable chargeOverTime = new Runnable() {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sendCharge) {
                        sendCharge = false;
                        ToastUtil.tstL(getActivity(), getString(R.string.turn_off_the_charging_power_timeout));
                    }
                }
            });

        }
    };
    /**
     * Set while the phone rings or a call is active; OnePhoneStateListener uses it to detect the
     * end of a call.
     */
    private boolean isCalling = false;
    /**
     * Timeout posted 8 seconds after each loginDevice. It gives up the pending login, closes the
     * connection, reconnects to the server and starts a 10-second ChonglianTimerTask. loginDevice
     * and successful or failed replies remove it first, so it only runs when no reply came.
     */
    Runnable overRun = new Runnable() {
        @Override
        public void run() {
            isGetDevice = false;
            LogUtil.d(LogUtil.METHOD, "overRun");
            closeConnect(true);
            // closeConnect has just emptied DeviceIDFirst synchronously, so this check passes and
            // the timeout toast is shown.
            if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                ToastUtil.tstL(MainActivity.this, getString(R.string.connect_result_fail_to_connect_timeout));
            }
            userLogin();
            Timer timer = new Timer();
            ChonglianTimerTask chonglianTask = new ChonglianTimerTask(timer);
            timer.schedule(chonglianTask, 0, 10000);
        }
    };

    /**
     * Device list from the last getDeviceList success, in server order. reConnectDevice only ever
     * tries the first entry.
     */
    public List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
    /**
     * When false, StateSet and fangziOnclick animate btn_catt without making it visible.
     */
    public boolean isDogCanVisible = true;
    /**
     * Mirrors the last value given to chargeVisible, so it tells whether the charge-power button
     * is on show.
     */
    boolean chargeEnable = false;
    /**
     * Map keys written into the device HashMaps: KEY_CONNECTED holds a per-device connected flag,
     * and DEVICE_INDEX holds the list position stamped by getDevice.
     */
    private String KEY_CONNECTED = "key_connected";
    private String DEVICE_INDEX = "DEVICE_INDEX";

    /**
     * Disconnect timeout: if isClosing is still set when this runs, it shows a timeout toast and
     * forces closeConnect(true). A layoutD reply removes it from handler.
     */
    Runnable closeOverTime = new Runnable() {
        @Override
        public void run() {
            if (isClosing) {
                ToastUtil.tstL(getActivity(), getString(R.string.disconnect_timeout));
                LogUtil.d(LogUtil.METHOD, "closeOverTime");
                closeConnect(true);
            }
        }
    };
    /**
     * Failure count shared by getAlarmList, getDeviceList and getDeviceInfo. Failures raise it one
     * at a time up to failTimesMax, and the next failure after that closes the connection and
     * resets it to 0: with a max of 45, the 46th consecutive failure closes. A successful device
     * list or status update resets it.
     */
    public int failTimes = 0;
    public final int failTimesMax = 45;
    private MessageReceiver mMessageReceiver;
    /**
     * Text of the latest alarm-list reply; only getAlarmList writes it.
     */
    String jsonObjectString = null;

    /**
     * Credentials of the pending loginDevice call. A layoutD reply received while a login is
     * pending sends them again.
     */
    String isGetDid;
    String isGetPwd;
    /**
     * Password typed in showConnectDialog. deviceConnected saves it under the device and user only
     * after a successful connect and then nulls it, so a wrong password is never stored.
     */
    String tempPwd;
    /**
     * Per-device flags keyed by device id; deviceConnected sets every existing entry back to
     * false.
     */
    HashMap<String, Boolean> deviceOpenMap = new HashMap<>();
    /**
     * Time of the last back press that showed the exit hint; onKeyDown compares against it.
     */
    private long exitTime = 0;
    /**
     * The user's devices read from SQLite by uid in initContentLayout; getDevice seeds the static
     * devices list from it.
     */
    private ArrayList<HashMap<String, Object>> sqlDevices;
    /**
     * Device list JSON from the last getDeviceList. closeConnect and Dlayout replies mark entries
     * not connected in place by matching deviceid.
     */
    JSONArray deviceJsonArray;
    /**
     * Handler bound to the looper of the thread that builds the activity, which for an Activity is
     * the main thread. overRun, chargeOverTime and the delayed token-login start are posted here,
     * and loginDevice passes it to SocketThreadManager.sendMsg as the callback. Message 1000 with
     * arg1 0 is treated as a failed socket callback and drops the connection, playing the dog
     * sound only if one was up.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("xxxxxxmain", "我进来过" + "11111");
            switch (msg.what) {
                case 1000:
                    Log.e("xxxxxxmain", "我进来过" + "22222");
                    if (msg.arg1 == 0) {
                        Log.e("xxxxxmain", "我进来过" + "3333333");
                        closeConnect(!TextUtils.isEmpty(StaticVariable.DeviceIDFirst));
                        LogUtil.d(LogUtil.METHOD, "mainactivity SOCKET_CALLBACK   failed");
                    }
                    break;
            }
        }
    };
    /**
     * Electrical power in watts, computed in getDeviceInfo and shown by setElectricPower. A
     * positive value is labelled charging and a negative one discharging.
     */
    float power;

    /**
     * Registers for EventBus before returning the layout, so onGetResult receives events until the
     * unregister at the end of onDestroy. The two calls must stay paired, since registering the
     * same subscriber twice makes EventBus throw.
     */
    @Override
    protected int getLayoutId() {
        EventBus.getDefault().register(this);
        return R.layout.activity_main;
    }

    /**
     * Without a logged-in user it goes straight to LoginActivity and finishes. Otherwise it runs
     * the setup steps in order: status manager, screen content, receivers, call-state listener,
     * then push setup.
     */
    @Override
    protected void initViews() {
        // The static copies must be filled before initContentLayout, whose touch listener and
        // animators use btn_catt and btn_fangzi.
        btn_catt = btnCatt;
        btn_fangzi = btnFangzi;
        // While this activity is in front, the hardware volume keys adjust the media stream
        // instead of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (StaticVariable.getUser() == null) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            Log.v("关闭主页", "我进来了1111111");
        } else {
            Log.v("times", "111--------" + System.currentTimeMillis());
            initAlertManager();
            Log.v("times", "112--------" + System.currentTimeMillis());
            initContentLayout();
            Log.v("times", "113--------" + System.currentTimeMillis());
            initReceiver();
            Log.v("times", "114--------" + System.currentTimeMillis());
            createPhoneListener();
            Log.v("times", "222--------" + System.currentTimeMillis());
            initJPush();
            Log.v("times", "223--------" + System.currentTimeMillis());
        }
    }

    /**
     * Runs after initViews. It warns when there is no network, reads the launch extras, then
     * starts the 15-second status poll and the device-list request.
     */
    @Override
    protected void loadData() {
        Log.v("times", "333--------" + System.currentTimeMillis());
        if (!NetManager.instance().isNetworkConnected()) {
            @SuppressWarnings("static-access")
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.tips));
            builder.setMessage(getString(R.string.no_network_network_first));
            builder.setPositiveButton(R.string.btn_ok, null);
            // Any dialog already on screen is dismissed before netDialog is replaced, so the old
            // one is not left showing with no reference to it.
            if (netDialog != null && netDialog.isShowing()) {
                netDialog.dismiss();
            }
            netDialog = builder.create();
            netDialog.show();
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isRememberLast = extras.getBoolean("isRememberLast", true);
            boolean loading = extras.getBoolean("loading", false);
            // The loading extra marks a launch right after login: it reconnects to the socket
            // server and checks for an app update.
            if (loading) {
                userLogin();
                //更新版本
                UpdateUtil.checkUpdate(this);
            }
        }
        // startGetDeviceInfo does nothing while its scheduler is still alive, so calling it here
        // and again in onResume does not start two polls.
        startGetDeviceInfo();
        getDeviceList();
        Log.v("times", "4444--------" + System.currentTimeMillis());

    }

    /**
     * 首页初始化
     */
    protected void initContentLayout() {
        // Starts from the unconnected look: charge icon hidden, location icon shown, btn_fangzi
        // shown and btn_catt hidden until an alarm or a tap brings it out.
        ivCharge.setVisibility(View.INVISIBLE);
        ivAlert.setImageResource(R.drawable.location_press);
        ivAlert.setVisibility(View.VISIBLE);
        ivSlide.setVisibility(View.VISIBLE);
        btn_fangzi.setVisibility(View.VISIBLE);
        btn_catt.setVisibility(View.GONE);
        ivCheckBattery.setEnabled(true);
        Log.v("times", "122--------" + System.currentTimeMillis());
        initCattAnim();
        Log.v("times", "132--------" + System.currentTimeMillis());
        initFangziAnim();
        Log.v("times", "142--------" + System.currentTimeMillis());
        dogTouchListener();
        Log.v("times", "152--------" + System.currentTimeMillis());
        setChargeButton();
        Log.v("times", "162--------" + System.currentTimeMillis());

        initConnectionDeviceAnimation();
        Log.v("times", "172--------" + System.currentTimeMillis());
        // Reapplies the cached readouts. On a fresh instance they are null, so every field shows
        // the placeholder from R.string.frag01_value_default.
        setPowerPercent(mPower);
        Log.v("times", "182--------" + System.currentTimeMillis());
        setDurationt(mDuration);
        Log.v("times", "192--------" + System.currentTimeMillis());
        setSpeedValue(mSpeed);
        Log.v("times", "1102--------" + System.currentTimeMillis());
        setTemperature(mTemprature);
        Log.v("times", "1112--------" + System.currentTimeMillis());
        // Only registers a layout listener; dogXEnd is computed after the first layout pass, by
        // which time screen_width below has been set.
        getDogXEnd();
        Log.v("times", "1122--------" + System.currentTimeMillis());
        // Registers this activity for connection callbacks (whenDeviceStartConnect,
        // whenDeviceDisconnected, whenDeviceConnectFail).
        DeviceConnector connector = DeviceConnector.getDevcieConnector(this);
        connector.addListener(this);
        Log.v("times", "1132--------" + System.currentTimeMillis());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Log.v("times", "11312--------" + System.currentTimeMillis());
        // Screen size is stored in static fields used for drag limits and for the end point of
        // btn_catt's walk-out.
        screen_height = metrics.heightPixels;
        screen_width = metrics.widthPixels;
        // Single-thread scheduler kept in a static field; onDestroy shuts it down.
        reconnectService = Executors.newScheduledThreadPool(1);
        Log.v("times", "11322--------" + System.currentTimeMillis());
        // MediaPlayer.create loads the clip, so the duration is read on a worker thread and the
        // player is released straight after. Until this thread finishes, cattduration stays 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaPlayer mPlayer = MediaPlayer.create(MainActivity.this, R.raw.dog60);
                cattduration = mPlayer.getDuration();
                mPlayer.release();
            }
        }).start();
        Log.v("times", "1142--------" + System.currentTimeMillis());
        final HashMap<String, Object> user = StaticVariable.getUser();
        Log.v("times", "1152--------" + System.currentTimeMillis());
        // The static bondDevice list is loaded from SQLite by the user's name when it is empty.
        // onDestroy saves a copy of devices into it, so a later instance can skip this query.
        ArrayList<HashMap<String, Object>> objDevice = bondDevice;
        sqlDevices
                = SQLiteDAO.getDAO(this).deviceGetSomeAsList((String) user
                .get("uid"));
        Log.v("times", "1162--------" + System.currentTimeMillis());
        final String name = user.get("name").toString();

        // 如果未初始化，从sqlite获取数据
        if (objDevice == null || objDevice.size() <= 0) {
            SQLiteDAO dao = SQLiteDAO.getDAO(this);
            bondDevice = dao.deviceGetSomeAsList(name);
        }
        // Saves the last login time and the user record through DAOService.doEvent, not inline in
        // this method.
        DAOService.getService().doEvent(new Runnable() {
            @Override
            public void run() {
                if (isRememberLast) {
                    PreferenceDAO pdao = PreferenceDAO.getDAO(MainActivity.this);
                    pdao.setLastUserName(name);
                }
                user.put("lastLogined", System.currentTimeMillis() + "");
                SQLiteDAO sdao = SQLiteDAO.getDAO(MainActivity.this);
                sdao.userUpdateOrAdd(user);
                setUser(user);
            }
        });
        Log.v("times", "1172--------" + System.currentTimeMillis());
        Log.v("getData首页来源", "888888888");

        // Network connects cannot run on the main thread, so the TCP reconnect check runs on a new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TCPClient.instance().isConnect()) {
                    TCPClient.instance().reConnect();
                }
            }
        }).start();

        // Daemon Timer: first heartbeat after 60 seconds, then every 60 seconds. pingTask is one
        // TimerTask object, and a TimerTask can be scheduled only once, so this method must run
        // only once per activity instance or Timer.schedule throws IllegalStateException.
        Timer pingTimer = new Timer(true);
        pingTimer.schedule(pingTask, 1000 * 60, 1000 * 60);
        Log.v("times", "1182--------" + System.currentTimeMillis());
    }

    /**
     * 初始化广播
     */
    private void initReceiver() {
        /* 注册广播接收器 */
        rececier = new MainReceiver();
        // MainReceiver handles locale and network changes, exit, device replies, alarm settings,
        // device adds and login-activity actions. MainFragmentReceiver only takes
        // MAIN_FRAGMENT_RECEIVER status pushes. Both are registered through
        // MyApplication.registerAppReceiver and unregistered in onDestroy.
        IntentFilter localeChangeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        localeChangeFilter.addAction(BroadcastReceiveType.NET_CHANGE);
        localeChangeFilter.addAction(BroadcastReceiveType.EXIT);//退出
        localeChangeFilter.addAction("DEVICE");//设备
        localeChangeFilter.addAction("SETALARM");
        localeChangeFilter.addAction("ADD_DEVICE");
        localeChangeFilter.addAction(BroadcastReceiveType.LOGIN_ACTIVITY);
        MyApplication.registerAppReceiver(this, rececier, localeChangeFilter);
        mainFragmentReceiver = new MainFragmentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastReceiveType.MAIN_FRAGMENT_RECEIVER);
        MyApplication.registerAppReceiver(this, mainFragmentReceiver, filter);
    }

    /**
     * 初始化连接设备中的动画
     */
    private void initConnectionDeviceAnimation() {

        // ProgressController spins ivCheckBattery while a connection is in progress. Starting it
        // resets every readout to the unconnected defaults, and stopping it clears isOnAnimation
        // so the flip panels accept taps again.
        mProgress = new ProgressController(this, ivCheckBattery, R.drawable.bg_check_progress, R.drawable.charging_normal, new ProgressController.IProgressStatueChangedListener() {
            @Override
            public void onStartProgress(ProgressController progress, ImageView ivShowStatue) {
                setDefaultVal();
            }

            @Override
            public void onStopProgress(ProgressController progress, ImageView ivShowStatue) {
                isOnAnimation = false;
            }
        });
    }

    /**
     * 狗狗的滑动事件
     */
    private void dogTouchListener() {
        // Sets the frame-animation background that onStart later reads back as an
        // AnimationDrawable.
        btn_catt.setBackgroundResource(R.drawable.indexcattanimalnormal);
        btn_catt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tells a tap from a drag. ACTION_DOWN records the start point, ACTION_MOVE drags
                // the view or sends it home when it is over btn_fangzi, and ACTION_UP calls
                // cattOnclick only for a true tap.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按下控件的时候
                        isMove = false;
                        x_down = event.getX();
                        y_down = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The walk-back target is set to 30 dp left of btn_fangzi's current
                        // position on every release, so it follows the house after layout changes.
                        x_end = btn_fangzi.getX() - DpUtil.dip2px(getActivity(), 30);
                        y_end = btn_fangzi.getY();
                        x_up = event.getX();
                        y_up = event.getY();
                        // The distances are cleared before the check, so the outer condition
                        // reduces to the finger ending within 50 px of the down point on one axis.
                        // The inner condition then requires zero movement on both axes and no
                        // ACTION_MOVE event, so a jittery tap is not taken as a click.
                        distanceX = 0f;
                        distanceY = 0f;
                        Log.i("huadong", "我进来了x_down=" + x_down + "    x_up=" + x_up + "    y_down=" + y_down + "   y_up" + y_up);
                        if (Math.abs(distanceX - Math.abs(x_down - x_up)) < 50 || Math.abs(distanceY - Math.abs(y_up - y_down)) < 50) {
                            if (Math.abs(x_down - x_up) <= 0 && Math.abs(y_down - y_up) <= 0) {
                                if (!isMove)
                                    cattOnclick();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isMove = true;
                        if (btn_catt.getVisibility() == View.VISIBLE) {
                            //1.图片在移动的过程中
                            //2.当停在狗屋上方
                            //3.点击狗 收回狗
                            if (x_start >= btn_fangzi.getX() - btn_catt.getWidth() && x_start <= btn_fangzi.getX() + btn_fangzi.getWidth() && y_start >= btn_fangzi.getY() - btn_catt.getHeight() && y_start <= btn_fangzi.getY() + btn_fangzi.getHeight()) {
                                IsCattVisible = true;
                                btn_catt.setVisibility(View.VISIBLE);
                                Log.i("huadong", "我进来了2222");
                                fangziOnclick();
                            } else {
                                x_move = event.getX();
                                y_move = event.getY();
                                // A move is accepted when its distance from the down point is
                                // within 50 px of the last accepted one on either axis, or when no
                                // step has been accepted yet. It must also exceed 5 px on both
                                // axes, so purely horizontal or vertical slides do not move the
                                // view.
                                if (Math.abs(distanceX - Math.abs(x_move - x_down)) < 50 || Math.abs(distanceY - Math.abs(y_move - y_down)) < 50 || (distanceX == 0 && distanceY == 0)) {
                                    distanceX = Math.abs(x_move - x_down);
                                    distanceY = Math.abs(y_move - y_down);
                                    if ((Math.abs(x_down - x_move)) > 5 && (Math.abs(y_down - y_move)) > 5) {
                                        // Event coordinates are relative to the view, so adding
                                        // the offset from the down point to the view's position
                                        // moves it with the finger.
                                        x_start = btn_catt.getX() + x_move - x_down;
                                        y_start = btn_catt.getY() + y_move - y_down;

                                        // The view may go 20 px past the left edge and up to 20 dp
                                        // past the right edge. For example, with a 1080 px screen,
                                        // a 300 px view and density 3, the right limit is 1080 -
                                        // 300 + 60 = 840.
                                        if (x_start <= -20) {
                                            x_start = -20;
                                        }
                                        if (x_start >= screen_width - btn_catt.getWidth() + DpUtil.dip2px(getActivity(), 20)) {
                                            x_start = screen_width - btn_catt.getWidth() + DpUtil.dip2px(getActivity(), 20);
                                        }

                                        if (y_start <= -10) {
                                            y_start = -10;
                                        }


                                        // The lower limit is ll_main's measured height plus 55 dp
                                        // minus the view's height. With ll_main at 1500 px,
                                        // density 3 and a 300 px view: 1500 + 150 - 300 + 15 =
                                        // 1365.
                                        int bottomPosition = ll_main.getMeasuredHeight() + DpUtil.dip2px(getActivity(), 50) - btn_catt.getHeight() + DpUtil.dip2px(getActivity(), 5);
                                        if (y_start >= bottomPosition) {
                                            y_start = bottomPosition;
                                        }
                                        btn_catt.setX(x_start);
                                        btn_catt.setY(y_start);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes every event, so the view's own click handling does not
                // run for touches; taps reach cattOnclick from ACTION_UP above.
                return true;
            }
        });

    }

    /**
     * 初始化管理器，并设置监听
     */
    private void initAlertManager() {
        // Built once. The manager drives ivAlert and ivCharge, and its charging callback is posted
        // to handler so the view work runs on handler's thread.
        if (mAlertManager == null) {
            Log.v("times", "121--------" + System.currentTimeMillis());
            mAlertManager = StatusManager.getStatueManager(this, ivAlert, ivCharge);
            Log.v("times", "131--------" + System.currentTimeMillis());
            mAlertManager.setReceiverListener();
            Log.v("times", "141--------" + System.currentTimeMillis());
            mAlertManager.setStatueChangedListener(new StatusManager.IStatueChangedListener() {//给防盗器类的物理充电加监听
                @Override
                public void whenChargingChanged(boolean isCharging, boolean isFullCharged) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An alarm sound is active if either emergency flag is set. For the
                            // 60-second kind without the long kind, a fresh mTask2 is posted after
                            // cattduration to clear the sound flags. Any pending mTask2 is removed
                            // first, so at most one is queued.
                            IsOutPutSound = IsEmergency60s || IsEngencyLong;
                            if (IsOutPutSound) {
                                if (mTask2 == null)
                                    mTask2 = new mTimerTask2();
                                else {
                                    btn_fangzi.removeCallbacks(mTask2);
                                    mTask2 = null;
                                    mTask2 = new mTimerTask2();
                                }
                                if (IsEmergency60s && !IsEngencyLong) {
                                    btn_fangzi.postDelayed(mTask2, cattduration);
                                }
                            }
                            Log.v("times狗狗动画", "1111111111");
                            // StateSet then redraws the charging icon and moves btn_catt according
                            // to the sound state just computed.
                            StateSet(isCharging, isFullCharged);
                        }
                    });
                }
            });
            Log.v("times", "151--------" + System.currentTimeMillis());
        }
    }

    @Override
    public void finish() {
        Log.v("关闭主页", "Main -- finish我运行过");
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("权限问题", "onStart");

        // The operator name is shown as is; an empty name gives a fixed fallback label. A name
        // with a semicolon is split over two lines using only the first two parts, so "A;B;C"
        // shows A and B.
        if (TextUtils.isEmpty(getOperatorNmae()))
            tvProvider.setText("ZHILIGOU");
        else if (getOperatorNmae().contains(";")) {
            tvProvider.setText(getOperatorNmae().split(";")[0] + "\n" + getOperatorNmae().split(";")[1]);
        } else {
            tvProvider.setText(getOperatorNmae());
        }

        // If either background service is not running, the connector state is forced to
        // unconnected so that code checking mStatue does not see a stale connection.
        if (!BasedService.isServiceRunning(this, "com.sylalix.sbs.electrombile.utils.socket.SocketService")
                || !BasedService.isServiceRunning(this, "com.sylalix.sbs.electrombile.comm.CommService")) {
            DeviceConnector.mStatue = DeviceConnector.STATUE_UNCONNECTED;
            Log.i("华为手机老掉线 检查服务的运行111", "我进来了");
        }

        boolean isRunning = com.sylalix.sbs.electrombile.comm.CommService.isServiceRunning(this, SocketService.class.getName());
        // SocketService is restarted when it is not running or cannot reach the server;
        // startService on a running service only delivers the intent again.
        if (!isRunning || !TCPClient.instance().canConnectToServer()) {
            startService(new Intent(this, SocketService.class));
            Log.i("华为手机老掉线 检查服务的运行222", "我进来了");
        }

        // The manager is fetched again on every start and its receiver listener set again.
        // onDestroy detaches both.
        mAlertManager = StatusManager.getStatueManager(this, ivAlert, ivCharge);
        mAlertManager.setReceiverListener();

        if (!mRegistered) {

            mRegistered = true;

        }

        // Re-evaluates whether to show the gauges or the add-device prompt, since devices may have
        // been added while the activity was stopped.
        setLayoutShowType();

        setChargingAnimation(copyIsVisible);

        // Starts btn_catt's frame animation 200 ms later. The cast requires its background to
        // still be an AnimationDrawable at that moment.
        btn_catt.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationflag = (AnimationDrawable) btn_catt.getBackground();
                animationflag.start();
            }
        }, 200);

    }


    private void setDeviceTheme() {
        // aboutJson is the static object parsed from the about field of the last connect reply.
        // The provider code exzd selects a bundled name string; otherwise the provider name is
        // used, and the fixed fallback when both are empty.
        String provider = aboutJson.optString("provider");
        String providerCode = aboutJson.optString("provider_code");
        if ("exzd".equals(providerCode)) {
            setOperatorNmae(MainActivity.this.getString(R.string.e_xiu));
        } else if (!TextUtils.isEmpty(provider)) {
            setOperatorNmae(provider);
        } else {
            setOperatorNmae("ZHILIGOU");
        }
        if (getOperatorNmae().contains(";")) {

            tvProvider.setText(getOperatorNmae().split(";")[0] + "\n" + getOperatorNmae().split(";")[1]);
        } else
            tvProvider.setText(getOperatorNmae());

        // Only theme types of 0 or below are managed here. -3 records that the exzd skin was
        // loaded and -1 that the default theme was restored, so each is applied once until the
        // provider changes.
        int themeType = getThemeType();
        if (themeType <= 0) {
            if ("exzd".equals(providerCode)) {
                if (themeType != -3) {

                    SkinCompatManager.getInstance().loadSkin("skin-e-xiu.skin", new SkinCompatManager.SkinLoaderListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                            EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.THEME_SWITCH_SUCCESS));
                        }

                        @Override
                        public void onFailed(String errMsg) {
                        }
                    });
                    // The type is recorded as soon as loadSkin is called, before the asynchronous
                    // load reports back; a later call therefore does not load the skin again
                    // whether or not this load succeeds.
                    setThemeType(-3);
                }
            } else {
                if (themeType != -1) {

                    SkinCompatManager.getInstance().restoreDefaultTheme();
                    setThemeType(-1);
                    // Listeners get THEME_SWITCH_SUCCESS 300 ms after the default theme is
                    // restored, while the exzd path posts it from the skin loader's onSuccess.
                    tvProvider.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.THEME_SWITCH_SUCCESS));
                        }
                    }, 300);
                }
            }
        }

        // One second later the charging animation is reapplied, since a skin change can replace
        // the drawables, and a garbage collection is requested.
        tvProvider.postDelayed(new Runnable() {
            @Override
            public void run() {
                setChargingAnimation(copyIsVisible);
                System.gc();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("权限问题", "onResume");
        // The no-network dialog from loadData is closed when returning to the screen.
        if (netDialog != null && netDialog.isShowing())
            netDialog.dismiss();
        isSpeak = false;
        isForeground = true;
        isAddDevice = false;
        // Recreates the status manager if onDestroy of an earlier instance cleared it. The null
        // check that follows sends the user to login if it still could not be built.
        if (mAlertManager == null) {
            mAlertManager = StatusManager.getStatueManager(this, ivAlert, ivCharge);
            mAlertManager.setReceiverListener();
        }
        if (mAlertManager == null) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            Log.v("关闭主页", "我进来了22222222");
        }
        Log.v("获取数据", "发现线程关闭重启线程");
        // Restarts polling if WhenBeforeRequest or disableService shut the scheduler down. onPause
        // does not stop it.
        startGetDeviceInfo();
        // _show posts whenVisibled, so it runs after onResume returns.
        _show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        // Only clears the visibility flag; polling and receivers keep running while paused.
        _hide();
    }

    /**
     * 恢复未连接时的默认显示
     */
    public void setDefaultVal() {
        // Any exception thrown while updating views is swallowed here, so a reset that fails
        // partway is silent.
        try {

            setPowerPercent(null);
            setDurationt(null);
            setTemperature(null);
            setSpeedValue(null);

            setLayoutShowType();
            Log.i("设备状态", "111111");
            home_text_model.setText(getString(R.string.connection_statue_unconnect));
            home_text_lock.setText(getString(R.string.frag01_value_default));
            home_text_light.setText(getString(R.string.frag01_value_default));
            m_home_img_light.setClickable(false);
            m_home_img_lock.setImageResource(R.drawable.home_locked_un);
            // Disables the lock button and clears isSendingLock.
            setLockState(-1);
            // A power of 0 turns the gauge title to plain power and rotates the pointer back to 0
            // degrees from wherever it was.
            setElectricPower(0);//没有电量的时候为0
            ivBatterryBack.setVisibility(View.GONE);
            ivCheckBattery.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    private void initJPush() {
        mMessageReceiver = new MessageReceiver();

        IntentFilter filter = new IntentFilter();
        // Priority 1000 sets this filter's ordering value among receivers of the same action.
        filter.setPriority(1000); //最高优先级
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        MyApplication.registerAppReceiver(this, mMessageReceiver, filter);

        // Removes the device alias and the User tag at start-up. deviceConnected sets the alias
        // again and a successful token login sets the tag, so pushes follow the current login and
        // device.
        JpushUtil.delectAlias_new(getActivity(), "DE" + StaticVariable.getDeviceId);
        JpushUtil.delectTag_new(getActivity(), "User");
    }

    private void setChargeButton() {
        // Hidden until setChargeVisible(true); closeConnect and WhenBeforeRequest hide it again
        // through chargeVisible(false).
        iv_charge_control.setVisibility(View.GONE);

        iv_charge_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                    ToastUtil.tstL(getActivity(), getString(R.string.please_connect_the_device_first));
                } else {

                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                    builder.setPositiveColor(Color.RED);
                    builder.setNegativeColor(Color.BLUE);
                    builder.setTitle(getString(R.string.turn_off_the_charging_power));
                    builder.setMessage(getString(R.string.turn_off_the_charging_power_message));
                    builder.setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //点击之后关闭，并且要自动请求后台 更改运维后台的后台状态
                                    JSONObject jsonObject = new JSONObject();
                                    // The setcharge command with style 00 goes out over the
                                    // socket. The reply reaches MainReceiver (failure with result
                                    // 01) or shows up as a non-charging status in chargeControl
                                    // (success). chargeOverTime gives up after 12 seconds.
                                    jsonObject.put("type", "setcharge");
                                    jsonObject.put("style", "00");
                                    sendCharge = true;
                                    SocketThreadManager.sharedInstance(getActivity()).sendMsg(jsonObject.toString());
                                    handler.postDelayed(chargeOverTime, 1000 * 12);

                                }
                            });
                    builder.setNegativeButton(R.string.btn_cancel,
                            null);

                    if (customDialog != null && customDialog.isShowing()) {
                        customDialog.dismiss();
                    }

                    customDialog = builder.create();
                    // Not cancelable, so only the two buttons close the confirmation.
                    customDialog.setCancelable(false);
                    customDialog.show();
                }
            }
        });
    }

    /**
     * 注册电话
     */
    @SuppressWarnings("static-access")
    public void createPhoneListener() {
        // Call state is watched so that, after a call ends, OnePhoneStateListener can reconnect to
        // the server.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        OnePhoneStateListener listener = new OnePhoneStateListener();
        telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 重新连接服务器
     */
    public void userLogin() {
        // Reconnects the TCP client, restarts the socket threads and re-checks the server on a new
        // thread, since these are network calls. It does nothing once the user is logged out.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (StaticVariable.getUser() != null) {
                    TCPClient.instance().reConnect();
                    SocketThreadManager.sharedInstance(MainActivity.this.getActivity()).reStartThreads(MainActivity.this.getActivity());
                    TCPClient.instance().canConnectToServer();
                }
            }
        }).start();

    }

    /***
     * 快速登录或者多设备登录
     */
    public void tokenLogin() {

        // isTokenLogin is a static debounce. The first call sets it and schedules the send one
        // second later, and the flag is cleared only when that delayed start runs, so calls within
        // that second are dropped. For example, calls at 0 ms and 400 ms send one token login at
        // about 1000 ms.
        if (!isTokenLogin) {
            isTokenLogin = true;

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // getDAO is called before the static PreferenceDAO.mPreference is read on the
                    // next lines.
                    PreferenceDAO.getDAO(MainActivity.this.getActivity());
                    HashMap<String, Object> user = StaticVariable.getUser();
                    if (user != null && user.get("uid") != null) {
                        String uid = user.get("uid").toString();
                        // The fast-login token is stored per user under speed_token followed by
                        // the uid; a missing token is sent as an empty string. The reply comes
                        // back as a tokenlogin DEVICE broadcast handled in MainReceiver.
                        String speed_token = PreferenceDAO.mPreference.get("speed_token" + uid, "");
                        Log.e("login快速登录", "快速登录进来了");
                        JSONObject send = new JSONObject();
                        send.put("type", "tokenlogin");
                        send.put("uid", uid);
                        send.put("speed_token", speed_token);
                        SocketThreadManager.sharedInstance(MainActivity.this.getActivity()).sendMsg(send.toString());
                    }
                }
            });
            //延迟一秒再发送
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTokenLogin = false;
                    thread.start();
                }
            }, 1000);
        }

    }

    /**
     * 连接设备
     *
     * @param id
     * @param pwd
     */
    public void loginDevice(String id, String pwd) {
        // An empty id or password is ignored, with no timeout started.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pwd)) {
            return;
        }
        // Removes the previous timeout so the 8-second window below restarts for this attempt.
        handler.removeCallbacks(overRun);
        // Clearing oldAlarm makes StatusReceiver compare the next alarm state against nothing, not
        // against the previous device's alarms.
        StatusReceiver.getAlertReceiver(this).oldAlarm = "";
        isGetDevice = true;
        isGetDid = id;
        isGetPwd = pwd;
        // The static getDeviceId is what the connect-success branch in MainReceiver hands to
        // deviceConnected.
        StaticVariable.getDeviceId = id;
        StaticVariable.getDevicePwd = pwd;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "device");
        jsonObject.put("did", id);
        jsonObject.put("pass", pwd);
        // handler receives the socket send callback. The device's answer arrives separately as a
        // DEVICE broadcast and is handled by code in MainReceiver.
        SocketThreadManager.sharedInstance(MainActivity.this).sendMsg(jsonObject.toString(), handler);
        handler.postDelayed(overRun, 1000 * 8);
    }

    /***
     * 转换设备信息
     *
     * @param jsonObject
     */
    private DeviceInfo parseDevice(JSONObject jsonObject) {
        // Copies six string fields from one entry of the device list; the status key is stored as
        // DeviceInfo.status.
        String deviceid = jsonObject.optString("deviceid");
        String name = jsonObject.optString("name");
        String fender = jsonObject.optString("fender");
        String online = jsonObject.optString("online");
        String lockStatus = jsonObject.optString("status");
        String plate = jsonObject.optString("plate");
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceid = deviceid;
        deviceInfo.name = name;
        deviceInfo.fender = fender;
        deviceInfo.online = online;
        deviceInfo.status = lockStatus;
        deviceInfo.plate = plate;
        return deviceInfo;
    }


    /***
     * 给设备列表中的设备标上序号
     */
    private void getDevice() {
        // Does nothing once the user is logged out.
        if (StaticVariable.getUser() == null) return;

        // The static devices list is built from the SQLite rows only when null, so an existing
        // list is reused as is.
        if (devices == null) {
            devices = new ArrayList<>();
            if (sqlDevices != null)
                devices.addAll(sqlDevices);
        }
        if (devices != null && devices.size() != 0) {
            // Stamps each map with its current position under DEVICE_INDEX. Later reordering by
            // setDeviceConnect does not update these numbers until this runs again.
            for (int i = 0; i < devices.size(); i++) {
                final HashMap<String, Object> device = devices.get(i);
                device.put(DEVICE_INDEX, i);
            }
        }

    }

    /**
     * 掉线重连开关
     *
     * @param isPlayDog
     */
    public void closeConnect(boolean isPlayDog) {
        Log.e("获取数据列表MainActivity", "isPlayDog=" + isPlayDog + "  StaticVariable.DeviceIDFirst" + StaticVariable.DeviceIDFirst);
        // With true, the dog sound plays only if a device was actually connected; with false it
        // never plays. For example, closeConnect(true) while DeviceIDFirst is empty acts as
        // closeConnect("", false).
        if (isPlayDog) {
            closeConnect(StaticVariable.DeviceIDFirst, !TextUtils.isEmpty(StaticVariable.DeviceIDFirst));
            Log.v("获取数据closeConnect", "2222222222222");
        } else {
            closeConnect(StaticVariable.DeviceIDFirst, false);
            Log.v("获取数据closeConnect", "3333333333333");
        }
    }

    /**
     * 关闭连接
     *
     * @param did 要关闭的设备ID
     */
    public void closeConnect(String did, final boolean isPlayDog) {

        // Tells CommService to disconnect only when a device was connected. DeviceIDFirst is then
        // cleared synchronously, so any check on this thread afterwards already sees no
        // connection, while the view work below is posted to handler.
        if (!TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
            final Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_DISCONNECT_DEVICE);
            sendBroadcast(intent);
        }
        StaticVariable.DeviceIDFirst = "";
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.v("获取数据清空DeviceIDFirst", "55555555555555");
                Log.v("动画", "11111111111111");
                chargeVisible(false);
                ivCharge.setImageResource(R.drawable.charge_normal);
                iv_charge_control.setVisibility(View.GONE);
                // The entry whose deviceid equals did is marked not connected in the cached list;
                // the ids are compared as strings.
                if (deviceJsonArray != null) {

                    for (int i = 0; i < deviceJsonArray.length(); i++) {
                        JSONObject jsonObject = deviceJsonArray.optJSONObject(i);
                        String deviceid = jsonObject.optString("deviceid");
                        if (deviceid.equals(did)) {
                            jsonObject.put("isConnected", false);
                            deviceJsonArray.put(i, jsonObject);
                        }
                    }
                }
                // Plays the dog sound and removes the device push alias, so pushes for the old
                // device stop.
                if (isPlayDog) {
                    playDog();
                    JpushUtil.delectAlias_new(getActivity(), "DE" + StaticVariable.getDeviceId);
                    Log.v("gggggg狗叫", "111111111");
                }
                // An open alarm dialog from the status manager is closed, but only while the
                // activity is alive, since dismissing a dialog of a finishing activity can throw.
                if (mAlertManager != null && mAlertManager.customDialog != null && mAlertManager.customDialog.isShowing()) {

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        try {
                            mAlertManager.customDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Resets the screen to its unconnected state and stops polling. The login and
                // charge timeouts are cancelled, and other screens are told to refresh through
                // UPDATE_CENTER_UI.
                WhenBeforeRequest();
                handler.removeCallbacks(overRun);
                handler.removeCallbacks(chargeOverTime);
                EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.UPDATE_CENTER_UI));
            }
        });
    }

    /**
     * 充电控制可视化
     *
     * @param isVisible
     */
    public void setChargeVisible(boolean isVisible) {
        // Besides visibility, the button image is swapped between the enable and disable
        // drawables.
        if (isVisible) {
            iv_charge_control.setVisibility(View.VISIBLE);
            iv_charge_control.setImageResource(R.drawable.enable_charge);
        } else {
            iv_charge_control.setVisibility(View.GONE);
            iv_charge_control.setImageResource(R.drawable.disable_charge);

        }
    }

    public void chargeVisible(final boolean isVisible) {
        // Runs through runOnUiThread because the 15-second poll calls it from its worker thread.
        // It also drives the charging animation, which restarts only when the value or the static
        // charge flags changed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setChargeVisible(isVisible);
                chargeEnable = isVisible;
                setChargingVisible(isVisible);
            }
        });
    }

    /**
     * 连接操作成功
     *
     * @param jsonObject
     */
    private void deviceConnected(JSONObject jsonObject, String did) {
        // Runs when a connect succeeds, either from a socket reply or from the BINDING_DEVICE
        // event. Order matters: the timeout is cancelled, the ids and push alias are set and the
        // progress ring is started; the first status update stops the ring.
        StatusReceiver.getAlertReceiver(this).oldAlarm = "";
        handler.removeCallbacks(overRun);
        StaticVariable.getDeviceId = did;
        JpushUtil.setAlias_new(getActivity(), "DE" + StaticVariable.getDeviceId);
        progressCircle();
        // Enables automatic reconnection, so later polls, network recovery and reConnectDevice try
        // this device again after a drop.
        isReConnectDevice = true;
        isReconnecting = false;

        // The password typed in the dialog is saved only now, under device_pwd followed by the
        // device id and the uid, and then forgotten.
        if (!TextUtils.isEmpty(tempPwd)) {
            final HashMap<String, Object> user = StaticVariable.getUser();
            if (user != null && user.get("uid") != null) {
                final String uid = user.get("uid").toString();
                Log.v("密码变动Main1111", "getDeviceId=" + StaticVariable.getDeviceId + "   uid=" + uid + "   tempPwd=" + "xxx");
                PreferenceDAO.getDAO(getActivity());

                PreferenceDAO.mPreference.put("device_pwd" + StaticVariable.getDeviceId + uid, tempPwd);
            }
            tempPwd = null;
        }
        // The reply's date is in seconds and is multiplied by 1000 for Date. A missing date gives
        // 0, which formats as the epoch day in the device time zone.
        long date = jsonObject.optLong("date", 0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            StaticVariable.dateStr = sdf.format(new Date(date * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The alarm settings array is cached both in the static alarmJson and in preferences.
        final JSONArray alarm = jsonObject.optJSONArray("alarm");
        if (alarm != null) {
            alarmJson = alarm.toString();
            PreferenceDAO.getDAO(this).setAlarmJson(alarm.toString());
        }

        // From this point DeviceIDFirst is non-empty, so polling, alarm fetches and pushed status
        // start applying to this device.
        StaticVariable.DeviceIDFirst = StaticVariable.getDeviceId;
        Log.v("获取数据清空DeviceIDFirst", "66666666666666" + " = " + StaticVariable.getDeviceId);

        if (deviceOpenMap != null) {
            Set<String> keys = deviceOpenMap.keySet();
            for (String key : keys) {
                deviceOpenMap.put(key, false);
            }
        }
        // Saved as the last used device; isFirstGet is set so the next status update fetches
        // alarms and stops the ring.
        PreferenceDAO.getDAO(getActivity()).setLastDeviceID(StaticVariable.getDeviceId);
        isFirstGet = true;
        startGetDeviceInfo();
        Log.v("gggggg狗叫", "222222");

        String about = jsonObject.optString("about");

        Log.v("xxxxabout", about + "");
        // about is parsed into aboutJson for setDeviceTheme. If it is missing or unparsable, the
        // previous aboutJson stays.
        if (!TextUtils.isEmpty(about)) {
            try {
                aboutJson = new JSONObject(about);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.UPDATE_CENTER_UI));
    }

    public void reConnectDevice() {

        // Only the first device of the last list is considered.
        if (deviceInfos != null && deviceInfos.size() > 0) {

            final DeviceInfo deviceInfo = deviceInfos.get(0);

            // Reconnects only when that device reports online as the string "1", nothing is
            // connected, and either a login is pending or auto-reconnect is on.
            if ("1".equals(deviceInfo.online) && TextUtils.isEmpty(StaticVariable.DeviceIDFirst) && (isGetDevice || isReConnectDevice)) {
                final HashMap<String, Object> user = StaticVariable.getUser();
                if (user == null || user.get("uid") == null) {
                    return;
                }
                // Without a saved password nothing is tried, so a device whose password was
                // cleared after a password error stays disconnected.
                String pwd = PreferenceDAO.getDAO(this).getDevicePwd("device_pwd" + deviceInfo.deviceid);
                if (!TextUtils.isEmpty(pwd)) {
                    isReconnecting = true;
                    LogUtil.d(LogUtil.METHOD, "reConnectDevice");
                    LogUtil.d("连接设备", "333333333333");
                    loginDevice(deviceInfo.deviceid, pwd);
                }
            }

        }

    }

    /***
     * 获取警报列表
     *
     */
    public void getAlarmList(String id) {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("type", "noread");
        hm.put("deviceid", id);
        // Requests page 1 of the unread alarms for the device. The reply is ignored if the
        // connection was dropped while it was in flight.
        HttpUtil.getAlarmListP(hm, 1, new HttpUtil.HttpPostCallBack() {
            @Override
            public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {

                if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) return;
                final boolean status = jsonObject.optBoolean("status", false);
                Log.v("警报返回数据", "" + jsonObject.toString());
                jsonObjectString = jsonObject.toString();
                if (status) {
                    StatusReceiver alertReceiver = StatusReceiver.getAlertReceiver(MainActivity.this);
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    // At least two entries are needed, because the second is used as the previous
                    // alarm state.
                    if (dataArray != null && dataArray.length() > 1) {

                        JSONObject latestAlarm = dataArray.optJSONObject(0);
                        String result = latestAlarm.optString("result");
                        String reverse = new StringBuffer(result).toString();
                        long time = latestAlarm.optLong("time");
                        long lastMaxTime = Long.parseLong(PreferenceDAO.getDAO(getActivity()).getLastAlarmMaxtime());
                        // If the newest alarm is not newer than the stored maximum time, it is
                        // processed only when its result contains a '1': for example "0010" is
                        // processed and "0000" is skipped. A newer alarm is always processed.
                        if (time <= lastMaxTime) {
                            for (int i = 0; i < reverse.length(); i++) {
                                String s = reverse.charAt(i) + "";
                                if ("1".equals(s)) {
                                    //说明是有未处理警报的数据
                                    JSONObject previousAlarm = dataArray.optJSONObject(1);
                                    String oldResult = previousAlarm.optString("result");
                                    String oldReverse = new StringBuffer(oldResult).toString();
                                    // oldAlarm is set to the previous entry's result before
                                    // processing, so StatusReceiver compares the newest state
                                    // against it.
                                    alertReceiver.oldAlarm = oldReverse;
                                    alertReceiver.proccessExceptionStatues(reverse);
                                    break;
                                }
                            }
                        } else {
                            JSONObject previousAlarm = dataArray.optJSONObject(1);
                            String oldResult = previousAlarm.optString("result");
                            String oldReverse = new StringBuffer(oldResult).toString();
                            alertReceiver.oldAlarm = oldReverse;
                            alertReceiver.proccessExceptionStatues(reverse);
                        }
                    }
                }
                // The theme is reapplied after every alarm reply, success or failure, because
                // aboutJson may have changed on connect.
                setDeviceTheme();//恢复缓存主题
            }

            @Override
            public void callBackWhenFail(String msg) {
                LogUtil.d(LogUtil.METHOD, "getAlarmList callBackWhenFail");
                // Counts toward the shared failTimes limit; once it reaches failTimesMax, the next
                // failure closes the connection.
                if (failTimes == failTimesMax) {
                    closeConnect(true);
                    Log.v("closeConnect死循环", "6666666666666666");
                    failTimes = 0;
                } else
                    failTimes++;
                setDeviceTheme();//恢复缓存主题
            }
        });
    }

    /***
     * 获取设备列表
     */
    public void getDeviceList() {
        // Both services are started first if not running, since later connect steps depend on
        // them.
        boolean isRunning = CommService.isServiceRunning(this, SocketService.class.getName());
        if (!isRunning) {
            startService(new Intent(this, SocketService.class));
        }
        if (!CommService.isServiceRunning(MainActivity.this, CommService.class.getName())) {
            startService(new Intent(MainActivity.this, CommService.class));
        }
        HashMap<String, String> hm = new HashMap<>();
        HashMap<String, Object> user = StaticVariable.getUser();
        // Without a user the activity hands over to LoginActivity and finishes.
        if (user == null) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            Log.v("关闭主页", "我进来了3333333");
        } else {
            hm.put("uid", user.get("uid").toString());

            HttpUtil.getdeviceList(hm, new HttpUtil.HttpPostCallBack() {
                @Override
                public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
                    boolean status = jsonObject.optBoolean("status");
                    Log.v("xxxxgetData首页", jsonObject.toString());
                    if (status) {
                        failTimes = 0;
                        JSONArray dataJson = jsonObject.optJSONArray("data");
                        deviceJsonArray = dataJson;
                        deviceInfos.clear();

                        // Rebuilds deviceInfos from the reply. If the connected device is reported
                        // offline ("0"), the connection is closed with the dog sound.
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject deviceJson = dataJson.optJSONObject(i);
                            final DeviceInfo deviceInfo = parseDevice(deviceJson);
                            if ("0".equals(deviceInfo.online) && deviceInfo.deviceid.equals(StaticVariable.DeviceIDFirst)) {
                                LogUtil.d(LogUtil.METHOD, "getdeviceList 设备不在线");
                                closeConnect(true);
                            }
                            deviceInfos.add(deviceInfo);
                        }
                        // The add-equipment flag and the static device array follow whether the
                        // list is empty; an empty list also clears DeviceIDFirst.
                        if (deviceInfos != null && deviceInfos.size() > 0) {
                            StaticVariable.setAddEquipment(true);
                            Log.i("AddEquipment", "777777777");
                            StaticVariable.deviceJsonArray = dataJson;
                        } else {
                            StaticVariable.setAddEquipment(false);
                            Log.i("AddEquipment", "88888888888");
                            StaticVariable.DeviceIDFirst = "";
                            Log.v("获取数据清空DeviceIDFirst", "777777777777");
                            StaticVariable.deviceJsonArray = null;
                        }
                        // With the fresh list, the first device may now be eligible for automatic
                        // reconnection.
                        reConnectDevice();

                    } else {
                        // A reply with status false counts as an empty list but does not touch
                        // failTimes.
                        deviceJsonArray = new JSONArray();
                        deviceInfos.clear();
                        StaticVariable.setAddEquipment(false);
                        Log.i("AddEquipment", "99999999");

                    }

                    // Posted on every successful reply, so onGetResult redraws the layout between
                    // gauges and add-device prompt.
                    EventBus.getDefault().post(new EventMessage(EventMessage.SUCCESS_CODE, "", "", EventMessage.LAYOUT_SHOW_TYPE));
                }

                @Override
                public void callBackWhenFail(String msg) {
                    LogUtil.d(LogUtil.METHOD, "Main+==getDeviceList callBackWhenFail");
                    // A failed request also empties the cached lists, so the layout logic sees no
                    // devices until the next success.
                    deviceJsonArray = new JSONArray();
                    deviceInfos.clear();
                    if (failTimes == failTimesMax) {
                        closeConnect(true);
                        Log.v("closeConnect死循环", "7777777777777777");
                        failTimes = 0;
                    } else
                        failTimes++;
                }
            });
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // IsReback is a static flag that the forced-logout path sets; it is cleared whenever this
        // activity stops.
        if (IsReback) {
            IsReback = false;
        }

    }

    @SuppressWarnings("static-access")
    @Override
    protected void onDestroy() {
        // Teardown order: receivers, heartbeat, device disconnect, dialogs, user save, status
        // manager, device lists and connection. super.onDestroy follows, and then animators,
        // schedulers, btn_catt's position and the EventBus registration.
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
        isDestroy = false;
        /* 结束定时器线程 */
        try {
            // Cancelling the TimerTask stops the heartbeat. The daemon Timer thread itself is not
            // cancelled here.
            if (pingTask != null) {
                pingTask.cancel();
                pingTask = null;
            }

            // The disconnect broadcast goes out whether or not a device is connected.
            final Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_DISCONNECT_DEVICE);
            sendBroadcast(intent);

            Dialog dialog = DialogUtil.getCustomDialog(MainActivity.this, StatusManager.DIALOG_ID_ALERT);
            if (dialog != null && dialog.isShowing())
                dialog.cancel();

            mRegistered = false;
            final HashMap<String, Object> user = StaticVariable.getUser();

            if (user != null) {
                DAOService.getService().doEvent(new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDAO sdao = SQLiteDAO.getDAO(MainActivity.this);
                        sdao.userUpdateOrAdd(user);
                    }
                });
            }

            if (mAlertManager != null) {
                // The listener is detached before the manager is released, so late charging
                // callbacks do not reach this destroyed activity.
                mAlertManager.setStatueChangedListener(null);
                mAlertManager.removeReceiverListener();
                mAlertManager = null;
            }
            /* 注销广播接收器 */
            if (rececier != null) {
                try {
                    unregisterReceiver(rececier);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            DialogUtil.isDialogShow = false;
            // A copy of devices goes to bondDevice before devices is cleared and nulled, so the
            // next instance can start from it.
            bondDevice = devices == null ? null : new ArrayList<>(devices);
            if (devices != null) {
                devices.clear();
                devices = null;
            }
            LogUtil.d(LogUtil.METHOD, "onDestroy");
            // Closes without the dog sound; the view part of closeConnect is posted to handler.
            closeConnect(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Everything above sits in one try block, so an exception partway skips the rest of that
        // part, but super.onDestroy and the cleanup below still run.
        super.onDestroy();
        if (mProgress != null) {
            if (mProgress.mIsProgressing) {
                mProgress.stopProgress();
            }
            mProgress = null;
        }
        if (mTask != null) {
            btn_catt.removeCallbacks(mTask);
            mTask = null;
        }
        if (mTask2 != null) {
            btn_fangzi.removeCallbacks(mTask2);
            mTask2 = null;
        }

        animationflag = null;
        animator_catt = null;
        animator_fangzi = null;
        disableService();

        // shutdownNow interrupts any running task; the next instance creates a new scheduler in
        // initContentLayout.
        if (reconnectService != null) {
            reconnectService.shutdownNow();
            reconnectService = null;
        }

        mTask = null;
        mTask2 = null;
        resetCattAnimPosition();
        // If btn_catt is out, it is hidden and put back at its start spot beside btn_fangzi,
        // because its position lives in static fields shared with the next instance.
        if (IsCattVisible && btn_catt != null) {
            btn_catt.setVisibility(View.GONE);
            resetCattAnimPosition();
            btn_catt.setX(x_start);
            btn_catt.setY(y_start);
        }

        if (locationService != null) {
            locationService.shutdownNow();
            locationService = null;
        }
        try {
            getActivity().unregisterReceiver(mainFragmentReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        animationflag = null;
        animator_catt = null;
        animator_catt2 = null;
        animator_fangzi = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置设备状态
     *
     * @return 是否未找到需要设置的设备
     */
    private boolean setDeviceConnect(String mac, boolean isConnect) {
        // Returns false when there is no list, even though nothing was found.
        if (devices == null) {
            return false;
        }
        // Every device is marked not connected, and the one whose mac matches gets isConnect. When
        // connecting, the match moves to the front: for [A,B,C] connecting B gives [B,A,C], and
        // the loop still visits C once. Returns true only when no mac matched.
        boolean notFound = true;
        for (int i = 0; i < devices.size(); i++) {
            final HashMap<String, Object> tempDevice = devices.get(i);
            final Object o = tempDevice.get("mac");
            tempDevice.put(KEY_CONNECTED, false);
            if (o.toString().equals(mac)) {
                tempDevice.put(KEY_CONNECTED, isConnect);
                notFound = false;
                if (isConnect) {
                    devices.add(0, devices.remove(i));
                }
            } else {
                tempDevice.put(KEY_CONNECTED, false);
            }
        }
        return notFound;
    }

    /**
     * Same per-device flagging as setDeviceConnect, without reordering and without a result.
     */
    private void displayConnectTo(String mac, boolean isConnect) {
        if (devices == null) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            final HashMap<String, Object> tempDevice = devices.get(i);
            final Object o = tempDevice.get("mac");
            tempDevice.put(KEY_CONNECTED, false);
            if (o.toString().equals(mac)) {
                tempDevice.put(KEY_CONNECTED, isConnect);
            }
        }
    }

    @Override
    public void whenDeviceStartConnect(BluetoothDevice device, String mac) {
        Log.i("狗狗动画", "进来了1111111111");
        if (btn_catt != null) {
            btn_catt.setBackgroundResource(R.drawable.indexcattanimalnormal);
            animationflag = (AnimationDrawable) btn_catt.getBackground();
        }
        if (mProgress != null && mProgress.mIsProgressing) {
            mProgress.stopProgress();
        }
        IsEngencyLong = false;
        IsEmergency60s = false;

        fra_power.setVisibility(View.GONE);
        fra_pro.setVisibility(View.VISIBLE);
        if (mAlertManager != null) {
            mAlertManager.closeFalshLowBatteryIcon();
            StaticVariable.dateStr = "";
            IsConnected = false;
            sendBroadcast(new Intent(BroadcastReceiveType.DETAIL_CHECK_ACITIVY));
            displayConnectTo(mac, false);
            setDeviceConnect(mac, false);
        }
    }


    @Override
    public void whenDeviceDisconnected(BluetoothDevice device, String mac) {
        WhenBeforeRequest();
        Log.v("获取数据", "运行了WhenBeforeRequest2222222222222222");
        if (mTask2 != null) {
            btn_fangzi.removeCallbacks(mTask2);
        }
        if (mAlertManager != null) {
            mAlertManager.closeFalshLowBatteryIcon();
            StaticVariable.dateStr = "";
            IsTimeToGetDeviceID = false;
            IsConnected = false;
            sendBroadcast(new Intent(BroadcastReceiveType.DETAIL_CHECK_ACITIVY));
            setDeviceConnect(mac, false);
            getDevice();
        }


    }

    @Override
    public void whenDeviceConnectFail(BluetoothDevice device, String mac, int reason) {
        Log.i("狗狗动画", "进来了2222222222");
        disableService();
        btn_fangzi.setEnabled(true);
        btn_catt.setEnabled(true);
        IsOutPutSound = false;
        IsEmgencyPrevious = false;
        setDefaultVal();
        btn_catt.setBackgroundResource(R.drawable.indexcattanimalnormal);
        setChargingIcon(false, false);
        if (mProgress != null && mProgress.mIsProgressing) {
            mProgress.stopProgress();
        }

        if (mTask2 != null) {
            btn_fangzi.removeCallbacks(mTask2);
        }
        checkPowerVisible();

        if (mAlertManager != null) {
            mAlertManager.closeFalshLowBatteryIcon();
            StaticVariable.dateStr = "";
            IsTimeToGetDeviceID = false;
            IsConnected = false;
            sendBroadcast(new Intent(BroadcastReceiveType.DETAIL_CHECK_ACITIVY));
            displayConnectTo(mac, false);
            setDeviceConnect(mac, false);
            getDevice();
        }
    }

    /**
     * 退出系统
     */
    public void whenExitingSystem() {
        // Stops both background services; the caller then finishes the activity.
        boolean isRunning = CommService.isServiceRunning(this, CommService.class.getName());
        if (isRunning) {
            stopService(new Intent(MainActivity.this, CommService.class));
        }
        stopService(new Intent(MainActivity.this, SocketService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While DialogUtil.isDialogShow is set, every key is consumed, including Back.
        if (DialogUtil.isDialogShow) {

        } else {

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // A second Back within 1500 ms exits. For example, presses at 0 and 1200 ms exit,
                // while presses at 0 and 2000 ms show the hint again.
                if ((System.currentTimeMillis() - exitTime) > 1500) {

                    Toast.makeText(MainActivity.this, R.string.prefer_exit_hint,
                            Toast.LENGTH_LONG).show();

                    exitTime = System.currentTimeMillis();

                } else {
                    whenExitingSystem();
                    finish();
                    Log.v("关闭主页", "我进来了444444");
                }
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    @Override
    public MainActivity getActivity() {
        return this;
    }

    /****
     * 动画开始的状态设定
     *
     * @param isCharging    是否在充电
     * @param isFullCharged 是否充满电
     */
    private void StateSet(boolean isCharging, boolean isFullCharged) {
        // Called on every charging-state change from the status manager. It stops the progress
        // ring, redraws the charging icon and decides where btn_catt should be from the
        // alarm-sound state.
        Log.i("狗狗动画", "进来了333333333");
        if (mProgress != null) {
            mProgress.stopProgress();
        }
        closeCircle();
        setChargingIcon(isCharging, isFullCharged);
        if (alertReceiver != null) {
            // The sound is active for either emergency flag or for the voice-prompt flag of the
            // StatusReceiver cached by chargeControl or MainFragmentReceiver.
            IsOutPutSound = IsEmergency60s || IsEngencyLong || alertReceiver.isVoicePrompt;
        } else {
            IsOutPutSound = IsEmergency60s || IsEngencyLong;
        }
        if (IsOutPutSound) {
            Log.i("狗狗动画", "喷口水动画出进来了");
            btn_catt.setBackgroundResource(R.drawable.indexcattanimalheat);
            // Hidden: btn_catt is placed at its start beside btn_fangzi and animator_catt walks it
            // out. Visible: animator_catt2 walks it from where it is to the end point, with both
            // buttons disabled until the listener sees the final frame.
            if (!IsCattVisible) {
                resetCattAnimPosition();
                btn_catt.setX(x_start);
                btn_catt.setY(y_start);
                if (animator_catt == null)
                    initCattAnim();
                if (animator_catt.isRunning())
                    animator_catt.cancel();
                if (isDogCanVisible) {
                    btn_catt.setVisibility(View.VISIBLE);
                }
                animationflag = (AnimationDrawable) btn_catt.getBackground();
                animator_catt.start();
            } else {
                x_end = dogXEnd;
                y_end = getDogYEnd();
                if (animator_catt2 == null)
                    initCattAnim2();
                if (animator_catt2.isRunning())
                    animator_catt2.cancel();
                btn_fangzi.setEnabled(false);
                btn_catt.setEnabled(false);
                if (!IsOutPutSound) {
                    playDog();
                    Log.v("gggggg狗叫", "55555555555");
                }
                animator_catt2.start();
            }
        } else {
            //让狗收回去
            btn_catt.setBackgroundResource(R.drawable.indexcattanimalnormal);
            animationflag = (AnimationDrawable) btn_catt.getBackground();
            // With no sound, btn_catt goes home only if it is out and an alarm was active on the
            // previous call; otherwise it is just reset to its start position.
            if (IsCattVisible) {
                if (IsEmgencyPrevious)
                    fangziOnclick();
            } else resetCattAnimPosition();
        }
        // Stored for the next call's alarm-ended check.
        IsEmgencyPrevious = IsOutPutSound;
    }

    /**
     * 关闭圆环
     */
    public void closeCircle() {
        // Stops the spin and shows the plain battery image, which drops any charging animation.
        if (animation != null) {
            animation.cancel();
        }
        if (ivCheckBattery != null) {
            ivCheckBattery.clearAnimation();
            ivCheckBattery.setImageResource(R.drawable.charging_normal);
        }
    }

    /**
     * 开启圆环动画
     */
    public void progressCircle() {
        // Shows the spinning ring in place of the battery back image. The rotate animation is
        // loaded once and uses a linear interpolator for a constant spin.
        isProgressCanStop = true;
        ivCheckBattery.setVisibility(View.VISIBLE);
        ivBatterryBack.setVisibility(View.GONE);
        if (animation == null) {

            animation = (RotateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.anim_check_progress);
            animation.setInterpolator(new LinearInterpolator());
        }
        ivCheckBattery.setImageResource(R.drawable.bg_check_progress);
        ivCheckBattery.startAnimation(animation);
    }

    /**
     * Last display strings. initContentLayout replays them so a rebuilt layout shows the same
     * readouts.
     */
    private String mPower;
    private String mDuration;
    private String mTemprature;
    private String mSpeed;

    private void setPowerPercent(String power) {
        if (getActivity() != null) {
            // An empty or null value shows the placeholder, otherwise the value gets a percent
            // sign, so "85" becomes "85%".
            mPower = TextUtils.isEmpty(power) ? getString(R.string.frag01_value_default) : power + "%";
            mTvPowerPercentage.setText(mPower);

        }
    }

    /***
     * 设置字体里程
     *
     * @param duration 字符
     */
    private void setDurationt(String duration) {
        TextView text = mTvDuration;

        mDuration = duration;
        // Only null gives the placeholder. Any other string, even an empty one, goes through
        // NumberUtil.getIntegerRound with 0 and gets "km" appended.
        mDuration = mDuration == null ? getString(R.string.frag01_value_default) : NumberUtil.getIntegerRound(mDuration, 0) + "km";
        if (text != null) {
            text.setText(mDuration);
        }
    }

    /***
     * 设置温度
     *
     * @param temperature
     */
    private void setTemperature(String temperature) {
        TextView text = mTvTemperature;
        mTemprature = temperature;
        // Same rule as setDurationt: null gives the placeholder, anything else is rounded by
        // NumberUtil.getIntegerRound and gets "℃".
        mTemprature = mTemprature == null ? getString(R.string.frag01_value_default) : NumberUtil.getIntegerRound(mTemprature, 0) + "℃";
        if (text != null) {
            text.setText(mTemprature);
        }
    }

    /***
     * 设置速度
     *
     * @param speed
     */
    void setSpeedValue(String speed) {
        mSpeed = speed;
        // Unlike duration and temperature, an empty string also gives the placeholder; the cached
        // mSpeed keeps the raw value.
        if (!TextUtils.isEmpty(speed)) {
            this.speed.setText(NumberUtil.getIntegerRound(speed, 0) + "km/h");
        } else this.speed.setText(getString(R.string.frag01_value_default));

    }

    /****
     * 根据设备的个数，来加载不同的界面
     */
    private void setLayoutShowType() {
        //判断是否添加了设备
        if (getAddEquipment()) {
            //此处是还没有连接上设备的状态
            if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {

                home_text_model.setText(getString(R.string.connection_statue_unconnect));
                Log.i("设备状态", "222222");
                home_text_lock.setText(getString(R.string.frag01_value_default));
                home_text_light.setText(getString(R.string.frag01_value_default));
                m_home_img_light.setClickable(false);
                m_home_img_lock.setImageResource(R.drawable.home_locked_un);
            }
            add_equipment.setVisibility(View.GONE);
            p_progress.setVisibility(View.VISIBLE);
            number_progress.setVisibility(View.VISIBLE);
            ll_switch.setVisibility(View.VISIBLE);

        } else {//未添加设备
            if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                Log.i("设备状态", "333333");
                home_text_model.setText(getString(R.string.unadded_device));
                home_text_lock.setText(getString(R.string.frag01_value_default));
                home_text_light.setText(getString(R.string.frag01_value_default));
                m_home_img_light.setClickable(false);
                m_home_img_lock.setImageResource(R.drawable.home_locked_un);
            }
            // Without devices, the add prompt replaces the gauges, unless the model text is empty
            // or starts with "ID", which realTimeUpdateUI writes as "ID:" plus the id while
            // connected, so a live readout is kept.
            String s = home_text_model.getText().toString();
            //已显示设备ID或文字为空时不切换界面
            if (TextUtils.isEmpty(s) || s.startsWith("ID")) return;
            StaticVariable.deviceJsonArray = null;
            add_equipment.setVisibility(View.VISIBLE);
            p_progress.setVisibility(View.GONE);
            number_progress.setVisibility(View.GONE);
            ll_switch.setVisibility(View.GONE);
        }
    }

    /**
     * @param state -1-没连接状态，0-获取状态中，1-未上锁，2-已上锁
     */
    public void setLockState(int state) {
        // mLockState is updated even when the lock views are gone.
        mLockState = state;

        if (m_home_img_lock != null) {
            boolean power = false;
            switch (state) {
                // default sits above case -1 and falls into it, so any unknown value disables the
                // button like -1. State 0 enables it without changing the icon or text.
                default://要是参数错误了，就禁用了
                case -1://没连接之前需要禁用
                    power = false;
                    break;
                case 0:
                    power = true;
                    break;
                case 1:
                    m_home_img_lock.setImageResource(R.drawable.home_locked_un);
                    home_text_lock.setText(getString(R.string.frag01_no_lock));
                    power = true;
                    break;
                case 2:
                    m_home_img_lock.setImageResource(R.drawable.home_locked);
                    home_text_lock.setText(getString(R.string.frag01_lock_unlock));
                    power = true;
                    break;
            }
            // Any state update ends a pending lock command, so the button accepts presses again.
            isSendingLock = false;
            m_home_img_lock.setEnabled(power);
            m_home_img_lock.setClickable(power);
        }
    }

    /***
     * 设置功率以及转速
     *
     */
    private void setElectricPower(float power) {
        // The magnitude is cast to int, which truncates, so the rounding on the BigDecimal changes
        // nothing. For -1234.7 W the title reads discharge power and the text "1234w".
        float tempPower = Math.abs(power);
        BigDecimal bd = new BigDecimal((int) (tempPower)).setScale(0, BigDecimal.ROUND_HALF_UP);
        if (power > 0) {
            tv_powertitle.setText(getString(R.string.current_charging_power));
        } else if (power < 0) {
            tv_powertitle.setText(getString(R.string.current_discharge_power));
        } else {
            tv_powertitle.setText(getString(R.string.current_power));
        }
        tv_power.setText(bd + "w");

        //设置功率图像转动，最多转到240度
        float totalPower = 3200.00f;
        // 3200 W maps to 240 degrees and more is capped there. For example, 1234.7 / 3200 × 240 ≈
        // 92.6 degrees.
        float powerFloat = tempPower / totalPower * 240;
        if (powerFloat > 240) {
            powerFloat = 240;
        }
        playRotateAnimation(currentDegree, powerFloat);
    }

    /**
     * Angle where the pointer was left by the last animation, so the next one starts from there
     * without jumping.
     */
    private float currentDegree;

    /**
     * 转盘转动动画执行
     *
     * @param start -开始角度
     * @param to-转到结束的角度
     */
    private void playRotateAnimation(float start, float to) {
        // Rotates about the view's centre over 500 ms. setFillAfter keeps the pointer at the end
        // angle after the animation finishes.
        RotateAnimation rotateAnimation = new RotateAnimation(start, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//创建旋转动画
        rotateAnimation.setFillAfter(true);     //不回到起始位置

        rotateAnimation.setDuration(500);
        currentDegree = to;
        img_pointer.startAnimation(rotateAnimation);
    }

    /**
     * 叫一次
     */
    public void playDog() {

        Log.i("playDog", IsOutPutSound + "xxx");
        // The sound is sent to CommService only when no alarm sound is active, so a tap never
        // plays over an alarm.
        if (!IsOutPutSound) {
            Log.i("playDog", "进来了xxx");
            Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_PLAY_MEDIO);
            sendBroadcast(intent);
        }
    }

    /****
     * 上次的充电状态
     */
    String mResult = "";

    /**
     * Returns the screen to its unconnected state and stops polling through disableService. Every
     * caller that wants data again must call startGetDeviceInfo afterwards, as deviceConnected and
     * the START_GET_DEVICE_INFO event do.
     */
    public void WhenBeforeRequest() {
        Log.i("狗狗动画", "进来了4444444444");
        isCharging = false;
        mResult = "";
        Log.d("test", "WhenBeforeRequest");
        checkPowerVisible();
        disableService();
        btn_fangzi.setEnabled(true);
        btn_catt.setEnabled(true);
        IsOutPutSound = false;
        IsEmgencyPrevious = false;
        setDefaultVal();
        // btn_catt is hidden and placed back at btn_fangzi, and IsCattVisible is cleared so the
        // next alarm walks it out from home.
        btn_catt.setVisibility(View.GONE);
        resetCattAnimPosition();
        btn_catt.setBackgroundResource(R.drawable.indexcattanimalnormal);
        IsCattVisible = false;
        IsCharging = false;
        setChargingIcon(false, false);
        if (mAlertManager != null) {
            mAlertManager.closeFalshLowBatteryIcon();
        }
        if (mProgress != null) {
            mProgress.stopProgress();
        }
        closeCircle();
        Log.v("动画", "6666666666666");
        chargeVisible(false);
    }

    private void checkPowerVisible() {
        // Does nothing before the views are bound.
        if (fra_power == null || fra_pro == null) return;
        fra_power.setVisibility(View.GONE);
        fra_pro.setVisibility(View.VISIBLE);
    }

    private void disableService() {
        // Stops the static polling scheduler; startGetDeviceInfo builds a new one because the
        // field is null.
        if (mService != null) {
            mService.shutdownNow();
            mService = null;
        }
    }

    public void setChargingVisible(boolean isVisible) {
        // Does nothing before the views are bound.
        if (ivCheckBattery == null) {
            return;
        }
        if (copyIsVisible != isVisible || copyIsFullCharging != IsFullCharging || copyIsCharging != IsCharging) {
            Log.v("动画xxxxx" + "setChar", "isVisible= " + isVisible + "  IsFullCharging=" + IsFullCharging + "   MyApplication.IsCharging==" + IsCharging);
            copyIsVisible = isVisible;
            copyIsFullCharging = IsFullCharging;
            copyIsCharging = IsCharging;
            setChargingAnimation(isVisible);
        }
    }

    private void setChargingAnimation(boolean isVisible) {
        closeCircle();
        // Charging and not full shows the charging animation. Full and charging shows the charged
        // animation. Anything else shows the plain battery.
        if (isVisible && !IsFullCharging) {
            ivBatterryBack.setVisibility(View.VISIBLE);
            ivCheckBattery.setImageResource(R.drawable.anim_charging);
            ((AnimationDrawable) ivCheckBattery.getDrawable()).start();
        } else if (IsFullCharging && IsCharging) {
            fullCharged();
        } else {
            ivCheckBattery.setImageResource(R.drawable.charging_normal);
        }
    }

    public void startGetDeviceInfo() {
        Log.v("获取数据", "进来了11111111");
        // Only one poll runs at a time: a new scheduler is made only when none exists or the last
        // one has terminated.
        if ((mService == null || mService.isTerminated())) {
            Log.v("获取数据", "进来了2222222222");
            mService = Executors.newScheduledThreadPool(1);
            final int initialDelay = 0;
            final int period = 15;//15秒轮询请求
            // Runs at once and then every 15 seconds on the pool thread, so UI changes go through
            // chargeVisible and runOnUiThread. Under ScheduledExecutorService, an exception
            // escaping one run cancels every later run.
            mService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    boolean isRunning = CommService.isServiceRunning(MainActivity.this, SocketService.class.getName());
                    if (!isRunning || !TCPClient.instance().canConnectToServer()) {
                        startService(new Intent(MainActivity.this, SocketService.class));
                    }
                    if (!CommService.isServiceRunning(MainActivity.this, CommService.class.getName())) {
                        startService(new Intent(MainActivity.this, CommService.class));
                    }
                    if (!BasedService.isServiceRunning(MainActivity.this, "com.sylalix.sbs.electrombile.comm.CommService")) {
                        startService(new Intent(MainActivity.this, CommService.class));
                    }
                    Log.v("获取电量数据", "进来了3333333333333");
                    // When auto-reconnect is wanted, nothing is connected and the network is down,
                    // it only retries the server login. In every other case it fetches status and
                    // syncs the charge-power button with the static charging flag.
                    if (isReConnectDevice && TextUtils.isEmpty(StaticVariable.DeviceIDFirst) && !NetManager.instance().isNetworkConnected()) {
                        Log.v("获取数据", "进来了isReConnectDevice=" + isReConnectDevice + "   MyApplication.DeviceIDFirst=" + StaticVariable.DeviceIDFirst);
                        userLogin();
                    } else {
                        Log.v("获取数据", "进来了getDeviceInfo");
                        getDeviceInfo();
                        try {
                            Log.v("动画", "MyApplication.IsCharging = " + IsCharging + "    MyApplication.DeviceIDFirst = " + StaticVariable.DeviceIDFirst);
                            if (IsCharging && !(TextUtils.isEmpty(StaticVariable.DeviceIDFirst))) {
                                chargeVisible(true);
                                Log.v("动画", "444444444444");
                            } else {
                                Log.v("动画", "55555555555");
                                chargeVisible(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }, initialDelay, period, TimeUnit.SECONDS);
        }
    }

    /***
     * 首页数据的获取后台
     */
    public void getDeviceInfo() {
        Log.v("获取数据", "进来了MyApplication.DeviceIDFirst=" + StaticVariable.DeviceIDFirst);
        // The connected id is written to SharedPreferences only when it changed; an empty id is
        // stored while disconnected.
        if (SpUtil.getString(getApplicationContext(), "connectdevice").equals(StaticVariable.DeviceIDFirst)) {
            Log.d("sp存did", "一样的不需要存");
        } else {
            SpUtil.putString(getApplicationContext(), "connectdevice", StaticVariable.DeviceIDFirst);
        }

        // Nothing is requested while disconnected.
        if (!TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("deviceid", StaticVariable.DeviceIDFirst);
            HashMap<String, Object> user = StaticVariable.getUser();
            if (user != null) {
                hm.put("uid", user.get("uid").toString());
                Log.v("获取数据", "进来了MyApplication.mUser.get(User.C_uid).toString()=" + user.get("uid").toString());
            }
            Log.e("数据显示错误bug", "参数=" + hm.toString());
            HttpUtil.getInfo(hm, "getDeviceMessage", new HttpUtil.HttpPostCallBack() {
                @Override
                public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
                    Log.e("数据显示错误bug", "返回结果=" + jsonObject.toString());
                    boolean status = jsonObject.optBoolean("status");
                    Log.d(SocketService.tag, "jsonObject.toString()" + jsonObject.toString());
                    if (status) {
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        String deviceid = dataJson.optString("deviceid");
                        // A reply for another device, or one arriving after a disconnect, is
                        // dropped; the connection may have changed while the request was in
                        // flight.
                        if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst) || !StaticVariable.DeviceIDFirst.equals(deviceid))
                            return;
                        String current = dataJson.optString("current");
                        String temp = dataJson.optString("temp");
                        String electricity = dataJson.optString("electricity");
                        String voltage = dataJson.optString("voltage");
                        double Lat = dataJson.optDouble("Lat");
                        double Lng = dataJson.optDouble("Lng");
                        String mileage = dataJson.optString("mileage");
                        String charge = dataJson.optString("charge");
                        String LockStatus = dataJson.optString("LockStatus");
                        String speed = dataJson.optString("speed");

                        // LockStatus 1 is turned into lock state 2 (locked) and anything else into
                        // state 1 (unlocked) by realTimeUpdateUI.
                        int lock = Integer.parseInt(LockStatus);//1 原来是上锁，0 原来是开锁
                        carlatitude = Lat;
                        carlongitude = Lng;
                        float vol = Float.parseFloat(voltage);
                        float curr = Float.parseFloat(current);
                        // Voltage and current are each divided by 1000 and multiplied. For
                        // example, voltage "48000" and current "2500" give 48 × 2.5 = 120 W; the
                        // sign of the current decides charging or discharging.
                        power = vol / 1000f * (curr / 1000f);
                        //记下温度曲线的点（TemperatureLineActivity）
                        PreferenceDAO.getDAO(getActivity()).setTemperature(new Temperature(Float.parseFloat(temp), System.currentTimeMillis() / 1000, curr, power), deviceid);
                        realTimeUpdateUI(temp, electricity, mileage, speed, lock);
                        // The charge bits are processed after the readouts, and chargeControl
                        // ignores a result equal to the last one.
                        chargeControl(charge);
                    } else {
                        if (getActivity() != null) {
                            // A status of false shows zeros instead of placeholders.
                            realTimeUpdateUI("0", "0", "0", "0", 0);
                        }
                    }
                }

                @Override
                public void callBackWhenFail(String msg) {
                    LogUtil.d(LogUtil.METHOD, "getDeviceInfo callBackWhenFail");
                    if (failTimes == failTimesMax) {
                        closeConnect(true);
                        failTimes = 0;
                    } else
                        failTimes++;
                    // A failed poll also stops the progress ring, so it does not spin forever
                    // while the server is unreachable.
                    if (mProgress != null) {
                        mProgress.stopProgress();
                    }
                }
            });
        }
    }


    /***
     * 利用接口实时更新 ui
     *
     * @param temp
     * @param electricity
     * @param mileage
     * @param speed
     * @param lock
     */
    private void realTimeUpdateUI(final String temp, final String electricity, final String mileage, final String speed, final int lock) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dropped if the connection closed between the reply and this UI run.
                if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) return;
                Log.v("获取数据", "进来了MyApplication.DeviceIDFirst=" + StaticVariable.DeviceIDFirst);
                failTimes = 0;
                if (lock == 1) {
                    mLockState = 2;
                } else {
                    mLockState = 1;
                }

                // A pending lock command wins over polled status until its reply or timeout.
                if (!isSendingLock) {
                    setLockState(mLockState);
                }

                // On the first update after connect, the ring is stopped and the unread alarm list
                // is fetched once.
                if (isFirstGet) {
                    isFirstGet = false;
                    closeCircle();
                    Log.i("警报返回数据", "进来了");
                    getAlarmList(StaticVariable.DeviceIDFirst);
                    Log.i("警报返回数据", "222222222");
                }

                if (shouldSendCharge == 90) {
                    shouldSendCharge = 0;
                } else
                    shouldSendCharge++;
                setPowerPercent(electricity);
                setTemperature(temp);
                setElectricPower(power);
                setSpeedValue(speed);
                home_text_model.setText("ID:" + StaticVariable.DeviceIDFirst);
                home_text_light.setText(R.string.frag01_light);
                m_home_img_light.setClickable(true);
                // Having a live device means devices exist, so the gauges layout is forced.
                setAddEquipment(true);
                setLayoutShowType();
                try {
                    // Mileage is formatted to one decimal before setDurationt rounds it. A
                    // non-numeric value is caught and the previous mileage stays.
                    setDurationt(String.format("%.1f", Float.parseFloat(mileage)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /****
     * 充电动画控制，全充电，开始充电，停止充电
     *
     * @param isCharging
     */
    private void setChargingIcon(boolean isCharging, boolean isFullCharged) {
        // IsFullCharging is refreshed from the receiver's full-battery flag before drawing.
        StatusReceiver alertReceiver = StatusReceiver.getAlertReceiver(getActivity());
        if (alertReceiver != null) {
            IsFullCharging = alertReceiver.mHasFullBatteryEvent;
            Log.v("动画xxxxx" + "IsFullCharging", "IsFullCharging=" + IsFullCharging);
        }
        if (ivCheckBattery != null) {
            Log.v("动画xxxxx" + "setChargingIcon", "MyApplication.IsCharging= " + IsCharging + "  isFullCharged=" + isFullCharged + "   isCharging=" + isCharging);
            ivCheckBattery.setVisibility(View.VISIBLE);
            // The ring is closed only when no connection progress is running, so the spinner is
            // not cut short.
            if (mProgress != null && !mProgress.mIsProgressing) {
                closeCircle();
            }

            // Full requires the static charging flag and the isFullCharged argument together. The
            // full case also flips the panels back through changeToPower.
            boolean IsFull = IsCharging && isFullCharged;
            ivBatterryBack.setVisibility(View.GONE);
            if (IsFull) {
                ivBatterryBack.setVisibility(View.VISIBLE);
                ivCheckBattery.setImageResource(R.drawable.anim_charged);
                Drawable drawable = ivCheckBattery.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
                changeToPower();
            } else {
                if (isCharging) {
                    ivBatterryBack.setVisibility(View.VISIBLE);
                    ivCheckBattery.setImageResource(R.drawable.anim_charging);
                    ((AnimationDrawable) ivCheckBattery.getDrawable()).start();
                } else {
                    // Not charging: the back image stays visible, and chargeVisible(false) hides
                    // the charge-power button and lets setChargingVisible update the animation.
                    ivBatterryBack.setVisibility(View.VISIBLE);
                    chargeVisible(isCharging);
                    Log.v("动画", "77777777777777");
                }
            }
        }
    }

    /**
     * 重置狗动画位置
     */
    private static void resetCattAnimPosition() {
        // Start point is 30 dp left of btn_fangzi at its height; the end point comes from dogXEnd
        // and getDogYEnd. btn_catt must already be set, while btn_fangzi may still be null.
        if (btn_fangzi != null) {
            x_start = btn_fangzi.getX() - DpUtil.dip2px(MyApplication.getInstance(), 30);
            y_start = btn_fangzi.getY();
        }
        x_end = dogXEnd;
        y_end = getDogYEnd();
        btn_catt.setX(x_start);
        btn_catt.setY(y_start);
        // Marks btn_catt as home, so the zhiligou branch of the listener animates it on its next
        // run.
        IsCattVisible = false;
    }

    /****
     * 获取dogXEnd的值
     */
    public void getDogXEnd() {
        // Waits for the first layout pass, removes itself so it runs once, then sets dogXEnd 40 dp
        // left of the screen centre. For a 1080 px screen at density 3: 540 − 120 = 420.
        ViewTreeObserver observer = btn_fangzi.getViewTreeObserver();
        //getViewTreeObserver()方法用来注册视图树相关的侦听器，该方法返回一个ViewTreeObserver实例
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btn_fangzi.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                dogXEnd = screen_width / 2 - DpUtil.dip2px(getActivity(), 40);
            }
        });
    }

    /**
     * 狗狗动画
     */
    private void initCattAnim2() {
        // Second walk-out animation, used when btn_catt is already visible. It has one target
        // value of 1 over 400 ms, and the shared listener reads it by the name zhiligou2 and moves
        // btn_catt itself.
        animator_catt2 = new ObjectAnimator();
        animator_catt2.setDuration(400);
        animator_catt2.setPropertyName("zhiligou2");
        animator_catt2.setFloatValues(1);
        animator_catt2.setTarget(btn_catt);
        animator_catt2.addUpdateListener(onAnimatorUpdateListener);
    }

    private void initCattAnim() {
        // Walk-out animation: one target value of 1 over 400 ms, which the shared listener reads
        // under the name zhiligou as the fraction of the way from start to end.
        animator_catt = new ObjectAnimator();
        animator_catt.setDuration(400);
        animator_catt.setPropertyName("zhiligou");
        animator_catt.setFloatValues(1);
        animator_catt.setTarget(btn_catt);
        animator_catt.addUpdateListener(onAnimatorUpdateListener);
    }

    /**
     * 初始化狗屋动画
     */
    private void initFangziAnim() {
        // Pulse for btn_fangzi: one target value of 2 over 800 ms. The listener scales the house
        // up while the value is 1 or below, back down above 1, and resets at 2.
        animator_fangzi = new ObjectAnimator();
        animator_fangzi.setDuration(800);
        animator_fangzi.setPropertyName("fangzi");
        animator_fangzi.setFloatValues(2);
        animator_fangzi.setTarget(btn_fangzi);
        animator_fangzi.addUpdateListener(onAnimatorUpdateListener);
    }

    public static float getDogYEnd() {
        // The end height is the screen height minus 50 dp, times 21.5/28. For 1920 px at density
        // 3: (1920 − 150) × 21.5 / 28 ≈ 1359.1.
        return (float) ((screen_height - DpUtil.dip2px(MyApplication.getInstance(), 50)) * 21.5 / 28);
    }

    /**
     * 把狗收进狗屋，或者把狗从狗屋放出来
     */
    synchronized private void fangziOnclick() {
        // Both buttons stay disabled until the listener sees the final frame. synchronized only
        // orders calls on this activity's monitor.
        btn_fangzi.setEnabled(false);
        btn_catt.setEnabled(false);
        playDog();
        Log.v("gggggg狗叫", "3333333333");
        // Hidden: btn_catt starts at home and walks out. Visible: animator_catt and
        // animator_fangzi run together; the zhiligou branch is skipped while IsCattVisible is set,
        // so only the fangzi branch moves btn_catt back using animator_catt's value.
        if (!IsCattVisible) {
            if (animator_catt == null)
                initCattAnim();
            resetCattAnimPosition();
            if (animator_catt.isRunning())
                animator_catt.cancel();
            if (isDogCanVisible) {
                btn_catt.setVisibility(View.VISIBLE);
            }
            animator_catt.start();
        } else {
            if (animator_catt == null)
                initCattAnim();
            if (animator_fangzi == null)
                initFangziAnim();
            if (animator_catt.isRunning())
                animator_catt.cancel();
            if (animator_fangzi.isRunning())
                animator_fangzi.cancel();
            animator_catt.start();
            animator_fangzi.start();
        }


    }

    public void fullCharged() {
        // Marks the full-battery event on the receiver so the next setChargingIcon reads
        // IsFullCharging as true, then starts the charged animation if its drawable is animated.
        StatusReceiver alertReceiver = StatusReceiver.getAlertReceiver(getActivity());
        if (alertReceiver != null)
            alertReceiver.mHasFullBatteryEvent = true;
        ivBatterryBack.setVisibility(View.VISIBLE);
        ivCheckBattery.setImageResource(R.drawable.anim_charged);
        Drawable drawable = ivCheckBattery.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * 点击狗：200毫秒内第二次点击时把狗收回狗屋
     */
    synchronized private void cattOnclick() {
        playDog();
        Log.v("gggggg狗叫", "44444444444");
        // Double tap: the first tap arms mHasClicked and posts mTask to disarm it after 200 ms,
        // and a second tap inside that window sends a visible btn_catt home. Every tap plays the
        // sound. For example, taps at 0 and 150 ms send it home, while at 0 and 250 ms the second
        // tap arms again.
        if (!mHasClicked) {
            // The existing task is reused and only its pending post removed, so one disarm is
            // queued at a time.
            if (mTask != null)
                btn_catt.removeCallbacks(mTask);
            else
                mTask = new mTimerTask();
            mHasClicked = true;
            btn_catt.postDelayed(mTask, 200);
        } else if (mHasClicked) {
            btn_fangzi.setEnabled(false);
            btn_catt.setEnabled(false);
            if (IsCattVisible) {
                if (animator_catt == null)
                    initCattAnim();
                if (animator_fangzi == null)
                    initFangziAnim();
                animator_catt.start();
                animator_fangzi.start();
            }

        }
    }

    private void changeToPower() {
        // Skips while a flip or the connection progress runs, or while the connector reports a
        // connection in progress. mProgress must already exist here.
        if (isOnAnimation) {
            return;
        }
        if (mProgress.mIsProgressing) {
            return;
        }

        if (DeviceConnector.mStatue == DeviceConnector.STATUE_CONNECTING) {
            return;
        }
        // Despite its name, this only flips from fra_power back to fra_pro when fra_power is
        // showing.
        if (fra_power.getVisibility() == View.VISIBLE) {
            hideRotate(fra_power, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isOnAnimation = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Second half of the flip: fra_power is hidden and fra_pro shown, then
                    // showRotate turns fra_pro in and clears isOnAnimation at its end.
                    fra_power.clearAnimation();
                    fra_power.setVisibility(View.GONE);
                    fra_pro.clearAnimation();
                    fra_pro.setVisibility(View.VISIBLE);
                    fra_pro.requestFocus();
                    showRotate(fra_pro, null);
                }
            });
        }
    }

    /**
     * True from the start of a hideRotate until its matching showRotate ends; it blocks flips and
     * taps on the gauge panels.
     */
    private boolean isOnAnimation;

    private void showRotate(View layout, Animation.AnimationListener aniListener) {
        // Both flips rotate around fra_pro's centre, so they rely on the two panels having the
        // same size. This half turns from 270 to 360 degrees over 500 ms at a steady speed.
        float centerX = fra_pro.getMeasuredWidth() / 2.0f;
        float centerY = fra_pro.getMeasuredHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
        rotation.setDuration(500);
        rotation.setInterpolator(new LinearInterpolator());
        // Without a given listener, the default one clears the animation and isOnAnimation when it
        // ends.
        rotation.setAnimationListener(aniListener == null ? new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.clearAnimation();
                isOnAnimation = false;
            }
        } : aniListener);
        layout.startAnimation(rotation);
    }

    private void hideRotate(View layout, final Animation.AnimationListener aniListener) {
        float centerX = fra_pro.getMeasuredWidth() / 2.0f;
        float centerY = fra_pro.getMeasuredHeight() / 2.0f;
        // First half of the flip, from 0 to 90 degrees over 500 ms. The caller's listener starts
        // the second half when this one ends.
        Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
        rotation.setDuration(500);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setAnimationListener(aniListener == null ? new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.clearAnimation();
                isOnAnimation = false;
            }
        } : aniListener);
        layout.startAnimation(rotation);
    }


    /**
     * 属性动画的偏移量
     */
    ValueAnimator.AnimatorUpdateListener onAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            if (animation.getAnimatedValue("zhiligou") != null && !IsCattVisible) {

                float fcatt = (float) animation.getAnimatedValue("zhiligou");
                btn_catt.setX(x_start + (x_end - x_start) * fcatt);
                btn_catt.setY(y_start + (y_end - y_start) * fcatt);

                // On the final frame, the start and end swap roles for the trip home (dogXEnd to
                // 30 dp left of btn_fangzi), the frame animation starts, the buttons are
                // re-enabled and btn_catt is marked as out.
                if (fcatt == 1.0f) {
                    x_end = btn_fangzi.getX() - DpUtil.dip2px(getActivity(), 30);
                    y_end = btn_fangzi.getY();
                    x_start = dogXEnd;
                    y_start = getDogYEnd();
                    animationflag = (AnimationDrawable) btn_catt.getBackground();
                    animationflag.start();
                    btn_fangzi.setEnabled(true);
                    btn_catt.setEnabled(true);
                    IsCattVisible = true;
                }


            }
            // Same interpolation for a btn_catt that is already out. At the end, the way home is
            // set to btn_fangzi's position without the 30 dp offset.
            if (animation.getAnimatedValue("zhiligou2") != null && IsCattVisible) {
                float fcatt2 = (float) animation.getAnimatedValue("zhiligou2");
                btn_catt.setX(x_start + (x_end - x_start) * fcatt2);
                btn_catt.setY(y_start + (y_end - y_start) * fcatt2);
                if (fcatt2 == 1.0f) {
                    x_end = btn_fangzi.getX();
                    y_end = btn_fangzi.getY();
                    x_start = dogXEnd;
                    y_start = getDogYEnd();
                    animationflag = (AnimationDrawable) btn_catt.getBackground();
                    animationflag.start();
                    btn_fangzi.setEnabled(true);
                    btn_catt.setEnabled(true);
                    IsCattVisible = true;
                }

            }
            // The house pulse also walks btn_catt back using animator_catt's fraction, from
            // x_start toward x_end, and hides it at 1.0.
            if (animation.getAnimatedValue("fangzi") != null && IsCattVisible) {
                float fcattt;
                if (animator_catt.getAnimatedValue("zhiligou") != null) {
                    fcattt = (float) animator_catt.getAnimatedValue("zhiligou");
                    Log.v("狗狗位置", "x_start=" + x_start + "  x_end=" + x_end + "  fcattt=" + fcattt);
                    btn_catt.setX(x_start - (x_start - x_end) * fcattt);
                    btn_catt.setY(y_start - (y_start - y_end) * fcattt);
                    if (fcattt == 1.0f) {
                        btn_catt.setVisibility(View.GONE);
                    }
                }
                float ffangzi = (float) animator_fangzi.getAnimatedValue("fangzi");
                // Scale rises from 1 to 2 while the value goes 0 to 1, then falls back: 0.5 gives
                // 1.5, 1.5 gives 1.5 and 2 gives 1.
                if (ffangzi <= 1) {
                    btn_fangzi.setScaleX(1 + ffangzi);
                    btn_fangzi.setScaleY(1 + ffangzi);
                }
                if (ffangzi > 1) {
                    btn_fangzi.setScaleX(3 - ffangzi);
                    btn_fangzi.setScaleY(3 - ffangzi);
                }
                // At 2 the house pulse has ended: btn_catt is reset to home, the buttons are
                // re-enabled and IsCattVisible is cleared.
                if (ffangzi == 2) {
                    resetCattAnimPosition();
                    btn_fangzi.setEnabled(true);
                    btn_catt.setEnabled(true);
                    IsCattVisible = false;
                }

            }


        }
    };

    /**
     * Ends the 200 ms double-tap window opened by cattOnclick.
     */
    private class mTimerTask implements Runnable {


        @Override
        public void run() {
            mHasClicked = false;
        }

    }

    /**
     * Closes the connection with the dog sound if isSendCharge is still set when it runs.
     * chargeControl and the CLOSE_CONNECT event remove it.
     */
    Runnable sendChargeOver = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(LogUtil.METHOD, "sendChargeOver");
            if (isSendCharge) {
                closeConnect(true);
                Log.v("closeConnect死循环", "9999999999999999999");
            }
        }
    };

    /**
     * StatusReceiver cached on each charge or pushed-status pass; StateSet reads its voice-prompt
     * flag.
     */
    private StatusReceiver alertReceiver;

    private void chargeControl(String result) {
        // The same result twice in a row is ignored. WhenBeforeRequest empties mResult so
        // processing starts fresh after a reset.
        if (mResult != null && mResult.equals(result)) {
            return;
        }
        mResult = result;
        alertReceiver = StatusReceiver.getAlertReceiver(getActivity());
        // Any new charge result flips the panels back to fra_pro when fra_power is showing.
        changeToPower();
        isSendCharge = false;
        handler.removeCallbacks(sendChargeOver);
        // The result is reversed and index 2 is read, which is the third character from the right
        // of the original. For "0100" the reversed string is "0010", so charging is on; for "1011"
        // it is "1101", so charging is off. Results shorter than three characters change no charge
        // state.
        String s = new StringBuffer(result).reverse().toString();
        for (int i = 0; i < s.length(); i++) {
            String c = s.charAt(i) + "";
            if (i == 2) {
                if ("1".equals(c)) {
                    isCharging = true;
                    chargeVisible(true);
                    Log.v("动画", "22222222222");
                    if (alertReceiver != null) {
                        try {
                            alertReceiver.charging(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Not charging clears the full flag and hides the charging views. The receiver
                    // is told charging stopped only if the static flag said it was charging, and a
                    // pending turn-off command is reported as successful.
                    IsFullCharging = false;
                    isCharging = false;
                    Log.v("动画", "3333333333");
                    chargeVisible(false);
                    if (IsCharging) {
                        if (alertReceiver != null) {
                            alertReceiver.charging(false);
                        }
                    }
                    if (sendCharge) {
                        sendCharge = false;

                        ToastUtil.tstL(getActivity(), getString(R.string.turn_off_the_charging_power_succeed));
                    }
                }
            }
        }

    }

    /**
     * Posted after cattduration by the charging callback. It ends the 60-second emergency state so
     * alarm sounds and StateSet treat the alarm as over.
     */
    private class mTimerTask2 implements Runnable {

        @Override
        public void run() {
            IsOutPutSound = false;
            IsEmergency60s = false;
        }
    }

    /**
     * Without a connection it only shows a toast. Otherwise it sends uid and device id to the
     * find-car request and shows the result; a failed request is silent.
     */
    private void sendFindcar() {
        if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
            ToastUtil.show(this, getString(R.string.please_connect_the_device_first));
        } else {

            Toast.makeText(this, getString(R.string.in_communication), Toast.LENGTH_SHORT).show();
            HashMap<String, String> hm = new HashMap<>();
            hm.put("uid", StaticVariable.getUser().get("uid").toString());
            hm.put("deviceid", StaticVariable.DeviceIDFirst);
            HttpUtil.findcar(hm, new HttpUtil.HttpPostCallBack() {
                @Override
                public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
                    if (jsonObject.optBoolean("status")) {
                        ToastUtil.show(MainActivity.this, getString(R.string.findcar_sucessful));
                    } else {
                        ToastUtil.show(MainActivity.this, getString(R.string.findcar_fail));

                    }
                }

                @Override
                public void callBackWhenFail(String msg) {
                }
            });
        }
    }

    /**
     * Ten-second fallback for a lock command with no reply: the icon is restored from mLockState,
     * which sendLockState never changed.
     */
    Runnable sendLockDelay = new Runnable() {
        @Override
        public void run() {
            if (isSendingLock) {
                isSendingLock = false;
                setLockState(mLockState);
            }
        }
    };

    /**
     * @param lockState
     */
    private void sendLockState(int lockState) {
        Toast.makeText(this, getString(R.string.in_communication), Toast.LENGTH_SHORT).show();
        JSONObject jsonObject = new JSONObject();
        switch (lockState) {
            case 1:
                jsonObject.put("type", "clamp");
                jsonObject.put("style", "0101");
                break;
            case 2:
                jsonObject.put("type", "clamp");
                jsonObject.put("style", "0103");
                break;
        }
        isSendingLock = true;
        SocketThreadManager.sharedInstance(getActivity()).sendMsg(jsonObject.toString(), sendLockStateHandler);
        sendLockStateHandler.postDelayed(sendLockDelay, 10000);
    }

    /**
     * Socket callback for lock commands; message 1000 with arg1 0 drops the connection with the
     * dog sound.
     */
    Handler sendLockStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    LogUtil.d(LogUtil.METHOD, "mainfragment SOCKET_CALLBACK");
                    if (msg.arg1 == 0) {
                        closeConnect(true);
                    }
                    break;
            }
        }
    };

    /**
     * Closes the current connection silently before logging in, so the login reply is matched
     * against a clean state.
     */
    private void connectDevice(String did, String pwd) {
        LogUtil.d(LogUtil.METHOD, "connectDevice");
        closeConnect(false);
        LogUtil.d("连接设备", "111111111111");
        loginDevice(did, pwd);
    }

    protected boolean mHasVisibleToUser;

    /**
     * A zero delay still defers whenVisibled until after the current message, so onResume has
     * finished when it runs.
     */
    private void _show() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mHasVisibleToUser == false) {
                    whenVisibled();
                    mHasVisibleToUser = true;
                }
            }
        }, 0 * 1000);

    }

    private void _hide() {
        if (mHasVisibleToUser == true) {
            mHasVisibleToUser = false;

        }
    }

    /**
     * Runs once per instance while IsViewReload is true, putting btn_catt back at its start spot
     * after the layout is up.
     */
    private void whenVisibled() {
        if (IsViewReload) {
            resetCattAnimPosition();
            IsViewReload = false;
        }
    }

    private void showConnectDialog(final String did) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.connect_pwd));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.one_edittext, null);
        final EditText et_name = (EditText) layout.findViewById(R.id.et_name);
        // Numeric password field limited to six characters; isLenEqual6 then requires exactly six.
        et_name.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        final MainActivity activity = this;
        builder.setPositiveButton(getString(R.string.dialog_btn_connect),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Editable etText = et_name.getText();
                        if (!ValidateInput.isLenEqual6(etText)) {
                            ToastUtil.tstL(activity, R.string.input_result_err_key_len_6);
                        } else {
                            // Kept in tempPwd so deviceConnected can save it if this login
                            // succeeds.
                            tempPwd = etText.toString();
                            ToastUtil.tstS(MainActivity.this, getString(R.string.linking));
                            connectDevice(did, tempPwd);
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setContentView(layout);
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        customDialog = builder.create();
        customDialog.show();
    }

    private class MainFragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pushed status is ignored while a login is pending and while disconnected, so replies
            // from an old session do not reach the screen.
            if (isDestroy || isGetDevice)
                return;
            alertReceiver = StatusReceiver.getAlertReceiver(getActivity());
            String response = intent.getStringExtra("response");
            JSONObject jsonObject = new JSONObject(response);
            String style = jsonObject.optString("style");
            String type = jsonObject.optString("type");
            String result = jsonObject.optString("result");
            String alarmResult = jsonObject.optString("alarmResult");

            jsonObject.optString("did");

            if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst))
                return;
            Log.e("充电状态111111", "response=" + response);
            if ("charge".equals(type)) {
                Log.e("充电状态222222", "result=" + result);
                chargeControl(result);//充电状态
            }
            // Clamp replies cancel the lock timeout. Result 01 while a command is pending is a
            // failure and restores the previous icon; otherwise the style says whether the lock is
            // now on (0103) or off (0101).
            if ("clamp".equals(type)) {
                Log.i("开关数据", "返回结果=" + response);
                sendLockStateHandler.removeCallbacks(sendLockDelay);
                if ("01".equals(result) && isSendingLock) {
                    //失败
                    ToastUtil.tstL(getActivity(), "智能锁操作失败（设备运行中）");
                    setLockState(mLockState);//失败复原状态
                } else if ("0103".equals(style)) {
                    setLockState(2);//已上锁
                } else if ("0101".equals(style)) {
                    setLockState(1);//未上锁
                }
            }

            Log.e("警报消息1111", "response = " + response);
            // Alarm pushes are passed straight to StatusReceiver.proccessExceptionStatues.
            if ("alarm".equals(type)) {
                String alarmStr = new StringBuffer(alarmResult).toString();
                Log.e("警报消息2222", "alarmStr = " + alarmStr);
                alertReceiver.proccessExceptionStatues(alarmStr);
            }
        }
    }

    /***
     * 退出登录
     */
    private void exit() {
        // Finishes every tracked activity that is not a MainActivity, then clears the whole list,
        // this activity included.
        for (int i = 0; i < StaticVariable.activitys.size(); i++) {
            if (!(StaticVariable.activitys.get(i) instanceof MainActivity)) {
                StaticVariable.activitys.get(i).finish();
                Log.v("关闭主页", "我进来了55555555");
            }
        }
        activitys.clear();
    }

    private class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Network changes come first: on reconnect, auto-reconnect is marked and a 10-second
            // retry timer starts; on loss, the connection is closed. Every other action carries a
            // JSON response.
            if (isDestroy) {
                return;
            }
            final PreferenceDAO dao = PreferenceDAO.getDAO(getActivity());
            if (BroadcastReceiveType.NET_CHANGE.equals(intent.getAction())) {
                if (NetReceiver.isNetConnect) {
                    if (isReConnectDevice) {
                        isReconnecting = true;
                    }
                    Timer timer = new Timer();
                    ChonglianTimerTask chonglianTask = new ChonglianTimerTask(timer);
                    timer.schedule(chonglianTask, 0, 10000);
                } else {
                    closeConnect(true);
                }
            } else {
                String response = intent.getStringExtra("response");
                if (!TextUtils.isEmpty(response)) {

                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String type = jsonObject.optString("type");
                    // A ping reply only sets isPing for the heartbeat; setalarm replies refresh
                    // the cached alarm settings. Both fall through to the code checks below.
                    if ("ping".equals(type)) {
                        isPing = true;
                    }
                    if ("setalarm".equals(type)) {
                        JSONArray result = jsonObject.optJSONArray("result");
                        if (result != null) {
                            alarmJson = result.toString();
                            dao.setAlarmJson(result.toString());
                        }
                    }
                    final Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                    // Code checks take priority over type, whatever the action. 8900 here runs the
                    // forced logout: push alias and tag removed, statics reset, connection closed,
                    // other activities finished, and LoginActivity opened with force_logout.
                    if ("8900".equals(code)) {
                        handler.removeCallbacks(overRun);
                        JpushUtil.delectAlias_new(getActivity(), "DE" + StaticVariable.getDeviceId);
                        JpushUtil.delectTag_new(getActivity(), "User");
                        sendBroadcast(new Intent(CommService.GPS_BROADCAST_IN_ACTION_DISCONNECT_DEVICE));
                        DeviceConnector.mStatue = DeviceConnector.STATUE_UNCONNECTED;
                        IsFirst = true;
                        IsReback = true;
                        IsConnected = false;
                        isReConnectDevice = true;
                        isForeground = false;
                        closeConnect(true);
                        Log.v("closeConnect死循环", "2222222222222222");
                        loginIntent.putExtra("force_logout", true);
                        exit();
                        startActivity(loginIntent);
                        MainActivity.this.finish();
                        Log.v("关闭主页", "我进来了666666");
                    } else if ("8400".equals(code)) {
                        LogUtil.d(LogUtil.METHOD, "8400 设备断开连接");
                        closeConnect(true);
                        Log.v("closeConnect死循环", "3333333333333");
                    } else if ("layoutD".equals(type)) {
                        StatusManager.CloseTimer();
                        handler.removeCallbacks(closeOverTime);
                        if (isGetDevice) {
                            closeConnect(false);
                            LogUtil.d("连接设备", "222222222222");
                            loginDevice(isGetDid, isGetPwd);
                        } else {
                            isClosing = false;
                            closeConnect(true);
                            Log.v("closeConnect死循环", "444444444444444444");
                        }
                    } else if ("Dlayout".equals(type)) {
                        StatusManager.CloseTimer();
                        final String did = jsonObject.optString("did");
                        if (deviceJsonArray != null) {

                            for (int i = 0; i < deviceJsonArray.length(); i++) {
                                JSONObject jsonObjectDevice = deviceJsonArray.optJSONObject(i);
                                String deviceid = jsonObjectDevice.optString("deviceid");
                                if (deviceid.equals(did)) {
                                    jsonObjectDevice.put("isConnected", false);
                                    jsonObjectDevice.put("online", "0");
                                    deviceJsonArray.put(i, jsonObjectDevice);

                                }

                            }

                            if (deviceJsonArray != null && deviceJsonArray.length() > 0) {
                                StaticVariable.setAddEquipment(true);
                                Log.i("AddEquipment", "6666666666");

                                EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.LAYOUT_SHOW_TYPE));
                            }
                        }
                        IsOutPutSound = false;
                        closeConnect(true);
                        Timer timer = new Timer();
                        ChonglianTimerTask chonglianTask = new ChonglianTimerTask(timer);
                        timer.schedule(chonglianTask, 0, 10000);
                        Log.v("closeConnect死循环", "5555555555555555");
                        LogUtil.d(LogUtil.METHOD, "receive Dlayout");
                    } else {
                        // A setcharge reply cancels the charge timeout. Result 01 while a turn-off
                        // is pending is a failure: it is toasted and the rest of the handling is
                        // skipped.
                        if ("setcharge".equals(type)) {
                            handler.removeCallbacks(chargeOverTime);
                            String style = jsonObject.optString("style");
                            String result = jsonObject.optString("result");
                            if (sendCharge && "01".equals(result)) {
                                //关闭失败
                                sendCharge = false;
                                ToastUtil.tstL(getActivity(), getString(R.string.turn_off_the_charging_power_failure));
                                return;
                            }
                        }
                        if (intent.getAction().equals("DEVICE")) {

                            // Token-login replies: 8000 sets the push tag and reloads the device
                            // list, 8110 clears the saved login and returns to LoginActivity, 8109
                            // returns to LoginActivity, and 8900 tries the token login again.
                            if ("tokenlogin".equals(type)) {
                                //快速登录返回
                                if (isReLogin) {
                                    isReLogin = false;
                                }
                                if ("8000".equals(code)) {
                                    //登录成功
                                    JpushUtil.setTag_new(getActivity(), "User");
                                    getDeviceList();
                                    Log.v("getData首页来源", "3333333333333");
                                }
                                if ("8110".equals(code)) {
                                    //登录信息已失效
                                    JpushUtil.delectAlias_new(getActivity(), "DE" + StaticVariable.getDeviceId);
                                    JpushUtil.delectTag_new(MainActivity.this.getActivity(), "User");
                                    handler.removeCallbacks(overRun);
                                    dao.setLastLoginJson("");
                                    ToastUtil.tstL(MainActivity.this, getString(R.string.login_has_expired));
                                    startActivity(loginIntent);
                                    MainActivity.this.finish();
                                    Log.v("关闭主页", "我进来了7777777");
                                }
                                if ("8109".equals(code)) {
                                    //用户不存在
                                    ToastUtil.tstL(MainActivity.this, getString(R.string.the_user_does_not_exist));
                                    startActivity(loginIntent);
                                    MainActivity.this.finish();
                                    Log.v("关闭主页", "我进来了8888888");
                                }
                                if ("8900".equals(code)) {
                                    //快速登录
                                    Log.e("login快速登录", "1111111111");
                                    tokenLogin();
                                }
                            } else {

                                PreferenceDAO preferenceDAO = PreferenceDAO.getDAO(MainActivity.this);
                                // A connect reply counts only while a login is pending. The screen
                                // is reset before deviceConnected, so polling restarts from a
                                // clean state.
                                if (isGetDevice && "8000".equals(code)) {//连接成功
                                    StatusManager.CloseTimer();
                                    if (isClickConnect)
                                        isClickConnect = false;
                                    isGetDevice = false;
                                    WhenBeforeRequest();
                                    Log.v("获取数据", "运行了WhenBeforeRequest11111111111111");
                                    playDog();
                                    deviceConnected(jsonObject, getDeviceId);
                                    ToastUtil.tstL(MainActivity.this, getString(R.string.connection_successful));
                                } else if ("8109".equals(code)) {
                                    //用户不存在
                                    ToastUtil.tstL(MainActivity.this, getString(R.string.the_user_does_not_exist));
                                } else if ("8200".equals(code)) {
                                    //用户未登录
                                    if (!isReLogin) {
                                        isReLogin = true;
                                        Log.e("login快速登录", "22222222222");
                                        tokenLogin();
                                        LogUtil.d(LogUtil.METHOD, "8200 用户未登录");
                                        if (!isAddDevice) {
                                            closeConnect(false);
                                        }
                                    } else {
                                        isReLogin = false;
                                    }
                                } else if ("8300".equals(code)) {
                                    //设备未绑定
                                    isGetDevice = false;
                                    isReconnecting = false;
                                    isReConnectDevice = false;
                                    if (!isAddDevice) {
                                        ToastUtil.tstL(MainActivity.this, getString(R.string.device_unbound));
                                        closeConnect(false);
                                    }

                                } else if ("8201".equals(code)) {
                                    //设备不在线
                                    ToastUtil.tstL(MainActivity.this, getString(R.string.device_is_not_online));
                                    getDeviceList();
                                    if (isClickConnect)
                                        isClickConnect = false;
                                    if (!isAddDevice) {
                                        LogUtil.d(LogUtil.METHOD, "8201 设备不在线");
                                        closeConnect(true);
                                    }

                                } else if ("8210".equals(code)) {
                                    //设备号错误
                                    ToastUtil.tstL(MainActivity.this, getString(R.string.device_number_error));

                                } else if ("8109".equals(code)) {
                                    //用户不存在
                                    ToastUtil.tstL(MainActivity.this, getString(R.string.the_user_does_not_exist));

                                } else if ("8102".equals(code)) {
                                    //密码错误
                                    ToastUtil.tstL(MainActivity.this, getString(R.string.password_error));
                                    if (!isAddDevice) {
                                        Log.v("密码变动Main222", "getDeviceId=" + getDeviceId + "   tempPwd=" + "xxx");
                                        IsOutPutSound = false;

                                        closeConnect(true);
                                    }
                                    if (isClickConnect) {
                                        showConnectDialog(getDeviceId);
                                        isClickConnect = false;
                                    }
                                    isGetDevice = false;
                                    isReconnecting = false;
                                    isReConnectDevice = false;
                                } else if ("8100".equals(code)) {

                                    //输设备号、密码
                                    ToastUtil.tstL(MainActivity.this, getString(R.string.incorrect_device_number_or_password));

                                    // The saved password is cleared only for a pending login, so
                                    // reConnectDevice stops retrying with it.
                                    if (isGetDevice) {
                                        Log.v("密码变动Main1111", "getDeviceId=" + getDeviceId + "   tempPwd=" + "xxx");
                                        preferenceDAO.putDevicePwd("device_pwd" + getDeviceId, "");
                                        isGetDevice = false;
                                    }

                                    IsOutPutSound = false;

                                    closeConnect(true);
                                } else if ("8107".equals(code)) {
                                    ToastUtil.tstL(getActivity(), getString(R.string.fast_login_speed_tocken_cannot_be_empty));
                                    startActivity(loginIntent);
                                    MainActivity.this.finish();
                                    Log.v("关闭主页", "我进来了9999999");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetResult(EventMessage message) {
        if (message == null) {
            return;
        }
        // A user disconnect turns off automatic reconnection and the pending login, marks closing
        // for closeOverTime, and clears the stored connected device.
        if (EventMessage.DISCONNECT_DEVICE.equals(message.type)) {
            Log.i("断开连接", "我进来了");
            //要断开连接就不重新连接就对了
            isClosing = true;
            isGetDevice = false;
            isReConnectDevice = false;
            StaticVariable.addDeviceId = "";
            StaticVariable.IsOutPutSound = false;
            SpUtil.putString(getApplicationContext(), "connectdevice", "");
        }
        // Matches when message.type ends with the IS_ADD_DEVICE value; code 0 ends the add flow
        // and any other code starts it.
        if (EventMessage.IS_ADD_DEVICE.endsWith(message.type)) {
            if (message.code == 0) {
                isAddDevice = false;
            } else {
                isAddDevice = true;
            }
        }
        if (EventMessage.GET_ALARM_LIST.equals(message.type)) {
            Log.i("动画连接设备", "我进来了");
            Log.i("警报返回数据", "11111111");
            getAlarmList(StaticVariable.DeviceIDFirst);
        }
        // Resets the screen, which also stops polling, then starts it again with isFirstGet set,
        // so the first update fetches alarms.
        if (EventMessage.START_GET_DEVICE_INFO.equals(message.type)) {
            isFirstGet = true;
            WhenBeforeRequest();
            Log.v("获取数据", "运行了WhenBeforeRequest333333333333333");
            startGetDeviceInfo();
            Log.v("gggggg狗叫", "222222");
        }
        if (EventMessage.LAYOUT_SHOW_TYPE.equals(message.type)) {
            LogUtil.d("xxxxxxxxx", "我进来了" + StaticVariable.getAddEquipment());
            setLayoutShowType();
        }
        if (EventMessage.WHEN_BEFORE_REQUEST.equals(message.type)) {
            WhenBeforeRequest();
            Log.v("获取数据", "运行了WhenBeforeRequest44444444444");
        }
        // Besides the reset, the lock and charge timeouts are removed from handler and the pending
        // lock flag is cleared.
        if (EventMessage.CLOSE_CONNECT.equals(message.type)) {
            WhenBeforeRequest();
            Log.v("获取数据", "运行了WhenBeforeRequest5555555555555");

            if (mTask2 != null) {
                btn_fangzi.removeCallbacks(mTask2);
            }
            StatusReceiver.getAlertReceiver(getActivity()).oldAlarm = "";

            isSendingLock = false;
            handler.removeCallbacks(sendLockDelay);
            handler.removeCallbacks(sendChargeOver);
        }

        if (EventMessage.CHARGE_VISIBLE.equals(message.type)) {
            Log.e("xxxxxx", "充电信息过来了111111111111");
            chargeControl(message.result);
        }
        // A binding finished elsewhere arrives as the device id in msg, the password in result and
        // the connect reply JSON in object, and is treated like a successful connect.
        if (EventMessage.BINDING_DEVICE.equals(message.type)) {
            String did = message.msg;
            StaticVariable.getDevicePwd = message.result;
            getDeviceList();
            LogUtil.d(LogUtil.METHOD, "CONNECT_DEVICE onActivityResult  MainActivity");
            StatusReceiver.getAlertReceiver(this).oldAlarm = "";
            isGetDevice = false;
            String jsonObjectStr = (String) message.object;
            playDog();
            deviceConnected(new JSONObject(jsonObjectStr), did);
            setAddEquipment(true);
            EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.LAYOUT_SHOW_TYPE));
        }
        // A socket connect callback drops the device connection and starts a debounced token
        // login.
        if (EventMessage.SOCKET_CONNECT_CALLBACK.equals(message.type)) {
            closeConnect(true);
            Log.e("login快速登录", "3333333333333");
            tokenLogin();
        }
    }

    @OnClick({R.id.ivSlide, R.id.btn_fangzi, R.id.ivAlert, R.id.add_equipment, R.id.fra_power,
            R.id.fra_pro, R.id.home_img_lock, R.id.iv_duration, R.id.iv_temperature, R.id.home_img_light, R.id.btn_catt})
    public void onViewClicked(View v) {

        // The gauge panel, duration and temperature cases refuse to act while a flip or the
        // connection progress runs. The last two also require a connected device.
        switch (v.getId()) {
            case R.id.ivSlide:
                startActivity(new Intent(this, NewCenteActivity.class));
                break;
            case R.id.btn_fangzi:
                fangziOnclick();
                break;
            case R.id.ivAlert:
                if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                    Toast.makeText(this, getString(R.string.please_connect_the_device_first), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                Intent intent = new Intent(getActivity(), LocationVehicleActivity.class);
                startActivity(intent);
                break;
            case R.id.add_equipment:
                Bundle bundle = new Bundle();
                Intent addDeviceIntent = new Intent(MainActivity.this, AddDeviceActivity.class);
                addDeviceIntent.putExtras(bundle);
                addDeviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 1000 starts AddDeviceActivity with an empty bundle;
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance instead of stacking a
                // new one.
                startActivityForResult(addDeviceIntent, 1000);
                break;
            case R.id.fra_power:
            case R.id.fra_pro:
                if (isOnAnimation) {
                    return;
                }
                if (mProgress.mIsProgressing) {
                    return;
                }
                if (DeviceConnector.mStatue == DeviceConnector.STATUE_CONNECTING) {
                    return;
                }
                // Tapping either panel flips to the other one. When turning to fra_power, the
                // second half is skipped if a connection progress started during the first half.
                if (fra_power.getVisibility() == View.VISIBLE) {
                    hideRotate(fra_power, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isOnAnimation = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fra_power.clearAnimation();
                            fra_power.setVisibility(View.GONE);
                            fra_pro.clearAnimation();
                            fra_pro.setVisibility(View.VISIBLE);
                            fra_pro.requestFocus();
                            showRotate(fra_pro, null);
                        }
                    });
                } else {

                    hideRotate(fra_pro, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isOnAnimation = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mProgress.mIsProgressing) {
                                return;
                            }
                            fra_power.clearAnimation();
                            fra_pro.clearAnimation();
                            fra_pro.setVisibility(View.GONE);
                            fra_power.setVisibility(View.VISIBLE);
                            fra_power.requestFocus();
                            showRotate(fra_power, null);
                        }
                    });
                }
                break;

            case R.id.iv_duration:
                if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                    Toast.makeText(this, getString(R.string.please_connect_the_device_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isOnAnimation) {
                    return;
                }
                if (mProgress.mIsProgressing) {
                    return;
                }
                if (DeviceConnector.mStatue == DeviceConnector.STATUE_CONNECTING) {
                    return;
                }
                //计算标题栏高度
                Rect frame = new Rect();
                // The visible frame's top gives the status bar height, and the content view's top
                // minus that gives the title bar height passed to DurationActivity.
                getActivity().getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                int contentTop = getActivity().getWindow().findViewById(android.R.id.content)
                        .getTop();
                int titleBarHeight = contentTop - statusBarHeight;
                Intent durationIntent = new Intent(this, DurationActivity.class);
                durationIntent.putExtra("titleBarHeight", titleBarHeight);
                startActivity(durationIntent);
                break;
            case R.id.iv_temperature:
                if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                    Toast.makeText(this, getString(R.string.please_connect_the_device_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isOnAnimation) {
                    return;
                }
                if (mProgress.mIsProgressing) {
                    return;
                }
                if (DeviceConnector.mStatue == DeviceConnector.STATUE_CONNECTING) {
                    return;
                }
                startActivity(new Intent(this, TemperatureLineActivity.class));
                break;
            case R.id.home_img_lock:


                // sendLockState does not change mLockState, so only one of these two blocks runs
                // per press; the button stays disabled until a reply or the 10-second fallback.
                if (mLockState == 1) {//要上锁
                    m_home_img_lock.setEnabled(false);
                    m_home_img_lock.setClickable(false);
                    sendLockState(2);
                }
                if (mLockState == 2) {//要开锁
                    m_home_img_lock.setEnabled(false);
                    m_home_img_lock.setClickable(false);
                    sendLockState(1);
                }
                break;
            case R.id.home_img_light:
                sendFindcar();
                break;
            case R.id.btn_catt:
                cattOnclick();
                break;

        }
    }

    /**
     * 未连接设备时每10秒尝试重连服务器
     */
    class ChonglianTimerTask extends TimerTask {
        Timer timer = null;

        public ChonglianTimerTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            Log.v("循环重连设备", "我进来了MyApplication.DeviceIDFirst= " + StaticVariable.DeviceIDFirst);
            if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {

                userLogin();
                if (!isReConnectDevice)
                    timer.cancel();
            } else
                timer.cancel();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result so EasyPermissions calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // For request code 1 (storage, per the case comment), a permanent denial opens the app
        // settings dialog; other denials are ignored.
        switch (requestCode) {
            case 1://当前是存储读写权限,关于APP。更新相关。
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    new AppSettingsDialog.Builder(this).setTitle("请求SD卡权限")
                            .setRationale("没有SD卡读取权限，将无法下载应用。是否开启改权限？")
                            .build()
                            .show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 消息接收
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the custom-message action registered in initJPush is handled.
            if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {

                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message" + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras" + " : " + extras + "\n");
                }
            }
        }
    }

    /**
     * 监听电话开始和结束
     */
    private class OnePhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // A call is noted while ringing or off-hook. On the next idle state, after one second,
            // the server login is redone unless Wi-Fi is connected.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
                    if (isCalling) {// 如果刚刚通话完毕，重新连接服务器
                        isCalling = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!NetManager.instance().isWifiConnected()) {
                                    userLogin();
                                }
                            }
                        }, 1 * 1000);

                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isCalling = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:// 响铃状态
                    isCalling = true;
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
