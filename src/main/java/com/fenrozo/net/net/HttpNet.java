/*
 * Performs a blocking HTTP GET using a new client for each call and returns the body decoded as
 * UTF-8. Any exception is printed and becomes null, so callers run it off the main thread and
 * treat null as failure.
 */
package com.fenrozo.net.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpNet {

	// GET请求，状态码200时返回内容，否则返回null
	public static String getStringForGet(String url) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
