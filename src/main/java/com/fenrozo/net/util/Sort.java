/*
 * Builds signed request URLs: parameters given as "key=value" strings are sorted, joined with a
 * trailing "&", and an MD5 token of that string plus the app secret is appended.
 */
package com.fenrozo.net.util;

import java.util.Arrays;

public class Sort {
	public static final String AppId = "YOUR_APP_ID";
	public static final String AppSecret = "app_secret=YOUR_APP_SECRET";
	public static final String Channel = "ANDROID";

	// 获取MD5
	private static String GetToken(String str) {
		String token;
		token = MD5.string2MD5(str);
		return token;
	}

	// 获得最终的URL
	public static String GetUrl(String[] array, String inter) {
		// Sorts the caller's array in place, so the token does not depend on parameter order; e.g.
		// {"b=2","a=1"} gives "a=1&b=2&" and the hashed text is "a=1&b=2&app_secret=...".
		Arrays.sort(array);
		String url = "";
		for (String str : array) {
			url = url + str + "&";
		}
		
		String sortstr = url + AppSecret;

		String token = "token=" + GetToken(sortstr);
		// The secret only feeds the hash and is left out of the returned URL.
		String endUrl = Url.BASE_URL + inter + url + token;
		System.out.println(endUrl);
		return endUrl;
	}

	// 获得支付的URL
	public static String GetPayUrl(String[] array, String inter) {
		Arrays.sort(array);

		String url = "";
		for (String str : array) {
			url = url + str + "&";
		}
		
		String sortstr = url + AppSecret;

		String token = "token=" + GetToken(sortstr);
		String endUrl = Url.PAY_URL + inter + url + token;
		return endUrl;

	}

	// POST参数列表
	public static String PostParam(String[] array) {
		Arrays.sort(array);

		String url = "";
		for (String str : array) {
			url = url + str + "&";
		}
		
		String sortstr = url + AppSecret;

		String token = GetToken(sortstr);
		return token;
	}
}
