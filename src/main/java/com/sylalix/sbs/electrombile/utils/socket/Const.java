/*
 * Shared constants for the socket layer: the broadcast action, timeouts in milliseconds, sleep and
 * heartbeat intervals in seconds, and the server address and port.
 */
package com.sylalix.sbs.electrombile.utils.socket;

public class Const {
	
	/**
	 * 通知广播
	 */
	public static final String BC = "BC";
	
	/**
	 * socket连接超时时间
	 */
	public static final int SOCKET_TIMOUT = 1000 * 60;

	/**
	 * socket 读取超时
	 */
	public static final int SOCKET_READ_TIMOUT = 1000 * 15;

	/**
	 * 读取数据休眠时间
	 */
	public static final int SOCKET_SLEEP_SECOND = 3;

	/**
	 * socket心跳间隔
	 */
	public static final int SOCKET_HEART_SECOND = 60;

	/**
	 * socket服务器IP
	 */
	public static String SOCKET_SERVER="203.0.113.10";
	/**
	 * socket端口
	 */
	public static final int SOCKET_PORT=3302;


}
