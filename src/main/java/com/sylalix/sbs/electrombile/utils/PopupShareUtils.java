/*
 * Narrows the share popup's constructor to a vehicle-location activity and an image view, adding
 * no behaviour of its own.
 */
package com.sylalix.sbs.electrombile.utils;

import android.widget.ImageView;

import com.sylalix.sbs.electrombile.module.map.activity.LocationVehicleActivity;

/**
 * 车辆位置页的分享弹窗：即 PopupJiShareUtils，弹在 id_gps 所在的窗口底部
 */
public class PopupShareUtils extends PopupJiShareUtils {
    public PopupShareUtils(LocationVehicleActivity locationVehicleActivity, ImageView id_gps, String url, String wei_message, String eb_logo) {
        // Construction shows the popup immediately, so id_gps must already be attached to a
        // window.
        super(locationVehicleActivity, id_gps, url, wei_message, eb_logo);
    }
}
