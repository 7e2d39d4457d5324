/*
 * Builds request parameters and turns one JSON device record into a DeviceInfo. getParams reads
 * the logged-in user from StaticVariable and returns a map holding only that user's uid, or an
 * empty map when no user is stored. parseDevice copies eleven string fields from the JSON object
 * into a new DeviceInfo, one field per key.
 */
package com.sylalix.sbs.electrombile.utils;

import com.sylalix.sbs.electrombile.Constant.StaticVariable;
import com.sylalix.sbs.electrombile.module.device.bean.DeviceInfo;
import com.sylalix.sbs.electrombile.utils.json.JSONObject;

import java.util.HashMap;

public class DeviceListHttpUtil {
    public static HashMap<String, String> getParams(){
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, Object> user = StaticVariable.getUser();
        if(user!=null){
            // Requires the stored user map to hold a non-null "uid", since toString is called on
            // it directly.
            map.put("uid",user.get("uid").toString());
        }
        return map;
    }

    /**
     * 序列话
     * @param jsonObject
     * @return
     */
    public static DeviceInfo parseDevice(JSONObject jsonObject){
        String deviceid = jsonObject.optString("deviceid");//设备ID
        String name = jsonObject.optString("name");//设备昵称
        String fender = jsonObject.optString("fender");//设备防盗状态
        String online = jsonObject.optString("online");//设备在线状态
        // The JSON key is "status", and its value lands in device.status.
        String lockStatus = jsonObject.optString("status");//锁的状态
        String plate = jsonObject.optString("plate");//车牌
        // thumb is the only field read with getString rather than optString, so a missing key is
        // handled by that method's own rules.
        String thumb = jsonObject.getString("thumb");//设备图像
        String expiretime = jsonObject.optString("expiretime");//过期时间
        String need_deposit = jsonObject.optString("need_deposit");//是否需要缴纳电池押金
        String is_deposit = jsonObject.optString("is_deposit");//是否已缴纳电池押金
        String deposit = jsonObject.optString("deposit");//押金金额
        DeviceInfo device = new DeviceInfo();
        device.deviceid = deviceid;
        device.name = name;
        device.fender = fender;
        device.online = online;
        device.status = lockStatus;
        device.plate = plate;
        device.thumb = thumb;
        device.expiretime = expiretime;
        device.need_deposit = need_deposit;
        device.is_deposit = is_deposit;
        device.deposit = deposit;
        return device;
    }

}
