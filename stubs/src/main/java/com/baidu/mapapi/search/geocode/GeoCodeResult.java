// Stand-in for the Baidu Map SDK geocode result (not served here): only the type is used.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
