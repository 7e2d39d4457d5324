// Stand-in for the Baidu Map SDK route planner (not served here; no road data): a biking route is one straight leg.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {

    private static final double SPEED = 15 / 3.6; // 电动车 15 km/h, 米/秒

    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    // The answer is posted on the main looper. A node without a point gives an error result.
    public boolean bikingSearch(BikingRoutePlanOption option) {
        LatLng start = option.from == null ? null : option.from.location;
        LatLng end = option.to == null ? null : option.to.location;
        final BikingRouteResult result;
        if (start == null || end == null) {
            result = new BikingRouteResult(null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            result.status = 1;
        } else {
            double distance = DistanceUtil.getDistance(start, end);
            List<BikingRouteLine.BikingStep> steps = new ArrayList<>();
            steps.add(new BikingRouteLine.BikingStep("从起点骑行到终点", Arrays.asList(start, end)));
            List<BikingRouteLine> lines = new ArrayList<>();
            lines.add(new BikingRouteLine(steps, (int) distance, (int) Math.round(distance / SPEED)));
            result = new BikingRouteResult(lines);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetBikingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
