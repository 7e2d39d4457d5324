// Stand-in for the Baidu Map SDK map (not served here): keeps its overlays, map status, info window and listeners.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.track.TraceAnimationListener;
import com.baidu.mapapi.map.track.TraceOptions;
import com.baidu.mapapi.map.track.TraceOverlay;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    final List<Overlay> overlays = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MapStatusUpdate mapStatus;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;

    BaiduMap() {
    }

    // The overlays now on the map, in the order added.
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        add(overlay);
        return overlay;
    }

    // The trace is kept as an overlay; no animation runs: the listener gets the last point and the end, posted.
    public TraceOverlay addTraceOverlay(TraceOptions options, final TraceAnimationListener listener) {
        final TraceOverlay trace = new TraceOverlay(options);
        add(trace);
        final List<LatLng> points = options.getPoints();
        if (listener != null && points != null && !points.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (overlays.contains(trace)) {
                        listener.onTraceUpdatePosition(points.get(points.size() - 1));
                        listener.onTraceAnimationFinish();
                    }
                }
            });
        }
        return trace;
    }

    private void add(Overlay overlay) {
        overlay.map = this;
        overlays.add(overlay);
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    // The map counts as loaded at once: the callback is posted on the main looper.
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
