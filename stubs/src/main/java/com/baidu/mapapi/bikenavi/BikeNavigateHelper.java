// Stand-in for the Baidu bike-navigation helper (not served here; the real engine is native): the engine starts and every route plan succeeds.
package com.baidu.mapapi.bikenavi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;

public class BikeNavigateHelper {

    private static final BikeNavigateHelper INSTANCE = new BikeNavigateHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BikeNaviLaunchParam param;

    private BikeNavigateHelper() {
    }

    public static BikeNavigateHelper getInstance() {
        return INSTANCE;
    }

    public void initNaviEngine(Activity activity, final IBEngineInitListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This never fails here, whereas Baidu's engine can call engineInitFail.
                listener.engineInitSuccess();
            }
        });
    }

    public void routePlanWithParams(BikeNaviLaunchParam param, final IBRoutePlanListener listener) {
        this.param = param;
        // No route is computed, and success is always posted after the start call.
        listener.onRoutePlanStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRoutePlanSuccess();
            }
        });
    }

    // The navigation screen: a plain text view.
    public View onCreate(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("骑行导航");
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * This does nothing, unlike Baidu's, which begins guidance.
     */
    public void startBikeNavi(Activity activity) {
    }

    public void quit() {
        param = null;
    }
}
