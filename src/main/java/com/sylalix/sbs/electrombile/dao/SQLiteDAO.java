/*
 * Gives the app one shared accessor for the local t_device and t_user tables. It builds on
 * BasedSQLite's generic add, update, delete and count helpers, plus raw SQL queries through mDB.
 * Rows travel as HashMap column maps built by loadCursorToMap against the Device or User bean
 * class. Device id values are upper-cased before insert, update, delete and lookup, so callers may
 * pass either case, while user name and OPENID are matched exactly. The UpdateOrAdd methods first
 * look a row up by its key, then either insert the given map or merge it over the stored map and
 * update by that key.
 */
package com.sylalix.sbs.electrombile.dao;

import android.content.Context;
import android.database.Cursor;

import com.sylalix.sbs.electrombile.module.device.bean.Device;
import com.sylalix.sbs.electrombile.module.personal.bean.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库访问。
 */
public class SQLiteDAO extends BasedSQLite<SQLiteHelper> {

    private static SQLiteDAO mDAO = null;
    /**
     * Lazily created singleton. The method is synchronized so concurrent first calls build only
     * one instance. The Context from the first call is the one kept for the helper, and contexts
     * passed later are ignored.
     */
    public static synchronized SQLiteDAO getDAO(Context context) {
        if (mDAO == null) {
            mDAO = new SQLiteDAO(context);
        }
        return mDAO;
    }

    private SQLiteDAO(Context context) {
        // Each instance opens its own SQLiteHelper, and the private constructor plus getDAO keep
        // it to a single instance.
        super(context, new SQLiteHelper(context));
    }

    private static final String SQL_GET_USER_BY_NAME = "select * from t_user where name = ?";

    private static final String SQL_GET_USER_BY_OPENID = "select * from t_user where OPENID = ?";

    private static final String SQL_GET_ALL_USERS = "select * from t_user";

    /**
     * Sorts newest first by lastConnected. That is a varchar column, so the order follows text
     * comparison of the stored values.
     */
    private static final String SQL_GET_DEVICES_BY_USER =
            "select * from t_device where userName = ? order by lastConnected desc";
    /**
     * Also used for single-device lookup. The order by matters only when several rows share an id,
     * and then the row with the greatest lastConnected text comes first.
     */
    private static final String SQL_GET_DEVICES_BY_ID =
            "select * from t_device where id = ? order by lastConnected desc";

    private static final String SQL_GET_DEVICE_BY_MAC = "select * from t_device where mac = ?";


    //================================== 设备相关。 ====================================//
    /**
     * 新建一个设备，返回新纪录的 ID 号。
     * @param device
     * @return
     */
    public int deviceAdd(HashMap<String, Object> device) {
        // 设备 ID 统一大写，防止大小写 ID 混用。
        device.put("id", device.get("id").toString().toUpperCase());
        // Mutates the caller's map, replacing its id with the upper-cased string, so "ab12"
        // becomes "AB12". A map with no id throws NullPointerException before anything is
        // inserted.
        return super.addItem("t_device", device);
    }

    /**
     * 根据设备 ID 删除指定设备。
     * @param id
     */
    public void deviceDeleteById(String id) {
        // Upper-casing matches the form written by deviceAdd and deviceUpdateById, so passing
        // "ab12" targets the row stored as "AB12".
        super.deleteWhereColumn("t_device", "id", id.toUpperCase());
    }

    /**
     * 根据设备 mac 地址删除指定设备。
     * @param mac
     */
    public void deviceDeleteByMac(String mac) {
        super.deleteWhereColumn("t_device", "mac", mac.toUpperCase());
    }

    /**
     * 根据设备 ID 更新指定设备存储的属性。
     * @param device
     */
    public void deviceUpdateById(HashMap<String, Object> device) {
        // DEVICE_INDEX is removed from the caller's own map before the update, so it is not passed
        // on as a column of t_device.
        device.remove("DEVICE_INDEX");
        // 设备 ID 统一大写，防止大小写 ID 混用。
        device.put("id", device.get("id").toString().toUpperCase());
        super.updateWhereColumn("t_device", device, "id");
    }

    /**
     * 根据设备 mac 地址更新指定设备存储的属性。
     * @param device
     */
    public void deviceUpdateByMac(HashMap<String, Object> device) {
        // As in deviceUpdateById, the map is edited in place, and a map without mac throws
        // NullPointerException here.
        device.remove("DEVICE_INDEX");
        // mac 统一大写，防止大小写混用。
        device.put("mac", device.get("mac").toString().toUpperCase());
        super.updateWhereColumn("t_device", device, "mac");
    }


