/*
 * Plain data holder for one shop, with twelve String fields, each read and written unchanged by
 * its own getter and setter. No field has a default value, so any field that was never set reads
 * as null.
 */
package com.fenrozo.net.entity;

/**
 * 店铺信息
 */
public class ShopInfo {
	private String id;
	private String name;
	private String tel;
	private String address;
	private String receiving_range;
	private String husiness_hours;
	private String delivery_time;
	private String logo;
	/**
	 * Longitude and latitude are kept as text like every other field and must be parsed before
	 * being used as numbers.
	 */
	private String lng;
	private String lat;
	private String brand;
	private String link_shopid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getReceiving_range() {
		return receiving_range;
	}

	public void setReceiving_range(String receiving_range) {
		this.receiving_range = receiving_range;
	}

	public String getHusiness_hours() {
		return husiness_hours;
	}

	public void setHusiness_hours(String husiness_hours) {
		this.husiness_hours = husiness_hours;
	}

	public String getDelivery_time() {
		return delivery_time;
	}

	public void setDelivery_time(String delivery_time) {
		this.delivery_time = delivery_time;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getLink_shopid() {
		return link_shopid;
	}

	public void setLink_shopid(String link_shopid) {
		this.link_shopid = link_shopid;
	}
}
