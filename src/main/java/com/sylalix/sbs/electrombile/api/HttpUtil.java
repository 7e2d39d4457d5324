/*
 * Wraps the app's server endpoints as static methods that post form parameters through OkGo and
 * report back through HttpPostCallBack. Each endpoint method only builds a path and hands it to
 * postOkGo, or to postFileOkGo for the image upload. Those helpers first check connectivity with
 * isNetworkConnected, then log the URL with the parameter values masked, then append the path to
 * urlHead and send the request asynchronously. A non-empty reply body is parsed as JSON, and its
 * "code" and "msg" fields go to callBackWhenSuccess; a missing network, an empty or unparseable
 * body, or a transport error goes to callBackWhenFail. The only shared state is the static urlHead
 * and the NetReceiver.isNetConnect flag read during the connectivity check.
 */
package com.sylalix.sbs.electrombile.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.base.MyApplication;
import com.sylalix.sbs.electrombile.receiver.NetReceiver;
import com.sylalix.sbs.electrombile.utils.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 网络请求工具
 *
 */

public final class HttpUtil {
    /**
     * Every request URL is built by plain concatenation, urlHead + path, so changing this public
     * static field changes the host for all endpoints at once.
     */
    public static String urlHead = "http://api.example/";

    /**
     * 注册接口整合
     * */
    public static void registerSummary(String flag, HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        // Only the exact lowercase strings "wx" and "qq" pick the third-party route. Any other
        // flag, including null (because "wx".equals(null) is false), falls through to the ordinary
        // register endpoint.
        if ("wx".equals(flag) || "qq".equals(flag))  {
            bindReg(paramsHM, callBackHP); // 直接走bindReg
        } else {
            register(paramsHM, callBackHP); // 老注册直接走
        }
    }

