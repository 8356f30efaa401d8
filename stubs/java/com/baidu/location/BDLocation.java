// Stand-in for the Baidu location SDK (BDLocation): one position fix, with the city and address the
// stand-in names for it.
package com.baidu.location;

public class BDLocation {

	private final double latitude, longitude;
	private final String city, addrStr;

	BDLocation(double latitude, double longitude, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
