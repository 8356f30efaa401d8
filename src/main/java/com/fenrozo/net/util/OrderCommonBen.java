/*
 * Keeps order details as mutable static strings that screens share, and reads shop, user and
 * address values from three private SharedPreferences files. The static fields act as a hand-off
 * between activities: one screen assigns them before starting another, which reads them. Every
 * getter opens its preferences file on each call and returns an empty string, or true for the
 * address flag, when the key has never been written.
 */
package com.fenrozo.net.util;

import android.content.Context;
import android.content.SharedPreferences;

public class OrderCommonBen {

	/**
	 * All fields start null and stay so until a screen assigns them; for example, the order list
	 * sets commonOrderNumber and commonOrderPrice on an item tap before opening the order detail
	 * screen.
	 */
	public static String   commonClientId = null;
	public static String   commonOrderNumber = null;  //订单号码
	public static String   commonOrderShopBrand = null;
	public static String   commonOrderShopName = null;
	public static String   commonOrderShopId = null;
	public static String   commonOrderPrice = null;
	public static String   commonOrderFactPay = null;
	public static String   commonOrderShouldPay = null;
	public static String   commonOrderDiscountPrice = null;
	public static String   commonDiscount_limit = null;
	public static String   commonDiscount_amount = null;
	public static String   commonOrderPeople = null;
	public static String   commonOrderPhone = null;
	public static String   commonOrderAddress = null;
	public static String   commonOrderTime = null;
	public static String   commonOrderSendTime = null;
	public static String   commonOrderCollectTime = null;
	public static String   commonOrderPayTime = null;
	public static String   commonOrderPayWay = null;
	public static String   commonOrderAlipayPrice = null;
	
	public static String   commonOrderFavourable = null;
	public static String   commonOrderFavourableNumber = null;
	
	public static boolean   isRunning=true;
	
	
	/**
	 * Shop values come from the "cityshop" file under the keys "shopid", "m_id" and "shopname";
	 * these key strings must match whatever writes that file.
	 */
	public static String getShopId(Context mContext) {
		SharedPreferences cityShop = mContext.getSharedPreferences(
				"cityshop", Context.MODE_PRIVATE);
		String myShopId = cityShop.getString("shopid", "");
		return myShopId;
	}
	public static String getM_Id(Context mContext) {
		SharedPreferences cityShop = mContext.getSharedPreferences(
				"cityshop", Context.MODE_PRIVATE);
		String m_id = cityShop.getString("m_id", "");
		return m_id;
	}
	public static String getShopName(Context mContext) {
		SharedPreferences cityShop = mContext.getSharedPreferences(
				"cityshop", Context.MODE_PRIVATE);
		String myShopname = cityShop.getString("shopname", "");
		return myShopname;
	}
	/**
	 * User id and phone are read from the "user" file; both give "" when nothing was stored, and
	 * that empty value then goes into request parameters as is, e.g. "user_id=".
	 */
	public static String getUserId(Context mContext) {
		SharedPreferences user = mContext.getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		String myUserId = user.getString("userId", "");
		return myUserId;
	}
	public static String getUserPhone(Context mContext) {
		SharedPreferences user = mContext.getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		String myUserPhone = user.getString("userPhone", "");
		return myUserPhone;
	}
	
	/**
	 * The address getters share the "otherAddressPreferce" file, keyed "id", "myAddress", "myName"
	 * and "myPhone".
	 */
	public static String getAddressId(Context mContext) {
		SharedPreferences preferenceAddress = mContext.getSharedPreferences(
				"otherAddressPreferce", Context.MODE_PRIVATE);
		String myaddressId = preferenceAddress.getString("id", "");
		return myaddressId;
	}
	
	public static String getAddress(Context mContext) {
		SharedPreferences preferenceAddress = mContext.getSharedPreferences(
				"otherAddressPreferce", Context.MODE_PRIVATE);
		String myAddress = preferenceAddress.getString("myAddress", "");
		return myAddress;
	}
	
	public static String getPeople(Context mContext) {
		SharedPreferences preferenceAddress = mContext.getSharedPreferences(
				"otherAddressPreferce", Context.MODE_PRIVATE);
		String myName = preferenceAddress.getString("myName", "");
		return myName;
	}
	
	public static String getPhone(Context mContext) {
		SharedPreferences preferenceAddress = mContext.getSharedPreferences(
				"otherAddressPreferce", Context.MODE_PRIVATE);
		String myPhone = preferenceAddress.getString("myPhone", "");
		return myPhone;
	}
	
	/**
	 * Reads the flag under the key spelled "is_addreess"; an absent key yields true rather than
	 * false.
	 */
	public static Boolean getIs_address(Context mContext) {
		SharedPreferences preferenceAddress = mContext.getSharedPreferences(
				"otherAddressPreferce", Context.MODE_PRIVATE);
		Boolean is_addreess = preferenceAddress.getBoolean("is_addreess", true);
		return is_addreess;
	}

}
