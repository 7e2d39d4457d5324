// Stand-in for the QQ open SDK (not served): profile of the signed-in identity, made from its open id.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /** 主线程回调：昵称为“QQ用户”加 openid 前六位，其余资料为空 */
    public void getUserInfo(final IUiListener listener) {
        final String openId = mToken == null ? null : mToken.getOpenId();
        Handler handler = new Handler(Looper.getMainLooper());
        if (openId == null || !mToken.isSessionValid()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(100030, "未登录", null));
                }
            });
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("nickname", "QQ用户" + openId.substring(0, Math.min(6, openId.length())));
            json.put("gender", "");
            json.put("province", "");
            json.put("city", "");
            // Empty here, while the SDK's profile carries an avatar image URL under this key, so
            // code that loads the avatar gets no image.
            json.put("figureurl_qq_2", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(json);
            }
        });
    }
}
