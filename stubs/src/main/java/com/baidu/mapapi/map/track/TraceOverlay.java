// Stand-in for the Baidu Map SDK trace overlay (not served here): kept on the map until cleared.
package com.baidu.mapapi.map.track;

import com.baidu.mapapi.map.Overlay;

public class TraceOverlay extends Overlay {

    private final TraceOptions options;

    public TraceOverlay(TraceOptions options) {
        this.options = options;
    }

    public void clear() {
        remove();
    }
}
