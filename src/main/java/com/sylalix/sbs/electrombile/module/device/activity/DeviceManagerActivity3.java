/*
 * Shows the signed-in user's devices from the server in an expandable list, and lets the user
 * connect, disconnect, rename, change the plate, change the password, remove or add a device.
 * getData fetches the list over HTTP, and refreshDeviceList turns it into DeviceInfo rows with
 * per-row action menus. Connect and disconnect requests go out as JSON over SocketThreadManager,
 * and the replies come back as broadcasts to MainReceiver, which dispatches on their type and
 * code. The receiver then calls deviceConnected, closeConnect or getData, and these update
 * StaticVariable globals such as DeviceIDFirst and getDeviceId. Instance flags (isGetDevice,
 * isClosing, isAddDevice, isReLogin) carry a request's state between the send and its reply, with
 * 8-second timeouts and a 30-second auto refresh posted on handler. A second path keeps
 * StaticVariable.devices maps in step with the Bluetooth connector callbacks.
 */
package com.sylalix.sbs.electrombile.module.device.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sylalix.sbs.electrombile.Constant.BroadcastReceiveType;
import com.sylalix.sbs.electrombile.Constant.StaticVariable;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.base.MyApplication;
import com.sylalix.sbs.electrombile.api.HttpUtil;
import com.sylalix.sbs.electrombile.base.BaseActivity;
import com.sylalix.sbs.electrombile.business.DAOService;
import com.sylalix.sbs.electrombile.business.DeviceConnector;
import com.sylalix.sbs.electrombile.business.StatusManager;
import com.sylalix.sbs.electrombile.business.ValidateInput;
import com.sylalix.sbs.electrombile.comm.CommService;
import com.sylalix.sbs.electrombile.comm.StatusReceiver;
import com.sylalix.sbs.electrombile.dao.PreferenceDAO;
import com.sylalix.sbs.electrombile.dao.SQLiteDAO;
import com.sylalix.sbs.electrombile.module.device.adapter.DeviceManagerAdapter;
import com.sylalix.sbs.electrombile.module.device.adapter.EquipmentOperationAdapter;
import com.sylalix.sbs.electrombile.module.device.bean.DeviceInfo;
import com.sylalix.sbs.electrombile.module.login.activity.LoginActivity;
import com.sylalix.sbs.electrombile.receiver.NetReceiver;
import com.sylalix.sbs.electrombile.utils.DeviceListHttpUtil;
import com.sylalix.sbs.electrombile.utils.DialogUtil;
import com.sylalix.sbs.electrombile.utils.EventMessage;
import com.sylalix.sbs.electrombile.utils.InputUtil;
import com.sylalix.sbs.electrombile.utils.LogUtil;
import com.sylalix.sbs.electrombile.utils.ProgressDialogUtil;
import com.sylalix.sbs.electrombile.utils.SpUtil;
import com.sylalix.sbs.electrombile.utils.ToastUtil;
import com.sylalix.sbs.electrombile.utils.jpush.JpushUtil;
import com.sylalix.sbs.electrombile.utils.json.JSONArray;
import com.sylalix.sbs.electrombile.utils.json.JSONObject;
import com.sylalix.sbs.electrombile.utils.socket.NetManager;
import com.sylalix.sbs.electrombile.utils.socket.SocketThreadManager;
import com.sylalix.sbs.electrombile.utils.socket.TCPClient;
import com.sylalix.sbs.electrombile.utils.utils.JValueUtil;
import com.sylalix.sbs.electrombile.view.CustomDialog;
import com.sylalix.sbs.electrombile.view.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.SkinCompatManager;

/**
 * 设备管理页面
 */
