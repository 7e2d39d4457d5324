/*
 * Singleton that turns CommService scan broadcasts into a list of per-device maps (name, alias,
 * mac, device, RSSI), kept ordered from strongest to weakest RSSI, and relays each change to
 * listeners. A parallel list of MACs, rebuilt in the same order, lets a repeat sighting find its
 * map by index. Results arrive only while the receiver is registered, which is separate from
 * startScan(). Each getDevcieScanner call replaces the shared ignore list.
 */
package com.sylalix.sbs.electrombile.business;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.comm.CommHelper;
import com.sylalix.sbs.electrombile.comm.CommService;
import com.sylalix.sbs.electrombile.utils.utils.JStringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 方法说明：设备扫描器，用于扫描设备，会对之后发现的设备进行排序
 */
public class DeviceScanner {
	public static final String KEY_DEVICE = "key_device";
	public static final String KEY_RSSI = "key_rssi";
	private static DeviceScanner mScanner = null;
	/**
	 * Static guard against registering twice; it also makes unregistering a no-op when nothing is
	 * registered.
	 */
	private static boolean mRegistered = false;
	/**
	 * MACs in this list get no map and no callback; it may be null.
	 */
	private static ArrayList<String> mIgnoreList;
	private Context mContext;
	/**
	 * Kept index-aligned with mScanedDevices, so indexOf(mac) gives that device's position in the
	 * device list.
	 */
	public ArrayList<String> mAllMacs = new ArrayList<String>(10);
	public ArrayList<HashMap<String, Object>> mScanedDevices = new ArrayList<HashMap<String, Object>>(
			10);
	private ArrayList<IDeviceScannerListener> mListeners;

	public interface IDeviceScannerListener {
		public void whenDeviceFound(HashMap<String, Object> item,
				BluetoothDevice device, String mac);

		public void whenDeviceRssiChanged(HashMap<String, Object> item,
				String mac);

		public void whenDeviceScanFinished(
				ArrayList<HashMap<String, Object>> arrayList);
	}

	// 设备扫描器构造函数
	private DeviceScanner(Context context) {
		mContext = context;
		mListeners = new ArrayList<DeviceScanner.IDeviceScannerListener>(3);
	}

	// 按信号强度从强到弱对发现的设备排序
	private synchronized ArrayList<HashMap<String, Object>> sortScanDevices(
			ArrayList<HashMap<String, Object>> scandDevice) {
		// Selection sort that empties its input: each pass moves the highest remaining RSSI to the
		// output. Only a strictly greater value replaces, so ties keep arrival order. For example,
		// -70, -50, -60 becomes -50, -60, -70, and the MACs are rebuilt in that order.
		mScanner.mAllMacs.clear();
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		while (scandDevice.size() > 0) {
			int index = 0;
			// Every map must hold KEY_RSSI as an Integer, or unboxing fails; the receiver puts the
			// RSSI before each sort.
			int rssi = (Integer) scandDevice.get(index).get(KEY_RSSI);
			for (int i = 0; i < scandDevice.size(); i++) {
				int rss = (Integer) scandDevice.get(i).get(KEY_RSSI);
				if (rss > rssi) {
					rssi = rss;
					index = i;
				}
			}
			list.add(scandDevice.get(index));
			mScanner.mAllMacs.add((String) scandDevice.get(index).get("mac"));
			scandDevice.remove(index);
		}

		return list;
	}

	// synchronized关键字用于保证在同一时刻,只有一个线程可以执行某个方法或某个代码块
	// 获取实例
	public synchronized static DeviceScanner getDevcieScanner(Context context,
			ArrayList<String> filterList) {
		DeviceScanner scanner = mScanner;
		mIgnoreList = filterList;
		if (scanner == null) {
			// Holds the application context, so the singleton keeps no Activity alive.
			scanner = new DeviceScanner(context.getApplicationContext());
			mScanner = scanner;
		}
		return scanner;
	}

	public void addListener(IDeviceScannerListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(IDeviceScannerListener listener) {
		mListeners.remove(listener);
	}

	public boolean startScan() {
		// Found devices arrive only through the receiver, so registerDeviceScannerReceiver should
		// be called first.
		return CommHelper.startScanDevice(mContext);
	}

	public void stopScan() {
		CommHelper.stopScanDevice(mContext);
	}

	public void registerDeviceScannerReceiver(Context context) {
		if (mRegistered == false) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(CommService.GPS_BROADCAST_OUT_ACTION_AFTER_FOUND_DEVICE);
			filter.addAction(CommService.GPS_BROADCAST_OUT_ACTION_AFTER_SCAN_FINISED);
			context.registerReceiver(mScanDeviceReceiver, filter);
			mRegistered = true;
		}
	}

	public void unregisterDeviceScannerReceiver(Context context) {
		if (mRegistered) {
			try {
				// If unregistering throws, the exception is swallowed and mRegistered stays true.
				context.unregisterReceiver(mScanDeviceReceiver);
				mRegistered = false;
			} catch (Exception e) {

			}
		}
	}

	private BroadcastReceiver mScanDeviceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<IDeviceScannerListener> listeners = mListeners;
			ArrayList<HashMap<String, Object>> scandDevices = mScanedDevices;
			String action = intent.getAction();
			if (CommService.GPS_BROADCAST_OUT_ACTION_AFTER_FOUND_DEVICE
					.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(CommService.EXTRA_DEVICE);
				// Defaults to 0 when the broadcast carries no RSSI.
				int rssi = intent.getIntExtra(CommService.EXTRA_RSSI, 0);
				String mac = device.getAddress();
				String name = device.getName();
				if (JStringUtil.isEmpty(name)) {
					name = mac;
				}
				// The alias keeps the advertised name, or the MAC, from before the display-name
				// substitution below.
				String alias = "";
				if (name != null) {
					alias = new String(name);
				}
				if (name.equals("HR01")) {
					name = mContext.getString(R.string.kuxing_name);
				}

				if (mIgnoreList != null && mIgnoreList.contains(mac)) {

				} else {
					int index = mAllMacs.indexOf(mac);
					boolean isNew = index < 0;
					HashMap<String, Object> data;
					if (isNew) {
						data = new HashMap<String, Object>();
						data.put("name", name);
						data.put("alias", alias);
						data.put("mac", mac);
						data.put(KEY_DEVICE, device);
						// A device named "nut" still gets a whenDeviceFound callback but is not
						// stored, so its next broadcast counts as new again.
						if (!"nut".equals(name)) {
							scandDevices.add(data);
							mAllMacs.add(mac);
						}
					} else {
						data = scandDevices.get(index);
					}
					// For a known device only the RSSI changes; the name and device from its first
					// sighting are kept.
					data.put(KEY_RSSI, rssi);

					// Re-sorting after every broadcast keeps both lists ordered and aligned.
					mScanedDevices = sortScanDevices(mScanedDevices);

					for (IDeviceScannerListener listener : listeners) {
						if (isNew) {
							listener.whenDeviceFound(data, device, mac);
						} else {
							listener.whenDeviceRssiChanged(data, mac);
						}
					}

				}
			} else if (CommService.GPS_BROADCAST_OUT_ACTION_AFTER_SCAN_FINISED
					.equals(action)) {
				// The next found-device broadcast passes this same list to sortScanDevices, which
				// empties it, so a listener that keeps it should copy it.
				for (IDeviceScannerListener listener : listeners) {
					listener.whenDeviceScanFinished(mScanedDevices);
				}
			}
		}
	};

}
