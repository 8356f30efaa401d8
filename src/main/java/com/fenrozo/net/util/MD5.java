/*
 * Hashes the UTF-8 bytes of the input with MD5 and hex-encodes them; any exception, including one
 * from null input, gives an empty string.
 */
package com.fenrozo.net.util;

import java.security.MessageDigest;

public class MD5 {

	// MD5加密，返回32位小写
	public static String string2MD5(String inStr) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = md5.digest(inStr.getBytes("UTF-8"));
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				int val = md5Bytes[i] & 0xff;
				// Pads values below 16 so each byte stays two digits, for example 0x0a becomes
				// "0a" rather than "a".
				if (val < 16)
					hexValue.append("0");
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
