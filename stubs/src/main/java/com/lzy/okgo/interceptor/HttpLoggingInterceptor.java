// Stand-in for the OkGo 3 HTTP library (not served here): OkHttp interceptor that writes requests and responses to the Android log.
package com.lzy.okgo.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private static final long MAX_BODY_LOG = 64 * 1024;

    private final String tag;
    private volatile Level printLevel = Level.NONE;
    private volatile int priority = Log.INFO;

    public HttpLoggingInterceptor(String tag) {
        this.tag = tag;
    }

    public void setPrintLevel(Level level) {
        printLevel = level == null ? Level.NONE : level;
    }

    /**
     * OkGo writes through a java.util.logging Logger at this level; here the level becomes an
     * Android log priority instead. For example, WARNING (900) gives Log.WARN, and FINE (500),
     * being below CONFIG (700), gives Log.VERBOSE.
     */
    public void setColorLevel(java.util.logging.Level level) {
        int value = level == null ? java.util.logging.Level.INFO.intValue() : level.intValue();
        if (value >= java.util.logging.Level.SEVERE.intValue()) {
            priority = Log.ERROR;
        } else if (value >= java.util.logging.Level.WARNING.intValue()) {
            priority = Log.WARN;
        } else if (value >= java.util.logging.Level.INFO.intValue()) {
            priority = Log.INFO;
        } else if (value >= java.util.logging.Level.CONFIG.intValue()) {
            priority = Log.DEBUG;
        } else {
            priority = Log.VERBOSE;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = printLevel;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        log("--> " + request.method() + ' ' + request.url());
        if (headers && request.headers().size() > 0) {
            log(request.headers().toString());
        }
        RequestBody requestBody = request.body();
        if (level == Level.BODY && requestBody != null) {
            // 和 HttpUtil 一样，请求参数值不写入日志，只记类型和长度
            log("body: " + requestBody.contentType() + ", " + requestBody.contentLength() + " bytes");
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000L;
        log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url() + " (" + tookMs + "ms)");
        if (headers && response.headers().size() > 0) {
            log(response.headers().toString());
        }
        if (level == Level.BODY && response.body() != null) {
            log(response.peekBody(MAX_BODY_LOG).string());
        }
        return response;
    }

    private void log(String message) {
        Log.println(priority, tag, message);
    }
}
