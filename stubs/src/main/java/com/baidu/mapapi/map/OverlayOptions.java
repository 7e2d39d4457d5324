// Stand-in for the Baidu Map SDK overlay options (not served here): a builder that makes its Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