    /**
     * 注册
     */
    public static void register(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        // Like every endpoint wrapper here, this one only chooses the path. The network check,
        // logging, parsing and callback dispatch all happen in postOkGo, so the params map is sent
        // unchanged.
        String method = "/User/Register.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 第三方(微信/QQ)注册
     */
    public static void bindReg(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/bindReg.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 绑定微信和QQ
     */
    public static void bind(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/bind.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 登陆
     */
    public static void login(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/Login.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 修改密码
     */
    public static void modifyPassword(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/ChangePassword.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * Undocumented endpoint that posts to smschangepass. The caller must supply whatever fields
     * the server expects, because nothing here validates the map.
     */
    public static void smschangepass(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/smschangepass.html";
        postOkGo(paramsHM, method, callBackHP);
    }
    public static void phoneChangepass(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/phoneChangepass.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 密码设置
     */
    public static void setting(String speedToken, HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        // The token is spliced into the path itself, not sent as a parameter. For example,
        // speedToken "abc" yields "/User/setting/i/abc.html", and a null token would become the
        // text "null".
        String method = "/User/setting/i/" + speedToken + ".html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 检测是否重复注册
     */
    public static void checkIsOnce(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/UsernameIsOnce.html";
        postOkGo(paramsHM, method, callBackHP);
    }
    /**
     * 检测是否第三方注册
     */
    public static void wx_qq_isregister(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/wx_qq_isregister.html";
        postOkGo(paramsHM, method, callBackHP);
    }
    /**
     * 第三方注册
     */
    public static void wx_qq_register(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/wx_qq_register.html";
        postOkGo(paramsHM, method, callBackHP);
    }
    /**
     * 获取历史位置信息1
     */
    public static void getposition(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Position/getposition.html";
        postOkGo(paramsHM, method, callBackHP);
    }
    /**
     * 获取历史位置信息2
     */
    public static void getPosition(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Position/GetPosition.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 添加历史位置信息
     */
    public static void addposition(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Position/Add.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 获取图表数据
     */
    public static void getChart(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/getChart.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 提交数据
     */
    public static void sub(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Submit/sub.html";
        postOkGo(paramsHM, method, callBackHP);
    }


    /**
     * 获取短信剩余条数
     */
    public static void getLength(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Position/getLength.html";
        postOkGo(paramsHM, method, callBackHP);
    }
    /**
     * Posts to the Device xuhang endpoint with the caller's params unchanged.
     */
    public static void getXuhang(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Device/xuhang.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * Posts to the Device logupload endpoint with the caller's params unchanged.
     */
    public static void logupload(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Device/logupload.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 找回密码
     */
    public static void forgetpass(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/forgetpass.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * APP反馈错误
     */
    public static void judge(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Device/Judge.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 检测APP最新版本接口
     */
    public static void getNewApp(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Interface/getNewApp.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 设备列表接口
     */
    public static void getdeviceList(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Device/getdeviceList.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 报警记录
     */
    public static void getAlarmList(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Device/alarmList.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * The page number travels in the query string while the map goes in the body. For example,
     * page 2 produces "/device/alarm.html?p=2".
     */
    public static void getAlarmListP(HashMap<String, String> paramsHM,int page, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/device/alarm.html?p=" + page;
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 启动页图片
     */
    public static void getStartupImg(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/getStartupImg.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 设备信息
     */
    public static void getInfo(HashMap<String, String> paramsHM, String getTag, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Device/getInfo.html";
        // Uses the overload that tags the request with the caller's getTag string instead of the
        // application instance, so requests in that group can be cancelled by tag on their own.
        postOkGo(paramsHM, getTag, method, callBackHP);
    }
    /**
     * 获取我的信息
     */
    public static void getUserInfo(HashMap<String, String> paramsHM, String getTag, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/user/index.html";
        // Same tagged overload as getInfo, so the caller's tag identifies this request too.
        postOkGo(paramsHM, getTag, method, callBackHP);
    }

    /**
     * 更改设备别名
     */
    public static void changename(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Device/Dchangename.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 更改设备车牌
     */
    public static void changeplate(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Device/Dchangeplate.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 修改设备密码
     */
    public static void changepass(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Device/Dchangepass.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 获取价格列表
     */
    public static void getPrice(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Goods/getPrice.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 获取充值记录
     */
    public static void getRechargeList(HashMap<String, String> paramsHM, int page, String uid, final HttpUtil.HttpPostCallBack callBackHP) {
        // Page and uid are added to the query string. For example, page 3 and uid "u1" give
        // "/User/recharge_list.html?p=3&uid=u1", and the params map is still posted in the body.
        String method = "/User/recharge_list.html?p=" + page + "&uid=" + uid;
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 获取设备名称
     */
    public static void getDeviceName(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Goods/getDeviceName/.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 立即购买
     */
    public static void buyNow(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Goods/buyNow.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 获取系统消息列表
     */
    public static void getSystemlist(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Device/systemlist.html";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 上传图片
     */
    public static void uploadImage(HashMap<String, String> params, String fileparams, File file, final HttpUtil.HttpPostCallBack callBackHP) {
        // This path has no leading slash, unlike the other endpoint paths. It is appended directly
        // to urlHead in postFileOkGo.
        String method = "User/uploadImage";
        // The file goes as a multipart part under the key named by fileparams, alongside the plain
        // params.
        HttpUtil.postFileOkGo(params, fileparams, file, method, callBackHP);
    }

    /**
     * 获取验证码
     */
    public static void getCode(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/sendPIN";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 短信验证
     */
    public static void codeValidate(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/User/verifyPIN";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 获取拼团价格
     *
     */
    public static void getGroupPrice(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/Goods/getGroupPrice";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 寻车
     *
     */
    public static void findcar(HashMap<String, String> paramsHM, final HttpUtil.HttpPostCallBack callBackHP) {
        String method = "/device/foundcar";
        postOkGo(paramsHM, method, callBackHP);
    }

    /**
     * 基于okgo的POST请求,返回结果按json解析
     */
    public static void postOkGo(HashMap<String, String> params, final String urlM, final HttpUtil.HttpPostCallBack callBackHP) {
        // The network check runs before anything is logged or queued. When it fails, the callback
        // fires immediately on the calling thread and no request is made.
        if (!isNetworkConnected(MyApplication.getInstance())) {
            String networkError = MyApplication.getInstance().getString(R.string.please_check_the_network_and_try_again);
            callBackHP.callBackWhenFail(networkError);
            return;
        }
        // 显示请求接口的url
        showRequestUrl(urlHead, urlM, params);
        // The caller's map is copied into OkGo's HttpParams, so all values are sent as form fields
        // of the POST.
        HttpParams httpParams = new HttpParams();
        httpParams.put(params);
        // Tagging with the application instance puts every request from this overload into one
        // shared tag group.
        PostRequest request = OkGo.<String>post(urlHead + urlM).tag(MyApplication.getInstance());
        // execute() is asynchronous, so this method returns before any callback runs. Results
        // arrive only through the StringCallback below.
        request.params(httpParams).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                if (response != null) {
                    String body = response.body();
                    Log.i("okgo222", body + "     ///////     " + response.toString() + "   " + response.message() + "           " + response.getRawResponse().body().toString() + "             " + response.getRawCall().request().body().toString() + "    ");
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            // The success callback fires for any body that parses as JSON,
                            // whatever its "code" value. Callers must check the code themselves to
                            // tell a server-side rejection from an accepted request.
                            JSONObject jsonObject = new JSONObject(body);
                            String msg = jsonObject.optString("msg");
                            String code = jsonObject.optString("code");
                            if (callBackHP != null) {
                                callBackHP.callBackWhenSuccess(jsonObject, code, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception thrown while parsing the body, or thrown from inside
                            // callBackWhenSuccess, is caught here and reported as the "unable to
                            // resolve" message.
                            String resolve = MyApplication.getInstance().getString(R.string.unable_to_resolve);
                            callBackHP.callBackWhenFail(resolve);
                        }
                    }else {
                        // An empty or null body is treated the same as an unparseable one: it gets
                        // the "unable to resolve" message, not the load-failed one.
                        Log.e("-----","body为空");
                        String resolve = MyApplication.getInstance().getString(R.string.unable_to_resolve);
                        callBackHP.callBackWhenFail(resolve);
                    }
                } else {
                    String load = MyApplication.getInstance().getString(R.string.load_failed);
                    // The failure text is prefixed with the endpoint path. For example, with urlM
                    // "/User/Login.html" the message starts with that path, followed by the
                    // load-failed string.
                    callBackHP.callBackWhenFail(urlM + load);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The library's own onError handling runs first, and then the caller receives the
                // localized load-failed text, not the response details.
                super.onError(response);
                String load = MyApplication.getInstance().getString(R.string.load_failed);
                if (callBackHP != null) {
                    callBackHP.callBackWhenFail(load);
                }
            }
        });
    }

    /**
     * This overload behaves like the one above, except that the request is tagged with getTag and
     * a null response reports load_failed without the path prefix.
     */
    public static void postOkGo(HashMap<String, String> params, String getTag, final String urlM, final HttpUtil.HttpPostCallBack callBackHP) {
        if (!isNetworkConnected(MyApplication.getInstance())) {
            String networkError = MyApplication.getInstance().getString(R.string.please_check_the_network_and_try_again);
            callBackHP.callBackWhenFail(networkError);
            return;
        }
        // 显示请求接口的url
        showRequestUrl(urlHead, urlM, params);
        HttpParams httpParams = new HttpParams();
        httpParams.put(params);
        // The tag is the caller's string, so these requests are grouped separately from the
        // application-tagged ones.
        PostRequest request = OkGo.<String>post(urlHead + urlM).tag(getTag);
        request.params(httpParams).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                if (response != null) {
                    String body = response.body();
                    // The log tag here is the same as the first overload's, so both overloads
                    // write to one log stream.
                    Log.i("okgo222", body + "          " + response.toString() + "   " + response.message() + "           " + response.getRawResponse().body().toString() + "             " + response.getRawCall().request().body().toString() + "    ");
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String msg = jsonObject.optString("msg");
                            String code = jsonObject.optString("code");
                            if (callBackHP != null) {
                                callBackHP.callBackWhenSuccess(jsonObject, code, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String resolve = MyApplication.getInstance().getString(R.string.unable_to_resolve);
                            callBackHP.callBackWhenFail(resolve);
                        }
                    }else {
                        // As in the other overload, an empty body is reported with the "unable to
                        // resolve" message.
                        String resolve = MyApplication.getInstance().getString(R.string.unable_to_resolve);
                        callBackHP.callBackWhenFail(resolve);
                    }
                } else {
                    String load = MyApplication.getInstance().getString(R.string.load_failed);
                    // Unlike the first overload, this message carries no endpoint path.
                    callBackHP.callBackWhenFail(load);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                String load = MyApplication.getInstance().getString(R.string.load_failed);
                if (callBackHP != null) {
                    callBackHP.callBackWhenFail(load);
                }
            }
        });
    }

    /**
     * Multipart variant used for uploads: one file part plus text fields. It has the same network
     * check, URL logging and JSON handling as postOkGo.
     */
    public static void postFileOkGo(HashMap<String, String> params, String fileparams, File file, final String urlM, final HttpUtil.HttpPostCallBack callBackHP) {
        if (!isNetworkConnected(MyApplication.getInstance())) {
            String networkError = MyApplication.getInstance().getString(R.string.please_check_the_network_and_try_again);
            callBackHP.callBackWhenFail(networkError);
            return;
        }
        // 显示请求接口的url
        showRequestUrl(urlHead, urlM, params);
        HttpParams httpParams = new HttpParams();
        // The file is added under the key given by fileparams before the text params are merged
        // into the same HttpParams.
        httpParams.put(fileparams, file);
        httpParams.put(params);
        Log.i("okgoFile",fileparams.toString()+"------------"+file);
        // Tagged with the application instance, so it shares a tag group with the first postOkGo
        // overload.
        PostRequest request = OkGo.<String>post(urlHead + urlM).tag(MyApplication.getInstance());
        request.params(httpParams).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                if (response != null) {
                    String body = response.body();
                    Log.i("okgoFile", body + "          " + response.toString() + "   " + response.message() + "           " + response.getRawResponse().body().toString() + "           " + response.getRawResponse().body().source() + "             " + response.getRawCall().request().body().toString() + "    ");
                    if (!TextUtils.isEmpty(body)) {
                        // Unlike the other helpers, parsing is not wrapped in a try block here.
                        // Whatever the JSONObject constructor throws leaves this callback without
                        // reaching callBackWhenFail.
                        JSONObject jsonObject = new JSONObject(body);
                        String msg = jsonObject.optString("msg");
                        String code = jsonObject.optString("code");
                        if (callBackHP != null) {
                            callBackHP.callBackWhenSuccess(jsonObject, code, msg);
                        }
                    }else {
                        // An empty body reports the localized "unable to resolve" text.
                        String resolve = MyApplication.getInstance().getString(R.string.unable_to_resolve);
                        callBackHP.callBackWhenFail(resolve);
                    }
                } else {
                    String load = MyApplication.getInstance().getString(R.string.load_failed);
                    callBackHP.callBackWhenFail(load);
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callBackHP != null) {
                    // The failure message is response.toString(), not a localized resource string,
                    // so callers may receive raw library text.
                    callBackHP.callBackWhenFail(response.toString());
                }
            }
        });
    }

    /**
     * 检测是否有网络
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context returns false without any lookup.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // All three conditions must hold: an active network exists, it reports itself
            // available, and the app-wide flag from NetReceiver is true. If the receiver's flag is
            // false, this returns false even when the system reports a network.
            if (mNetworkInfo != null && mNetworkInfo.isAvailable() && NetReceiver.isNetConnect) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback contract shared by every request. Exactly one of the two methods is expected per
     * call, and success carries the parsed object together with its "code" and "msg" strings.
     */
    public interface HttpPostCallBack {
        void callBackWhenSuccess(JSONObject responseObj, String code, String msg);

        /**
         * Receives a human-readable message: a localized resource string, the load-failed text
         * prefixed with the path, or, for uploads, the response's toString().
         */
        void callBackWhenFail(String failMsg);
    }

    /**
     * Logs only the parameter keys, with every value replaced by "***". A null map logs nothing at
     * all.
     */
    public static void showRequestUrl(String urlH, String urlM, HashMap<String, String> params) {
        // 显示请求接口的url,参数值不写入日志
        if (params != null) {
            String urlMethod = "";
            Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                String key = entry.getKey();
                // The first entry opens the query with "?", and each entry ends with "&". For
                // example, keys phone and pwd give "?phone=***&pwd=***&", in whatever order the
                // HashMap iterates.
                if (TextUtils.isEmpty(urlMethod)) {
                    urlMethod = "?" + key + "=***&";
                } else {
                    urlMethod = urlMethod + key + "=***&";
                }
            }
            // The final line is urlHead, the path, the masked query and a "=======" marker. For
            // example: host + "/User/Login.html?phone=***&=======".
            Log.i("okgo请求url", urlH + urlM + urlMethod + "=======");
        }
    }
}
