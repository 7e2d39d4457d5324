/*
 * Stores app settings, saved accounts and daily temperature readings as typed values in one
 * SharedPreferences file, "sbms.cfg", reached through a single lazily created instance. Plain
 * settings are simple get/set pairs over BasedSharedPreferences, some keyed per user uid or per
 * StaticVariable.DeviceIDFirst. Temperature readings are kept as a Gson JSON list under a key made
 * of device id, formatted date and DURATION_LIST. Each such key is also recorded in a JSON list
 * under DAY_KEY_LIST, which deleteTemperatureList walks to remove day lists older than one day.
 * The instance caches the current temperature list, its key and the day-key list in fields that
 * these methods share.
 */
package com.sylalix.sbs.electrombile.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylalix.sbs.electrombile.Constant.StaticVariable;
import com.sylalix.sbs.electrombile.module.login.bean.Accounts;
import com.sylalix.sbs.electrombile.module.main.bean.Temperature;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 用户偏好设置数据接口
 */
public class PreferenceDAO {
	public static final String GLOBAL_LAST_VERSION_NAME = "versionName";
	public static final String GLOBAL_LAST_VERSION_CODE = "versionCode";
	public static final String GLOBAL_LAST_UPDATE_URI = "url";
	public static final String GLOBAL_LAST_DEVICE_ID = "lastdeviceid";
	public static final String TEMPERATURE_CACHE = "TEMPERATURE_CACHE";
	public static final String DAY_KEY_LIST = "dayList";
	public static final String DURATION_LIST = "durationList";
	public static final String ACCLIST = "ACCLIST";
	public static final String LOGIN = "LOGIN";

	private static final String GLOBAL_DOWNLOAD_ID = "global_download_id";
	private static final String GLOBAL_DOWNLOAD_NAME = "global_download_name";
	private static final String GLOBAL_LAST_USER_NAME = "global_last_user_name";
	private static final String GLOBAL_IS_INITED_DEVICE = "global_is_inited_device";
	private static PreferenceDAO mDAO;
	/**
	 * This field is static and public and is set by the constructor; because getDAO builds only
	 * one instance, it is assigned once.
	 */
	public static BasedSharedPreferences mPreference;
    private String currentDeviceId="";

	private PreferenceDAO(Context context) {
		mPreference = new BasedSharedPreferences(context, "sbms.cfg");
	}
	
	/**
	 * Desc: 获取DAO
	 * @param context
	 * @return
	 */
	public synchronized static PreferenceDAO getDAO(Context context) {
		// Only the first call's context is used; once the instance exists, later contexts are
		// ignored.
		if (mDAO == null) {
			mDAO = new PreferenceDAO(context);
		}
		
		return mDAO;
	}
	
	public void clearAll(){
		if ( mPreference != null ) { mPreference.clearAllData(); }
	}

	/**
	 * Get the statistics of temperature
	 */
    public List<Temperature> getTemperatureList() {
        return temperatureList;
    }

