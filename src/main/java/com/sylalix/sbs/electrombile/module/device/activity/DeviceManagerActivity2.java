/*
 * Shows the current user's device list and lets the user connect, disconnect, rename, change the
 * plate, change the password or remove a device. getData fetches the list over HTTP into
 * deviceJsonArray, and refreshDeviceList turns it into ll_device rows, each with an expandable
 * option menu. Connect, disconnect and remove go out as JSON over the shared socket manager, and
 * replies return as broadcasts that MainReceiver dispatches by code and type. Connection state
 * lives in StaticVariable (chiefly DeviceIDFirst, getDeviceId and getDevicePwd) and in local flags
 * such as isGetDevice and isClosing, which pair each request with its reply or its 8 s timeout. A
 * separate path, driven by the Bluetooth connector callbacks, works on StaticVariable.devices rows
 * seeded from the local database.
 */
package com.sylalix.sbs.electrombile.module.device.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.sylalix.sbs.electrombile.Constant.BroadcastReceiveType;
import com.sylalix.sbs.electrombile.Constant.StaticVariable;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.api.HttpUtil;
import com.sylalix.sbs.electrombile.base.BaseActivity;
import com.sylalix.sbs.electrombile.base.MyApplication;
import com.sylalix.sbs.electrombile.business.DAOService;
import com.sylalix.sbs.electrombile.business.DeviceConnector;
import com.sylalix.sbs.electrombile.business.StatusManager;
import com.sylalix.sbs.electrombile.business.ValidateInput;
import com.sylalix.sbs.electrombile.comm.CommService;
import com.sylalix.sbs.electrombile.comm.StatusReceiver;
import com.sylalix.sbs.electrombile.dao.PreferenceDAO;
import com.sylalix.sbs.electrombile.dao.SQLiteDAO;
import com.sylalix.sbs.electrombile.module.device.adapter.EquipmentOperationAdapter;
import com.sylalix.sbs.electrombile.module.device.bean.DeviceInfo;
import com.sylalix.sbs.electrombile.module.login.activity.LoginActivity;
import com.sylalix.sbs.electrombile.receiver.NetReceiver;
import com.sylalix.sbs.electrombile.utils.DeviceListHttpUtil;
import com.sylalix.sbs.electrombile.utils.DialogUtil;
import com.sylalix.sbs.electrombile.utils.EventMessage;
import com.sylalix.sbs.electrombile.utils.GlideUtils;
import com.sylalix.sbs.electrombile.utils.InputUtil;
import com.sylalix.sbs.electrombile.utils.LogUtil;
import com.sylalix.sbs.electrombile.utils.ProgressDialogUtil;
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
 * Besides the server-driven list, this activity receives Bluetooth connector callbacks through
 * IDeviceConnectorListener. Those three callbacks act only while the inherited mAlertManager is
 * non-null. ivCharge, mAlertManager and getActivity come from BaseActivity. One Handler field
 * carries the timeouts, the auto-refresh cycle and the UI posts, so removeCallbacks calls on it in
 * closeConnect, deviceConnected and onDestroy cancel work that other methods scheduled.
 */
public class DeviceManagerActivity2 extends BaseActivity implements DeviceConnector.IDeviceConnectorListener {

    @BindView(R.id.ivBack)
    ImageButton img_device_back;
    @BindView(R.id.tvTitle)
    public TextView tvTitle;
    private ImageView img_device_add;

    /**
     * Registered in initOptionData and unregistered in onDestroy, so it is live for the activity's
     * whole lifetime.
     */
    private MainReceiver rececier;
    /**
     * In this class only getData changes failTimes. failTimesMax is the value at which the counter
     * wraps back to zero instead of growing further.
     */
    public int failTimes = 0;
    public int failTimesMax = 20;
    /**
     * Rebuilt from each successful fetch, one DeviceInfo per JSON row in server order. It is
     * cleared when a fetch fails or reports status false. The rows on screen are built from the
     * JSON, not from this list.
     */
    public List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
    /**
     * The option labels for connected and unconnected rows, filled once in initOptionData.
     * changeOptionList hands one of them to a row's adapter, and deviceClick tells the options
     * apart by comparing these same texts.
     */
    List<String> connectData;
    List<String> unConnectData;
    @BindView(R.id.ll_device)
    LinearLayout ll_device;
    /**
     * Two parallel lists indexed by row position: the option ListView and the expand arrow of each
     * row. refreshDeviceList clears and refills both on every rebuild, so an index is valid only
     * until the next rebuild.
     */
    List<View> lv_device_optionList = new ArrayList<>();
    List<View> iv_expandList = new ArrayList<>();
    /**
     * Device id of the row whose option menu is open, or null when none is. The accordion logic in
     * the row click handler closes that row when another one opens.
     */
    String lastOptionDid;
    /**
     * Only one of the rename, plate, password, remove and connect dialogs is kept here. Each show
     * method dismisses the previous one before it creates a new one.
     */
    CustomDialog customDialog;
    /**
     * Dismissed in onResume if it is showing. This class never assigns it.
     */
    CustomDialog netDialog;
    @BindView(R.id.title_view)
    LinearLayout titleView;
    /**
     * Keys written into StaticVariable.devices maps. updateOrAddDevice removes both before a
     * database write, so they never reach storage through that path.
     */
    private String KEY_CONNECTED = "key_connected";
    private String DEVICE_INDEX = "DEVICE_INDEX";
    /**
     * Holds the six-digit password typed into the connect dialog, from submission until
     * deviceConnected sets it back to null.
     */
    private String tempPwd;
    /**
     * These select the mode of showChangeDialog. CHANGE_NAME sends a rename, and any other value
     * sends a plate change.
     */
    private final String CHANGE_CARID = "CHANGE_CARID";
    private final String CHANGE_NAME = "CHANGE_NAME";
    /**
     * Maps deviceid to whether that row's option menu was open. It survives rebuilds,
     * deviceConnected sets every entry to false, and showRemoveDialog drops the entry of a removed
     * device.
     */
    HashMap<String, Boolean> deviceOpenMap = new HashMap<>();
    /**
     * Tap debounce for the connect option. It is set on a tap and cleared by a runnable posted 1 s
     * later.
     */
    boolean slowClick = false;
    /**
     * True from the moment a user-initiated layoutD disconnect is sent until its reply arrives.
     * closeOverTime shows its timeout toast only while this is set, and only the layoutD reply
     * clears it.
     */
    public boolean isClosing = false;
    /**
     * True when the pending connect came from a tap on the connect option. On an 8102 reply the
     * password dialog reopens only when it is set, and it is cleared on 8000, 8201 and 8102.
     */
    boolean isClickConnect = false;
    /**
     * True while a device login reply is pending. loginDevice sets it. The 8000 reply, overRun,
     * BINDING_DEVICE, the 8300 and 8102 replies, 8100 and a user disconnect clear it.
     */
    public boolean isGetDevice = false;
    /**
     * Set when the network comes back while StaticVariable.isReConnectDevice is true. It is
     * cleared on a successful connect and on the 8300 and 8102 replies.
     */
    public boolean isReconnecting = false;
    /**
     * The id and password of the last login attempt. They are kept so that a layoutD reply
     * arriving during a pending login can resend loginDevice with the same credentials.
     */
    String isGetDid;
    String isGetPwd;
    /**
     * Alternates on 8200 replies. The first 8200 sets it and calls tokenLogin, and the next 8200
     * clears it without calling. Any tokenlogin reply also clears it, so the token login is
     * retried at most once per pair of 8200 replies.
     */
    boolean isReLogin = false;
    /**
     * Set at the start of onDestroy. MainReceiver then drops every broadcast, even before
     * unregisterReceiver has run.
     */
    private boolean isDestroy = false;
    /**
     * Set to true when a ping reply arrives.
     */
    boolean isPing = false;

    /**
     * True while the add-device screen is open. While it is set, the 8200, 8300, 8201, 8102 and
     * 8100 handlers leave the current connection open, and a successful connect does not play the
     * connect sound.
     */
    public boolean isAddDevice = false;

    /**
     * Filters the rendered rows by deviceid prefix as the user types.
     */
    @BindView(R.id.et_search_device)
    EditText etSearchDevice;


    @Override
    protected int getLayoutId() {
        // Registered here because the base class asks for the layout once per creation, before
        // initViews. EventBus throws if the same subscriber registers twice. The matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        return R.layout.newcenter_devicemanager_activity2;
    }

    /**
     * initOptionData must run before any rebuild, because refreshDeviceList passes connectData or
     * unConnectData to each row's adapter. It also registers the broadcast receiver.
     */
    @Override
    protected void initViews() {
        initView();
        initOptionData();

        initEditText();
    }

