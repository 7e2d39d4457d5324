// Stand-in for the Baidu Map SDK exception (not served here); unchecked, so the app's catch around initialize compiles.
package com.baidu.mapapi.common;

public class BaiduMapSDKException extends RuntimeException {

    public BaiduMapSDKException(String message) {
        super(message);
    }
}
