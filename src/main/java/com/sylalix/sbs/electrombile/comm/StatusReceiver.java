/*
 * Turns the alarm character string reported for the vehicle into a list of named events and a set
 * of alarm flags, then passes the result to registered listeners. One shared instance comes from
 * getAlertReceiver and keeps the previous string, so each parse is compared position by position
 * against it. proccessExceptionStatues is the entry point: it filters out repeats, calls
 * _proccessExceptionStatues to rebuild mEvents, and that in turn calls setStateValue to raise the
 * global StaticVariable flags. getAlertReceiver must run before any parse, because every name
 * lookup goes through the stored Context. Charging changes go to the same listeners through
 * charging.
 */
package com.sylalix.sbs.electrombile.comm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sylalix.sbs.electrombile.Constant.StaticVariable;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.dao.PreferenceDAO;

import java.util.ArrayList;
import java.util.HashMap;

public class StatusReceiver {
    private static StatusReceiver mAlertReceiver = null;
    /**
     * Replaced on every getAlertReceiver call, so the most recent caller's Context is used for all
     * resource lookups, including in the static setStateValue.
     */
    private static Context mContext = null;
    /*
     * 事件类型
     */
    public final static int[] EVENT_NAME2 = new int[] {
            R.string.event_type_0,
            R.string.event_type_1,
            R.string.event_type_2,
            R.string.event_type_3,
            R.string.event_type_4,
            R.string.event_type_5,

            R.string.event_type_7,
            R.string.event_type_8,
            R.string.event_type_9,
            R.string.event_type_10,

            R.string.event_type_11,
            R.string.event_type_12,
            R.string.event_type_13,
            R.string.event_type_14,
            R.string.event_type_15,
            R.string.event_type_16,
            R.string.event_type_17,
    };
    /**
     * Indexed by character position in the alarm string: position n is named by EVENT_NAME[n], and
     * parsing stops after these 22 entries even if the string is longer.
     */
    public final static int[] EVENT_NAME = new int[] {
            R.string.event_type_0,
            R.string.event_type_1,
            R.string.event_type_2,
            R.string.event_type_3,
            R.string.event_type_4,
            R.string.event_type_5,
            R.string.event_type_6,
            R.string.event_type_7,
            R.string.event_type_8,
            R.string.event_type_9,
            R.string.event_type_10,

            R.string.event_type_11,
            R.string.event_type_12,
            R.string.event_type_13,
            R.string.event_type_14,
            R.string.event_type_15,
            R.string.event_type_16,
            R.string.event_type_17,

            R.string.event_type_18,
            R.string.event_type_19,
            R.string.event_type_20,
            R.string.event_type_21,
    };

    /**
     * Keys of each map in mEvents: the localized event name, and an Integer status where 3 means
     * the position is '1' now and 2 means it changed to any other character.
     */
    public static final String KEY_ITEM_NAME = "key_item_name";
    public static final String KEY_ITEM_STATUE = "key_item_statue";
    /**
     * Set when at least one position on the spoken list is '1' in the latest parse;
     * voicePromptMessage then holds the text.
     */
    public boolean isVoicePrompt;
    private ArrayList<IStatueReceiverListener> mListeners = new ArrayList<IStatueReceiverListener>(2);
    /*
     * 工作状态
     */
    public boolean[] mWorkingStatues = new boolean[8];
    /*
     * 安防状态
     */
    public boolean mHasAlert = false;
    /**
     * Set only by a '1' at position 11 or 16; resetAlert clears it before each parse.
     */
    public boolean mHasLowBatteryEvent = false;
    /**
     * Set only by a '1' at position 10.
     */
    public boolean mHasFullBatteryEvent = false;
    /**
     * Set by a '1' at positions 0 to 8, 10, 15 or 21, but not at 9, 11 to 14 or 16 to 20.
     */
    public boolean mHasEmergencyAlert = false;
    /**
     * Names are joined as name, then ",", the localized "and" string and ",", then the next name,
     * in position order.
     */
    public String voicePromptMessage = "";
    /*
     * 异常事件
     */
    public ArrayList<HashMap<String, Object>> mEvents = new ArrayList<HashMap<String, Object>>();