    private List<Temperature> temperatureList;
    private String temperatureKey;
    private Gson gson;
    private List<String> dayList;
    /**
     * This pattern is part of every temperature key, and deleteTemperatureList parses the date
     * back with it, so keys written under a different pattern would fail to parse there.
     */
    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    private Type typeList;
    /**
     * @return the typeToken
     */
    private Type getTypeToken() {
        if ( typeList == null ) {
            // Built once and reused for every temperature-list conversion.
            typeList = new TypeToken<List<Temperature>>() {}.getType();
        }
        return typeList;
    }

	
	/**
	 * 配对密码
	 * @param pwdName
	 * @param pwd
	 */
	public void putDevicePwd(String pwdName,String pwd){
		// The password key is pwdName followed by the logged-in user's uid, so each user keeps a
		// separate value. With no user or uid nothing is stored, and getDevicePwd returns "".
		HashMap<String, Object> user = StaticVariable.getUser();
		if (user!=null && user.get("uid")!=null) {
			String uid = user.get("uid").toString();
			mPreference.put(pwdName+uid, pwd);
		}
	}
	public String getDevicePwd(String pwdName){
		String pwd="";
		HashMap<String, Object> user = StaticVariable.getUser();
		if (user!=null && user.get("uid")!=null) {
			String uid = user.get("uid").toString();
			pwd = mPreference.get(pwdName+uid, "");
		}
		return pwd;
	}
	/**
	 * 最后一次报警时间(秒)
	 */
	public void setLastAlarmMaxtime(){
		// Stored as a string of whole seconds (1700000000123 ms becomes "1700000000"), under a key
		// specific to the current device id.
		mPreference.put("maxtime"+StaticVariable.DeviceIDFirst, ""+System.currentTimeMillis()/1000);
	}
	public String getLastAlarmMaxtime(){
		return mPreference.get("maxtime"+StaticVariable.DeviceIDFirst, "0");
	}
	/**
	 * 最后上线的设备ID
	 * @param deviceid
	 */
	public void setLastDeviceID(String deviceid){
		mPreference.put(GLOBAL_LAST_DEVICE_ID, deviceid);
	}
	/**
	 * The argument is only the default returned when no id has been saved.
	 */
	public String getLastDeviceID(String deviceid){
		return mPreference.get(GLOBAL_LAST_DEVICE_ID, deviceid);
	}
	
	/**
	 * getter()/setter() for user name
	 */
	public String getLastUserName() {
		return mPreference.get(GLOBAL_LAST_USER_NAME, "");
	}
	public void setLastUserName(String username) {
		mPreference.put(GLOBAL_LAST_USER_NAME, username);
	}

	/**
	 * 保存登录信息
	 * @param result
     */
	public void setLastLoginJson(String result){
		mPreference.put(LOGIN,result);
	}
	public String getLastLoginJson(){
		return mPreference.get(LOGIN, "");
	}
	
	/**
	 * getter()/setter() for inited device flag
	 */
	public boolean isInitedDevice() {
		return mPreference.get(GLOBAL_IS_INITED_DEVICE, false);
	}
	public void setInitedDevice(boolean isInitedDevice) {
		mPreference.put(GLOBAL_IS_INITED_DEVICE, isInitedDevice);
	}

	public String getLastVersionName() {
		return mPreference.get(GLOBAL_LAST_VERSION_NAME, "");
	}

	public void setLastVersionName(String versionName) {
		mPreference.put(GLOBAL_LAST_VERSION_NAME, versionName);
	}

	public int getLastVersionCode() {
		return mPreference.get(GLOBAL_LAST_VERSION_CODE, -1);
	}

	public void setLastVersionCode(int versionCode) {
		mPreference.put(GLOBAL_LAST_VERSION_CODE, versionCode);
	}

	public String getLastUpdateURI() {
		return mPreference.get(GLOBAL_LAST_UPDATE_URI, "");
	}

	public void setLastUpdateURI(String uri) {
		mPreference.put(GLOBAL_LAST_UPDATE_URI, uri);
	}

	/**
	 * setter()/getter() for download ID
	 */
	public long getDownloadID() {
		return mPreference.get(GLOBAL_DOWNLOAD_ID, -1L);
	}

	public void setDownloadID(long id) {
		mPreference.put(GLOBAL_DOWNLOAD_ID, id);
	}

	/**
	 * setter()/getter() for download name
	 */
	public String getDownloadName() {
		return mPreference.get(GLOBAL_DOWNLOAD_NAME, "");
	}

	public void setDownloadName(String apkName) {
		mPreference.put(GLOBAL_DOWNLOAD_NAME, apkName);
	}

