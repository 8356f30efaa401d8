/*
 * Checks the shop info web page's error and retry flow. The page URL is built from the saved
 * shopid; a load error hides the WebView and shows the fail layout, and the retry button reloads
 * the same URL and shows the page again.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoActivityTest {

	@Test
	public void loadErrorOffersRetry() {
		RuntimeEnvironment.getApplication().getSharedPreferences("cityshop", Context.MODE_PRIVATE).edit()
				.putString("shopid", "1").commit();
		ShopInfoActivity info = Robolectric.buildActivity(ShopInfoActivity.class).setup().get();
		WebView page = (WebView) info.findViewById(R.id.mWebView);
		View fail = info.findViewById(R.id.fail_lout);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("http://m.shop-portal.example/shop/info.html?shop_id=1", url);
		// -2 is WebViewClient's host lookup error code. Reporting it through the screen's own
		// client should swap the page out for the fail layout.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup failed", url);
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(View.VISIBLE, fail.getVisibility());
		// The shadow's successful load callbacks run before the retry tap. After the tap and an
		// idle main looper, the views are expected back as they were and the same URL loaded.
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		info.findViewById(R.id.reset_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, fail.getVisibility());
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
	}
}
