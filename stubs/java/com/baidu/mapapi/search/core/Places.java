// Stand-in for the Baidu map search server: the few places the geocoder, the suggestions and the
// location stand-in know (five in Shenzhen Nanshan, within 3 km of lat 22.540, lng 113.950, and
// one in Guangzhou, about 90 km away). Not part of the SDK.
package com.baidu.mapapi.search.core;

public class Places {

	public static final String[] NAME = { "科技园", "大冲商务中心", "深圳大学", "海岸城", "世界之窗", "广州塔" };
	public static final String[] CITY = { "深圳市", "深圳市", "深圳市", "深圳市", "深圳市", "广州市" };
	public static final double[] LAT = { 22.5400, 22.5450, 22.5330, 22.5220, 22.5360, 23.1065 };
	public static final double[] LNG = { 113.9530, 113.9560, 113.9360, 113.9410, 113.9730, 113.3245 };

	/** The place whose name the address holds, or -1. */
	public static int find(String address) {
		for (int i = 0; address != null && i < NAME.length; i++) {
			if (address.contains(NAME[i])) {
				return i;
			}
		}
		return -1;
	}

	/** The place nearest to the point. */
	public static int nearest(double lat, double lng) {
		int best = 0;
		for (int i = 1; i < NAME.length; i++) {
			if (Math.hypot(LAT[i] - lat, LNG[i] - lng) < Math.hypot(LAT[best] - lat, LNG[best] - lng)) {
				best = i;
			}
		}
		return best;
	}
}