    /**
     * 按设备 ID 更新已有设备，不存在时新建。
     * @param device
     */
    public void deviceUpdateOrAdd(HashMap<String, Object> device) {
        // key_connected and DEVICE_INDEX are stripped first so that neither reaches the insert or
        // the merged update.
        device.remove("key_connected");
        device.remove("DEVICE_INDEX");
        String id = device.get("id").toString();
        // The lookup ignores case in effect, so id "ab12" finds the row stored as "AB12".
        HashMap<String, Object> oldDevice = deviceGetById(id.toUpperCase());
        if (oldDevice == null) {
            deviceAdd(device);
        } else {
            // Incoming keys override stored ones, while stored keys absent from the incoming map
            // keep their old values.
            oldDevice.putAll(device);
            // The incoming id, possibly lower case, has replaced the stored one during putAll, so
            // deviceUpdateById upper-cases it again before matching.
            deviceUpdateById(oldDevice);
        }
    }

    /**
     * 根据设备 ID 获取设备的信息。
     * @param id
     * @return
     */
    public HashMap<String, Object> deviceGetById(String id) {
        // Returns null when no row matches; otherwise it returns only the first mapped row, the
        // one with the greatest lastConnected by the query order.
        HashMap<String, Object> device = null;
        Cursor cs = null;
        try {
            cs = mDB.rawQuery(SQL_GET_DEVICES_BY_ID,  new String[]{id.toUpperCase()});
            if (cs.moveToFirst()) {
                device =  loadCursorToMap(cs, Device.class).get(0);
            }
        } finally {
            // Closing in finally releases the cursor even when mapping throws.
            if (cs != null) {
                cs.close();
            }
        }
        return device;
    }

