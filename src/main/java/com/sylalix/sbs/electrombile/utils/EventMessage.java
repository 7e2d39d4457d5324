/*
 * Carries an event between parts of the app. It holds a numeric code, a message, a result string,
 * a type string that tells which event it is, and an optional payload object. The static strings
 * are the values used for type.
 */
package com.sylalix.sbs.electrombile.utils;

public class EventMessage {
    public int code;
    public String msg;
    public String result;
    public String type;
    public Object object;

    /**
     * Event type names to compare with the type field. They are plain static fields, not final
     * constants.
     */
    public static String LAYOUT_SHOW_TYPE = "setLayoutShowType";
    public static String WHEN_BEFORE_REQUEST = "WhenBeforeRequest";
    public static String SEND_CHARGE = "sendCharge";
    public static String CLOSE_CONNECT = "closeConnect";
    public static String DISCONNECT_DEVICE = "DisconnectDevice";
    public static String IS_ADD_DEVICE = "isAddDevice";
    public static String CHARGE_VISIBLE = "chargeVisible";

    public static String Close_Voice_Play = "CloseVoicePlay";
    public static String GET_ALARM_LIST = "getAlarmList";
    public static String START_GET_DEVICE_INFO = "START_GET_DEVICE_INFO";
    public static String BINDING_DEVICE = "Binding_device";
    public static String SOCKET_CONNECT_CALLBACK = "Socket_Connect_Callback";
    public static String UPDATE_CENTER_UI = "Update_Center_Ui";
    /**
     * An int value meant for the code field.
     */
    public static int SUCCESS_CODE = 1;
    //主题切换成功
    public static String THEME_SWITCH_SUCCESS = "theme_switch_success";


    /**
     * This form leaves object null, for events with no payload.
     */
    public EventMessage(int code, String msg,String result,String type) {
        this.result = result;
        this.type = type;
        this.code = code;
        this.msg = msg;
    }

    /**
     * Same as the four-argument form, but also attaches a payload of any type for the receiver to
     * cast.
     */
    public EventMessage(int code, String msg, String result, String type, Object object) {
        this.code = code;
        this.msg = msg;
        this.type = type;
        this.result = result;
        this.object = object;
    }


}
