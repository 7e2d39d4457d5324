/*
 * Holds table and column name constants for a stored device table. Implementing BaseColumns also
 * brings the standard _ID and _COUNT column names.
 */
package com.sylalix.sbs.electrombile.module.device.bean;

import android.provider.BaseColumns;

public final class  Device implements BaseColumns {

    /**
     * Name strings for use in SQL or content queries.
     */
    public static final String 	T_DEVICE = "t_device";
    public static final String	C_ID	 ="id";
    public static final String 	C_NAME 	 ="name";
	public static final String 	C_USER 	 ="userName";
    public static final String 	C_ALIAS 	 ="alias";
    public static final String 	C_MAC 	="mac";
    public static final String 	C_PASSWORD 	="password";
    public static final String 	C_LAST_CONNECTED	 ="lastConnected";
    
    private static long _id = 0;
    private static String id ="";	        // device id
    private static String name = "";	    // the name of device.
    private static String alias = "";       // 别名
    private static String password = "";
	private static String  mac  ="";
	private static String  userName  ="";

	private static String  lastConnected  ="";      //上次连接时间

}
