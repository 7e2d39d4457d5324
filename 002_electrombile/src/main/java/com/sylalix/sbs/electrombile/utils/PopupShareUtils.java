package com.sylalix.sbs.electrombile.utils;

import android.widget.ImageView;

import com.sylalix.sbs.electrombile.module.map.activity.LocationVehicleActivity;

public class PopupShareUtils {
    /**
     * Constructing this class shows nothing; no argument is read.
     */
    public PopupShareUtils(LocationVehicleActivity locationVehicleActivity, ImageView id_gps, String s, String wei_message, String eb_logo) {
    }
}
