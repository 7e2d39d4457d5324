package com.sylalix.sbs.electrombile.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 属性存储类
 */
public final class BasedSharedPreferences{
	
	/**
	 * SharedPreferences对象
	 */
	private SharedPreferences mPreferences;
	
	/**
	 * SharedPreferences编辑器
	 */
	private SharedPreferences.Editor mEditor;
	
	/**
	 *  代表当前页面的Context
	 */
	private Context mContext = null;
	
	/**
	 * 构造函数（用于初始化SharedPreferences）
	 * 
	 * @param context 指定Context信息（一般为Activity）
	 * @param confFileName 配置文件名
	 */
	public BasedSharedPreferences(Context context, String confFileName){
		mContext = context;
		
		// Context.MODE_PRIVATE 表示指定SharedPreferences数据的可见性为私有的， 他同样可以选择值为MODE_WORLD_READABLE和Context.MODE_WORLD_WRITEABLE来控制是否创建的SharedPreferences可以被其他应用程序的Context(通道）访问。
		mPreferences = mContext.getSharedPreferences(confFileName, Context.MODE_PRIVATE);
		
		// One editor is reused for all writes; each write commits synchronously.
		mEditor = mPreferences.edit();
	}
	
	/**
	 * 清空所有属性配置信息
	 */
	public void clearAllData() {
		mEditor.clear().commit();
	}
	
	/**
	 * 返回SharedPreferences对象以便可以直接设置属性
	 * @return 返回SharedPreferences对象
	 */
	public SharedPreferences getSharedPreferences() { return mPreferences; }
		
	/**
	 * 保存属性配置信息
	 * 
	 * @param <T> 泛型，表示可以为任意类型
	 * @param key 名称
	 * @param val 值
	 */
	public <T> void put(String key, T val){
		// Only Boolean, Integer, Long and String are stored. Any other type, including null, is
		// ignored without an error.
		if (val instanceof Boolean) { mEditor.putBoolean(key, (Boolean)val).commit(); }else
		if (val instanceof Integer) { mEditor.putInt(key, (Integer)val).commit(); }else
		if (val instanceof Long) { mEditor.putLong(key, (Long)val).commit(); }else
		if (val instanceof String) { mEditor.putString(key, (String)val).commit(); } //end if 
	}
	
	/**
	 * 保存属性配置信息(真正调用的是put函数)
	 * 
	 * @param key 名称
	 * @param val 值
	 */
	public <T> void set(String key, T val){
		put(key, val);
	}
	
	/**
	 * 删掉单条某个属性值
	 * @param key key name
	 */
	public void remove(String key) {
		mEditor.remove(key).commit();
	}

	
	/**
	 * 从SharedPreferences读取指定的属性值
	 * @param <T> 泛型，表示任意类型
	 * @param key 属性名称
	 * @param defaultVal 如果没有找到属性值，则返回默认值
	 * @return 返回属性值
	 */
	@SuppressWarnings({"unchecked"})
	public <T> T get(String key, T defaultVal){
		try {
			// The stored type is chosen from defaultVal. A null default returns null without
			// reading anything.
			if (defaultVal instanceof Boolean) {
				defaultVal = (T)Boolean.valueOf( mPreferences.getBoolean(key, ((Boolean)defaultVal).booleanValue()) );
			}else if (defaultVal instanceof Integer) {
				defaultVal = (T)Integer.valueOf( mPreferences.getInt(key, ((Integer)defaultVal).intValue()) );
			}else if (defaultVal instanceof Long) {
				defaultVal = (T)Long.valueOf( mPreferences.getLong(key, ((Long)defaultVal).longValue()) );
			}else if (defaultVal instanceof String) {
				defaultVal = (T)mPreferences.getString(key, (String)defaultVal);
			}else {
				// T is other type....
			}//end if
		} catch (Exception e) { e.printStackTrace(); }
		
		return defaultVal;
	}
}//end class BasedSharedPreferences
