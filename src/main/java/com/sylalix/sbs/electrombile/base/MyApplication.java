/*
 * Application entry point that sets up app-wide services and turns socket responses into in-app
 * broadcasts and pushed notifications. onCreate registers the network receiver, applies a saved
 * socket server address, and runs initsdk only after the first launch, once the "isfirst"
 * preference has been cleared. regBroadcast listens for "BC" intents carrying a JSON "response",
 * then re-broadcasts each one inside the package under an action picked from its "type" and
 * "code". Pushed "tuisong" messages go through notifyTop and the main-thread handler to the
 * notification bar. mBroadcastReceiver handles notification taps and dismissals. The notification
 * manager used by both is only set inside initsdk.
 */
package com.sylalix.sbs.electrombile.base;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.Constant.BroadcastReceiveType;
import com.sylalix.sbs.electrombile.Constant.StaticVariable;
import com.sylalix.sbs.electrombile.dao.DBManager;
import com.sylalix.sbs.electrombile.dao.PreferenceDAO;
import com.sylalix.sbs.electrombile.module.personal.activity.WebViewActivity;
import com.sylalix.sbs.electrombile.module.personal.bean.NotifyMessage;
import com.sylalix.sbs.electrombile.utils.LogToFile;
import com.sylalix.sbs.electrombile.utils.SpUtil;
import com.sylalix.sbs.electrombile.utils.socket.NetManager;
import com.sylalix.sbs.electrombile.receiver.NetReceiver;
import android.net.ConnectivityManager;
import com.sylalix.sbs.electrombile.utils.socket.Const;
import com.sylalix.sbs.electrombile.module.login.activity.UpdateIpActivity;
import com.sylalix.sbs.electrombile.utils.ToastUtil;
import com.sylalix.sbs.electrombile.utils.jpush.JpushUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.SkinCompatManager;
import skin.support.design.SkinMaterialManager;

