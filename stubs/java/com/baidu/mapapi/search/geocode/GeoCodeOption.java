// Stand-in for the Baidu map search SDK (GeoCodeOption): the address to geocode (the city is kept but
// the stand-in's place table is searched whole).
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

	String city;
	String address;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
