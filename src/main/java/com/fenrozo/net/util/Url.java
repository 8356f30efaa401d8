/*
 * Holds the API, payment and H5 base addresses; the first two can be overridden with the
 * fenrozo.base_url and fenrozo.pay_url system properties.
 */
package com.fenrozo.net.util;

public class Url {

	// 请求接口地址
	public static final String BASE_URL = System.getProperty("fenrozo.base_url", "http://api.shop-mall.example");
	// 支付接口地址
	public static final String PAY_URL = System.getProperty("fenrozo.pay_url", "http://pay.shop-mall.example");
	// H5页面地址
	public static final String H5_URL = "http://m.shop-mall.example";
}
