// Stand-in for the OkGo 3 HTTP library (not served here): result of a request with the raw OkHttp call and response.
package com.lzy.okgo.model;

import okhttp3.Call;

public final class Response<T> {
    private final T body;
    /**
     * Nothing exposes this field, unlike OkGo's Response, which offers getException; in this stub
     * a failure can be seen only through toString.
     */
    private final Throwable exception;
    private final Call rawCall;
    private final okhttp3.Response rawResponse;

    private Response(T body, Throwable exception, Call rawCall, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawCall = rawCall;
        this.rawResponse = rawResponse;
    }

    public static <T> Response<T> success(T body, Call rawCall, okhttp3.Response rawResponse) {
        return new Response<T>(body, null, rawCall, rawResponse);
    }

    /** rawResponse 为 null 表示没有收到响应 */
    public static <T> Response<T> error(Throwable exception, Call rawCall, okhttp3.Response rawResponse) {
        return new Response<T>(null, exception, rawCall, rawResponse);
    }

    public T body() {
        return body;
    }

    public String message() {
        return rawResponse == null ? null : rawResponse.message();
    }

    public Call getRawCall() {
        return rawCall;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Response{");
        if (rawResponse != null) {
            sb.append("code=").append(rawResponse.code()).append(", message=").append(rawResponse.message());
        }
        if (exception != null) {
            if (rawResponse != null) sb.append(", ");
            sb.append("exception=").append(exception);
        }
        return sb.append('}').toString();
    }
}