    /**
     * Private so the only instance is the one created in getAlertReceiver.
     */
    private StatusReceiver() {
    }

    /**
     * Called synchronously on the thread that calls proccessExceptionStatues or charging; an
     * exception from one listener is printed and the remaining listeners are still called.
     */
    public interface IStatueReceiverListener {
        void whenAlertEventChanged(boolean hasEvent,
                                   ArrayList<HashMap<String, Object>> events);

        void whenWorkingEventChanged(boolean isCharging);
    }

    /**
     * Synchronized so two concurrent first calls cannot create two instances.
     */
    public synchronized static StatusReceiver getAlertReceiver(Context context) {
        mContext = context;
        StatusReceiver alert = mAlertReceiver;
        if (alert == null) {
            alert = new StatusReceiver();
            mAlertReceiver = alert;
        }
        return alert;
    }

    /**
     * 重置状态
     */
    public void resetAllStatue() {
        // Clears the eight working flags, then every alert field through resetAlert.
        boolean[] workingStatue = mWorkingStatues;
        for (int n = 0; n < 8; n++) {
            workingStatue[n] = false;
        }
        resetAlert();
    }

    public void resetAlert() {
        // Each parse starts from nothing; StaticVariable.IsFullCharging is not touched here, so
        // once positions 5 or 10 set it, it stays set through later parses.
        mEvents.clear();

        isVoicePrompt = false;
        mHasLowBatteryEvent = false;
        mHasFullBatteryEvent = false;
        mHasAlert = false;
        mHasEmergencyAlert = false;
        voicePromptMessage = "";
        StaticVariable.IsEngencyLong=false;
        StaticVariable.IsEmergency60s=false;

    }

    /**
     * 异常状态
     */

    public String[] malertContent = {"电池振动报警", "电池电压偏低，请及时充电", "电池非法卸载",
            "电池短路保护", "电池过流保护", "电池过流保护", "GPRS即将关闭", "电池已充满，请断开电源",
            "电池充电时，温度过低", "", "电池高温报警，请检查电池", "", "电池放电时，温度过低", "",
            "电池高温报警，请检查电池", "", "设备超出电子围栏的范围", "设备已超速，请减速行驶"};

