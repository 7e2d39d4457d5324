// Stand-in for the Baidu bike-navigation launch parameters (not served here): a plain builder.
package com.baidu.mapapi.bikenavi.params;

import com.baidu.mapapi.model.LatLng;

public class BikeNaviLaunchParam {

    private LatLng stPt;
    private LatLng endPt;
    private int vehicle;

    public BikeNaviLaunchParam stPt(LatLng stPt) {
        this.stPt = stPt;
        return this;
    }

    public BikeNaviLaunchParam endPt(LatLng endPt) {
        this.endPt = endPt;
        return this;
    }

    public BikeNaviLaunchParam vehicle(int vehicle) {
        this.vehicle = vehicle;
        return this;
    }
}
