// Stand-in for the Baidu map search SDK (ReverseGeoCodeResult): named by the listener only; the
// stand-in never reverse-geocodes.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