    /**
     * 根据设备 MAC 地址获取设备的信息。
     * @param mac
     * @return
     */
    public HashMap<String, Object> deviceGetByMac(String mac) {
        // Returns null when no row matches. Because this query has no order by, several rows for
        // one mac yield whichever one the cursor returns first.
        HashMap<String, Object> device = null;
        Cursor cs = null;
        try {
            cs = mDB.rawQuery(SQL_GET_DEVICE_BY_MAC,  new String[]{mac.toUpperCase()});
            if (cs.moveToFirst()) {
                device =  loadCursorToMap(cs, Device.class).get(0);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return device;
    }

    /**
     * 从数据库中获取指定用户配对过的设备。
     * @return
     */
    private Cursor deviceGetSomeAsCursor(String userName) {
        // Appending "" turns a null userName into the bind string "null" instead of passing a null
        // argument.
        return mDB.rawQuery(SQL_GET_DEVICES_BY_USER,  new String[]{userName + ""});
    }

    /**
     * 从数据库中获取配对过的设备。根据设备 ID
     * @return
     */
    private Cursor deviceGetSomeAsCursorById(String id) {
        return mDB.rawQuery(SQL_GET_DEVICES_BY_ID,  new String[]{id + ""});
    }

    /**
     * 获取指定用户配对过的设备列表。
     * @return
     */
    public ArrayList<HashMap<String, Object>> deviceGetSomeAsList(String userName) {
        // Stays null rather than empty when the user has no devices, so callers must check for
        // null, as deviceGetSomeAsMap does.
        ArrayList<HashMap<String, Object>> deviceList = null;
        Cursor cs = null;
        try {
            cs = deviceGetSomeAsCursor(userName);
            if (cs.moveToFirst()) {
                deviceList = loadCursorToMap(cs, Device.class);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return deviceList;
    }

    /**
     * 获取指定用户配对过的设备列表。mac 地址为键。
     * @return
     */
    public HashMap<String, HashMap<String, Object>> deviceGetSomeAsMap(String userName) {
        // Starts as an empty map so the result is never null. The list arrives newest first, so
        // when two rows share a mac, the older-connected row, read later, replaces the newer one.
        HashMap<String, HashMap<String, Object>> deviceMap = new HashMap<String, HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> deviceList = deviceGetSomeAsList(userName);
        if (deviceList != null) {
            deviceMap = new HashMap<String, HashMap<String, Object>>();
            for (HashMap<String, Object> device : deviceList) {
                // The key is the mac text exactly as stored, with no upper-casing here, so lookups
                // in this map must use the stored case.
                deviceMap.put(device.get("mac").toString(), device);
            }
        }
        return deviceMap;
    }



    /**
     * 获取所有配对过的设备数量。
     * @return
     */
    public long deviceGetCount() {
        return super.countAll("t_device");
    }

    /**
     * 获取当前所有配对过的设备的最大 ID 号。
     * @return
     */
    public int deviceGetMaxId() {
        return super.getMaxId("t_device");
    }
    //==================================================================================//

    //=================================== 用户相关。 ===================================//
    /**
     * 新建一个用户，返回新纪录的 ID 号。
     * @param user
     * @return
     */
    public int userAdd(HashMap<String, Object> user) {
        // Unlike deviceAdd, nothing is normalised, so name and OPENID are stored exactly as given.
        return super.addItem("t_user", user);
    }

    /**
     * 根据 ID 删除指定用户记录。
     * @param ids
     */
    public void userDelete(Integer... ids) {
        deleteItems("t_user", ids);
    }


    /**
     * 根据用户名更新指定用户存储的属性。
     * @param user
     */
    public void userUpdateByName(HashMap<String, Object> user) {
        // Matches on name exactly, case included, and nothing in the map is upper-cased first.
        super.updateWhereColumn("t_user", user, "name");
    }

    /**
     * 按 OPENID 更新已有用户，不存在时新建；没有 OPENID 时不做处理。
     * @param user
     */
    public void qquserUpdateOrAdd(HashMap<String, Object> user) {
        // Only OPENID decides matching, and a map without it is ignored without inserting
        // anything.
        Object oid = user.get("OPENID");
        if(oid!=null) {
            String id = oid.toString();
            HashMap<String, Object> olduser = userGetByOpenId(id);
            if (olduser == null) {
                userAdd(user);
            } else {
                olduser.putAll(user);
                // Writes back the merged map, with incoming fields overriding stored ones, to the
                // rows holding this OPENID.
                super.updateWhereColumn("t_user", olduser, "OPENID");
            }

        }
    }

    /**
     * 根据用户名更新指定用户存储的属性，不存在时新建。
     * @param user
     */
    public void userUpdateOrAdd(HashMap<String, Object> user) {
        // A map without name is ignored. Otherwise, a row with exactly this name is merged and
        // updated, and a new row is inserted when none exists.
        Object objName = user.get("name");
        if(objName!=null) {
            String name = objName.toString();
            HashMap<String, Object> oldUser = userGetByName(name);
            if (oldUser == null) {
                userAdd(user);
            } else {
                oldUser.putAll(user);
                userUpdateByName(oldUser);
            }
        }
    }

    /**
     * 根据给定的 OPENID 查询用户记录。
     * @param id
     * @return
     */
    public HashMap<String, Object> userGetByOpenId(String id) {
        // Returns null when no row matches. With several rows for one OPENID, only the first one
        // the cursor yields is returned.
        HashMap<String, Object> user = null;
        Cursor cs = null;
        try {
            cs = mDB.rawQuery(SQL_GET_USER_BY_OPENID,  new String[]{id});
            if (cs.moveToFirst()) {
                user =  loadCursorToMap(cs, User.class).get(0);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return user;
    }

    /**
     * 根据用户名获取用户的信息。
     * @param name
     * @return
     */
    public HashMap<String, Object> userGetByName(String name) {
        // Returns null when no row has this exact name. Duplicate names yield only the first row
        // the cursor returns.
        HashMap<String, Object> user = null;
        Cursor cs = null;
        try {
            cs = mDB.rawQuery(SQL_GET_USER_BY_NAME,  new String[]{name});
            if (cs.moveToFirst()) {
                user =  loadCursorToMap(cs, User.class).get(0);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return user;
    }

    /**
     * 从数据库中获取所有用户记录。
     * @return
     */
    private Cursor userGetAllAsCursor() {
        // Passes null selection arguments because this query has no placeholders.
        return mDB.rawQuery(SQL_GET_ALL_USERS, null);
    }

    /**
     * 获取所有用户记录。
     * @return
     */
    public ArrayList<HashMap<String, Object>> userGetAllAsList() {
        // Stays null rather than empty when t_user has no rows.
        ArrayList<HashMap<String, Object>> userList = null;
        Cursor cs = null;
        try {
            cs = userGetAllAsCursor();
            if (cs.moveToFirst()) {
                userList = loadCursorToMap(cs, User.class);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return userList;
    }

    /**
     * 获取所有用户记录。用户名为键。
     * @return
     */
    public HashMap<String, HashMap<String, Object>> userGetAllAsMap() {
        // Never null. With duplicate names, the row read last replaces the earlier ones, and a row
        // whose name is null throws NullPointerException at toString.
        HashMap<String, HashMap<String, Object>> userMap = new HashMap<String, HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> userList = userGetAllAsList();
        if (userList != null) {
            userMap = new HashMap<String, HashMap<String, Object>>();
            for (HashMap<String, Object> user : userList) {
                userMap.put(user.get("name").toString(), user);
            }
        }
        return userMap;
    }



    /**
     * 获取所有用户记录数量。
     * @return
     */
    public long userGetCount() {
        return super.countAll("t_user");
    }

    /**
     * 获取当前所有用户记录的最大 ID 号。
     * @return
     */
    public int userGetMaxId() {
        return super.getMaxId("t_user");
    }
    //==================================================================================//
}