public class MyApplication extends Application {
	/**
	 * Set in onCreate; the static getters return it or its context and fail with a
	 * NullPointerException if called before then.
	 */
	public static MyApplication application;
	/**
	 * Static, so the notification receiver is registered at most once per process even if
	 * regBroadcast is called again.
	 */
	static boolean isRegis = false;
	private BroadcastReceiver bcReceiver;
	private final String CLICK_RECEIVE = "CLICK_RECEIVE";
	private final String NOTIFICATION_DELETED_ACTION = "NOTIFCATION_DELETED_ACTION";
	private final String PUSH_TYPE = "PUSH_TYPE";
	private final String DELETE_ACTION = "DELETE_AICTION";
	/**
	 * Badge shown on the launcher icon: the handler raises it for each posted notification, and
	 * the notification receiver lowers it but never below zero.
	 */
	public static int badgeCount = 0;
	private DBManager dbHelper;
	private static Context conx;
	/**
	 * Created on the main thread with the Application, so handleMessage runs there. It expects
	 * msg.obj to be a Notification and msg.arg1 to be its id, as notifyTop sends. It uses
	 * mNotificationManager, which is only set in initsdk.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Notification build = (Notification) msg.obj;
			mNotificationManager.notify(msg.arg1, build);
			badgeCount++;
			ShortcutBadger.applyCount(getApplicationContext(), badgeCount);
		}
	};
	private NotificationManager mNotificationManager;

	public static Application getInstance() {
		return application;
	}

	public static Context getContext() {

		return application.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		NetManager.instance().init(this);
		// 7.0 起清单里的接收者收不到网络变化广播，须运行时注册
		registerAppReceiver(this, new NetReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		String server = SpUtil.getString(this, UpdateIpActivity.SOCKET_SERVER);
		if (!TextUtils.isEmpty(server)) {
			Const.SOCKET_SERVER = server;
		}
		// The default is true, so a missing preference skips SDK setup until some other code
		// stores false.
		boolean firstornot = SpUtil.getBoolean(getApplicationContext(), "isfirst", true);
		if (!firstornot) {
			initsdk();
		}

		// The stored badge count is reset to 0 on each process start, while the in-memory
		// badgeCount starts at 0 from its initializer.
		SpUtil.putInt(getApplicationContext(), "BadgeCount", 0);
	}

	/**
	 * Initialises the map, share, skin, database and push SDKs. Privacy consent is set before
	 * SDKInitializer.initialize, and a map SDK exception is printed so the remaining setup still
	 * runs. mNotificationManager is assigned here, so notifyTop and the handler need this method
	 * to have run first.
	 */
	public void initsdk() {
		SDKInitializer.setAgreePrivacy(this, true);
		try {
			SDKInitializer.initialize(this);
			SDKInitializer.setCoordType(CoordType.GCJ02);
		} catch (BaiduMapSDKException e) {
			e.printStackTrace();
		}
		JShareInterface.init(this, null);
		Log.v("权限问题", "MyApplication.onCreate");
		SkinMaterialManager.init(this);
		SkinCompatManager.init(this).loadSkin();
		dbHelper = new DBManager(this);
		dbHelper.openDatabase();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 极光推送设置
		try {
			JPushInterface.init(getApplicationContext());
			JPushInterface.initCrashHandler(getApplicationContext());
			JPushInterface.setDebugMode(true);
			// Allows up to 64 push notifications on screen at once.
			JPushInterface.setLatestNotificationNumber(getApplicationContext(), 64);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initOkHttp();
		fixOppoAssetManager();
	}

	/**
	 * On devices whose model string contains one of the two listed prefixes, this uses reflection
	 * to call the inherited stop() on the static INSTANCE of the finalizer watchdog daemon. Any
	 * Throwable, including a missing class or field, is printed and ignored, so other devices and
	 * failed lookups change nothing.
	 */
	private void fixOppoAssetManager() {
		String model = Build.MODEL;
		Log.e("手机型号", model);
		if (!TextUtils.isEmpty(model)) {
			if (model.contains("OPPO R9") || model.contains("OPPO A5")) {
				try {
					Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
					Method method = clazz.getSuperclass().getDeclaredMethod("stop");
					method.setAccessible(true);
					Field field = clazz.getDeclaredField("INSTANCE");
					field.setAccessible(true);
					method.invoke(field.get(null));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds one OkHttp client with full request and response body logging and 60-second read,
	 * write and connect timeouts, then gives it to OkGo. OkGo is set to no cache and three retries
	 * for every request made through it.
	 */
	public void initOkHttp() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
		loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.setColorLevel(Level.INFO);
		builder.addInterceptor(loggingInterceptor);
		builder.readTimeout(60000, TimeUnit.MILLISECONDS);
		builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
		builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
		OkGo.getInstance().init(application).setOkHttpClient(builder.build()).setCacheMode(CacheMode.NO_CACHE)
				.setCacheTime(-1L).setRetryCount(3);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only asks the runtime to collect garbage; nothing is freed here directly.
		Runtime.getRuntime().gc();
	}

	// 广播接收器:
	public void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {

				// A missing or non-JSON "response" makes the constructor below throw; the catch
				// blocks print it and the message is dropped.
				String value = intent.getStringExtra("response");
				try {

					JSONObject jsonObject = new JSONObject(value);
					Log.d("applicationSocket", "socket receive:" + jsonObject.toString());
					LogToFile.i("applicationSocket", "socket receive:" + jsonObject.toString());
					String type = jsonObject.optString("type");
					final String code = jsonObject.optString("code");
					String action = "";
					// 心跳包
					if ("ping".equals(type)) {
						action = "DEVICE";
						send(action, value);
						return;
					} else if ("charge".equals(type)) {
						action = BroadcastReceiveType.MAIN_FRAGMENT_RECEIVER;
						send(action, value);
						return;
					} else if ("setcharge".equals(type)) {
						action = "DEVICE";
						send(action, value);
						return;
					} else if ("removeD".equals(type)) {
						Log.e("MyApplication", "设备移除");
						action = "DEVICE";
						send(action, value);
						return;
					} else if ("layoutD".equals(type)) {
						Log.e("MyApplication", "连接主动断开");
						action = "DEVICE";
						send(action, value);
						return;
					} else if ("Dlayout".equals(type)) {
						Log.e("MyApplication", "连接被动断开");
						action = "DEVICE";
						send(action, value);
						return;
					} else if ("layout".equals(type)) {
						// Logout only removes the push alias (DE plus the device id) and the
						// "User" tag, and sends no broadcast.
						JpushUtil.delectAlias_new(getApplicationContext(),
								"DE" + StaticVariable.getDeviceId);
						JpushUtil.delectTag_new(getApplicationContext(),
								"User");
						return;
					} else if ("setalarm".equals(type)) {
						action = "SETALARM";
						send(action, value);
						return;
					} else if ("getpara".equals(type)) {
						action = BroadcastReceiveType.DETAIL_CHECK_ACITIVY;
						send(action, value);
						return;
					} else if ("device".equals(type)) {
						Log.e("MyApplication", "连接ing");
						action = "DEVICE";
						send(action, value);
					} else if ("clamp".equals(type)) {
						action = BroadcastReceiveType.MAIN_FRAGMENT_RECEIVER;
						send(action, value);
						return;
					} else if ("alarm".equals(type)) {
						action = BroadcastReceiveType.MAIN_FRAGMENT_RECEIVER;
						send(action, value);
						return;
					} else if ("tokenlogin".equals(type)) {
						// Every code ends in a "DEVICE" broadcast. Only "8000" first stores the
						// parsed user in StaticVariable and saves the full JSON as the last login.
						switch (code) {
							case "8000": {
								StaticVariable.setUser(parseJson(jsonObject));
								PreferenceDAO dao = PreferenceDAO
										.getDAO(application);
								dao.setLastLoginJson(jsonObject.toString());
								action = "DEVICE";
								send(action, value);
								return;
							}
							case "8110":
								action = "DEVICE";
								send(action, value);
								return;
							case "8109":
								action = "DEVICE";
								send(action, value);
								return;
							default:
								action = "DEVICE";
								send(action, value);
								return;
						}
					}
					// Reached by types not handled above, such as "login", "speedlogin", "device"
					// and "tuisong". Codes not listed send nothing, and "tuisong" is then checked
					// separately.
					switch (code) {
						case "8101": {// 参数缺失
							ToastUtil.tstL(application, "参数缺失");
							break;
						}
						case "8103":
							action = BroadcastReceiveType.LOGIN_ACTIVITY;
							send(action, value);
							break;
						case "8104":
							action = BroadcastReceiveType.LOGIN_ACTIVITY;
							send(action, value);
							break;
						case "8105":
							action = BroadcastReceiveType.LOGIN_ACTIVITY;
							send(action, value);
							break;
						case "8106":
							action = BroadcastReceiveType.LOGIN_ACTIVITY;
							send(action, value);
							break;
						case "8107":
							action = BroadcastReceiveType.LOGIN_ACTIVITY;
							send(action, value);
							break;
						case "8108":
							action = BroadcastReceiveType.LOGIN_ACTIVITY;
							send(action, value);
							break;
						case "8111":
							action = BroadcastReceiveType.LOGIN_ACTIVITY;
							send(action, value);
							break;
						case "8109":
							action = BroadcastReceiveType.LOGIN_ACTIVITY;
							send(action, value);
							break;
						case "8000":
							if ("login".equals(type)||"speedlogin".equals(type)) {
								action = BroadcastReceiveType.LOGIN_ACTIVITY;
							} else if ("device".equals(type)) {
								action = "DEVICE";
							}
							send(action, value);
							break;
						case "8100":
							action = BroadcastReceiveType.LOGIN_ACTIVITY;
							send(action, value);
							break;
						case "8102":
							action = BroadcastReceiveType.LOGIN_ACTIVITY;
							send(action, value);
							break;
						case "8200":
							action = "DEVICE";
							send(action, value);
							break;
						case "8300":
							action = "DEVICE";
							send(action, value);
							break;
						case "8400":
							action = "DEVICE";
							send(action, value);
							break;
						case "8900":
							action = "DEVICE";
							send(action, value);
							break;
					}

					// Runs after the code switch, so a push message whose code is listed there is
					// broadcast as well as shown as a notification.
					if ("tuisong".equals(type)) {
						notifyTop(jsonObject.optJSONObject("data"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Read but not used.
				boolean isDestroy = intent.getBooleanExtra("isDestroy", false);

			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC");
		registerAppReceiver(this, bcReceiver, intentToReceiveFilter);
		IntentFilter notificationFilter = new IntentFilter();
		notificationFilter.addAction(CLICK_RECEIVE);
		notificationFilter.addAction(NOTIFICATION_DELETED_ACTION);
		if (!isRegis) {
			try {
				registerAppReceiver(this, mBroadcastReceiver, notificationFilter);
				isRegis = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/** Registers a receiver that takes broadcasts from this app and the system only. */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * The package is set, so only components of this app receive the re-broadcast JSON, which is
	 * carried under the same "response" key.
	 */
	private void send(String action, String value) {
		Intent intentReceiver = new Intent();
		intentReceiver.setAction(action);
		intentReceiver.putExtra("response", value);
		intentReceiver.setPackage(getPackageName());
		sendBroadcast(intentReceiver);
	}

	/**
	 * Reads the user fields from the "data" object; a response without "data" throws a
	 * NullPointerException, which the receiver catches. Missing fields become empty strings
	 * through optString, except "header", which is left out of the map when empty. Some keys are
	 * renamed, such as "username" to "name" and "uid" to "uid".
	 */
	private HashMap<String, Object> parseJson(JSONObject jsonObject) {
		JSONObject dataJson = jsonObject.optJSONObject("data");
		String nickname = dataJson.optString("nickname");
		String gender = dataJson.optString("sex");
		String province = dataJson.optString("province");
		String city = dataJson.optString("city");
		String header = dataJson.optString("header");
		String birthday = dataJson.optString("birthday");
		String username = dataJson.optString("username");
		String area = dataJson.optString("area");
		String id = dataJson.optString("uid");
		String phone = dataJson.optString("phone");
		String email = dataJson.optString("email");
		String surname = dataJson.optString("surname");
		String wx = dataJson.optString("wx");

		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("name", username);
		user.put("nickname", nickname);
		if (!TextUtils.isEmpty(header)) {
			user.put("header", header);
		}

		user.put("sex", gender);
		user.put("birthday", birthday);
		user.put("province", province);
		user.put("city", city);
		user.put("area", area);
		user.put("uid", id);
		user.put("phone", phone);
		user.put("email", email);
		user.put("surname", surname);
		user.put("wx", wx);
		return user;

	}

	// 根据推送数据构建通知并交给 handler 显示
	private void notifyTop(final JSONObject dataJson) {
		// Runs on a background thread; an "id" that is not an integer makes parseInt throw there,
		// so the thread ends and no notification is shown.
		new Thread(new Runnable() {

			@Override
			public void run() {

				String id = dataJson.optString("id");
				String url = dataJson.optString("url");
				String title = dataJson.optString("title");
				String description = dataJson.optString("description");
				String thumb = dataJson.optString("thumb");

				final int notificationId = Integer.parseInt(id);
				NotifyMessage nm = new NotifyMessage();
				nm.id = id;
				nm.url = url;
				nm.title = title;
				nm.description = description;
				nm.thumb = thumb;
				Intent notificationIntent = new Intent(CLICK_RECEIVE);
				Bundle bundle = new Bundle();
				bundle.putInt("notificationId", notificationId);
				bundle.putString("url", url);
				bundle.putString("title", title);
				notificationIntent.putExtras(bundle);

				// The notification id is also the request code, so each push id gets its own
				// PendingIntent, and FLAG_CANCEL_CURRENT replaces the extras of an earlier one
				// with the same id. Taps come back as a CLICK_RECEIVE broadcast to
				// mBroadcastReceiver with the bundle's id, url and title.
				PendingIntent broadcast = PendingIntent.getBroadcast(application, notificationId, notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				PendingIntent mIntent = PendingIntent.getActivity(application, notificationId, notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT, bundle);

				final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
				mBuilder.setContentTitle(title).setContentText(description).setContentIntent(broadcast)
						.setTicker(title).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
						.setSmallIcon(R.drawable.notification_normal);
				// The dismiss intent carries PUSH_TYPE set to DELETE_ACTION, which tells
				// mBroadcastReceiver to skip opening the web page.
				Intent dismissIntent = new Intent(NOTIFICATION_DELETED_ACTION).putExtra(PUSH_TYPE, DELETE_ACTION);
				PendingIntent deleteIntent = PendingIntent.getBroadcast(application, notificationId, dismissIntent, 0);
				mBuilder.setDeleteIntent(deleteIntent);
				
				Notification build = mBuilder.build();
				// Posting the Notification to the handler makes the notify and the badge increment
				// happen on the main thread.
				Message m = new Message();
				m.arg1 = Integer.parseInt(id);
				m.obj = build;
				handler.sendMessage(m);
				// 通知先发出，图片载入后带大图标再发一次（同一 id 更新），排在上面的消息之后
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						 Glide.with(getApplicationContext()).load(thumb).apply(
								 new RequestOptions()
				                    .centerCrop()
				                    .placeholder(R.drawable.notification_normal)
				                    .error(R.drawable.notification_normal)
				                    )
				                    .into(new SimpleTarget<Drawable>() {
									@Override
									public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
										// 这里返回的回来是Drawable,想设置到Notification上，只能先将Drawable转换成bitmap对象
					                    BitmapDrawable bitmapDrawable = (BitmapDrawable)resource;
					                    // The builder is reused, so the second build keeps the
					                    // title, text and intents and only adds the large icon. It
					                    // is posted under the same id, so it replaces the first
					                    // notification and does not add a new one or raise the
					                    // badge again.
					                    mBuilder.setLargeIcon(bitmapDrawable.getBitmap());
					                    mBuilder.setSmallIcon(R.drawable.notification_normal);
					                    mNotificationManager.notify(notificationId, mBuilder.build());
									}});
						
					}
				});
			}
		}).start();
	}

	/**
	 * Handles both notification taps and dismissals. It cancels the notification named by the
	 * "notificationId" extra, which reads as 0 when absent, and lowers the badge count. Only when
	 * PUSH_TYPE is not DELETE_ACTION does it open WebViewActivity with the same url and title
	 * bundle.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null || context == null) {
				return;
			}

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int notifyId = bundle.getInt("notificationId");
				mNotificationManager.cancel(notifyId);
				final String pushType = intent.getStringExtra(PUSH_TYPE);
				if (!DELETE_ACTION.equals(pushType)) {
					Intent dialogIntent = new Intent(getApplicationContext(), WebViewActivity.class);
					// NEW_TASK is needed because the activity is started from the application
					// context, which has no task of its own.
					dialogIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					dialogIntent.putExtras(bundle);
					startActivity(dialogIntent);
				}
				if (badgeCount > 0) {
					badgeCount--;
				}
			}

		}
	};

}
