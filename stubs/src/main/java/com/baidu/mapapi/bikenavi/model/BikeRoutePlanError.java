// Stand-in for the Baidu bike-navigation route-plan error (not served here): only the type is used.
package com.baidu.mapapi.bikenavi.model;

public class BikeRoutePlanError {
}
