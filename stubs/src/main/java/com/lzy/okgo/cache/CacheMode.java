// Stand-in for the OkGo 3 HTTP library (not served here): cache modes (only NO_CACHE is used).
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
