// Stand-in for the Baidu Location SDK client (not served here; the real one is native): reports the platform's last known fix, once per start().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
    }

    public LocationClient(Context context) throws Exception {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    // The fix is posted on the main looper: GPS first (if the option opens it), then network; without one, type 62 at (0, 0).
    public void start() {
        // option.scanSpan is never read, so setting it does not bring repeated fixes as it does
        // with Baidu's client.
        started = true;
        final BDLocation bd = new BDLocation();
        bd.coorType = option.coorType;
        Location fix = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (manager != null && option.openGps) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (manager != null && fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            fix = null; // 无定位权限
        }
        if (fix != null) {
            // Android's WGS-84 values are copied without conversion, even though coorType may name
            // gcj02 or bd09ll; Baidu's client converts to the requested type.
            bd.latitude = fix.getLatitude();
            bd.longitude = fix.getLongitude();
            bd.radius = fix.getAccuracy();
            bd.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(bd);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
