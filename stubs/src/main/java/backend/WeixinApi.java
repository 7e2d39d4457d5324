// Stand-in for WeChat's sign-in API (api.weixin.qq.com, a sign-in service: not rebuilt): sns/oauth2/access_token and sns/userinfo, answered from the request alone.
package backend;

import static backend.BackendServer.obj;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 微信登录接口的替身：授权 code 决定微信身份（同一 code 得同一 openid），access_token 由 openid 算出，
 * 所以 userinfo 只凭请求就能核对。出错时回微信的错误体 {errcode, errmsg}。
 */
final class WeixinApi {

    private WeixinApi() {
    }

    /** sns/... 的回复；别的路径为 null */
    static JsonObject answer(String path, Map<String, String> q) {
        switch (path) {
            case "sns/oauth2/access_token": {
                String code = q.getOrDefault("code", "");
                if (code.isEmpty()) return obj("errcode", 40029, "errmsg", "invalid code");
                // Unlike WeChat, which accepts each code only once, a code here can be reused and
                // always gives the same openid.
                String openid = "o" + hash("openid", code).substring(0, 27);
                return obj("access_token", token(openid), "expires_in", 7200, "refresh_token", hash("refresh", openid),
                        "openid", openid, "scope", "snsapi_userinfo");
            }
            case "sns/userinfo": {
                String openid = q.getOrDefault("openid", "");
                // Unlike WeChat, this token never expires; it only has to match the openid's hash.
                if (openid.isEmpty() || !token(openid).equals(q.get("access_token"))) {
                    return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
                }
                String h = hash("user", openid);
                return obj("openid", openid, "nickname", "微信用户" + h.substring(0, 4),
                        "sex", Character.digit(h.charAt(4), 16) % 2 + 1, "headimgurl", "", "unionid", "u" + h.substring(5, 32));
            }
            default:
                return null;
        }
    }

    private static String token(String openid) {
        return hash("token", openid);
    }

    /** SHA-256 的 64 位十六进制 */
    private static String hash(String kind, String value) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((kind + ":" + value).getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