    public void proccessExceptionStatues(String datas) {


        Log.e("时间报警信息", datas);

        // A string equal to the previous one returns at once, so listeners hear only about
        // changes; a new string first records the alarm time through PreferenceDAO.
        if (oldAlarm == null || !oldAlarm.equals(datas)) {
            PreferenceDAO.getDAO(mContext).setLastAlarmMaxtime();
        } else {
            return;
        }
        final boolean hasEvent = _proccessExceptionStatues(datas);
        final ArrayList<IStatueReceiverListener> listeners = mListeners;
        // Listeners get a new list, so the next parse clearing mEvents does not empty the list
        // they hold; the maps inside are the same objects.
        final ArrayList<HashMap<String, Object>> mEventsCopy = new ArrayList<HashMap<String, Object>>();
        mEventsCopy.addAll(mEvents);
        for (final IStatueReceiverListener listener : listeners) {
            if ((listener) != null && mEventsCopy != null) {
                try {
                    listener.whenAlertEventChanged(hasEvent, mEventsCopy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts empty, so on the first parse every non-'0' character counts as a change; being
     * public, writing it from outside changes what the next parse compares against.
     */
    public String oldAlarm = "";

    public boolean _proccessExceptionStatues(String alarmStr) {
        Log.e("动画--后台返回的数据", alarmStr + "");

        resetAlert();
        int valueLength = alarmStr.length();
        for (int n = 0; n < valueLength && n < EVENT_NAME.length; n++) {
            boolean isChange = false;
            boolean isUndo = false;
            // A position counts as changed if it differs from the same position of oldAlarm, or,
            // where oldAlarm is empty or too short, if it is not '0'; e.g. old "0100", new
            // "00001": n=1 gets status 2 and n=4 gets status 3.
            String newbit = "" + alarmStr.charAt(n);
            if (TextUtils.isEmpty(oldAlarm)) {
                if (!newbit.equals("0")) {
                    isChange = true;
                }
            } else if (n < oldAlarm.length()) {
                String oldbit = "" + oldAlarm.charAt(n);
                if (!newbit.equals(oldbit)) {
                    isChange = true;
                }
            } else {
                if (!newbit.equals("0")) {
                    isChange = true;
                }
            }
            // A '1' is reported on every parse whether or not it changed, so an alarm that stays
            // on keeps appearing in mEvents.
            if ("1".equals(newbit)) {
                isUndo = true;
            }
            if (isUndo || isChange) {
                HashMap<String, Object> event = new HashMap<String, Object>(2);
                event.put(KEY_ITEM_NAME, mContext.getString(EVENT_NAME[n]));
                // Every branch below stores the same 3-or-2 status; the blocks differ only in
                // which flags a '1' at that position raises.
                if (17 == n) {
                    if(isUndo){
                        StaticVariable.IsEngencyLong=true;
                    }
                    event.put(KEY_ITEM_STATUE,
                            isUndo ? 3
                                    : 2);
                }
                if (11 == n) {
                    if(isUndo){
                        StaticVariable.IsEmergency60s=true;
                        mHasLowBatteryEvent=true;
                    }

                    event.put(KEY_ITEM_STATUE,
                            isUndo ? 3
                                    : 2);
                }

                if (16 == n || 10 == n || 5 == n) {
                    if (isUndo && 16 == n) {
                        mHasLowBatteryEvent = true;
                        StaticVariable.IsEmergency60s=true;
                    }
                    if (isUndo && 10 == n) {
                        mHasFullBatteryEvent = true;
                        StaticVariable.IsFullCharging=true;
                        mHasEmergencyAlert = true;
                    }
                    if (isUndo && 5 == n) {
                        StaticVariable.IsFullCharging=true;
                        mHasEmergencyAlert = true;
                    }

                    event.put(KEY_ITEM_STATUE,
                            isUndo ? 3
                                    : 2);
                } else {
                    if (n == 15 && isUndo) {

                            mHasEmergencyAlert = true;
                            StaticVariable.IsEngencyLong=true;
                        event.put(KEY_ITEM_STATUE,
                                isUndo ? 3
                                        : 2);
                    } else {
                        if (isUndo && (7 == n || 3 == n)) {
                            mHasEmergencyAlert = true;

                        } else if (isUndo && (1 == n || 0 == n)) {
                            StaticVariable.IsEngencyLong=true;
                            mHasEmergencyAlert = true;
                        } else if (isUndo && (4 == n || 2 == n)) {

                            StaticVariable.IsEngencyLong=true;
                            mHasEmergencyAlert = true;
                        } else if (isUndo && (6 == n)) {
                            StaticVariable.IsEngencyLong=true;
                            mHasEmergencyAlert = true;
                        } else if (isUndo && (8 == n)) {
                            StaticVariable.IsEngencyLong=true;
                            mHasEmergencyAlert = true;
                        }else if (isUndo && (21 == n)) {
                            StaticVariable.IsEngencyLong=true;
                            mHasEmergencyAlert = true;
                        }
                        event.put(KEY_ITEM_STATUE,
                                isUndo ? 3
                                        : 2);
                    }
                }


                // Only these positions add to the spoken prompt; positions 2, 4, 5, 9 and 16 still
                // produce events and flags but add nothing to voicePromptMessage.
                if ((21 == n) || (20 == n) || (19 == n) || (18 == n) || (17 == n) || (15 == n) || (14 == n) || (13 == n)
                        || (12 == n) || (11 == n) || (10 == n)
                        || (7 == n) || (3 == n) || (1 == n) || (0 == n)
                        || (6 == n) || (8 == n)) {

                    Log.i("xxxxxxx", "n="+n);
                    Log.i("xxxxxxx", "isUndo="+isUndo);

                    if (isUndo) {
                        isVoicePrompt = true;
                        voicePromptMessage += (TextUtils
                                .isEmpty(voicePromptMessage) ? mContext
                                .getString(EVENT_NAME[n]) : ",".concat(mContext
                                .getString(R.string.and)).concat(",")
                                .concat(mContext.getString(EVENT_NAME[n])));
                    }
                    Log.i("xxxxxxx", "="+voicePromptMessage);
                }
                mEvents.add(event);
            }
            // True when any examined position is '1', whichever branch handled it.
            if (isUndo) {
                mHasAlert = true;
            }
        }
        // Stored only after the loop, so every comparison above used the previous string.
        oldAlarm = alarmStr;

        setStateValue(mEvents);

        // Also true when the only events are status 2, e.g. every bit dropping back to '0'.
        return mEvents.size() > 0;
    }


    /**
     * 提供判断状态的共用主方法.
     *
     * @param events 状态参数的集合
     */
    public static void setStateValue(ArrayList<HashMap<String, Object>> events) {
        // Only status-3 entries are kept, and any one of them sets IsEmergency60s; names are
        // matched by Chinese and English substrings so the checks hold for either resource
        // language.
        if (events != null && events.size() != 0) {
            ArrayList<String> alertArray = new ArrayList<String>();
            int i = 0;
            for (; i < events.size(); i++) {
                HashMap<String, Object> eve = events.get(i);
                String name = String.valueOf(eve.get(KEY_ITEM_NAME));
                // The cast expects every entry to carry an Integer status, which
                // _proccessExceptionStatues puts on every event it creates.
                int state = (Integer) eve.get(KEY_ITEM_STATUE);


                if (state == 0
                        || state == 2) {
                    continue;
                }
                alertArray.add(name);
            }
            i = 0;
            String totalString = "";

            if(alertArray.size()>0){
                StaticVariable.IsEmergency60s=true;
            }
            for (; i < alertArray.size(); i++) {
                String string = alertArray.get(i);

                if (string.contains("电流过大")||string.contains("Overcurrent")) {
                    StaticVariable.IsEngencyLong = true;
                }
                if (string.contains("充电中")||string.contains("charging")) {
                    if (string.contains("温度过高")||string.contains("High temperature")) {
                        StaticVariable.IsEngencyLong = true;
                    }
                }
                if (string.contains("放电中")||string.contains("discharging")) {
                    if (string.contains("温度过高")||string.contains("High temperature")) {
                        StaticVariable.IsEngencyLong = true;
                    }
                }
                if (string.contains(mContext.getResources().getString(R.string.event_type_2))) {
                    StaticVariable.IsEngencyLong = true;
                }

                // totalString gathers all active names so the checks on the last pass see them
                // together.
                totalString += string;
                if (i == alertArray.size() - 1) {
                    if (totalString.contains("充电中")||totalString.contains("charging")) {
                        if (totalString.contains("充电完成")||totalString.contains("Fully charged")) {

                        }
                    }
                    if (totalString.contains("温度过高")||totalString.contains("High temperature")) {
                        StaticVariable.IsEngencyLong = true;
                    }
                    if(string.contains("电池被非法卸载")){
                        StaticVariable.IsEngencyLong = true;
                    }
                }
            }

        }
    }

    /**
     * Passes the charging state to each listener without storing it here.
     */
    public void charging(boolean isCharging) {
        final ArrayList<IStatueReceiverListener> listeners = mListeners;
        for (final IStatueReceiverListener listener : listeners) {
            if ((listener) != null) {
                try {
                    listener.whenWorkingEventChanged(isCharging);
                    Log.v("狗狗动画来源", "222222222");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adding the same listener twice has no effect; the shared instance holds the reference until
     * removeListener is called.
     */
    public void addListener(IStatueReceiverListener listener) {
        final ArrayList<IStatueReceiverListener> listeners = mListeners;
        if (listeners != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(IStatueReceiverListener listener) {
        final ArrayList<IStatueReceiverListener> listeners = mListeners;
        if (listeners != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }
}