    public void setTemperature(Temperature temperature,String devieceId) {
        Date  curDate    =   new Date(System.currentTimeMillis());//获取当前时间
        String strDate = formatter.format(curDate);
        // Keys take the shape deviceId,date,durationList, so readings from one device on one
        // calendar day share one list.
        String key = devieceId + "," + strDate + "," + DURATION_LIST;
        // Old day lists are pruned before every write, driven by the stored day-key list.
        deleteTemperatureList();
        // The in-memory list is reused while the key stays the same; a new day or device loads
        // the list stored under its own key.
        if (temperatureList == null || !key.equals(temperatureKey)) {
            temperatureList = getTemperatureListByKey(key);
            if (temperatureList == null) {
                temperatureList = new ArrayList<Temperature>();
                // A key with no stored list is new, so it is registered in the day-key list for
                // later pruning.
                setTemperatureDayKeyList(key);
            }
        }
        temperatureList.add(temperature);
        // The whole list is re-serialised and stored on each call, so the stored JSON grows by one
        // element per reading.
        String jsonData = getGson().toJson(temperatureList);
        mPreference.put(key,jsonData);

    }
    public List<Temperature> getTemperatureListByKey(String key){
        try {
            String jsonData = mPreference.get(key, "");
            // Gson returns null for an empty string, and this assignment also replaces the cached
            // list and its key.
            temperatureList = getGson().fromJson(jsonData, getTypeToken());
            temperatureKey = key;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception the previous cached list is returned unchanged; otherwise the returned
        // object is the same cached list that setTemperature appends to.
        return temperatureList;
    }

    //检查够不够三天
    public void checkDay(String deviceId, String strDate) {
        // TEMPERATURE_CACHE is read as a long with the current time as default, so when nothing is
        // stored the gap is 0.
        Long lastTime = mPreference.get(TEMPERATURE_CACHE, System.currentTimeMillis());

        int day = getGapCount(lastTime, System.currentTimeMillis());
        // More than two calendar days since that time stores the date from two days back, as
        // formatted text, under TEMPERATURE_CACHE. Otherwise a key made by joining deviceId,
        // strDate and DURATION_LIST with no separators is added to the day-key list.
        if (day > 2) {
            Calendar ca = Calendar.getInstance();
            ca.setTime(new Date());// 取当前日期
            ca.add(Calendar.DAY_OF_MONTH, -2);// 天数减两天
            Date lastDate = ca.getTime();
            String format = formatter.format(lastDate);
            mPreference.put(TEMPERATURE_CACHE, format);
        } else {
            setTemperatureDayKeyList(deviceId + strDate + DURATION_LIST);
        }

    }

    public static int getGapCount(Long startDate, Long endDate) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTimeInMillis(startDate);
        // Both instants are truncated to local midnight, so the result counts calendar-day
        // boundaries. For example, 23:00 one day to 01:00 the next gives 1, and a start later than
        // the end gives a negative count.
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTimeInMillis(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime()
                .getTime()) / (1000 * 60 * 60 * 24));
    }

    //删除
    public void deleteTemperatureList() {
        // This list is parsed fresh from storage and is a separate object from the dayList field
        // used by setTemperatureDayKeyList.
        List<String> keyList = getTemperatureDayKeyList();
        if (keyList != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                for (int i = 0; i < keyList.size(); i++) {
                    String tempKey = keyList.get(i);
                    String[] split = tempKey.split(",");
                    // Only keys whose second comma-separated part holds a date are checked; others
                    // are kept.
                    if (split.length >= 2) {
                        String tempDate = split[1];
                        Date parse = formatter.parse(tempDate);

                        int gapCount= getGapCount(parse.getTime(),currentTimeMillis);
                        // A gap above 1 removes both the day's stored list and its key: a key
                        // dated two days ago goes, one from yesterday stays. Decrementing i stops
                        // the loop from skipping the entry that shifts into place.
                        if (gapCount>1) {
                            mPreference.remove(tempKey);
                            keyList.remove(i);
                            i--;
                        }
                    }
                }

                // The key list is written back even when nothing was removed. A ParseException
                // skips this write, but removals already made stay committed.
                String dayListJson = getGson().toJson(keyList);
                mPreference.put(DAY_KEY_LIST, dayListJson);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    public void setTemperatureDayKeyList(String key) {
        // The key list is loaded from storage only once per instance and then kept in this field.
        if (dayList == null) {
            dayList = getTemperatureDayKeyList();
            if (dayList == null) {
                dayList = new ArrayList<String>();
            }
        }
        // Duplicate keys are ignored, so storage is rewritten only when a key is new.
        if (!dayList.contains(key)) {
            dayList.add(key);
            String dayListJson = getGson().toJson(dayList);
            mPreference.put(DAY_KEY_LIST, dayListJson);
        }

    }

    public List<String> getTemperatureDayKeyList() {
        String dayListJson = mPreference.get(DAY_KEY_LIST, "");
        // Yields null when DAY_KEY_LIST has never been written.
        List<String> dayList = getGson().fromJson(dayListJson, getDayTypeToken());
        return dayList;
    }

    private Type typeString;

    private Type getDayTypeToken() {
        if (typeString == null) {
            typeString = new TypeToken<List<String>>() {
            }.getType();
        }
        return typeString;
    }

    /**
     * 保存账户
     * @param acc
     */
    public void setAccountsList(Accounts acc) {
        List<Accounts> accountsList = getAccountsList();
        // Entries with the same name are removed, with i-- rechecking the shifted index, and the
        // new account is put first. The list therefore holds each name once, most recently saved
        // first.
        for (int i=0;i<accountsList.size();i++){
            Accounts accounts=accountsList.get(i);
            String name = acc.getName();
            if (name.equals(accounts.getName())){
                accountsList.remove(i);
                i--;
            }
        }
        accountsList.add(0,acc);
        String json=getGson().toJson(accountsList);
        mPreference.put(ACCLIST,json);
    }

    /**
     * 获取账户列表
     * @return
     */
    public List<Accounts> getAccountsList(){
        String accs = mPreference.get(ACCLIST, "");
        List<Accounts> accountsList=getGson().fromJson(accs,new TypeToken<List<Accounts>>() {
        }.getType());
        // An absent or empty stored value gives an empty list, so callers never receive null.
        if (accountsList==null){
            accountsList=new ArrayList<>();
        }
        return accountsList;
    }

    /**
     * 删除账户
     * @param acc
     * @return
     */
    public List<Accounts> deleteAccount(Accounts acc){
        List<Accounts> accountsList = this.getAccountsList();
        for (int i=0;i<accountsList.size();i++){
            Accounts accounts=accountsList.get(i);
            String name = acc.getName();
            // Every account with a matching name is removed, and i-- rechecks the shifted index;
            // the remaining list is saved and returned.
            if (name.equals(accounts.getName())){
                accountsList.remove(accounts);
                i--;
            }
        }
        String json=getGson().toJson(accountsList);
        mPreference.put(ACCLIST,json);
        return accountsList;
    }

    /**
     *获取首次打开
     * @return
     */
    public boolean getIsAppFirst(){
        // Defaults to true until setNotFirst stores false.
        boolean isFirst=this.mPreference.get("isFirst",true);
        return isFirst;
    }

    /**
     *设置不是首次打开
     */
    public void setNotFirst(){
        this.mPreference.set("isFirst",false);
    }

    public void setAlarmJson(String alarmJson){
        // This key and the notify and charge-enable keys are prefixed with the current
        // StaticVariable.DeviceIDFirst, so each device keeps its own values; notify and
        // charge-enable default to true.
        mPreference.set(StaticVariable.DeviceIDFirst+"alarmJson", alarmJson);
    }
    public void setNotify(boolean notify){
        mPreference.set(StaticVariable.DeviceIDFirst+"notify", notify);
    }

    public boolean getNotify(){
        return mPreference.get(StaticVariable.DeviceIDFirst+"notify",true);
    }
    public void setChargeEnable(boolean isEnable){
        mPreference.set(StaticVariable.DeviceIDFirst+"charge_enable", isEnable);
    }

    public boolean getChargeEnable(){
        return mPreference.get(StaticVariable.DeviceIDFirst+"charge_enable",true);
    }

    public String getAlarmJson(){
        return mPreference.get(StaticVariable.DeviceIDFirst+"alarmJson","");
    }
}// END class
