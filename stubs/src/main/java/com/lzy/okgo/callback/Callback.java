// Stand-in for the OkGo 3 HTTP library (not served here): request callback, called on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    /** 在工作线程把 OkHttp 的响应转换成结果 */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
