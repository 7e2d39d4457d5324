// Stand-in for the Baidu Map SDK overlay (not served here): something on a BaiduMap.
package com.baidu.mapapi.map;

public class Overlay {

    BaiduMap map;

    protected Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }
}
