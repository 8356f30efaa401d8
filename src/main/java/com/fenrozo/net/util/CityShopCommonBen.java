/*
 * Shares the last located position, city name and address as static fields.
 */
package com.fenrozo.net.util;

public class CityShopCommonBen {
	//上次定位的纬度,经度
		public static Double latitude = 0.0;
		public   static Double longitude;
		public static   String localcityname= "null";
		public static   String localaddresse = "";

		
}
