// Stand-in for the Baidu bike-navigation engine listener (not served here).
package com.baidu.mapapi.bikenavi.adapter;

public interface IBEngineInitListener {
    void engineInitSuccess();

    void engineInitFail();
}