    /**
     * Only afterTextChanged acts. Each edit reruns searchDevice, so every keystroke rebuilds all
     * the rows.
     */
    private void initEditText() {
        etSearchDevice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first. For example, " 12 " searches for "12", and all-space
                // input counts as empty and restores the full list.
                searchDevice(etSearchDevice.getText().toString().trim());
            }
        });
    }

    /**
     * Matches by deviceid prefix. For example, "12" matches "123" but not "312". An empty search
     * restores the full list, and before a list has loaded there is nothing to search. The
     * filtered array holds the same JSONObject instances as deviceJsonArray.
     */
    private void searchDevice(String searchId) {
        if (TextUtils.isEmpty(searchId) || deviceJsonArray == null) {
            refreshDeviceList(deviceJsonArray);
        } else {
            JSONArray searchDevice = new JSONArray();
            // Each element is cast to this project's JSONObject. Matching rows are put into the
            // new array as the same objects, so later writes to them show up in deviceJsonArray
            // too.
            for (int i = 0; i < deviceJsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) deviceJsonArray.get(i);
                String deviceid = jsonObject.optString("deviceid");
                if (deviceid.startsWith(searchId)) {
                    searchDevice.put(jsonObject);
                }
            }
            // Because the filtered array is passed, refreshDeviceList moves the connected device
            // to the front of the filtered array only. The order of deviceJsonArray is left as it
            // was.
            refreshDeviceList(searchDevice);
        }
    }

    /**
     * getData only starts an HTTP request. The database rows are read while that request is in
     * flight. sqlDevices is used only by getDevice, to seed StaticVariable.devices when that list
     * is null.
     */
    @Override
    protected void loadData() {
        Log.v("getData添加设备", "66666666刚进界面");
        getData();
        HashMap<String, Object> user = StaticVariable.getUser();
        if (user != null) {
            sqlDevices = SQLiteDAO.getDAO(this).deviceGetSomeAsList((String) user.get("uid"));
        }
        // The first auto-refresh runs 30 s after load. The runnable reposts itself before calling
        // getData, so the cycle continues until onDestroy removes it.
        handler.postDelayed(autoRefreshnewRunnable, 30000);
    }

    /**
     * Each time the screen returns to the foreground, a showing netDialog is closed. No refresh is
     * triggered here, so the list is updated by the 30 s cycle and by events.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (netDialog != null && netDialog.isShowing()) {
            netDialog.dismiss();
        }


    }

    /**
     * The alert slot in the shared title bar is reused as the add-device button by swapping its
     * image and making it visible.
     */
    private void initView() {
        tvTitle.setText(getString(R.string.device_management));
        img_device_add = (ImageView) findViewById(R.id.ivAlert);
        img_device_add.setImageResource(R.drawable.device_add_press);
        img_device_add.setVisibility(View.VISIBLE);
        img_device_back.setVisibility(View.VISIBLE);


    }

    private void initOptionData() {
        // Connected rows offer disconnect, plate, name, password, technical parameters and remove,
        // in that order. Unconnected rows offer connect, plate, name and remove, so password
        // changes and technical parameters are reachable only on the connected row.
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
        // The locale action is registered but ignored in onReceive. NET_CHANGE triggers a socket
        // reconnect or a local close. Every other listed action is handled only when it carries a
        // non-empty response extra.
        rececier = new MainReceiver();
        IntentFilter filter_dynamic = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        filter_dynamic.addAction(BroadcastReceiveType.NET_CHANGE);
        filter_dynamic.addAction(BroadcastReceiveType.EXIT);
        filter_dynamic.addAction("DEVICE");
        filter_dynamic.addAction("SETALARM");
        filter_dynamic.addAction("ADD_DEVICE");//添加设备广播
        filter_dynamic.addAction(BroadcastReceiveType.LOGIN_ACTIVITY);
        // From Android 13 a dynamically registered receiver takes an export flag. NOT_EXPORTED
        // keeps broadcasts from other apps out, while system broadcasts such as locale changes
        // still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(rececier, filter_dynamic, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(rececier, filter_dynamic);
        }
    }

    /**
     * 获取设备列表
     */
    public void getData() {
        HashMap<String, String> hm = new HashMap<>();
        HashMap<String, Object> user = StaticVariable.getUser();
        if (user == null) {//User为空
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            hm.put("uid", user.get("uid").toString());
            HttpUtil.getdeviceList(hm, new HttpUtil.HttpPostCallBack() {
                @Override
                public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
                    // status decides between three outcomes: a non-empty list, an empty list
                    // (clears DeviceIDFirst), or a refusal (status false), which empties the local
                    // list but leaves StaticVariable.deviceJsonArray as it was.
                    boolean status = jsonObject.optBoolean("status");
                    Log.v("getData添加设备", jsonObject.toString());
                    if (status) {
                        failTimes = 0;
                        JSONArray dataJson = jsonObject.optJSONArray("data");
                        // The field, StaticVariable.deviceJsonArray and the array shown all refer
                        // to the same object, and refreshDeviceList may reorder it.
                        deviceJsonArray = dataJson;
                        deviceInfos.clear();
                        for (int i = 0; i < dataJson.length(); i++) {
                            // deviceInfos is filled from the JSON before refreshDeviceList
                            // reorders the array, so it keeps the server order, while the rows may
                            // put the connected device first.
                            DeviceInfo deviceInfo = DeviceListHttpUtil.parseDevice(dataJson.optJSONObject(i));
                            deviceInfos.add(deviceInfo);
                        }
                        refreshDeviceList(dataJson);
                        StaticVariable.deviceJsonArray = deviceJsonArray;
                        if (deviceInfos != null && deviceInfos.size() > 0) {
                            Log.i("AddEquipment", "222222222222");
                            StaticVariable.setAddEquipment(true);//添加设备按钮显示
                        } else {
                            Log.i("AddEquipment", "333333333333");
                            // An empty list clears the connected id and the shared array and hides
                            // the add-device button.
                            StaticVariable.DeviceIDFirst = "";
                            Log.v("获取数据清空DeviceIDFirst", "222222222222");
                            StaticVariable.deviceJsonArray = null;
                            StaticVariable.setAddEquipment(false);//添加设备按钮隐藏
                        }
                    } else {
                        //更新添加设备按钮
                        deviceJsonArray = new JSONArray();
                        deviceInfos.clear();
                        refreshDeviceList(deviceJsonArray);
                        StaticVariable.setAddEquipment(false);//添加设备按钮隐藏
                        Log.i("AddEquipment", "4444444444");
                    }
                    //更新添加设备按钮
                    EventBus.getDefault().post(new EventMessage(EventMessage.SUCCESS_CODE, "", "", EventMessage.LAYOUT_SHOW_TYPE));

                }

                @Override
                public void callBackWhenFail(String msg) {
                    LogUtil.d(LogUtil.METHOD, "getDeviceList callBackWhenFail");
                    // On a transport failure deviceInfos is cleared, but deviceJsonArray and the
                    // rows on screen are kept, so the last list stays visible.
                    deviceInfos.clear();
                    // Counts consecutive failures: 0, 1, … up to 20, and the 21st failure wraps it
                    // back to 0. A successful fetch also resets it.
                    if (failTimes == failTimesMax) {
                        failTimes = 0;
                    } else {
                        failTimes++;
                    }
                    Log.i("AddEquipment", "55555555555");
                }
            });
        }
    }


    /**
     * Rebuilds every row of ll_device from dataJson. A null array leaves the current rows
     * untouched. Each call inflates fresh rows, so open menus are restored from deviceOpenMap and
     * the option lists are re-registered for the click handlers. Each device is also written to
     * the local database on the way.
     */
    private void refreshDeviceList(JSONArray dataJson) {
        Log.e("数据更新", "------" + dataJson);
        if (dataJson != null) {
            int position = 0;
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            ll_device.removeAllViews();
            lv_device_optionList.clear();
            iv_expandList.clear();
            Log.e("xxxxxxxx", dataJson.toString());

            for (int j = 0; j < dataJson.length(); j++) {
                JSONObject jsonObject = dataJson.optJSONObject(j);
                String deviceid = jsonObject.optString("deviceid");
                // Finds the row whose deviceid equals StaticVariable.DeviceIDFirst. position stays
                // 0 both when that row is already first and when no row matches, so in either case
                // nothing is moved below.
                if (deviceid.equals(StaticVariable.DeviceIDFirst)) {
                    position = j;
                    break;
                }
            }
            if (position != 0) {//已连接的设备移到最前
                // This reorders the array passed in, not a copy. When called with deviceJsonArray,
                // the field and StaticVariable.deviceJsonArray (the same object after getData) see
                // the new order too.
                // put(index, value) replaces, so every row moves down one before it goes first.
                JSONObject object = dataJson.optJSONObject(position);
                dataJson.remove(position);
                // Example with [A, B, C] and C connected (position 2). remove gives [A, B]. k=2
                // puts B at 2, giving [A, B, B]. k=1 puts A at 1, giving [A, A, B]. put(0, C) then
                // gives [C, A, B].
                for (int k = dataJson.length(); k > 0; k--) {
                    dataJson.put(k, dataJson.get(k - 1));
                }
                dataJson.put(0, object);
            }

            for (int i = 0; i < dataJson.length(); i++) {
                JSONObject jsonObject = dataJson.optJSONObject(i);
                final String deviceid = jsonObject.optString("deviceid");
                String name = jsonObject.optString("name");
                String thumb = jsonObject.optString("thumb");
                String online = jsonObject.optString("online");
                jsonObject.optString("status");
                String plate = jsonObject.optString("plate");
                // A row counts as connected if its JSON carries isConnected true or its id equals
                // DeviceIDFirst. closeConnect and Dlayout write false into the JSON flag. Nothing
                // in this class writes true.
                boolean isConnected = jsonObject.optBoolean("isConnected", false);
                if (deviceid.equals(StaticVariable.DeviceIDFirst)) {
                    isConnected = true;
                }
                // When the connected device is reported offline, this sends a layoutD logout and
                // returns before the remaining rows are built. ll_device was already cleared
                // above, so only rows before this one stay on screen. The layoutD reply is handled
                // in MainReceiver, which ends in closeConnect and rebuilds the list.
                if (isConnected) {
                    if ("0".equals(online)) {
                        JSONObject logoutObject = new JSONObject();
                        logoutObject.put("type", "layoutD");
                        SocketThreadManager.sharedInstance(this).sendMsg(logoutObject.toString(), handler);
                        return;
                    }
                }
                // This map is the database record for the device: id, name, the uid as userName
                // and the stored password. It is handed to updateOrAddDevice below.
                HashMap<String, Object> device = new HashMap<>();
                device.put("id", deviceid);
                device.put("name", name);
                HashMap<String, Object> user = StaticVariable.getUser();
                if (user != null) {
                    device.put("userName", user.get("uid"));
                }

                if (user != null && user.get("uid") != null) {
                    String uid = user.get("uid").toString();
                    // The stored password key is "device_pwd" + deviceid + uid. For example,
                    // deviceid "D1" and uid "7" give "device_pwdD17". deviceConnected writes under
                    // the same pattern.
                    String pwd = PreferenceDAO.getDAO(this).mPreference.get("device_pwd" + deviceid + uid, "");
                    device.put("password", pwd);
                }
                Log.v("密码变动Manager3333", "getDeviceId=" + StaticVariable.getDeviceId + "   Device.C_PASSWORD=xxx" + "  Device.C_ID=" + device.get("id"));
                // Every rebuild, including each search keystroke, queues one database update per
                // row through DAOService.
                updateOrAddDevice(device);
                View layout = inflater.inflate(R.layout.device_item, null);
                TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
                ImageView center_img_head = (ImageView) layout.findViewById(R.id.center_img_head);
                TextView tv_mac = (TextView) layout.findViewById(R.id.tv_mac);
                TextView tv_online = (TextView) layout.findViewById(R.id.tv_online);
                device.put("online", online);
                // With no thumb the head image keeps its layout default. With one, Glide loads it,
                // with dog_logo as the fallback image.
                if (!TextUtils.isEmpty(thumb)) {
                    GlideUtils.loadBitmap(MyApplication.getInstance(), thumb, center_img_head, R.drawable.dog_logo);
                }
                // Only the exact string "0" counts as offline. A missing online field gives "",
                // which shows as online in black.
                if ("0".equals(online)) {
                    tv_online.setText(getString(R.string.off_time));
                    tv_online.setTextColor(Color.GRAY);
                } else {
                    tv_online.setText(getString(R.string.on_line));
                    tv_online.setTextColor(Color.BLACK);
                }
                final ImageView iv_expand = (ImageView) layout.findViewById(R.id.iv_expand);
                tv_name.setText(name);
                // With plate "ABC123" the second line reads "D1(ABC123)". With an empty plate it
                // is just "D1".
                if (TextUtils.isEmpty(plate)) {
                    tv_mac.setText(deviceid);
                } else {
                    tv_mac.setText(deviceid + "(" + plate + ")");
                }
                final LinearLayout ll_device_content = (LinearLayout) layout.findViewById(R.id.ll_device_content);
                final ListView lv_device_option = (ListView) layout.findViewById(R.id.lv_device_option);
                ImageView iv_connected = (ImageView) layout.findViewById(R.id.iv_connected);
                if (isConnected) {
                    // Only connected rows get the select image. Other rows keep whatever
                    // iv_connected shows in the layout.
                    Glide.with(MyApplication.getInstance()).load(R.drawable.select).into(iv_connected);

                }
                lv_device_option.setOnItemClickListener(deviceClick);
                // The option list's tag is a new DeviceInfo parsed from this row's JSON.
                // deviceClick reads it as parent.getTag(), and the accordion loop reads its
                // deviceid.
                final DeviceInfo deviceInfo = DeviceListHttpUtil.parseDevice(jsonObject);
                lv_device_option.setTag(deviceInfo);
                changeOptionList(isConnected, lv_device_option);
                ll_device_content.setTag(deviceid);
                // deviceOpenMap keeps the expanded state per deviceid across rebuilds, because
                // every rebuild inflates fresh collapsed rows.
                if (deviceOpenMap.containsKey(deviceid)) {
                    Boolean isExpand = deviceOpenMap.get(deviceid);
                    if (isExpand) {
                        iv_expand.setRotation(180);
                        lv_device_option.setVisibility(View.VISIBLE);
                    }
                }
                lv_device_optionList.add(lv_device_option);
                iv_expandList.add(iv_expand);
                // The row index is stored so the click handler can find its option list in
                // lv_device_optionList. This holds only because both lists are cleared above and
                // refilled here in the same order as the rows added to ll_device.
                ll_device_content.setTag(R.id.tag_first, i);
                ll_device_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row index and the deviceid are read from the clicked row's tags at
                        // click time, not captured when the row is built.
                        int index = (int) ll_device_content.getTag(R.id.tag_first);
                        // This is the plain tag (the deviceid) set on ll_device_content, separate
                        // from the keyed tag_first index.
                        final String deviceid = v.getTag().toString();
                        View lv_device_option = lv_device_optionList.get(index);
                        // The option list takes focus before its visibility changes.
                        lv_device_option.requestFocus();
                        if (lv_device_option.getVisibility() == View.VISIBLE) {
                            iv_expand.setRotation(0);
                            lv_device_option.setVisibility(View.GONE);
                            deviceOpenMap.put(deviceid, false);
                            if (deviceid.equals(lastOptionDid)) {
                                lastOptionDid = null;
                            }
                        } else {
                            iv_expand.setRotation(180);
                            lv_device_option.setVisibility(View.VISIBLE);
                            deviceOpenMap.put(deviceid, true);
                            // Accordion behaviour: opening a row closes whichever row
                            // lastOptionDid points at and records the new one. Closing a row
                            // clears lastOptionDid only if it was that row.
                            if (!deviceid.equals(lastOptionDid)) {
                                if (!TextUtils.isEmpty(lastOptionDid)) {
                                    // Searches the current rows for the previously open device. If
                                    // that row is not on screen, for example because a search
                                    // filtered it out, nothing is hidden, but its map entry is
                                    // still set to false.
                                    for (int i = 0; i < lv_device_optionList.size(); i++) {
                                        View view = lv_device_optionList.get(i);
                                        DeviceInfo deviceInfo = (DeviceInfo) view.getTag();
                                        if (lastOptionDid.equals(deviceInfo.deviceid)) {
                                            lv_device_optionList.get(i).setVisibility(View.GONE);
                                            iv_expandList.get(i).setRotation(0);
                                            break;
                                        }
                                    }
                                    deviceOpenMap.put(lastOptionDid, false);
                                }
                                lastOptionDid = deviceid;
                            }
                        }

                    }
                });
                // Rows are added in the same order as the two parallel lists, which keeps the
                // stored index valid.
                ll_device.addView(layout);
            }

        }
    }


    /**
     * 关闭连接
     */
    public void closeConnect(boolean isPlayDog) {
        Log.e("获DeviceManagerActivity2", "isPlayDog=" + isPlayDog + "  StaticVariable.DeviceIDFirst" + StaticVariable.DeviceIDFirst);
        if (isPlayDog) {
            closeConnect(StaticVariable.DeviceIDFirst, !TextUtils.isEmpty(StaticVariable.DeviceIDFirst));
            Log.e("获取数据列表closeConnect", "222222222");
        } else {
            closeConnect(StaticVariable.DeviceIDFirst, false);
            Log.v("获取数据列表closeConnect", "3333333333333");
        }
    }

    /**
     * DeviceIDFirst is cleared synchronously, before the posted UI work. The refresh inside the
     * runnable then marks no row as connected through DeviceIDFirst, and any caller that reads it
     * right after this returns already sees it empty.
     */
    public void closeConnect(String did, boolean isPlayDog) {
        Log.d("test", "closeConnect");
        Log.e("xxxx断开连接", "444444444");
        StaticVariable.DeviceIDFirst = "";
        Log.v("获取数据清空DeviceIDFirst", "111111111111111");
        // The UI work is posted to handler so that it runs on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // ivCharge is inherited. Its icon is reset whenever a connection is closed,
                // whichever branch follows.
                ivCharge.setImageResource(R.drawable.charge_normal);
                if (deviceJsonArray != null) {
                    for (int i = 0; i < deviceJsonArray.length(); i++) {
                        JSONObject jsonObject = deviceJsonArray.optJSONObject(i);
                        String deviceid = jsonObject.optString("deviceid");
                        if (deviceid.equals(did)) {
                            // The change is made in place on the shared JSONObject. Writing it
                            // back with put(i) keeps the same object at the same index.
                            jsonObject.put("isConnected", false);
                            deviceJsonArray.put(i, jsonObject);
                        }
                    }
                    // DeviceIDFirst is already empty here, so after this rebuild a row is marked
                    // connected only through its JSON isConnected flag.
                    refreshDeviceList(deviceJsonArray);
                }
                Log.v("xxxxxisAddDevice", isAddDevice + "111111111");
                EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.Close_Voice_Play));//关闭播放铃声
                // The sound broadcast and the "none" push alias apply only when isPlayDog is true.
                // The CLOSE_CONNECT and UPDATE_CENTER_UI events below are posted in every case.
                if (isPlayDog) {
                    Log.v("xxxxxisAddDevice", isAddDevice + "2222222222");
                    Log.e("获", "进来了222222222222222");
                    Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_PLAY_MEDIO);
                    sendBroadcast(intent);
                    JpushUtil.setAlias("none");
                    Log.v("gggggg狗叫", "88888888");
                }
                // UPDATE_CENTER_UI is also received by onGetResult in this class, which rebuilds
                // the list once more after this runnable.
                EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.CLOSE_CONNECT));//关闭设备连接
                EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.UPDATE_CENTER_UI));
            }
        });
        // Removes any pending overRun connect timeout. connectDevice relies on this order:
        // closeConnect cancels the old timeout first, then loginDevice posts a fresh 8 s one.
        handler.removeCallbacks(overRun);
    }


    /**
     * 根据token登录
     */
    public void tokenLogin() {
        if (!StaticVariable.isTokenLogin) {
            StaticVariable.isTokenLogin = true;
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Without a user or uid, the thread does nothing and no tokenlogin is sent.
                    PreferenceDAO.getDAO(getActivity());
                    HashMap<String, Object> user = StaticVariable.getUser();
                    if (user != null && user.get("uid") != null) {
                        String uid = user.get("uid").toString();
                        // The token is read under "speed_token" + uid. An empty token is still
                        // sent.
                        String speed_token = PreferenceDAO.mPreference.get("speed_token" + uid, "");
                        JSONObject send = new JSONObject();
                        send.put("type", "tokenlogin");
                        send.put("uid", uid);
                        send.put("speed_token", speed_token);
                        SocketThreadManager.sharedInstance(getActivity()).sendMsg(send.toString());
                    }
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StaticVariable.isTokenLogin = false;
                    thread.start();
                }
            }, 1000);
        }
    }

    /**
     * Runs on the main thread through handler. Because it reposts itself first, the next refresh
     * is scheduled even when getData opens the login screen and finishes.
     */
    Runnable autoRefreshnewRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 30000);
            Log.v("getData添加设备", "1111111111自动刷新");
            getData();
        }
    };
    /**
     * Rows loaded from the local database in loadData. getDevice reads them only when
     * StaticVariable.devices is still null.
     */
    private ArrayList<HashMap<String, Object>> sqlDevices;

    /**
     * Handles a successful device login reply. overRun is removed first so the 8 s timeout cannot
     * report a failure after success. The push alias becomes "D" + device id, which closeConnect
     * later resets to "none".
     */
    private void deviceConnected(JSONObject jsonObject, String did) {
        Log.v("获取数据清空DeviceIDFirst", "jsonObject=" + jsonObject.toString());
        StatusReceiver alertReceiver = StatusReceiver.getAlertReceiver(this);
        alertReceiver.oldAlarm = "";
        handler.removeCallbacks(overRun);
        // getDeviceId is set again from did, which matters for the BINDING_DEVICE path, where did
        // comes from the event rather than from loginDevice.
        StaticVariable.getDeviceId = did;
        JpushUtil.setAlias("D" + StaticVariable.getDeviceId);
        // isReConnectDevice true is what makes a later network restore set isReconnecting in
        // MainReceiver.
        StaticVariable.isReConnectDevice = true;
        isReconnecting = false;
        // The password is saved only when getDevicePwd is non-empty. tempPwd from the connect
        // dialog is dropped here, once it has been stored under the per-user key.
        if (!TextUtils.isEmpty(StaticVariable.getDevicePwd)) {
            HashMap<String, Object> user = StaticVariable.getUser();
            if (user != null && user.get("uid") != null) {
                String uid = user.get("uid").toString();
                Log.v("密码变动Manager1111", "getDeviceId=" + StaticVariable.getDeviceId + "   uid=" + uid + "   MyApplication.getDevicePwd=xxx");
                PreferenceDAO.getDAO(getActivity()).mPreference.put("device_pwd" + StaticVariable.getDeviceId + uid, StaticVariable.getDevicePwd);
            }
            tempPwd = null;

        }

        // "date" is read as seconds since the epoch, so it is multiplied by 1000 for Date. A
        // missing date gives 0, which formats as 1970-01-01. For example, 86400 gives 1970-01-02
        // in UTC; the result follows the device's default time zone.
        long date = jsonObject.optLong("date", 0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            StaticVariable.dateStr = sdf.format(new Date(date * 1000));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the reply has no alarm array, the previously stored alarm JSON is left as it was.
        JSONArray alarm = jsonObject.optJSONArray("alarm");
        if (alarm != null) {
            PreferenceDAO.getDAO(this).setAlarmJson(alarm.toString());
        }
        // DeviceIDFirst is set only after the password and alarm data are stored.
        // refreshDeviceList uses it to mark the row as connected and move it first.
        StaticVariable.DeviceIDFirst = StaticVariable.getDeviceId;
        Log.v("获取数据清空DeviceIDFirst", "33333333333333 =" + StaticVariable.getDeviceId);
        // All rows are collapsed because the connected row moves to the top on the next rebuild.
        if (deviceOpenMap != null) {
            for (String key : deviceOpenMap.keySet()) {
                deviceOpenMap.put(key, false);
            }
        }
        // The connected id is saved as the last device. StaticVariable.deviceJsonArray is pointed
        // at the current cached array before START_GET_DEVICE_INFO is posted.
        PreferenceDAO.getDAO(getActivity()).setLastDeviceID(StaticVariable.getDeviceId);
        StaticVariable.deviceJsonArray = deviceJsonArray;
        EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.START_GET_DEVICE_INFO));

        // The about field is a JSON string that is parsed into StaticVariable.aboutJson. The
        // operator name is a string resource for one provider code, otherwise the provider text,
        // otherwise a fixed fallback name.
        String about = jsonObject.optString("about");
        if (!TextUtils.isEmpty(about)) {
            StaticVariable.aboutJson = new JSONObject(about);
            String provider = StaticVariable.aboutJson.optString("provider");
            String providerCode = StaticVariable.aboutJson.optString("provider_code");
            if ("exzd".equals(providerCode)) {
                StaticVariable.setOperatorNmae(getString(R.string.e_xiu));
            } else if (!TextUtils.isEmpty(provider)) {
                StaticVariable.setOperatorNmae(provider);
            } else {
                StaticVariable.setOperatorNmae("ZHILIGOU");
            }
            // Skin changes run only while the stored theme type is 0. Either branch then stores -3
            // or -1, so later connections skip the skin reload.
            int themeType = StaticVariable.getThemeType();
            if (themeType == 0) {
                if ("exzd".equals(providerCode)) {
                    if (themeType != -3) {
                        // The skin load is delayed by 1 s. skinLoaderListener rebuilds the list
                        // once the skin has loaded.
                        tvTitle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SkinCompatManager.getInstance().loadSkin("skin-e-xiu.skin", skinLoaderListener);
                                StaticVariable.setThemeType(-3);
                            }
                        }, 1000);
                    }
                } else {
                    if (themeType != -1) {
                        SkinCompatManager.getInstance().restoreDefaultTheme();
                        StaticVariable.setThemeType(-1);
                        // The default theme is restored and the list is rebuilt 300 ms later so
                        // the rows are inflated with the restored theme.
                        tvTitle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshDeviceList(deviceJsonArray);
                                System.gc();
                            }
                        }, 300);
                    }
                }
            }
        }
    }


    /**
     * The connected list offers six options and the unconnected list four. The existing adapter is
     * reused when present.
     */
    private void changeOptionList(boolean isCon, ListView lv_device_option) {
        List<String> data;
        if (isCon) {
            data = connectData;
        } else {
            data = unConnectData;
        }
        EquipmentOperationAdapter adapter = (EquipmentOperationAdapter) lv_device_option.getAdapter();
        if (adapter == null) {
            adapter = new EquipmentOperationAdapter(this, data);
        } else {
            adapter.setData(data);
        }
        // setAdapter is called again even when the adapter is reused, and notifyDataSetChanged
        // then redraws it with the new option list.
        lv_device_option.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Options are recognised by their displayed text, so connectData and unConnectData and these
     * comparisons must use the same string resources.
     */
    AdapterView.OnItemClickListener deviceClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            // Every option requires both network checks to pass, including rename and remove.
            if (!NetManager.instance().isNetworkConnected()) {
                ToastUtil.tstS(DeviceManagerActivity2.this, getString(R.string.no_network_network_first));
                return;
            }
            if (!NetReceiver.isNetConnect) {
                ToastUtil.tstS(DeviceManagerActivity2.this, getString(R.string.no_network_network_first));
                return;
            }
            // The row's DeviceInfo tag is set by refreshDeviceList. A list without one ignores the
            // tap.
            DeviceInfo device = (DeviceInfo) parent.getTag();
            if (device == null) {
                return;
            }
            TextView tv_option = (TextView) view.findViewById(R.id.tv_option);
            final String option = tv_option.getText().toString();
            final String did = device.deviceid;
            // A null online value becomes "", which does not block a connect. Only "0" does.
            String online = "";
            if (device.online != null) {
                online = device.online.toString();
            }
            if (getString(R.string.fragment04_dialog_bond_device_options_connect).equals(option)) {
                // Ignores repeated connect taps within 1 s.
                if (slowClick) {
                    return;
                }
                slowClick = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slowClick = false;
                    }
                }, 1000);
                //连接
                if ("0".equals(online)) {
                    ToastUtil.tstS(DeviceManagerActivity2.this, getString(R.string.the_device_is_not_online));
                    return;
                }
                // The current device is disconnected before a connection is attempted. Without a
                // saved password the user is asked for one first.
                Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_DISCONNECT_DEVICE);
                sendBroadcast(intent);
                StaticVariable.isReConnectDevice = false;
                // The password is read with key "device_pwd" + did, for example "device_pwdD1".
                String pwd = PreferenceDAO.getDAO(DeviceManagerActivity2.this).getDevicePwd("device_pwd" + did);
                isClickConnect = true;
                if (TextUtils.isEmpty(pwd)) {
                    showConnectDialog(did);
                } else {
                    ToastUtil.tstS(DeviceManagerActivity2.this, getString(R.string.linking));
                    connectDevice(did, pwd);
                }
            } else if (getString(R.string.fragment04_dialog_bond_device_options_disconnect).equals(option)) {
                //断开连接
                Log.e("xxxx断开连接", "1111111111");
                // The non-cancelable progress dialog stays up until the layoutD reply or
                // closeOverTime dismisses it.
                ProgressDialogUtil.showProgressDialog(getActivity(), false);
                isClosing = true;
                StaticVariable.isReConnectDevice = false;
                isGetDevice = false;
                JSONObject logoutObject = new JSONObject();
                logoutObject.put("type", "layoutD");
                // Passing handler lets the socket manager report back through message 1000, which
                // is only logged.
                SocketThreadManager.sharedInstance(DeviceManagerActivity2.this).sendMsg(logoutObject.toString(), handler);
                // If no layoutD reply removes closeOverTime within 8 s, the progress dialog is
                // dismissed and a timeout toast is shown.
                handler.postDelayed(closeOverTime, 8000);
            } else if (getString(R.string.device_options_change_name).equals(option)) {
                //修改名称
                String name = device.name;
                showChangeDialog(did, name, CHANGE_NAME);
            } else if (getString(R.string.fragment04_dialog_repassword_title).equals(option)) {
                //修改密码
                showChangePwdDialog(device);
            } else if (getString(R.string.device_options_remove_device).equals(option)) {
                //解绑设备
                showRemoveDialog(did);
            } else if (getString(R.string.device_options_change_carid).equals(option)) {
                //修改车牌号
                showChangeDialog(did, device.plate, CHANGE_CARID);
            } else if (getString(R.string.technical_parameter).equals(option)) {
                //进入技术参数界面
                if (!TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                    Intent intent = new Intent(DeviceManagerActivity2.this, DetailCheckAcitivy.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("devices", StaticVariable.DeviceIDFirst);
                    Log.e("xxxxxxdevices", StaticVariable.DeviceIDFirst);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.please_connect_the_device_first));
                }
            }
        }
    };
    /**
     * onSuccess rebuilds the rows so they pick up the loaded skin. A failed load leaves the rows
     * as they are.
     */
    SkinCompatManager.SkinLoaderListener skinLoaderListener = new SkinCompatManager.SkinLoaderListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {
            refreshDeviceList(deviceJsonArray);
            System.gc();
        }

        @Override
        public void onFailed(String errMsg) {
        }
    };


    /**
     * 连接设备
     */
    private void connectDevice(String did, String pwd) {
        LogUtil.d(LogUtil.METHOD, "connectDevice");
        ProgressDialogUtil.showProgressDialog(getActivity(), false);
        closeConnect(false);
        LogUtil.d("连接设备", "666666666666");
        loginDevice(did, pwd);
    }

    /**
     * Does nothing if the id or the password is empty, so no request and no timeout are started.
     * Otherwise isGetDevice marks a login as pending until a reply or overRun clears it.
     */
    public void loginDevice(String id, String pwd)//连接设备
    {
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pwd)) {
            handler.removeCallbacks(overRun);
            StatusReceiver.getAlertReceiver(this).oldAlarm = "";
            isGetDevice = true;
            isGetDid = id;
            isGetPwd = pwd;
            // These are set before the reply. deviceConnected and the 8102 and 8100 handlers later
            // read getDeviceId to know which device the reply belongs to.
            StaticVariable.getDeviceId = id;
            StaticVariable.getDevicePwd = pwd;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "device");
            jsonObject.put("did", id);
            jsonObject.put("pass", pwd);
            SocketThreadManager.sharedInstance(DeviceManagerActivity2.this).sendMsg(jsonObject.toString(), handler);
            // If no reply clears isGetDevice within 8 s, overRun fails the attempt and reconnects
            // the socket.
            handler.postDelayed(overRun, 8000);
        }
    }

    /**
     * 重连socket
     */
    public void userLogin() {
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


    /**
     * The map is copied so that stripping the UI-only keys does not change the caller's map. The
     * write runs through DAOService.
     */
    private void updateOrAddDevice(final HashMap<String, Object> device) {
        final HashMap<String, Object> tmpDev = new HashMap<String, Object>(device);
        // Removes the UI-only keys KEY_CONNECTED, DEVICE_INDEX and online, which the Bluetooth
        // path and refreshDeviceList put into device maps.
        tmpDev.remove(KEY_CONNECTED);
        tmpDev.remove(DEVICE_INDEX);
        tmpDev.remove("online");

        DAOService service = DAOService.getService();
        service.doEvent(new Runnable() {
            public void run() {
                SQLiteDAO sdao = SQLiteDAO.getDAO(DeviceManagerActivity2.this);
                sdao.deviceUpdateOrAdd(tmpDev);
            }
        });
    }

    /**
     * Posted 8 s after a user disconnect. It does not clear isClosing, so that flag stays set
     * until a layoutD reply arrives.
     */
    Runnable closeOverTime = new Runnable() {
        @Override
        public void run() {
            if (isClosing) {
                ProgressDialogUtil.dismissDialog(getActivity());
                ToastUtil.tstL(getActivity(), getString(R.string.disconnect_timeout));
                LogUtil.d(LogUtil.METHOD, "closeOverTime");
            }
        }
    };

    /**
     * Acts only while a device login is still pending. The success path clears isGetDevice first,
     * so a late run does nothing. The timeout toast is shown only when no device ended up
     * connected.
     */
    Runnable overRun = new Runnable() {
        @Override
        public void run() {
            if (isGetDevice) {
                isGetDevice = false;
                ProgressDialogUtil.dismissDialog(getActivity());
                LogUtil.d(LogUtil.METHOD, "overRun");
                if (TextUtils.isEmpty(StaticVariable.DeviceIDFirst)) {
                    ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.connect_result_fail_to_connect_timeout));
                }
                // Every timeout of a pending login also restarts the socket through userLogin,
                // whether or not the toast was shown.
                userLogin();

            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from any started activity ends add-device mode.
        isAddDevice = false;
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs before EventBus unregisters this activity, so events delivered in
        // between still reach onGetResult.
        isDestroy = true;
        try {
            ProgressDialogUtil.dismissDialog(DeviceManagerActivity2.this);
            // An alert dialog held by DialogUtil under StatusManager.DIALOG_ID_ALERT is cancelled
            // if it is still showing, and DialogUtil.isDialogShow is reset below.
            Dialog dialog = DialogUtil.getCustomDialog(DeviceManagerActivity2.this, StatusManager.DIALOG_ID_ALERT);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            if (mAlertManager != null) {
                mAlertManager.removeReceiverListener();
                mAlertManager = null;
            }
            if (rececier != null) {
                // unregisterReceiver throws if the receiver is not registered, so that case is
                // caught here.
                try {
                    unregisterReceiver(rececier);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DialogUtil.isDialogShow = false;
            if (autoRefreshnewRunnable != null) {
                // Stops the 30 s refresh cycle so getData is not called after this activity is
                // destroyed.
                handler.removeCallbacks(autoRefreshnewRunnable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 响应广播
     */
    private class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isDestroy) return;
            // A locale change is received but does nothing here.
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {

            } else {
                final PreferenceDAO dao = PreferenceDAO.getDAO(getActivity());
                if (BroadcastReceiveType.NET_CHANGE.equals(intent
                        .getAction())) {
                    //网络变化
                    if (NetReceiver.isNetConnect) {
                        if (StaticVariable.isReConnectDevice) {
                            isReconnecting = true;
                        }
                        // When the network returns, the socket is reconnected. A lost network only
                        // closes the connection locally, because no message can be sent.
                        userLogin();
                    } else {
                        closeConnect(false);
                    }
                } else {

                    // 接受服务器发送的广播
                    String response = intent.getStringExtra("response");
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        String type = jsonObject.optString("type");
                        jsonObject.optString("style");
                        String result = jsonObject.optString("result");
                        String did = jsonObject.optString("did");
                        Log.e("xxxx广播接收到的值", code + "====" + type);
                        Log.e("xxxx广播接收到的值", "response====" + response);
                        Log.e("xxxxxx", "充电信息过来了333333333333");
                        // charge, ping and setalarm are handled before the code checks, so a reply
                        // of those types can also go through the branches below.
                        if ("charge".equals(type)) {
                            Log.e("xxxxxx", "充电信息过来了2222222222");
                            EventBus.getDefault().post(new EventMessage(0, "", result, EventMessage.CHARGE_VISIBLE));//充电界面信息
                        }
                        if ("ping".equals(type)) {
                            isPing = true;
                        }
                        if ("setalarm".equals(type) && result != null) {
                            dao.setAlarmJson(result.toString());
                        }
                        // Built once per response and used by the 8110, 8109 and 8107 branches
                        // that send the user to the login screen.
                        final Intent loginIntent = new Intent(DeviceManagerActivity2.this, LoginActivity.class);
                        // Code 8900 cancels any pending connect timeout and clears the push tag
                        // and alias. After 1 s it clears the saved login JSON, disconnects, resets
                        // the connection flags and closes with sound.
                        if ("8900".equals(code)) {
                            handler.removeCallbacks(overRun);
                            JpushUtil.setTag("");
                            JpushUtil.setAlias("none");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dao.setLastLoginJson("");
                                    Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_DISCONNECT_DEVICE);
                                    sendBroadcast(intent);
                                    DeviceConnector.mStatue = DeviceConnector.STATUE_UNCONNECTED;
                                    //初始化判断
                                    StaticVariable.IsFirst = true;
                                    StaticVariable.IsReback = true;
                                    StaticVariable.IsConnected = false;
                                    StaticVariable.isReConnectDevice = true;
                                    closeConnect(true);//关闭连接
                                }
                            }, 1000);

                        } else {
                            // removeD clears the rows at once and then reloads the list from the
                            // server, so the removed device disappears even before the reload
                            // finishes.
                            if ("removeD".equals(type)) {
                                ll_device.removeAllViews();
                                Log.e("xxxxremoveD", "移除设备");
                                ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.remove_device_successfully));
                                JpushUtil.setAlias("none");
                                ProgressDialogUtil.dismissDialog(DeviceManagerActivity2.this);
                                Log.v("getData添加设备", "222222222移除成功");
                                getData();
                            }
                            // A device reply with code 8000 triggers getData here and, on the
                            // DEVICE action, may also reach the pending-login success path below,
                            // so the list reloads while the connection completes.
                            if (intent.getAction().equals("ADD_DEVICE")) {//绑定设备
                                if ("8000".equals(code)) {
                                    Log.v("getData添加设备", "3333333333添加设备成功");
                                    getData();
                                }

                            }
                            if ("device".equals(type)) {//连接设备
                                if ("8000".equals(code)) {
                                    Log.v("getData添加设备", "444444444连接设备成功");
                                    getData();

                                }
                            }
                            // Code 8400 closes the connection with sound, whatever the type. Only
                            // when the code is not 8400 are the layoutD, Dlayout and DEVICE
                            // branches checked.
                            if ("8400".equals(code)) {
                                //设备断开链接
                                LogUtil.d(LogUtil.METHOD, "8400 设备断开连接");
                                closeConnect(true);
                            } else {
                                if ("layoutD".equals(type)) {
                                    //断开连接
                                    Log.e("xxxx断开连接", "2222222");
                                    handler.removeCallbacks(closeOverTime);
                                    // A layoutD reply that arrives while a login is pending is
                                    // treated as the first step of switching devices. The old
                                    // connection is closed and loginDevice is sent with isGetDid
                                    // and isGetPwd.
                                    if (isGetDevice) {
                                        Log.e("xxxx断开连接", "33333333");
                                        closeConnect(false);
                                        LogUtil.d("连接设备", "5555555555");
                                        loginDevice(isGetDid, isGetPwd);
                                    } else {
                                        Log.e("xxxx断开连接", "444444444");
                                        EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.DISCONNECT_DEVICE));
                                        isClosing = false;
                                        ProgressDialogUtil.dismissDialog(getActivity());
                                        closeConnect(false);
                                    }
                                } else {
                                    if ("Dlayout".equals(type)) {
                                        // Dlayout marks the device with the reply's did as
                                        // disconnected and offline ("0") in the cached list before
                                        // rebuilding it.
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
                                            refreshDeviceList(deviceJsonArray);
                                        }
                                        closeConnect(true);
                                        LogUtil.d(LogUtil.METHOD, "receive Dlayout");
                                    } else if (intent.getAction().equals("DEVICE")) {
                                        if ("tokenlogin".equals(type)) {
                                            if (isReLogin) {
                                                isReLogin = false;
                                            }
                                            // A successful token login sets the push tag and
                                            // reloads the list.
                                            if ("8000".equals(code)) {
                                                JpushUtil.setTag("User");
                                                Log.v("getData添加设备", "3333333333添加设备成功");
                                                Log.v("getData添加设备", jsonObject.toString());
                                                getData();
                                            }
                                            // The code's own note reads this as an expired login.
                                            // Push tags and the saved login JSON are cleared
                                            // before leaving for the login screen.
                                            if ("8110".equals(code)) {
                                                //8110:登录已过期
                                                JpushUtil.setTag("");
                                                JpushUtil.setAlias("none");
                                                handler.removeCallbacks(overRun);
                                                dao.setLastLoginJson("");
                                                ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.login_has_expired));
                                                startActivity(loginIntent);
                                                finish();
                                            }
                                            // In the tokenlogin branch, 8109 also leaves for the
                                            // login screen. In the device branch further down,
                                            // 8109 only shows a toast.
                                            if ("8109".equals(code)) {
                                                ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.the_user_does_not_exist));
                                                startActivity(loginIntent);
                                                finish();
                                            }
                                        } else {
                                            // Replies below are checked only if no pending login
                                            // completed with 8000 above, because that path
                                            // returns.
                                            final PreferenceDAO preferenceDAO = PreferenceDAO.getDAO(DeviceManagerActivity2.this);
                                            // A DEVICE reply with code 8000 while a login is
                                            // pending completes the connection. The return skips
                                            // the error-code checks below. The connect sound plays
                                            // unless the add-device screen is active.
                                            if (isGetDevice) {
                                                ProgressDialogUtil.dismissDialog(getActivity());
                                                if ("8000".equals(code)) {
                                                    if (isClickConnect) {
                                                        isClickConnect = false;
                                                    }
                                                    isGetDevice = false;
                                                    EventBus.getDefault().post(new EventMessage(1, "", "", EventMessage.WHEN_BEFORE_REQUEST));
                                                    if (!isAddDevice) {
                                                        Log.e("获", "进来了1111111111111111");
                                                        Intent intentGog = new Intent(CommService.GPS_BROADCAST_IN_ACTION_PLAY_MEDIO);
                                                        sendBroadcast(intentGog);
                                                    }
                                                    deviceConnected(jsonObject, StaticVariable.getDeviceId);

                                                    return;
                                                }
                                            }


                                            // When 8200 arrives during a pending login, the
                                            // progress dialog has already been dismissed above,
                                            // but isGetDevice stays true until overRun or another
                                            // reply clears it.
                                            if ("8200".equals(code)) {
                                                //8200:用户未登录
                                                if (!isReLogin) {
                                                    isReLogin = true;
                                                    tokenLogin();
                                                    LogUtil.d(LogUtil.METHOD, "8200 用户未登录");
                                                    if (!isAddDevice) {
                                                        closeConnect(false);
                                                    }

                                                } else {
                                                    isReLogin = false;
                                                }

                                            } else if ("8300".equals(code)) {
                                                isGetDevice = false;
                                                isReconnecting = false;
                                                StaticVariable.isReConnectDevice = false;
                                                if (!isAddDevice) {
                                                    //8300:设备未绑定
                                                    ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.device_unbound));
                                                    closeConnect(false);
                                                }
                                            } else if ("8201".equals(code)) {
                                                //8201:设备不在线
                                                Log.v("getData添加设备", "444444444设备不在线");
                                                getData();
                                                if (isClickConnect) {
                                                    isClickConnect = false;
                                                }
                                                if (!isAddDevice) {
                                                    LogUtil.d(LogUtil.METHOD, "8201 设备不在线");
                                                    closeConnect(true);
                                                }
                                            } else if ("8109".equals(code)) {
                                                ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.the_user_does_not_exist));
                                            } else {
                                                // 8102 clears the stored password for the device
                                                // being connected. The password dialog reopens only
                                                // if the attempt came from a user click.
                                                if ("8102".equals(code)) {
                                                    if (!isAddDevice) {
                                                        Log.v("密码变动Manager1111", "getDeviceId=" + StaticVariable.getDeviceId + "   tempPwd=xxx");
                                                        preferenceDAO.putDevicePwd("device_pwd" + StaticVariable.getDeviceId, "");
                                                        closeConnect(false);
                                                    }
                                                    if (isClickConnect) {
                                                        showConnectDialog(StaticVariable.getDeviceId);
                                                        isClickConnect = false;
                                                    }
                                                    isGetDevice = false;
                                                    isReconnecting = false;
                                                    StaticVariable.isReConnectDevice = false;
                                                } else if ("8100".equals(code)) {
                                                    // 8100 clears the stored password only if a login
                                                    // was pending. The connection is closed unless the
                                                    // add-device screen is active.
                                                    if (isGetDevice) {
                                                        Log.v("密码变动Manager222", "getDeviceId=" + StaticVariable.getDeviceId + "   tempPwd=xxx");
                                                        preferenceDAO.putDevicePwd("device_pwd" + StaticVariable.getDeviceId, "");
                                                        isGetDevice = false;
                                                    }
                                                    if (!isAddDevice) {
                                                        closeConnect(false);
                                                    }
                                                } else if ("8200".equals(code)) {
                                                    //8200:用户未登录
                                                    if (!isReLogin) {
                                                        isReLogin = true;
                                                        tokenLogin();
                                                        LogUtil.d(LogUtil.METHOD, "8200 用户未登录");
                                                        if (!isAddDevice) {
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
                    }
                }
            }
        }
    }

    /**
     * ButterKnife routes taps on the add button and the back button here.
     */
    @OnClick({R.id.ivAlert,R.id.ivBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivAlert:
                //添加设备
                isAddDevice = true;
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, AddDeviceActivity.class);
                // The current list is passed as a JSON string, or "" when none has loaded yet.
                // isAddDevice stays true until onActivityResult or a BINDING_DEVICE event. While
                // it is true, the receiver skips several closeConnect calls and toasts.
                if (deviceJsonArray != null) {
                    bundle.putString("deviceJsonArray", deviceJsonArray.toString());
                } else {
                    bundle.putString("deviceJsonArray", "");
                }
                intent.putExtras(bundle);
                // Request code 1000. onActivityResult clears isAddDevice whatever code or result
                // comes back.
                startActivityForResult(intent, 1000);
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * 修改密码
     */
    private void showChangePwdDialog(final DeviceInfo device) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.fragment04_dialog_repassword_title));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_modify_pwd, null);
        final EditText et_old = (EditText) layout.findViewById(R.id.et_old);
        final EditText et_new1 = (EditText) layout.findViewById(R.id.et_new1);
        final EditText et_new2 = (EditText) layout.findViewById(R.id.et_new2);
        // The length filter caps input at 6, and isLenEqual6 below rejects anything shorter. The
        // old password is only capped, never length-checked.
        et_old.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        et_new1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        et_new2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        et_old.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et_new1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et_new2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et_old.setHint(R.string.fragment04_dialog_repassword_old_key);
        et_new1.setHint(R.string.fragment04_dialog_repassword_new_key_1);
        et_new2.setHint(R.string.fragment04_dialog_repassword_new_key_2);
        builder.setPositiveButton(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Editable old = et_old.getText();
                        final Editable new1 = et_new1.getText();
                        final Editable new2 = et_new2.getText();
                        if (!ValidateInput.isNotNull(new1) || !ValidateInput.isNotNull(new2)) {
                            ToastUtil.tstL(DeviceManagerActivity2.this, R.string.input_result_err_key_empty);
                            return;
                        }
                        if (!ValidateInput.isLenEqual6(new1) || !ValidateInput.isLenEqual6(new2)) {
                            ToastUtil.tstL(DeviceManagerActivity2.this, R.string.input_result_err_key_len_6);
                            return;
                        }
                        if (!ValidateInput.isTheSame(new1, new2)) {
                            ToastUtil.tstL(DeviceManagerActivity2.this, R.string.input_result_err_key_not_same);
                            return;
                        }
                        HashMap<String, String> hm = new HashMap<String, String>();
                        hm.put("deviceid", device.deviceid);
                        HashMap<String, Object> user = StaticVariable.getUser();
                        if (user != null) {
                            // Without a user the request is sent with no uid.
                            hm.put("uid", user.get("uid").toString());
                        }
                        hm.put("oldpass", old.toString());
                        hm.put("newpass", new1.toString());
                        hm.put("repass", new2.toString());
                        // The progress dialog hides itself after 8 s if no callback has dismissed
                        // it first.
                        showDialogDelay(true, null);
                        HttpUtil.changepass(hm, new HttpUtil.HttpPostCallBack() {
                            @Override
                            public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
                                ProgressDialogUtil.dismissDialog(DeviceManagerActivity2.this);
                                boolean status = jsonObject.optBoolean("status");
                                if (status) {
                                    PreferenceDAO preferenceDAO = PreferenceDAO.getDAO(DeviceManagerActivity2.this);
                                    // The new password is stored locally only when status is true.
                                    // The code switch below is checked regardless of status.
                                    preferenceDAO.putDevicePwd("device_pwd" + device.deviceid, new1.toString());
                                    ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.submit_success));
                                    Log.v("getData添加设备", "66666666修改成功");
                                    getData();
                                }
                                // Codes outside 4002 to 4006 produce no toast here beyond the
                                // success toast.
                                switch (code) {
                                    case "4002":
                                    case "4003":
                                        ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.change_failed_no_permissions));
                                        break;
                                    case "4004":
                                        ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.old_password_entered_error));
                                        break;
                                    case "4005":
                                        ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.the_password_needs_to_be_a_number));
                                        break;
                                    case "4006":
                                        ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.entered_passwords_differ));
                                }

                            }

                            @Override
                            public void callBackWhenFail(String msg) {
                                // A transport failure also reloads the list before it shows the
                                // failure message.
                                Log.v("getData添加设备", "999999999修改失败");
                                getData();
                                ProgressDialogUtil.dismissDialog(DeviceManagerActivity2.this);
                                ToastUtil.tstL(DeviceManagerActivity2.this, msg);
                            }
                        });
                    }

                }
        );
        builder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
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

    //解绑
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
                        // lastOptionDid is cleared when the removed row's menu was open, so the
                        // accordion does not try to close a row that is about to disappear.
                        if (deviceOpenMap.get(did)) {
                            lastOptionDid = null;
                        }
                        deviceOpenMap.remove(did);
                    }
                    // Removing the connected device first closes it with sound, then sends
                    // removeD. The removeD reply clears the rows and reloads the list.
                    if (did.equals(StaticVariable.DeviceIDFirst)) {
                        StaticVariable.isReConnectDevice = false;
                        Log.v("获取数据列表closeConnect","44444444444444");
                        closeConnect(did, true);
                    }
                    JSONObject removeObject = new JSONObject();
                    removeObject.put("type", "removeD");
                    removeObject.put("did", did);
                    SocketThreadManager.sharedInstance(DeviceManagerActivity2.this).sendMsg(removeObject.toString(), handler);
                }
            }
        });
        // Cancel has no listener and just closes the dialog.
        builder.setNegativeButton(R.string.btn_cancel, null);
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        customDialog = builder.create();
        customDialog.show();
    }

    /**
     * 修改名称和车牌号
     */
    private void showChangeDialog(final String did, String name, final String type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        if (CHANGE_NAME.equals(type)) {
            builder.setTitle(getString(R.string.fragment04_dialog_rename_title));
        } else {
            builder.setTitle(getString(R.string.device_options_change_carid));
        }


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.one_edittext, null);
        final EditText et_name = (EditText) layout.findViewById(R.id.et_name);
        // Both names and plates are capped at 12 characters. An empty entry is rejected with a
        // message that depends on type.
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        et_name.setText(name);
        InputUtil.inputLast(et_name);
        builder.setContentView(layout);
        builder.setPositiveButton(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        Editable text = et_name.getText();
                        if (!ValidateInput.isNotNull(text)) {
                            if (CHANGE_NAME.equals(type)) {

                                ToastUtil.tstL(DeviceManagerActivity2.this, R.string.input_result_err_alias_empty);
                            } else {
                                ToastUtil.tstL(DeviceManagerActivity2.this, R.string.input_result_err_plate_empty);
                            }
                            return;
                        }
                        HashMap<String, String> hm = new HashMap<String, String>();
                        hm.put("deviceid", did);
                        HashMap<String, Object> user = StaticVariable.getUser();
                        if (user != null) {
                            hm.put("uid", user.get("uid").toString());
                        }

                        showDialogDelay(true, null);
                        // Name and plate changes go to different endpoints but share
                        // changeCallBack.
                        if (CHANGE_NAME.equals(type)) {
                            hm.put("name", text.toString());
                            HttpUtil.changename(hm, changeCallBack);
                        } else {
                            hm.put("plate", text.toString());
                            HttpUtil.changeplate(hm, changeCallBack);
                        }
                    }

                }
        );
        builder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        customDialog = builder.create();
        customDialog.show();

    }

    /**
     * Shared by the rename and plate requests. A status of false always shows the no-permissions
     * toast, whatever code came back.
     */
    HttpUtil.HttpPostCallBack changeCallBack = new HttpUtil.HttpPostCallBack() {
        @Override
        public void callBackWhenSuccess(JSONObject jsonObject, String code, String msg) {
            ProgressDialogUtil.dismissDialog(DeviceManagerActivity2.this);
            boolean status = jsonObject.optBoolean("status");
            if (status) {
                Log.v("getData添加设备", "7777777777777修改车牌号成功");
                getData();
                ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.submit_success));
            } else {
                ToastUtil.tstL(DeviceManagerActivity2.this, getString(R.string.no_permissions));
            }

        }

        @Override
        public void callBackWhenFail(String msg) {
            ProgressDialogUtil.dismissDialog(DeviceManagerActivity2.this);
            ToastUtil.tstL(DeviceManagerActivity2.this, msg);
        }
    };

    /**
     * 隐藏进度条，弹出toast
     */
    private void showDialogDelay(boolean isCancelable, final String msg) {
        final Dialog dialog = ProgressDialogUtil.showProgressDialog(DeviceManagerActivity2.this, isCancelable);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!TextUtils.isEmpty(msg) && !isFinishing()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.tstL(DeviceManagerActivity2.this, msg);
                        }
                    }, 1000);
                }
            }
        }, 8 * 1000);
    }

    /**
     * 连接密码框
     */
    private void showConnectDialog(final String did) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.connect_pwd));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.one_edittext, null);
        final EditText et_name = (EditText) layout.findViewById(R.id.et_name);
        et_name.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // The activity reference lets the inner click listener pass the activity to the toast
        // call.
        final DeviceManagerActivity2 activity = DeviceManagerActivity2.this;
        builder.setPositiveButton(getString(R.string.dialog_btn_connect),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        Editable etText = et_name.getText();
                        // The connect password must be exactly 6 characters. tempPwd keeps it
                        // until deviceConnected clears it.
                        if (!ValidateInput.isLenEqual6(etText)) {
                            ToastUtil.tstL(activity, R.string.input_result_err_key_len_6);
                            return;
                        }
                        tempPwd = etText.toString();
                        ToastUtil.tstS(DeviceManagerActivity2.this, getString(R.string.linking));
                        connectDevice(did, tempPwd);
                    }

                }
        );
        builder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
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


    @Override
    public void whenDeviceStartConnect(BluetoothDevice device, String mac) {
        // Does nothing unless mAlertManager is set.
        if (mAlertManager != null) {
            mAlertManager.closeFalshLowBatteryIcon();
            StaticVariable.dateStr = "";
            StaticVariable.IsConnected = false;
            sendBroadcast(new Intent(BroadcastReceiveType.DETAIL_CHECK_ACITIVY));
            // displayConnectTo updates the rows on screen, and setDeviceConnect then updates
            // StaticVariable.devices. Both are passed false because the connection has only
            // started.
            displayConnectTo(mac, false);
            setDeviceConnect(mac, false);
        }

    }

    /**
     * Assumes StaticVariable.devices index i matches ll_device child j, which holds for rows built
     * by getDevice in list order. Every entry must have a "mac" value. All other entries are
     * marked not connected.
     */
    private void displayConnectTo(String mac, boolean isConnect) {
        if (StaticVariable.devices != null) {
            for (int i = 0; i < StaticVariable.devices.size(); i++) {
                HashMap<String, Object> device = StaticVariable.devices.get(i);
                Object o = device.get("mac");
                device.put(KEY_CONNECTED, false);
                if (o.toString().equals(mac)) {
                    device.put(KEY_CONNECTED, isConnect);
                    // For the matching mac, each row is walked. Row j equal to i shows the
                    // connected icon only when isConnect is true, and all others hide it. For
                    // example, with three rows and i=1, rows 0 and 2 hide the icon. Open option
                    // lists are switched to match.
                    for (int j = 0; j < ll_device.getChildCount(); j++) {
                        View childAt = ll_device.getChildAt(j);
                        ImageView iv_connected = (ImageView) childAt.findViewById(R.id.iv_connected);
                        if (i == j) {
                            if (isConnect) {
                                iv_connected.setVisibility(View.VISIBLE);
                            } else {
                                iv_connected.setVisibility(View.GONE);
                            }
                        } else {
                            iv_connected.setVisibility(View.GONE);
                        }
                        ListView lv_device_option = (ListView) childAt.findViewById(R.id.lv_device_option);
                        if (lv_device_option.getVisibility() == View.VISIBLE) {
                            if (i == j) {
                                changeOptionList(isConnect, lv_device_option);
                            } else {
                                changeOptionList(false, lv_device_option);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when no entry has this mac. On connect the matching entry is moved to index 0,
     * and KEY_CONNECTED is reset on every entry first.
     */
    private boolean setDeviceConnect(String mac, boolean isConnect) {
        if (StaticVariable.devices == null) return false;
        boolean needBest = true;
        for (int i = 0; i < StaticVariable.devices.size(); i++) {
            HashMap<String, Object> tempDevice = StaticVariable.devices.get(i);
            Object o = tempDevice.get("mac");
            tempDevice.put(KEY_CONNECTED, false);
            if (o.toString().equals(mac)) {
                tempDevice.put(KEY_CONNECTED, isConnect);
                needBest = false;
                if (isConnect) {
                    // The matched entry moves to index 0 only on connect. When disconnecting, the
                    // list order is left as it is.
                    StaticVariable.devices.add(0, StaticVariable.devices.remove(i));
                    continue;
                }
            } else {
                tempDevice.put(KEY_CONNECTED, false);
            }
        }
        return needBest;
    }

    /**
     * On first use StaticVariable.devices is seeded from the rows loaded in loadData. With no
     * user, nothing is built. With an empty list, the rows are cleared and none are added.
     */
    private void getDevice() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (StaticVariable.getUser() == null) return;
        if (StaticVariable.devices == null) {
            StaticVariable.devices = new ArrayList<>();
            if (sqlDevices != null) {
                StaticVariable.devices.addAll(sqlDevices);
            }
        }
        ll_device.removeAllViews();
        if (StaticVariable.devices == null || StaticVariable.devices.size() == 0)
            return;

        for (int i = 0; i < StaticVariable.devices.size(); i++) {
            final HashMap<String, Object> device = StaticVariable.devices.get(i);
            // DEVICE_INDEX records the row position. updateOrAddDevice strips it before any
            // database write.
            device.put(DEVICE_INDEX, i);
            View layout = inflater.inflate(R.layout.device_item, null);
            TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
            TextView tv_mac = (TextView) layout.findViewById(R.id.tv_mac);
            final ImageView iv_expand = (ImageView) layout.findViewById(R.id.iv_expand);
            Object name = device.get("name");
            Object mac = device.get("mac");
            tv_name.setText(name == null ? "" : name.toString());
            tv_mac.setText(mac.toString());

            final LinearLayout ll_device_content = (LinearLayout) layout.findViewById(R.id.ll_device_content);
            final ListView lv_device_option = (ListView) layout.findViewById(R.id.lv_device_option);
            ImageView iv_connected = (ImageView) layout.findViewById(R.id.iv_connected);
            // The connected flag is captured when the row is built. The click handler passes that
            // snapshot to changeOptionList, so a row keeps its option set until the next
            // getDevice.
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
                    changeOptionList(val, lv_device_option);
                }
            });

            ll_device.addView(layout);
        }
    }

    /**
     * Only the remove option changes anything here. The other branches are empty.
     */
    AdapterView.OnItemClickListener deviceOptionClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final HashMap<String, Object> device = (HashMap<String, Object>) parent.getTag();

            TextView tv_option = (TextView) view.findViewById(R.id.tv_option);
            String option = tv_option.getText().toString();
            if (getString(R.string.fragment04_dialog_bond_device_options_connect).equals(option)) {
                //连接
            } else if (getString(R.string.fragment04_dialog_bond_device_options_disconnect).equals(option)) {
                //断开连接
            } else if (getString(R.string.device_options_change_name).equals(option)) {
                //修改名称
            } else if (getString(R.string.fragment04_dialog_repassword_title).equals(option)) {
                //修改密码
            } else if (getString(R.string.device_options_remove_device).equals(option)) {
                //解绑设备
                if (StaticVariable.devices.size() == 1) {
                    PreferenceDAO.getDAO(DeviceManagerActivity2.this).setLastDeviceID("");
                    if (StaticVariable.bondDevice != null) {
                        StaticVariable.bondDevice.clear();
                    }
                }
                // The database delete and the list edit run through DAOService. The rows are then
                // rebuilt on the UI thread. Afterwards bondDevice refers to the same list object
                // as StaticVariable.devices.
                DAOService.getService().doEvent(new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDAO.getDAO(DeviceManagerActivity2.this).deviceDeleteByMac(JValueUtil.getVal(device.get("mac"), ""));
                        for (int i = 0; i < StaticVariable.devices.size(); i++) {
                            String m = StaticVariable.devices.get(i).get("mac").toString();
                            String dm = device.get("mac").toString();
                            if (m.equals(dm)) {
                                StaticVariable.devices.remove(i);
                                break;
                            }
                        }
                        // After a removal the first remaining device becomes the last device id.
                        if (StaticVariable.devices.size() > 0) {
                            Object id = StaticVariable.devices.get(0).get("id");
                            PreferenceDAO.getDAO(DeviceManagerActivity2.this).setLastDeviceID(id.toString());
                        }
                        // Once bondDevice points at the same list as StaticVariable.devices, later
                        // edits to either are seen by both.
                        StaticVariable.bondDevice = StaticVariable.devices;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDevice();
                            }
                        });
                    }
                });
            } else if (getString(R.string.device_options_change_carid).equals(option)) {
                //修改车牌号
            }
        }
    };

    /**
     * Unlike the start and fail callbacks, this one does not call displayConnectTo. It rebuilds
     * the rows through getDevice instead, after setDeviceConnect has marked the device
     * disconnected.
     */
    @Override
    public void whenDeviceDisconnected(BluetoothDevice device, String mac) {
        if (mAlertManager != null) {
            mAlertManager.closeFalshLowBatteryIcon();
            StaticVariable.dateStr = "";
            StaticVariable.IsTimeToGetDeviceID = false;
            StaticVariable.IsConnected = false;
            sendBroadcast(new Intent(BroadcastReceiveType.DETAIL_CHECK_ACITIVY));
            setDeviceConnect(mac, false);
            getDevice();
        }
    }

    /**
     * Clears the same shared flags as a disconnect, updates the rows on screen, marks the device
     * disconnected in the list, then rebuilds everything through getDevice.
     */
    @Override
    public void whenDeviceConnectFail(BluetoothDevice device, String mac, int reason) {
        if (mAlertManager != null) {
            mAlertManager.closeFalshLowBatteryIcon();
            StaticVariable.dateStr = "";
            StaticVariable.IsTimeToGetDeviceID = false;
            StaticVariable.IsConnected = false;
            sendBroadcast(new Intent(BroadcastReceiveType.DETAIL_CHECK_ACITIVY));
            displayConnectTo(mac, false);
            setDeviceConnect(mac, false);
            getDevice();
        }
    }


    /**
     * Runs on the main thread, so the view updates here need no posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetResult(EventMessage message) {
        if (message != null) {
            // Event fields for BINDING_DEVICE: msg is the device id, result is the password and
            // object is the JSON string of the connect reply. The reply goes through the same
            // deviceConnected path as a normal connect.
            if (EventMessage.BINDING_DEVICE.equals(message.type)) {//添加设备回调
                isGetDevice = false;
                String did = message.msg;
                String pass = message.result;
                StaticVariable.getDevicePwd = pass;
                String jsonObjectStr = (String) message.object;
                Log.v("getData添加设备", "888888888添加设备回调");
                LogUtil.d(LogUtil.METHOD, "CONNECT_DEVICE onActivityResult  DeviceManagerActivity2");
                // The old connection is closed before deviceConnected sets the new DeviceIDFirst.
                // In the other order, closeConnect would clear the new id.
                closeConnect(false);
                StatusReceiver.getAlertReceiver(this).oldAlarm = "";
                isGetDevice = false;
                Log.v("连接设备返回数据", "" + jsonObjectStr);
                deviceConnected(new JSONObject(jsonObjectStr), did);
                // GET_ALARM_LIST carries the newly connected id, which deviceConnected has just
                // stored in DeviceIDFirst.
                EventBus.getDefault().post(new EventMessage(0, "", StaticVariable.DeviceIDFirst, EventMessage.GET_ALARM_LIST));
                ProgressDialogUtil.showProgressDialog(this);
                //更新添加设备按钮
                StaticVariable.setAddEquipment(true);
                EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.LAYOUT_SHOW_TYPE));//更新界面信息
                isAddDevice = false;
            }
            // The list is reloaded each time the socket reports a connection, so changes missed
            // while offline are fetched.
            if (EventMessage.SOCKET_CONNECT_CALLBACK.equals(message.type)) {
                getData();
            }
            // closeConnect posts this event after its own rebuild, so every closeConnect ends in a
            // second rebuild from the same cached array.
            if (EventMessage.UPDATE_CENTER_UI.equals(message.type)) {
                refreshDeviceList(deviceJsonArray);
            }
            if (EventMessage.THEME_SWITCH_SUCCESS.equals(message.type)) {
                refreshDeviceList(deviceJsonArray);
            }


        }
    }

    /**
     * Null until the first successful fetch. Several paths call refreshDeviceList with it, and
     * refreshDeviceList ignores null.
     */
    private JSONArray deviceJsonArray;
    /**
     * Created with no explicit Looper, so it uses the looper of the thread that builds this
     * activity, normally the main thread. Message 1000 with arg1 0 is only logged.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("xxxxDevice", "我进来过111");
            // Only message 1000 is inspected, and with arg1 0 it is logged as a failed socket
            // callback. All other messages are ignored.
            switch (msg.what) {
                case 1000:
                    Log.e("xxxxDevice", "我进来过222222");
                    if (msg.arg1 == 0) {
                        Log.e("xxxxDevice", "我进来过333333333");
                        LogUtil.d(LogUtil.METHOD, "mainactivity SOCKET_CALLBACK   failed");
                    }
                    break;
                default:
                    break;
            }
        }
    };


}
