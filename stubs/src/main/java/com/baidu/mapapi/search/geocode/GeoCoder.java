// Stand-in for the Baidu Map SDK geocoder (not served here; no address search exists): answers with an address made from the coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    // The answer is posted on the main looper.
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng ll = option.location;
        final ReverseGeoCodeResult result;
        if (ll == null) {
            result = new ReverseGeoCodeResult(null, null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            result.status = 1;
        } else {
            result = new ReverseGeoCodeResult(ll, String.format(Locale.CHINA, "北纬%.5f 东经%.5f", ll.latitude, ll.longitude));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
