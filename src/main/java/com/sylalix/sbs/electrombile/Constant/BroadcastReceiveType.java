package com.sylalix.sbs.electrombile.Constant;

/**
 * 应用内部广播的 action 名
 */
public class BroadcastReceiveType {
    /** 网络状态变化（NetReceiver 转发） */
    public static final String NET_CHANGE = "com.sylalix.sbs.electrombile.NET_CHANGE";
    /** 主界面：充电、锁车、告警等 socket 回复 */
    public static final String MAIN_FRAGMENT_RECEIVER = "com.sylalix.sbs.electrombile.MainFragmentReceiver";
    /** 电池详情（getpara 回复）；MainActivity、DeviceManagerActivity2/3 直接发送这个字面值 */
    public static final String DETAIL_CHECK_ACITIVY = "com.sylalix.sbs.electrombile.DetailCheckAcitivy";
    /** 登录回复 */
    public static final String LOGIN_ACTIVITY = "com.sylalix.sbs.electrombile.LoginActivity";
    /** 退出 */
    public static final String EXIT = "com.sylalix.sbs.electrombile.EXIT";
}
