// Stand-in for the Baidu Map SDK DrivingRouteResult (not served here): only the type is used.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
