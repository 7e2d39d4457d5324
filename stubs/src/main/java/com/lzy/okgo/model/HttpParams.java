// Stand-in for the OkGo 3 HTTP library (not served here): form fields and files of a request.
package com.lzy.okgo.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    /** 有文件时按 multipart 提交 */
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    public void put(Map<String, String> params) {
        if (params == null) return;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // 空键或空值不提交
            if (entry.getKey() != null && entry.getValue() != null) {
                urlParamsMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParamsMap.put(key, file);
        }
    }
}