@SuppressWarnings({"unchecked", "MissingPermission"})
public class DeviceManagerActivity3 extends BaseActivity implements DeviceConnector.IDeviceConnectorListener {
    // Registered in initOptionData and unregistered in onDestroy. It handles network-change
    // broadcasts directly. Every other registered action is expected to carry a JSON "response"
    // extra, whose "type" and "code" fields pick the branch below. Several of those branches rely
    // on flags set when the matching request was sent: isGetDevice by loginDevice, isClosing by
    // the disconnect menu item, and isAddDevice by the add button.
    private class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After onDestroy has set isDestroy, late broadcasts are dropped so they cannot touch
            // views that are gone. Locale changes are in the filter but are ignored here.
            if (isDestroy || Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                return;
            }
            final PreferenceDAO dao = PreferenceDAO.getDAO(getActivity());
            if (BroadcastReceiveType.NET_CHANGE.equals(intent.getAction())) {
                LogUtil.d("接收到广播（网络状态）", "" + NetReceiver.isNetConnect);
                // Once the network is back, the list is shown again and userLogin restarts the
                // socket on a background thread. If the global reconnect flag is still set,
                // isReconnecting records that this login should bring the last device back.
                if (NetReceiver.isNetConnect) {
                    img_nonet.setVisibility(View.GONE);
                    device_ExpandableListView.setVisibility(View.VISIBLE);
                    if (StaticVariable.isReConnectDevice) {
                        isReconnecting = true;
                    }
                    userLogin();
                } else {
                    Log.e("DeviceManagerActivity3","网络断开");
                    // With the network gone, the stored "connectdevice" id is blanked, so the next
                    // refreshDeviceList marks no row as connected. closeConnect(false) then clears
                    // DeviceIDFirst without playing the disconnect sound.
                    if (deviceManagerAdapter != null) {
                        deviceManagerAdapter.notifyDataSetChanged();
                    }
                    SpUtil.putString(getApplicationContext(),"connectdevice","");
                    img_nonet.setVisibility(View.VISIBLE);
                    device_ExpandableListView.setVisibility(View.GONE);
                    closeConnect(false);
                }
            } else {
                // An empty or missing response ends handling here, because every branch below
                // needs the parsed JSON.
                String response = intent.getStringExtra("response");
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                JSONObject object = new JSONObject(response);
                String code = object.optString("code");
                String type = object.optString("type");
                object.optString("style");
                String result = object.optString("result");
                final String did = object.optString("did");
                Log.e("xxxx广播接收到的值",code+"====" +type);
                Log.e("xxxx广播接收到的值","response====" +response);
                Log.e("xxxxxx","充电信息过来了333333333333");
                //充电信息
                if ("charge".equals(type)) {
                    Log.e("xxxxxx","充电信息过来了2222222222");
                    EventBus.getDefault().post(new EventMessage(0, "", result, EventMessage.CHARGE_VISIBLE));
                }

                if ("ping".equals(type)) {
                    isPing = true;
                }

                if ("setalarm".equals(type) && result != null) {
                    dao.setAlarmJson(result.toString());
                }

                // Built once so that each branch that sends the user back to the login screen can
                // reuse it.
                final Intent loginIntent = new Intent(DeviceManagerActivity3.this, LoginActivity.class);
                // For this code, the connect timeout is cancelled and the push tag and alias are
                // removed right away. The saved login and global connection state are cleared one
                // second later, before closeConnect(true) runs.
                if ("8900".equals(code)) {
                    handler.removeCallbacks(overRun);
                    JpushUtil.delectTag_new(getActivity(), "User");
                    JpushUtil.delectAlias_new(getActivity(), "DE" + StaticVariable.getDeviceId);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dao.setLastLoginJson("");
                            sendBroadcast(new Intent(CommService.GPS_BROADCAST_IN_ACTION_DISCONNECT_DEVICE));
                            DeviceConnector.mStatue = DeviceConnector.STATUE_UNCONNECTED;
                            StaticVariable.IsFirst = true;
                            StaticVariable.IsReback = true;
                            StaticVariable.IsConnected = false;
                            StaticVariable.isReConnectDevice = true;
                            closeConnect(true);
                        }
                    }, 1000);

                } else {
                    // A removeD reply arrives after showRemoveDialog sent the request. The status
                    // timer is stopped and the progress dialog is dismissed, then getData reloads
                    // the list so the removed device disappears.
                    if ("removeD".equals(type)) {
                        StatusManager.CloseTimer();
                        Log.e("xxxxremoveD","移除设备");
                        ToastUtil.tstL(DeviceManagerActivity3.this,getString(R.string.remove_device_successfully));
                        JpushUtil.delectAlias_new(getActivity(), "DE" + StaticVariable.getDeviceId);
                        ProgressDialogUtil.dismissDialog(DeviceManagerActivity3.this);
                        Log.v("getData添加设备","222222222移除成功");
                        getData();
                    }
                    // The three checks above and the chain below are separate ifs, not else-ifs.
                    // One broadcast can therefore trigger getData and still reach one of the later
                    // branches.
                    if (intent.getAction().equals("ADD_DEVICE")&&"8000".equals(code)){
                        Log.v("getData添加设备", "3333333333添加设备成功");
                        getData();
                    }
                    // A successful "device" reply also reloads the list so the connected row is
                    // marked. The connection bookkeeping itself happens in the isGetDevice branch
                    // further down.
                    if ("device".equals(type)&&"8000".equals(code)){
                        StatusManager.CloseTimer();
                        Log.v("getData添加设备", "444444444连接设备成功");
                        getData();
                    }
                    if ("8400".equals(code)) {
                        LogUtil.d(LogUtil.METHOD, "8400 设备断开连接");
                        closeConnect(true);
                    } else if ("layoutD".equals(type)) {
                        StatusManager.CloseTimer();
                        SpUtil.putString(getApplicationContext(),"connectdevice","");
                        Log.e("xxxx断开连接","2222222");
                        handler.removeCallbacks(closeOverTime);
                        // isGetDevice still being true means the disconnect was part of switching
                        // devices. The saved id and password are sent again through loginDevice,
                        // which reconnects to the chosen device.
                        if (isGetDevice) {
                            Log.e("xxxx断开连接","33333333");
                            closeConnect(false);
                            LogUtil.d("连接设备", "5555555555");
                            loginDevice(isGetDid, isGetPwd);
                        } else {
                            // For a plain disconnect, isClosing is cleared and the progress dialog
                            // closed before closeConnect(false) and getData redraw the list.
                            Log.e("xxxx断开连接","444444444");
                            EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.DISCONNECT_DEVICE));
                            isClosing = false;
                            ProgressDialogUtil.dismissDialog(getActivity());
                            closeConnect(false);
                            getData();
                        }
                    } else if ("Dlayout".equals(type)) {
                        StatusManager.CloseTimer();
                        SpUtil.putString(getApplicationContext(),"connectdevice","");
                        if (deviceInfos!=null){
                            for (int i = 0; i < deviceInfos.size(); i++) {
                                if (deviceInfos.get(i).deviceid.equals(did)){
                                    deviceInfos.get(i).setIsconnect(false);
                                    deviceManagerAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        closeConnect(true);
                        LogUtil.d(LogUtil.METHOD, "receive Dlayout");
                    } else if (intent.getAction().equals("DEVICE")) {
                        if ("tokenlogin".equals(type)) {
                            if (isReLogin) {
                                isReLogin = false;
                            }
                            if ("8000".equals(code)) {
                                JpushUtil.setTag_new(getActivity(), "User");
                                Log.v("getData添加设备", "3333333333添加设备成功");
                                Log.v("getData添加设备", object.toString());
                                getData();

                            }
                            // An 8110 reply to tokenlogin wipes the push tag, alias, pending
                            // connect timeout and saved login, then hands over to LoginActivity
                            // and closes this screen.
                            if ("8110".equals(code)) {
                                JpushUtil.delectTag_new(getActivity(), "User");
                                JpushUtil.delectAlias_new(getActivity(), "DE" + StaticVariable.getDeviceId);
                                handler.removeCallbacks(overRun);
                                dao.setLastLoginJson("");
                                ToastUtil.tstL(DeviceManagerActivity3.this, getString(R.string.login_has_expired));
                                startActivity(loginIntent);
                                finish();
                            }
                            if ("8109".equals(code)) {
                                ToastUtil.tstL(DeviceManagerActivity3.this, getString(R.string.the_user_does_not_exist));
                                startActivity(loginIntent);
                                finish();
                            }
                        } else {
                            final PreferenceDAO preferenceDAO = PreferenceDAO.getDAO(DeviceManagerActivity3.this);
                            // While a connect request is pending, any reply closes its progress
                            // dialog. Only code 8000 completes the connect, and it returns at once
                            // so that none of the error branches below run.
                            if (isGetDevice) {
                                ProgressDialogUtil.dismissDialog(getActivity());
                                if ("8000".equals(code)) {
                                    if (isClickConnect) {
                                        isClickConnect = false;
                                    }
                                    isGetDevice = false;
                                    EventBus.getDefault().post(new EventMessage(1, "", "", EventMessage.WHEN_BEFORE_REQUEST));
                                    // The connect sound is played only outside the add-device
                                    // flow. In that flow, onGetResult finishes the connection from
                                    // the BINDING_DEVICE event instead.
                                    if (!isAddDevice){
                                        Log.e("获","进来了1111111111111111");
                                        Intent intentGog = new Intent(CommService.GPS_BROADCAST_IN_ACTION_PLAY_MEDIO);
                                        sendBroadcast(intentGog);
                                    }
                                    deviceConnected(object, StaticVariable.getDeviceId);
                                    return;
                                }
                            }
                            // isReLogin alternates so that back-to-back 8200 codes do not flood
                            // the server. The first one sets the flag and calls tokenLogin, the
                            // second only clears it, and the third triggers a token login again.
                            if ("8200".equals(code)) {
                                if (!isReLogin) {
                                    isReLogin = true;
                                    tokenLogin();
                                    LogUtil.d(LogUtil.METHOD, "8200 用户未登录");
                                    if (!isAddDevice){
                                        closeConnect(false);
                                    }
                                } else {
                                    isReLogin = false;
                                }
                            } else if ("8300".equals(code)) {
                                isGetDevice = false;
                                isReconnecting = false;
                                StaticVariable.isReConnectDevice =false;
                                if (!isAddDevice){
                                    ToastUtil.tstL(DeviceManagerActivity3.this, getString(R.string.device_unbound));
                                    closeConnect(false);
                                }
                            } else if ("8201".equals(code)) {
                                Log.v("getData添加设备", "444444444设备不在线");
                                getData();
                                if (isClickConnect) {
                                    isClickConnect = false;
                                }
                                if (!isAddDevice){
                                    LogUtil.d(LogUtil.METHOD, "8201 设备不在线");
                                    closeConnect(true);
                                }

                            } else if ("8109".equals(code)) {
                                ToastUtil.tstL(DeviceManagerActivity3.this, getString(R.string.the_user_does_not_exist));
                            } else if ("8102".equals(code)) {
                                if (!isAddDevice){
                                    Log.v("密码变动Manager1111", "getDeviceId=" + StaticVariable.getDeviceId + "   tempPwd=" + "xxx");
                                    preferenceDAO.putDevicePwd("device_pwd" + StaticVariable.getDeviceId, "");
                                    closeConnect(false);
                                }
                                if (isClickConnect) {
                                    showConnectDialog(StaticVariable.getDeviceId);
                                    isClickConnect = false;
                                }
                                isGetDevice = false;
                                isReconnecting = false;
                                StaticVariable.isReConnectDevice =false;
                            } else if ("8100".equals(code)) {
                                if (isGetDevice) {
                                    Log.v("密码变动Manager222", "getDeviceId=" + StaticVariable.getDeviceId + "   tempPwd=" + "xxx");
                                    preferenceDAO.putDevicePwd("device_pwd" + StaticVariable.getDeviceId, "");
                                    isGetDevice = false;
                                }
                                if (!isAddDevice){
                                    closeConnect(false);
                                }
                            } else if ("8200".equals(code)) {
                                if (!isReLogin) {
                                    isReLogin = true;
                                    tokenLogin();
                                    LogUtil.d(LogUtil.METHOD, "8200 用户未登录");
                                    if (!isAddDevice){
                                        closeConnect(false);
                                    }
                                } else {
                                    isReLogin = false;
                                }
                            } else if ("8107".equals(code)) {
                                ToastUtil.tstL(getActivity(), getString(R.string.fast_login_speed_tocken_cannot_be_empty));
                                startActivity(loginIntent);
                                finish();
                            }
                        }
                    }
                }
            }
        }
    }
    // Counts consecutive getDeviceList failures. It is reset to 0 on any successful reply, and
    // also wraps back to 0 once it reaches failTimesMax.
    public int failTimes = 0;

    // Upper bound for failTimes: the count rises 0, 1, …, 20, and the 21st failure in a row resets
    // it to 0.
    public int failTimesMax = 20;
    // The rows shown in the expandable list. refreshDeviceList clears and refills this same list
    // instance rather than replacing it, so the list handed to the adapter on first build stays
    // the one being edited. Group positions in the list listeners index into it.
    public List<DeviceInfo> deviceInfos = new ArrayList<>();
    @BindView(R.id.ivBack)
    ImageButton img_device_back;
    @BindView(R.id.device_ExpandableListView)
    ExpandableListView device_ExpandableListView;
    private ImageView img_device_add;
    @BindView(R.id.image_nointernet)
    TextView img_nonet;
    // Created once on the first refreshDeviceList call. Later calls only notify it of changes.
    private DeviceManagerAdapter deviceManagerAdapter;
    // The last device array received from the server. closeConnect marks devices in it,
    // searchDevice filters it, and the add-device screen receives it as a string.
    private JSONArray deviceJsonArray;
    // Holds the password typed into the connect dialog. deviceConnected sets it back to null once
    // a connection is saved.
    private String tempPwd;
    private MainReceiver rececier;
    @BindView(R.id.tvTitle)
    public TextView tvTitle;

    @BindView(R.id.title_view)
    LinearLayout titleView;
    List<View> lv_device_optionList=new ArrayList<>();
    List<View> iv_expandList=new ArrayList<>();
    List<String> connectData;
    List<String> unConnectData;
    // Single slot for the dialog currently shown. Each show* method dismisses whatever is in it
    // before creating a new one, so at most one of these dialogs is visible at a time.
    CustomDialog customDialog;
    // Dismissed in onResume if it is showing.
    CustomDialog netDialog;

    // Cleared by showRemoveDialog when the device being removed is marked open in deviceOpenMap.
    String lastOptionDid;

    // Maps a device id to whether its options are open. deviceConnected sets every entry to false,
    // and removing a device drops its entry.
    HashMap<String, Boolean> deviceOpenMap = new HashMap<>();

    // Map keys used on the StaticVariable.devices maps for the connected flag and the list
    // position. updateOrAddDevice strips both before anything is written to SQLite.
    private String KEY_CONNECTED = "key_connected";

    private String DEVICE_INDEX = "DEVICE_INDEX";

    // Type tags passed to showChangeDialog. They choose the dialog title, the empty-input message
    // and which HTTP call is made.
    private final String CHANGE_CARID = "CHANGE_CARID";
    private final String CHANGE_NAME = "CHANGE_NAME";
    // Devices stored in SQLite for the current user, loaded in loadData. getDevice uses them to
    // seed StaticVariable.devices when that is still null.
    private ArrayList<HashMap<String, Object>> sqlDevices;

    // Registers this activity with EventBus as a side effect of supplying the layout, and
    // onDestroy unregisters it. EventBus throws if the same subscriber is registered twice, so
    // this must run only once per instance.
    @Override
    protected int getLayoutId() {
        EventBus.getDefault().register(this);
        return R.layout.newcenter_devicemanager_activity3;
    }

    @BindView(R.id.et_search_device)
    EditText etSearchDevice;

    @Override
    protected void initViews() {
        initView();
        initOptionData();
        initEditText();
    }

    // Only the watcher's after-text hook does work. Once exactly 10 characters are entered and
    // they equal a row's deviceid, the list scrolls to that row's group. With any other length,
    // nothing happens.
    private void initEditText() {
        etSearchDevice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 10) {
                    for (int i = 0; i < deviceInfos.size(); i++) {
                        if (etSearchDevice.getText().toString().equals(deviceInfos.get(i).deviceid)) {
                            // The group index is packed and then converted to a flat list
                            // position, because smoothScrollToPosition works on flat positions,
                            // which count expanded children too.
                            device_ExpandableListView.smoothScrollToPosition(device_ExpandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)));
                        }
                    }
                }
            }
        });
    }

    // An empty search shows the full array. Otherwise it keeps the devices whose id starts with
    // the search text: with "12", an id "1234567890" is kept and "2234567890" is dropped.
    // Filtering reads deviceJsonArray, so it needs a loaded array.
    private void searchDevice(String searchId) {
        if (TextUtils.isEmpty(searchId)) {
            refreshDeviceList(deviceJsonArray);
        } else {
            JSONArray searchDevice = new JSONArray();
            for (int i = 0; i < deviceJsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) deviceJsonArray.get(i);
                String deviceid = jsonObject.optString("deviceid");
                if (deviceid.startsWith(searchId)) {
                    searchDevice.put(jsonObject);
                }
            }
            refreshDeviceList(searchDevice);
        }
    }

    // Loads the SQLite device cache only when a user is signed in, then starts the 30-second auto
    // refresh. The refresh runnable re-posts itself from then on.
    @Override
    protected void loadData() {
        Log.v("getData添加设备", "66666666刚进界面");
        final HashMap<String, Object> user = StaticVariable.getUser();
        if (user != null) {
            sqlDevices = SQLiteDAO.getDAO(this).deviceGetSomeAsList((String) user.get("uid"));
        }
        handler.postDelayed(autoRefreshnewRunnable, 30000);
    }

    // Each time the screen returns to the foreground, the network dialog is closed and the device
    // list is fetched again.
    @Override
    protected void onResume() {
        super.onResume();
        if (netDialog != null){
            if (netDialog.isShowing()){
                netDialog.dismiss();
            }
        }
        getData();
    }

    private void initView() {
        tvTitle.setText(getString(R.string.device_management));
        img_device_add = (ImageView) findViewById(R.id.ivAlert);
        img_device_add.setImageResource(R.drawable.device_add_press);
        img_device_add.setVisibility(View.VISIBLE);
        img_device_back.setVisibility(View.VISIBLE);
    }

    // Fills the label lists that changeOptionList shows: six entries for a connected device and
    // four for a disconnected one. It also registers MainReceiver for the actions it handles.
    private void initOptionData() {
        connectData = new ArrayList<>();
        connectData.add(getString(R.string.fragment04_dialog_bond_device_options_disconnect));
        connectData.add(getString(R.string.device_options_change_carid));
        connectData.add(getString(R.string.device_options_change_name));
        connectData.add(getString(R.string.fragment04_dialog_repassword_title));
        connectData.add(getString(R.string.technical_parameter));
        connectData.add(getString(R.string.device_options_remove_device));
        unConnectData = new ArrayList<>();
        unConnectData.add(getString(R.string.fragment04_dialog_bond_device_options_connect));
        unConnectData.add(getString(R.string.device_options_change_carid));
        unConnectData.add(getString(R.string.device_options_change_name));
        unConnectData.add(getString(R.string.device_options_remove_device));
        rececier = new MainReceiver();
        final IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(BroadcastReceiveType.NET_CHANGE);
        filter.addAction(BroadcastReceiveType.EXIT);
        filter.addAction("DEVICE");
        filter.addAction("SETALARM");
        filter.addAction("ADD_DEVICE");
        filter.addAction(BroadcastReceiveType.LOGIN_ACTIVITY);
        MyApplication.registerAppReceiver(this, rececier, filter);
    }

    // Without a signed-in user, it opens the login screen and finishes instead of calling the
    // server. The callbacks replace deviceInfos and deviceJsonArray and publish the array through
    // StaticVariable for other screens. Every successful reply, with either status, ends by
    // posting LAYOUT_SHOW_TYPE.
    public void getData() {
        HashMap<String, String> hm = new HashMap<String, String>();
        final HashMap<String,Object> user = StaticVariable.getUser();
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        hm.put("uid", user.get("uid").toString());
        HttpUtil.getdeviceList(hm, new HttpUtil.HttpPostCallBack() {
            @Override
            public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
                boolean status = jsonObject.optBoolean("status");
                Log.v("getData添加设备",jsonObject.toString());
                if (status){
                    failTimes = 0;
                    JSONArray dataJson = jsonObject.optJSONArray("data");
                    deviceJsonArray = dataJson;
                    deviceInfos.clear();
                    refreshDeviceList(dataJson);
                    StaticVariable.deviceJsonArray = deviceJsonArray;
                    // An empty list also clears DeviceIDFirst and the global array, so other
                    // screens stop treating any device as connected.
                    if (deviceInfos!= null && deviceInfos.size() >0){
                        Log.i("AddEquipment", "222222222222");
                        StaticVariable.setAddEquipment(true);
                    } else {
                        Log.i("AddEquipment", "333333333333");
                        StaticVariable.DeviceIDFirst = "";
                        Log.v("获取数据清空DeviceIDFirst", "222222222222");
                        StaticVariable.deviceJsonArray = null;
                        StaticVariable.setAddEquipment(false);
                    }
                }else {
                    // A reply with status false is treated as an empty device list, not as a
                    // failure, so failTimes is left as it is.
                    deviceJsonArray = new JSONArray();
                    deviceInfos.clear();
                    refreshDeviceList(deviceJsonArray);
                    StaticVariable.setAddEquipment(false);
                    Log.i("AddEquipment","4444444444");
                }
                EventBus.getDefault().post(new EventMessage(EventMessage.SUCCESS_CODE, "", "", EventMessage.LAYOUT_SHOW_TYPE));
            }

            @Override
            public void callBackWhenFail(String msg) {
                LogUtil.d(LogUtil.METHOD, "getDeviceList callBackWhenFail");
                deviceInfos.clear();
                if (deviceManagerAdapter != null) {
                    deviceManagerAdapter.notifyDataSetChanged();
                }
                if (failTimes == failTimesMax) {
                    failTimes = 0;
                } else {
                    failTimes++;
                }
                Log.i("AddEquipment","55555555555");
            }



        });
    }
    private String connected_id;
    // Rebuilds deviceInfos from the JSON and redraws it. A row counts as connected only when its
    // id equals the stored "connectdevice" id and its "online" value is not "0". The list
    // listeners are installed again on every call, each time replacing the previous ones.
    private void refreshDeviceList(JSONArray dataJson) {
        Log.e("refreshDeviceList更新数据","----------------"+dataJson);
        connected_id = SpUtil.getString(getApplicationContext(),"connectdevice");

        // The menu arrays are handed to the adapter only when it is first created. Their order has
        // to match the childposition cases in the click listener below: 0 to 5 when connected, 0
        // to 3 when not.
        final String[] oprate = new String[]{getApplicationContext().getResources()
                .getString(R.string.fragment04_dialog_bond_device_options_disconnect),
                getApplicationContext().getResources()
                .getString(R.string.device_options_change_carid),
                getApplicationContext().getResources()
                .getString(R.string.device_options_change_name),
                getApplicationContext().getResources()
                .getString(R.string.modify_password),
                getApplicationContext().getResources()
                .getString(R.string.technical_parameter),
                getApplicationContext().getResources()
                .getString(R.string.device_options_remove_device)};
        final String[] oprate_notconn= new String[]{getApplicationContext().getResources()
                .getString(R.string.fragment04_dialog_bond_device_options_connect),
                getApplicationContext().getResources()
                .getString(R.string.device_options_change_carid),
                getApplicationContext().getResources()
                .getString(R.string.device_options_change_name),
                getApplicationContext().getResources()
                .getString(R.string.device_options_remove_device)};

        deviceInfos.clear();
        // A device that fails to parse stops the loop, but the devices parsed before it stay in
        // the list.
        try {
            for (int i = 0; i < dataJson.length(); i++) {
                DeviceInfo deviceInfo = DeviceListHttpUtil.parseDevice(dataJson.optJSONObject(i));
                deviceInfos.add(deviceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceManagerAdapter==null){
            Log.e("adapter","适配器初始化");
            deviceManagerAdapter = new DeviceManagerAdapter(DeviceManagerActivity3.this, deviceInfos,oprate,oprate_notconn);
            device_ExpandableListView.setAdapter(deviceManagerAdapter);
        }else {
            Log.e("adapter","适配器数据刷新");
            deviceManagerAdapter.notifyDataSetChanged();
        }

        for (int i = 0; i < deviceInfos.size(); i++) {
            if (connected_id.equals(deviceInfos.get(i).deviceid) && !"0".equals(deviceInfos.get(i).online)){
                deviceInfos.get(i).isconnect = true;
            }else {
                deviceInfos.get(i).isconnect = false;
            }
            deviceManagerAdapter.notifyDataSetChanged();
        }
        //不显示分组指示图标
        device_ExpandableListView.setGroupIndicator(null);
        //收起监听
        device_ExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                deviceInfos.get(i).setIsexpand(false);
                deviceManagerAdapter.notifyDataSetChanged();
            }
        });

        //展开
        device_ExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                deviceInfos.get(i).setIsexpand(true);
                deviceManagerAdapter.notifyDataSetChanged();
                count = device_ExpandableListView.getExpandableListAdapter().getGroupCount();
                for (int j = 0; j < count; j++) {
                    if (j != i) {
                        device_ExpandableListView.collapseGroup(j);
                    }
                }
            }
        });
        // The menu is chosen by the row's isconnect flag, and childposition indexes into oprate or
        // oprate_notconn. Collapsing the group first closes the menu before any dialog opens.
        device_ExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, final int parentposition, int childposition, long id) {
                device_ExpandableListView.collapseGroup(parentposition);
                connnectposition = parentposition;

                if (deviceInfos.get(parentposition).isconnect) {
                    switch (childposition) {//已连接状态
                        // Disconnect sends a layoutD message and starts the 8-second closeOverTime
                        // check. isGetDevice is cleared so that the reply takes the
                        // plain-disconnect branch in MainReceiver and does not reconnect.
                        case 0://断开连接
                            Log.e("xxxx断开连接","1111111111");
                            StatusManager.CloseTimer();
                            ProgressDialogUtil.showProgressDialog(getActivity(), false);
                            isClosing = true;
                            StaticVariable.isReConnectDevice = false;
                            isGetDevice = false;
                            JSONObject logoutObject = new JSONObject();
                            logoutObject.put("type", "layoutD");
                            SocketThreadManager.sharedInstance(DeviceManagerActivity3.this).sendMsg(logoutObject.toString(), handler);
                            handler.postDelayed(closeOverTime, 8000);

                            break;
                        case 1://修改车牌号
                            showChangeDialog(deviceInfos.get(parentposition).deviceid, deviceInfos.get(parentposition).plate, CHANGE_CARID);
                            break;
                        case 2://修改名称
                            String name = deviceInfos.get(parentposition).name;
                            showChangeDialog(deviceInfos.get(parentposition).deviceid, name,  CHANGE_NAME);
                            break;
                        case 3://修改密码
                            showChangePwdDialog(deviceInfos.get(parentposition));
                            break;
                        case 4:
                            // The parameter screen needs a connected device. DeviceIDFirst is
                            // non-empty only between deviceConnected and the next closeConnect.
                            if (!TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                                Intent intents = new Intent(DeviceManagerActivity3.this, DetailCheckAcitivy.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("devices", StaticVariable.DeviceIDFirst);
                                Log.e("xxxxxxdevices", StaticVariable.DeviceIDFirst);
                                intents.putExtras(bundle);
                                startActivity(intents);
                            } else {
                                ToastUtil.tstL(DeviceManagerActivity3.this,getString(R.string.please_connect_the_device_first));
                            }
                            break;
                        case 5:
                            showRemoveDialog(deviceInfos.get(parentposition).deviceid);
                            break;
                    }
                } else {//未连接状态
                    switch (childposition) {
                        case 0://连接
                            StatusManager.CloseTimer();
                            // An offline device is refused here. Returning false leaves the click
                            // unhandled.
                            if ("0".equals(deviceInfos.get(parentposition).online)) {
                                ToastUtil.tstS(DeviceManagerActivity3.this,getString(R.string.the_device_is_not_online));
                                return false;
                            }
                            sendBroadcast(new Intent(CommService.GPS_BROADCAST_IN_ACTION_DISCONNECT_DEVICE));
                            StaticVariable.isReConnectDevice = false;
                            // A remembered password for this id connects straight away. Without
                            // one, the password dialog asks for it. isClickConnect marks the
                            // attempt as user-started so that a password error reopens the dialog.
                            String pwd = PreferenceDAO.getDAO(DeviceManagerActivity3.this).getDevicePwd("device_pwd" + deviceInfos.get(parentposition).deviceid);
                            isClickConnect = true;
                            if (TextUtils.isEmpty(pwd)) {
                                showConnectDialog(deviceInfos.get(parentposition).deviceid);
                            } else {
                                ToastUtil.tstS(DeviceManagerActivity3.this, getString(R.string.linking));
                                connectDevice(deviceInfos.get(parentposition).deviceid, pwd);
                            }
                            break;
                        case 1://修改车牌号
                            showChangeDialog(deviceInfos.get(parentposition).deviceid, deviceInfos.get(parentposition).plate, CHANGE_CARID);
                            break;
                        case 2://修改名称
                            String name = deviceInfos.get(parentposition).name;
                            showChangeDialog(deviceInfos.get(parentposition).deviceid, name, CHANGE_NAME);
                            break;
                        case 3:
                            showRemoveDialog(deviceInfos.get(parentposition).deviceid);
                            break;
                    }
                }
                return true;
            }
        });
    }

    // Chooses how to close: true plays the disconnect sound only if a device was actually
    // connected (DeviceIDFirst non-empty), and false never plays it. DeviceIDFirst must be read
    // here, before the two-argument overload clears it.
    public void closeConnect(boolean isPlayDog) {
        Log.e("获DeviceManagerActivity2","isPlayDog=" + isPlayDog+"  StaticVariable.DeviceIDFirst"+StaticVariable.DeviceIDFirst);
        if (isPlayDog) {
            closeConnect(StaticVariable.DeviceIDFirst, !TextUtils.isEmpty(StaticVariable.DeviceIDFirst));
            Log.e("获取数据列表closeConnect", "222222222");
        }else {
            closeConnect(StaticVariable.DeviceIDFirst, false);
            Log.v("获取数据列表closeConnect", "3333333333333");
        }
    }

    // Clears DeviceIDFirst right away and does the UI work later on handler, so it can be called
    // from receivers and runnables. The UPDATE_CENTER_UI event posted at the end reaches this
    // activity's own onGetResult, which calls getData, so every close also reloads the list from
    // the server.
    public void closeConnect(final String did, final boolean isPlayDog) {
        Log.d("test", "closeConnect");
        Log.e("xxxx断开连接","444444444");
        StaticVariable.DeviceIDFirst = "";
        Log.v("获取数据清空DeviceIDFirst", "111111111111111");
        handler.post(new Runnable() {
            @Override
            public void run() {
                ivCharge.setImageResource(R.drawable.charge_normal);
                //将该设备标记为未连接
                if (deviceJsonArray!=null){
                    for (int i = 0; i < deviceJsonArray.length(); i++) {
                        JSONObject jsonObject = deviceJsonArray.optJSONObject(i);
                        String deviceid = jsonObject.optString("deviceid");
                        if (deviceid.equals(did)) {
                            jsonObject.put("isConnected", false);
                            deviceJsonArray.put(i, jsonObject);
                        }
                    }
                    refreshDeviceList(deviceJsonArray);
                }
                Log.v("xxxxxisAddDevice",isAddDevice+"111111111");
                EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.Close_Voice_Play));
                // When isPlayDog is set, the media-play broadcast goes out, the push alias for the
                // current device is removed and the stored connected id is blanked.
                if (isPlayDog){
                    Log.v("xxxxxisAddDevice",isAddDevice+"2222222222");
                    Log.e("获","进来了222222222222222");
                    final Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_PLAY_MEDIO);
                    sendBroadcast(intent);
                    JpushUtil.delectAlias_new(getActivity(), "DE" + StaticVariable.getDeviceId);
                    SpUtil.putString(getApplicationContext(),"connectdevice","");
                    Log.v("gggggg狗叫", "88888888");
                }
                EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.CLOSE_CONNECT));
                EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.UPDATE_CENTER_UI));
            }
        });
        // 取消连接超时检测
        handler.removeCallbacks(overRun);
    }

    // StaticVariable.isTokenLogin works as a one-second gate: calls made while it is set are
    // dropped. After the delay the flag is cleared and the worker thread sends the tokenlogin
    // message with the uid and its stored speed token.
    public void tokenLogin() {
        if (!StaticVariable.isTokenLogin) {
            StaticVariable.isTokenLogin = true;
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The result is discarded; the static PreferenceDAO.mPreference is read right
                    // after.
                    PreferenceDAO.getDAO(getActivity());
                    final HashMap<String, Object> user = StaticVariable.getUser();
                    // Without a user or uid, the thread returns without sending anything.
                    if (user == null || user.get("uid") == null) {
                        return;
                    }
                    String uid = user.get("uid").toString();
                    String speed_token = PreferenceDAO.mPreference.get("speed_token" + uid, "");
                    JSONObject send = new JSONObject();
                    send.put("type", "tokenlogin");
                    send.put("uid", uid);
                    send.put("speed_token", speed_token);
                    SocketThreadManager.sharedInstance(getActivity()).sendMsg(send.toString());
                }
            });
            // 延迟1秒后发送登录
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StaticVariable.isTokenLogin = false;
                    thread.start();
                }
            }, 1000L);
        }
    }

    private int count;
    private int connnectposition;
    // Completes a successful connect: saves the device as current and last used, stores its
    // password, records the service date, alarms and provider, and posts START_GET_DEVICE_INFO. It
    // can switch the skin theme based on the provider. The caller passes the reply JSON and the
    // device id that was connected.
    private void deviceConnected(final JSONObject jsonObject, final String did) {
        Log.v("获取数据清空DeviceIDFirst", "jsonObject="+jsonObject.toString());
        StatusReceiver alertReceiver = StatusReceiver.getAlertReceiver(this);
        alertReceiver.oldAlarm = "";
        handler.removeCallbacks(overRun);
        StaticVariable.getDeviceId = did;
        JpushUtil.setAlias_new(getActivity(), "DE" + StaticVariable.getDeviceId);
        StaticVariable.isReConnectDevice = true;
        isReconnecting = false;
        // The password set by loginDevice or by the binding event is persisted under "device_pwd"
        // + device id + uid.
        if (StaticVariable.getDevicePwd!=null && !TextUtils.isEmpty(StaticVariable.getDevicePwd)) {
            final HashMap<String, Object> user = StaticVariable.getUser();
            if (user!=null) {
                if (user.get("uid") != null) {
                    String uid = user.get("uid").toString();
                    Log.v("密码变动Manager1111", "getDeviceId="+StaticVariable.getDeviceId+"   uid="+uid+"   MyApplication.getDevicePwd="+"xxx");
                    PreferenceDAO.getDAO(getActivity());
                    PreferenceDAO.mPreference.put("device_pwd" + StaticVariable.getDeviceId + uid, StaticVariable.getDevicePwd);
                }
            }
            tempPwd = null;
        }
        // "date" is in seconds and is multiplied by 1000 for Date. A missing value defaults to 0,
        // so the epoch day is formatted rather than skipped, in the device's default time zone.
        long date = jsonObject.optLong("date",0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            StaticVariable.dateStr = sdf.format(new Date(date*1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray alarm = jsonObject.optJSONArray("alarm");
        if (alarm != null) {
            PreferenceDAO.getDAO(this).setAlarmJson(alarm.toString());
        }
        // Setting DeviceIDFirst marks the device as connected for the rest of the app.
        // closeConnect and the technical-parameter menu item both read it.
        StaticVariable.DeviceIDFirst =StaticVariable.getDeviceId;
        Log.v("获取数据清空DeviceIDFirst", "33333333333333 ="+StaticVariable.getDeviceId);
        if (deviceOpenMap != null) {
            for (String key : deviceOpenMap.keySet()) {
                deviceOpenMap.put(key, false);
            }
        }
        PreferenceDAO.getDAO(getActivity()).setLastDeviceID(StaticVariable.getDeviceId);
        StaticVariable.deviceJsonArray=deviceJsonArray;
        EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.START_GET_DEVICE_INFO));
        String about= jsonObject.optString("about");
        // For the operator name, provider_code "exzd" uses a string resource. Otherwise the
        // "provider" text is used, and a fixed fallback name when that is empty.
        if(!TextUtils.isEmpty(about)){
            StaticVariable.aboutJson=new JSONObject(about);
            String provider = StaticVariable.aboutJson.optString("provider");
            String providerCode = StaticVariable.aboutJson.optString("provider_code");
            if ("exzd".equals(providerCode)){
                StaticVariable.setOperatorNmae(getString(R.string.e_xiu));
            }else {
                if(!TextUtils.isEmpty(provider)){
                    StaticVariable.setOperatorNmae(provider);
                }else {
                    StaticVariable.setOperatorNmae("ZHILIGOU");
                }
            }
            int themeType = StaticVariable.getThemeType();
            // The skin changes only when the stored theme type is 0. Code "exzd" loads the named
            // skin after a 1-second delay and stores type -3. Any other code restores the default
            // theme, stores -1 and rebuilds the list after 300 ms.
            if(themeType==0){
                if ("exzd".equals(providerCode)) {
                    if(themeType!=-3){
                        tvTitle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SkinCompatManager.getInstance().loadSkin("skin-e-xiu.skin", skinLoaderListener);
                                StaticVariable.setThemeType(-3);
                            }
                        },1000);
                    }
                }else {
                    if(themeType!=-1){
                        SkinCompatManager.getInstance().restoreDefaultTheme();
                        StaticVariable.setThemeType(-1);
                        tvTitle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshDeviceList(deviceJsonArray);
                                System.gc();
                            }
                        },300);
                    }
                }
            }
        }
    }
    // Shows the connected or disconnected label list in the given option ListView. An existing
    // adapter is reused with new data, otherwise one is created, and it is set on the view in both
    // cases.
    private void changeOptionList(boolean isCon,ListView lv_device_option){
        List<String> data;
        if(isCon){
            data = connectData;
        }else {
            data = unConnectData;
        }
        EquipmentOperationAdapter adapter = (EquipmentOperationAdapter)lv_device_option.getAdapter();
        if(adapter==null){
            adapter=new EquipmentOperationAdapter(this, data);
        }else {
            adapter.setData(data);
        }
        lv_device_option.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    // Asks for confirmation before removing a device. On OK it shows an 8-second progress dialog
    // and forgets the device's open state. If the device is the connected one, it closes the
    // connection with the sound before sending removeD. The "removeD" reply in MainReceiver
    // finishes the job.
    private void showRemoveDialog(final String did) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.hint));
        builder.setMessage(getString(R.string.verify_that_the_device_is_removed));
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDialogDelay(true, null);
                if (deviceOpenMap != null) {
                    if (deviceOpenMap.containsKey(did)) {
                        if (deviceOpenMap.get(did)) {
                            lastOptionDid = null;
                        }
                        deviceOpenMap.remove(did);
                    }
                }
                // Reconnect is turned off before the close, so the device being removed is not
                // connected again automatically.
                if (did.equals(StaticVariable.DeviceIDFirst)) {
                    StaticVariable.isReConnectDevice = false;
                    Log.v("获取数据列表closeConnect", "44444444444444");
                    closeConnect(did, true);
                }
                JSONObject removeObject = new JSONObject();
                removeObject.put("type", "removeD");
                removeObject.put("did", did);
                SocketThreadManager.sharedInstance(DeviceManagerActivity3.this).sendMsg(removeObject.toString(), handler);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        if (customDialog != null) {
            if (customDialog.isShowing()) {
                customDialog.dismiss();
            }
        }
        customDialog = builder.create();
        customDialog.show();
    }
    // The three fields are limited to 6 digits and masked. Checks run in order: old password
    // present, both new ones present, both 6 long, both equal. Only the first failing check shows
    // a toast and no request is sent.
    private void showChangePwdDialog(final DeviceInfo device) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.fragment04_dialog_repassword_title));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_modify_pwd, null);
        final EditText et_old = (EditText) layout.findViewById(R.id.et_old);
        final EditText et_new1 = (EditText) layout.findViewById(R.id.et_new1);
        final EditText et_new2 = (EditText) layout.findViewById(R.id.et_new2);
        et_old.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        et_new1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        et_new2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        et_old.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et_new1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et_new2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et_old.setHint(R.string.fragment04_dialog_repassword_old_key);
        et_new1.setHint(R.string.fragment04_dialog_repassword_new_key_1);
        et_new2.setHint(R.string.fragment04_dialog_repassword_new_key_2);
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                Editable old = et_old.getText();
                final Editable new1 = et_new1.getText();
                final Editable new2 = et_new2.getText();
                if (!ValidateInput.isNotNull(old)) {
                    ToastUtil.tstL(DeviceManagerActivity3.this, R.string.old_password_is_null);
                } else if (!ValidateInput.isNotNull(new1) || !ValidateInput.isNotNull(new2)) {
                    ToastUtil.tstL(DeviceManagerActivity3.this, R.string.input_result_err_key_empty);
                } else if (!ValidateInput.isLenEqual6(new1) || !ValidateInput.isLenEqual6(new2)) {
                    ToastUtil.tstL(DeviceManagerActivity3.this, R.string.input_result_err_key_len_6);
                } else if (!ValidateInput.isTheSame(new1, new2)) {
                    ToastUtil.tstL(DeviceManagerActivity3.this, R.string.input_result_err_key_not_same);
                } else {
                    // The uid is added only when a user is signed in. The old password and both
                    // new entries are sent as typed.
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("deviceid", device.deviceid);
                    HashMap<String, Object> user = StaticVariable.getUser();
                    if (user != null) {
                        hm.put("uid", user.get("uid").toString());
                    }
                    hm.put("oldpass", old.toString());
                    hm.put("newpass", new1.toString());
                    hm.put("repass", new2.toString());
                    showDialogDelay(true, null);
                    HttpUtil.changepass(hm, new HttpUtil.HttpPostCallBack() {
                        @Override
                        public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
                            ProgressDialogUtil.dismissDialog(DeviceManagerActivity3.this);
                            boolean status = jsonObject.optBoolean("status");
                            // On success the new password replaces the remembered one for this
                            // device, so later connects use it, and the list is reloaded. The
                            // dialog is dismissed here only on success.
                            if (status) {
                                dialog.dismiss();
                                PreferenceDAO preferenceDAO = PreferenceDAO.getDAO(DeviceManagerActivity3.this);
                                preferenceDAO.putDevicePwd("device_pwd" + device.deviceid, new1.toString());
                                ToastUtil.tstL(DeviceManagerActivity3.this, getString(R.string.submit_success));
                                Log.v("getData添加设备", "66666666修改成功");
                                getData();
                            }
                            // These codes are checked whatever the status was. Any code not listed
                            // here shows no message.
                            switch (code) {
                                case "4002":
                                case "4003":
                                    ToastUtil.tstL(DeviceManagerActivity3.this,getString(R.string.change_failed_no_permissions));
                                    break;
                                case "4004":
                                    ToastUtil.tstL(DeviceManagerActivity3.this, getString(R.string.old_password_entered_error));
                                    break;
                                case "4005":
                                    ToastUtil.tstL(DeviceManagerActivity3.this, getString(R.string.the_password_needs_to_be_a_number));
                                    break;
                                case "4006":
                                    ToastUtil.tstL(DeviceManagerActivity3.this, getString(R.string.entered_passwords_differ));
                                    break;
                                case "4101":
                                    ToastUtil.tstL(DeviceManagerActivity3.this, getString(R.string.modified_password_can_not_be_consistent_with_the_original));
                                    break;
                            }
                        }

                        @Override
                        public void callBackWhenFail(String msg) {
                            Log.v("getData添加设备", "999999999修改失败");
                            ProgressDialogUtil.dismissDialog(DeviceManagerActivity3.this);
                            ToastUtil.tstL(DeviceManagerActivity3.this, msg);
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setContentView(layout);
        if (customDialog != null) {
            if (customDialog.isShowing()) {
                customDialog.dismiss();
            }
        }
        customDialog = builder.create();
        customDialog.show();
    }

    // One dialog serves both the rename and the plate change, and type picks the title, the error
    // text and the endpoint. Input is limited to 12 characters and starts prefilled with the
    // current value.
    private void showChangeDialog(final String did, final String name, final String type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        if (CHANGE_NAME.equals(type)) {
            builder.setTitle(getString(R.string.fragment04_dialog_rename_title));
        } else {
            builder.setTitle(getString(R.string.device_options_change_carid));
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.one_edittext, null);
        final EditText et_name = (EditText) layout.findViewById(R.id.et_name);
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        et_name.setText(name);
        InputUtil.inputLast(et_name);
        builder.setContentView(layout);
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before validation, so empty input gives only a toast and the
                // user has to reopen the dialog.
                dialog.dismiss();
                Editable text = et_name.getText();
                if (!ValidateInput.isNotNull(text)) {
                    if (CHANGE_NAME.equals(type)) {
                        ToastUtil.tstL(DeviceManagerActivity3.this, R.string.input_result_err_alias_empty);
                    } else {
                        ToastUtil.tstL(DeviceManagerActivity3.this, R.string.input_result_err_plate_empty);
                    }
                } else {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("deviceid", did);
                    HashMap<String, Object> user = StaticVariable.getUser();
                    if (user != null) {
                        hm.put("uid", user.get("uid").toString());
                    }
                    showDialogDelay(true, null);
                    // Both requests share changeCallBack, which closes the progress dialog and
                    // reloads the list on success.
                    if (CHANGE_NAME.equals(type)) {
                        hm.put("name", text.toString());
                        HttpUtil.changename(hm, changeCallBack);
                    } else {
                        hm.put("plate", text.toString());
                        HttpUtil.changeplate(hm, changeCallBack);
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (customDialog != null) {
            if (customDialog.isShowing()) {
                customDialog.dismiss();
            }
        }
        customDialog = builder.create();
        customDialog.show();
    }

    // Shows a progress dialog and closes it 8 seconds later if it is still open, which protects
    // against replies that never come. If msg is non-empty, a toast follows one second after that,
    // unless the activity is finishing.
    private void showDialogDelay(final boolean isCancelable, final String msg) {
        final Dialog progressDialog = ProgressDialogUtil.showProgressDialog(this, isCancelable);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!TextUtils.isEmpty(msg) && !isFinishing()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.tstL(DeviceManagerActivity3.this, msg);
                        }
                    }, 1000);
                }
            }
        }, 8000);
    }
    // Asks for a 6-digit numeric password for device did. A valid entry is kept in tempPwd and
    // passed to connectDevice. Any other length shows a toast, and the dialog is already closed.
    private void showConnectDialog(final String did) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.connect_pwd));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.one_edittext, null);
        final EditText et_name = (EditText) layout.findViewById(R.id.et_name);
        et_name.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        final DeviceManagerActivity3 activity = this;
        builder.setPositiveButton(getString(R.string.dialog_btn_connect), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Editable etText = et_name.getText();
                if (!ValidateInput.isLenEqual6(etText)) {
                    ToastUtil.tstL(activity, R.string.input_result_err_key_len_6);
                } else {
                    tempPwd = etText.toString();
                    ToastUtil.tstS(DeviceManagerActivity3.this, getString(R.string.linking));
                    connectDevice(did, tempPwd);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setContentView(layout);
        if (customDialog != null) {
            if (customDialog.isShowing()) {
                customDialog.dismiss();
            }
        }
        customDialog = builder.create();
        customDialog.show();
    }

    // Shows a blocking progress dialog and closes any current connection without the sound before
    // logging in. closeConnect(false) also clears DeviceIDFirst, so overRun can tell that no
    // device is connected if the login times out.
    private void connectDevice(String did, String pwd) {
        LogUtil.d(LogUtil.METHOD, "connectDevice");
        ProgressDialogUtil.showProgressDialog(getActivity(), false);
        closeConnect(false);
        LogUtil.d("连接设备", "666666666666");
        loginDevice(did, pwd);
    }


    // Does nothing unless both the id and the password are non-empty. It records the pending
    // request in isGetDevice, isGetDid and isGetPwd and in the StaticVariable globals, then sends
    // the "device" message. Any earlier timeout is cancelled before a new 8-second overRun is
    // posted, so only one timeout is pending at a time.
    public void loginDevice(String id, String pwd) {
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pwd)) {
            handler.removeCallbacks(overRun);
            StatusReceiver.getAlertReceiver(DeviceManagerActivity3.this).oldAlarm = "";
            isGetDevice = true;
            isGetDid = id;
            isGetPwd = pwd;
            StaticVariable.getDeviceId = id;
            StaticVariable.getDevicePwd = pwd;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "device");
            jsonObject.put("did", id);
            jsonObject.put("pass", pwd);
            SocketThreadManager.sharedInstance(DeviceManagerActivity3.this).sendMsg(jsonObject.toString(), handler);
            handler.postDelayed(overRun, 8000);
        }
    }



    // 重新登录。
    public void userLogin() {
        // Socket reconnects run on a new background thread, so network calls stay off the UI
        // thread. Nothing happens when no user is signed in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (StaticVariable.getUser() != null) {
                    TCPClient.instance().reConnect();
                    SocketThreadManager.sharedInstance(getActivity()).reStartThreads(getActivity());
                    TCPClient.instance().canConnectToServer();
                }
            }
        }).start();
    }

    // Copies the map and strips the UI-only keys (connected flag, index, online) before queueing
    // the SQLite upsert on DAOService. The caller's map keeps those keys.
    private void updateOrAddDevice(HashMap<String, Object> device) {
        final HashMap<String, Object> tmpDev = new HashMap<>(device);
        tmpDev.remove(KEY_CONNECTED);
        tmpDev.remove(DEVICE_INDEX);
        tmpDev.remove("online");

        DAOService service = DAOService.getService();
        service.doEvent(new Runnable() {
            @Override
            public void run() {
                SQLiteDAO sdao = SQLiteDAO.getDAO(DeviceManagerActivity3.this);
                sdao.deviceUpdateOrAdd(tmpDev);
            }
        });
    }

    // Whatever the result, returning from any started activity ends add-device mode, so
    // MainReceiver goes back to closing connections and playing sounds on errors.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isAddDevice = false;
    }

    @Override
    protected void onDestroy() {
        // Set first so that MainReceiver ignores broadcasts that arrive while teardown runs.
        isDestroy = true;
        try {
            ProgressDialogUtil.dismissDialog(DeviceManagerActivity3.this);
            Dialog dialog = DialogUtil.getCustomDialog(this, StatusManager.DIALOG_ID_ALERT);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            if (mAlertManager != null) {
                mAlertManager.removeReceiverListener();
                mAlertManager = null;
            }
            if (rececier != null) {
                // Unregistering is guarded separately, so an exception here still lets the
                // auto-refresh removal below run.
                try {
                    unregisterReceiver(rececier);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DialogUtil.isDialogShow = false;
            if (autoRefreshnewRunnable != null) {
                handler.removeCallbacks(autoRefreshnewRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // Paired with the registration in getLayoutId.
        EventBus.getDefault().unregister(this);
    }

    // Set after a network return while the global reconnect flag is on, and cleared after a
    // successful connect or a final connect error.
    public boolean isReconnecting;
    // Alternates on each 8200 code and resets on any tokenlogin reply. This limits token-login
    // attempts to every other rejection.
    boolean isReLogin;

    private boolean isDestroy;

    //判断是否通过ping指令
    boolean isPing;
    // 自动刷新
    Runnable autoRefreshnewRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 30000);
            Log.v("getData添加设备", "1111111111自动刷新");
            getData();
        }
    };

    // One-second guard against double taps on Connect. It is set before the online check, so a tap
    // on an offline device also blocks taps for that second.
    boolean slowClick = false;
    //设备item点击事件
    AdapterView.OnItemClickListener deviceClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(!NetManager.instance().isNetworkConnected()){
                ToastUtil.tstS(DeviceManagerActivity3.this,getString(R.string.no_network_network_first));
                return;
            }
            if(!NetReceiver.isNetConnect){
                ToastUtil.tstS(DeviceManagerActivity3.this,getString(R.string.no_network_network_first));
                return;
            }
            DeviceInfo device = (DeviceInfo)parent.getTag();

            if (device == null) {
                return;
            }
            TextView tv_option = (TextView) view.findViewById(R.id.tv_option);
            String option = tv_option.getText().toString();
            final String did = device.deviceid;
            String online = "";
            if(device.online!=null){
                online=device.online.toString();
            }
            if (getString(R.string.fragment04_dialog_bond_device_options_connect).equals(option)) {//连接
                if(slowClick){
                    return;
                }
                slowClick = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slowClick = false;
                    }
                }, 1000);
                // With device.online null, online stays "", so a device without that field is
                // treated as online.
                if ("0".equals(online)) {//不在线
                    ToastUtil.tstS(DeviceManagerActivity3.this,getString(R.string.the_device_is_not_online));
                    return;
                }
                final Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_DISCONNECT_DEVICE);
                sendBroadcast(intent);
                StaticVariable.isReConnectDevice=false;
                String pwd = PreferenceDAO.getDAO(DeviceManagerActivity3.this).getDevicePwd("device_pwd" + did);
                isClickConnect = true;
                if (TextUtils.isEmpty(pwd)) {
                    showConnectDialog(did);
                } else {
                    ToastUtil.tstS(DeviceManagerActivity3.this,getString(R.string.linking));
                    connectDevice(did, pwd);
                }
            } else if (getString(R.string.fragment04_dialog_bond_device_options_disconnect).equals(option)) {//断开连接
                Log.e("xxxx断开连接","1111111111");
                ProgressDialogUtil.showProgressDialog(getActivity(), false);
                isClosing = true;
                StaticVariable.isReConnectDevice = false;
                isGetDevice = false;
                JSONObject logoutObject = new JSONObject();
                logoutObject.put("type", "layoutD");
                SocketThreadManager.sharedInstance(DeviceManagerActivity3.this).sendMsg(logoutObject.toString(), handler);
                handler.postDelayed(closeOverTime, 8000);
            } else if (getString(R.string.device_options_change_name).equals(option)) {//修改名称
                String name = device.name;
            } else if (getString(R.string.fragment04_dialog_repassword_title).equals(option)) {//修改密码
            } else if (getString(R.string.device_options_remove_device).equals(option)) {//移除设备
                showRemoveDialog(did);
            } else if (getString(R.string.device_options_change_carid).equals(option)) {//修改车牌号
                showChangeDialog(did, device.plate, CHANGE_CARID);
            } else if (getString(R.string.technical_parameter).equals(option)) {//技术参数
                if (!TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                    Intent intent = new Intent(DeviceManagerActivity3.this, DetailCheckAcitivy.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("devices", StaticVariable.DeviceIDFirst);
                    Log.e("xxxxxxdevices", StaticVariable.DeviceIDFirst);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastUtil.tstL(DeviceManagerActivity3.this,getString(R.string.please_connect_the_device_first));
                }
            }
        }
    };

    // Marks a connect started from the UI, as opposed to an automatic one. A password error (8102)
    // reopens the password dialog only while this is set.
    boolean isClickConnect = false;

    // True from loginDevice until the reply or the timeout. MainReceiver uses it to tell a connect
    // reply from other replies, and to decide whether a layoutD reply should lead into
    // reconnecting.
    public boolean isGetDevice = false;
    // The id and password of the pending connect. They are kept so the layoutD branch can send the
    // same login again once the old session is closed.
    String isGetDid;
    String isGetPwd;
    public boolean isClosing = false;
    // Runs 8 seconds after a disconnect request. It only reports a timeout if isClosing is still
    // set, meaning the layoutD reply never cleared it.
    Runnable closeOverTime = new Runnable() {
        @Override
        public void run() {
            if (isClosing) {
                ProgressDialogUtil.dismissDialog(getActivity());
                ToastUtil.tstL(getActivity(),getString(R.string.disconnect_timeout));
                LogUtil.d(LogUtil.METHOD, "closeOverTime");
            }
        }
    };
    // Connect timeout posted by loginDevice. When it fires while a connect is still pending, it
    // clears the pending state and closes the progress dialog. If no device is connected it also
    // shows a timeout toast, blanks the stored connected id and reloads. In either case it
    // restarts the socket through userLogin.
    Runnable overRun = new Runnable() {
        @Override
        public void run() {
            if (isGetDevice) {
                isGetDevice = false;
                ProgressDialogUtil.dismissDialog(getActivity());
                LogUtil.d(LogUtil.METHOD, "overRun");
                if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                    ToastUtil.tstL(DeviceManagerActivity3.this,getString(R.string.connect_result_fail_to_connect_timeout));
                    //连接失败，清空连接数据
                    SpUtil.putString(getApplicationContext(),"connectdevice","");
                    getData();
                }
                userLogin();
            }
        }
    };

    // Option handler for rows tagged with the HashMap device entries. Only removal does anything:
    // removing the last device also clears the last-device id and the bonded list.
    AdapterView.OnItemClickListener deviceOptionClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final HashMap<String, Object> device = (HashMap<String, Object>) parent.getTag();
            TextView tv_option = (TextView) view.findViewById(R.id.tv_option);
            String option = tv_option.getText().toString();
            if (getString(R.string.fragment04_dialog_bond_device_options_connect).equals(option)) {//连接

            } else if (getString(R.string.fragment04_dialog_bond_device_options_disconnect).equals(option)) {//断开连接

            } else if (getString(R.string.device_options_change_name).equals(option)) {//修改名称

            } else if (getString(R.string.fragment04_dialog_repassword_title).equals(option)) {//修改密码

            } else if (getString(R.string.device_options_remove_device).equals(option)) {//移除设备
                if (StaticVariable.devices.size() == 1) {
                    PreferenceDAO.getDAO(DeviceManagerActivity3.this).setLastDeviceID("");
                    if (StaticVariable.bondDevice != null) {
                        StaticVariable.bondDevice.clear();
                    }
                }
                // On the DAOService worker, the device is deleted from SQLite and from
                // StaticVariable.devices by mac. The first remaining device becomes the last used,
                // and getDevice then runs again on the UI thread.
                DAOService.getService().doEvent(new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDAO.getDAO(DeviceManagerActivity3.this).deviceDeleteByMac(JValueUtil.getVal(device.get("mac"), ""));
                        for (int i = 0; i < StaticVariable.devices.size(); i++) {
                            String m = StaticVariable.devices.get(i).get("mac").toString();
                            String dm = device.get("mac").toString();
                            if (m.equals(dm)) {
                                StaticVariable.devices.remove(i);
                                break;
                            }
                        }

                        if (StaticVariable.devices.size() > 0) {
                            Object id = StaticVariable.devices.get(0).get("id");
                            PreferenceDAO.getDAO(DeviceManagerActivity3.this).setLastDeviceID(id.toString());
                        }
                        StaticVariable.bondDevice = StaticVariable.devices;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDevice();
                            }
                        });
                    }
                });
            }
        }
    };

    // Connector callbacks do nothing unless mAlertManager is set. Each clears the date and the
    // connected flag, tells the detail screen by broadcast, and marks the device not connected by
    // mac.
    @Override
    public void whenDeviceStartConnect(BluetoothDevice device, String mac) {
        if (mAlertManager!=null){
            mAlertManager.closeFalshLowBatteryIcon();
            StaticVariable.dateStr ="";
            StaticVariable.IsConnected = false;
            sendBroadcast(new Intent(BroadcastReceiveType.DETAIL_CHECK_ACITIVY));
            setDeviceConnect(mac, false);
        }
    }

    // Sets KEY_CONNECTED false on every device map except the one whose mac matches, which gets
    // isConnect. On connect, that device moves to the front: [A, B, C] with C connected becomes
    // [C, A, B]. The result is true only when the list exists and no mac matched.
    private boolean setDeviceConnect(String mac, boolean isConnect) {
        boolean result = false;
        if (StaticVariable.devices != null) {
            result = true;
            for (int i = 0; i < StaticVariable.devices.size(); i++) {
                HashMap<String, Object> tempDevice = StaticVariable.devices.get(i);
                Object macObject = tempDevice.get("mac");
                tempDevice.put(KEY_CONNECTED, false);
                if (macObject.toString().equals(mac)) {
                    tempDevice.put(KEY_CONNECTED, isConnect);
                    if (isConnect) {
                        StaticVariable.devices.add(0, StaticVariable.devices.remove(i));
                    }
                    result = false;
                } else {
                    tempDevice.put(KEY_CONNECTED, false);
                }
            }
        }
        return result;
    }

    // StaticVariable.devices is seeded from the SQLite cache only the first time, when it is still
    // null. Each device map gets its list index under DEVICE_INDEX, and a row view is inflated
    // with its name, mac, connected icon and option list.
    private void getDevice() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (StaticVariable.getUser() != null) {
            if (StaticVariable.devices == null) {
                StaticVariable.devices = new ArrayList<>();
                if (sqlDevices != null) {
                    StaticVariable.devices.addAll(sqlDevices);
                }
            }
            if (StaticVariable.devices != null) {
                if (StaticVariable.devices.size() != 0) {
                    for (int i = 0; i < StaticVariable.devices.size(); i++) {
                        final HashMap<String, Object> device = StaticVariable.devices.get(i);
                        device.put(DEVICE_INDEX, i);
                        View layout = inflater.inflate(R.layout.device_item, null);
                        TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
                        TextView tv_mac = (TextView) layout.findViewById(R.id.tv_mac);
                        final ImageView iv_expand = (ImageView) layout.findViewById(R.id.iv_expand);
                        Object name = device.get("name");
                        Object mac = device.get("mac");
                        tv_name.setText((name == null ? "" : name.toString()));
                        tv_mac.setText(mac.toString());
                        LinearLayout ll_device_content = (LinearLayout) layout.findViewById(R.id.ll_device_content);
                        final ListView lv_device_option = (ListView) layout.findViewById(R.id.lv_device_option);
                        ImageView iv_connected = (ImageView) layout.findViewById(R.id.iv_connected);
                        // The connected state is captured at inflate time. The click handler below
                        // picks the option labels from this copy, not from the map's current
                        // value.
                        final Boolean val = JValueUtil.getVal(device.get(KEY_CONNECTED), false);
                        iv_connected.setVisibility(val ? View.VISIBLE : View.GONE);
                        lv_device_option.setTag(device);
                        lv_device_option.setOnItemClickListener(deviceOptionClick);

                        ll_device_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lv_device_option.requestFocus();
                                if (lv_device_option.getVisibility() == View.VISIBLE) {
                                    iv_expand.setRotation(0);
                                    lv_device_option.setVisibility(View.GONE);
                                } else {
                                    iv_expand.setRotation(180);
                                    lv_device_option.setVisibility(View.VISIBLE);
                                }
                                changeOptionList(val ,lv_device_option);
                            }
                        });
                    }
                }
            }
        }
    }

    // Same reset as on start of a connect, after which the device rows are rebuilt with getDevice.
    @Override
    public void whenDeviceDisconnected(BluetoothDevice device, String mac) {
        if (mAlertManager!=null) {
            mAlertManager.closeFalshLowBatteryIcon();
            StaticVariable.dateStr = "";
            StaticVariable.IsTimeToGetDeviceID=false;
            StaticVariable.IsConnected = false;
            sendBroadcast(new Intent(BroadcastReceiveType.DETAIL_CHECK_ACITIVY));
            setDeviceConnect(mac, false);
            getDevice();
        }
    }

    @Override
    public void whenDeviceConnectFail(BluetoothDevice device, String mac, int reason) {
        if (mAlertManager!=null) {
            mAlertManager.closeFalshLowBatteryIcon();
            StaticVariable.dateStr = "";
            StaticVariable.IsTimeToGetDeviceID=false;
            StaticVariable.IsConnected = false;
            sendBroadcast(new Intent(BroadcastReceiveType.DETAIL_CHECK_ACITIVY));
            setDeviceConnect(mac, false);
            getDevice();
        }
    }

    // Set when the add-device screen opens and cleared in onActivityResult and by the binding
    // event. While it is set, MainReceiver skips the sounds and closeConnect calls that would
    // disturb the add flow.
    public boolean isAddDevice;

    @OnClick({R.id.ivAlert, R.id.ivBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The current device array goes to AddDeviceActivity as a string, or "" before any
            // list has loaded. The request code is 1000.
            case R.id.ivAlert:
                isAddDevice = true;
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, AddDeviceActivity.class);
                if (deviceJsonArray != null) {
                    bundle.putString("deviceJsonArray", deviceJsonArray.toString());
                } else {
                    bundle.putString("deviceJsonArray", "");
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 1000);
                break;
            case R.id.ivBack:
                finish();
                break;

        }
    }




    SkinCompatManager.SkinLoaderListener skinLoaderListener = new SkinCompatManager.SkinLoaderListener() {
        @Override
        public void onStart() {

        }

        // After a skin finishes loading, the rows are rebuilt so their views take the new skin.
        @Override
        public void onSuccess() {
            refreshDeviceList(deviceJsonArray);
            System.gc();
        }

        @Override
        public void onFailed(String errMsg) {

        }
    };

    // Passed with every socket send from this screen. Only messages with what 1000 and arg1 0 are
    // recognised, and they are only logged.
    Handler handler = new Handler() {
        @Override

        public void handleMessage(final Message message) {
            super.handleMessage(message);
            Log.e("xxxxDevice","我进来过11111");
            switch (message.what) {
                case 1000:
                    Log.e("xxxxDevice","我进来过222222");
                    if (message.arg1 == 0) {
                        Log.e("xxxxDevice","我进来过333333333");
                        LogUtil.d(LogUtil.METHOD,"mainactivity SOCKET_CALLBACK   failed");
                    }
                    break;
            }
        }
    };
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetResult(EventMessage message) {
        if (message == null) {
            return;
        }
        // Completes a connect made from the add-device screen. msg holds the device id, result the
        // password and object the reply JSON. closeConnect runs before deviceConnected, because it
        // clears DeviceIDFirst, which deviceConnected then sets. The alarm-list request is posted
        // afterwards, so it carries the new id.
        if (EventMessage.BINDING_DEVICE.equals(message.type)) {//添加设备回调
            isGetDevice=false;
            String did = message.msg;
            String pass = message.result;
            StaticVariable.getDevicePwd=pass;
            String jsonObjectStr = (String) message.object;
            Log.v("getData添加设备", "888888888添加设备回调");
            //设备连接回调
            LogUtil.d(LogUtil.METHOD,"CONNECT_DEVICE onActivityResult  DeviceManagerActivity2");
            closeConnect(false);
            StatusReceiver.getAlertReceiver(DeviceManagerActivity3.this).oldAlarm = "";
            isGetDevice = false;
            Log.v("连接设备返回数据", "" + jsonObjectStr);
            JSONObject jsonObject = new JSONObject(jsonObjectStr);
            deviceConnected(jsonObject, did);
            EventBus.getDefault().post(new EventMessage(0, "", StaticVariable.DeviceIDFirst, EventMessage.GET_ALARM_LIST));
            ProgressDialogUtil.showProgressDialog(DeviceManagerActivity3.this);
            StaticVariable.setAddEquipment(true);
            EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.LAYOUT_SHOW_TYPE));
            isAddDevice = false;
        }
        // Socket connection, connection-state and theme changes all reload the device list from
        // the server.
        if (EventMessage.SOCKET_CONNECT_CALLBACK.equals(message.type)) {
            getData();
        }
        if (EventMessage.UPDATE_CENTER_UI.equals(message.type)) {//更改连接状态
            getData();
        }
        if (EventMessage.THEME_SWITCH_SUCCESS.equals(message.type)) {//刷新
            getData();
        }
    }

    // Shared by the rename and plate-change requests. It closes the progress dialog in both
    // callbacks and reloads the list only when the server reports success.
    HttpUtil.HttpPostCallBack changeCallBack = new HttpUtil.HttpPostCallBack() {
        @Override
        public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
            ProgressDialogUtil.dismissDialog(DeviceManagerActivity3.this);
            boolean status = jsonObject.optBoolean("status");
            if (status) {
                Log.v("getData添加设备", "7777777777777修改车牌号成功");
                getData();
                ToastUtil.tstL(DeviceManagerActivity3.this, getString(R.string.submit_success));
            } else {
                ToastUtil.tstL(DeviceManagerActivity3.this, getString(R.string.no_permissions));
            }
        }

        @Override
        public void callBackWhenFail(String msg) {
            ProgressDialogUtil.dismissDialog(DeviceManagerActivity3.this);
            ToastUtil.tstL(DeviceManagerActivity3.this, msg);
        }
    };
}
