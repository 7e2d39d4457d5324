// Stand-in for the JShare SDK (not served; native): sharing can't happen here, so every share reports the app as not installed.
package cn.jiguang.share.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JShareInterface {
    /** 未安装对应客户端 */
    public static final int ERROR_NOT_INSTALLED = 40009;

    public static void init(Context context, Object config) {
    }

    public static void share(String platformName, ShareParams params, final PlatActionListener listener) {
        if (listener == null) return;
        final Platform platform = new Platform(platformName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, Platform.ACTION_SHARE, ERROR_NOT_INSTALLED, new Throwable("not install app"));
            }
        });
    }
}
