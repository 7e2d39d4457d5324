// Stand-in for the Baidu Map SDK map POI (not served here): only the type is used.
package com.baidu.mapapi.map;

public class MapPoi {
}
