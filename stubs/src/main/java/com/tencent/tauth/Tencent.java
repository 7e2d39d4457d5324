// Stand-in for the QQ open SDK (not served): sign-in with an identity made on this machine (one open id per app install).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static final String PREFS = "qq_connect";
    private static final String KEY_OPENID = "openid";
    private static final String EXPIRES_IN = "7776000";

    private final Context mContext;
    private final QQToken mToken;

    private Tencent(String appId, Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mToken = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** 登录直接完成(主线程回调)：openid 按安装保存，access_token 每次新建 */
    public int login(Activity activity, String scope, final IUiListener listener) {
        // The activity and scope are ignored, and no QQ app or web page opens, unlike the SDK. The
        // open id is made locally and kept per install, so it is not the user's real QQ open id
        // and changes once the app's data is cleared.
        final JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", installOpenId());
            values.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            values.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
        return 0;
    }

    /** 登录不经过其他界面，所以这里没有结果要处理 */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    private String installOpenId() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String openId = sp.getString(KEY_OPENID, null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sp.edit().putString(KEY_OPENID, openId).apply();
        }
        return openId;
    }
}
