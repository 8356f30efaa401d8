/*
 * Tests the home screen: shop title, ad pager with its dot indicator, category grid, the
 * set-address bar and the buttons. setUp saves shop 1's name and brand; open() builds the screen
 * and waits until the grid has two categories and the ad pager holds two pages. The tests then tap
 * views and inspect the Intent that Backend.next returns, check cached JSON in preferences, or
 * count the ad rotation threads still alive.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrozo.net.fragment.ShouYeFragment;
import com.fenrozo.server.ShopServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShouYeActivityTest {
	private ShopServer server;
	private Context app = RuntimeEnvironment.getApplication();
	private ShouYeActivity home;
	private GridView grid;
	private LinearLayout points;

	@Before
	public void setUp() {
		server = Backend.start();
		// The title is built from these two values, in the form brand then shop name in full-width
		// brackets.
		app.getSharedPreferences("cityshop", Context.MODE_PRIVATE).edit().putString("shopid", "1")
				.putString("m_id", "0").putString("shopname", "科技园店").putString("shopbrand", "泛洁洗衣").commit();
	}

	private void open() throws Exception {
		home = Robolectric.buildActivity(ShouYeActivity.class).setup().get();
		grid = (GridView) home.findViewById(R.id.shouye_gridview);
		points = (LinearLayout) home.findViewById(R.id.l_points);
		final ViewGroup ads = (ViewGroup) home.findViewById(R.id.view_pager_content);
		// The ads and categories load in the background. The pager sits inside view_pager_content,
		// so its two pages are counted one level down.
		Backend.until(() -> grid.getChildCount() == 2 && ads.getChildCount() == 1
				&& ((ViewGroup) ads.getChildAt(0)).getChildCount() == 2);
	}

	/**
	 * Taps the view and returns the Intent for the screen it starts, as Backend.next hands it
	 * back.
	 */
	private Intent tap(int id) throws Exception {
		home.findViewById(id).performClick();
		return Backend.next();
	}

	@Test
	public void showsTheShopItsAdsAndCategories() throws Exception {
		open();
		String texts = Backend.texts(home.getWindow().getDecorView());
		assertTrue(texts, texts.contains("首页 | 订单 | 我的"));
		assertEquals("泛洁洗衣（科技园店）", ((TextView) home.findViewById(R.id.shopname_text)).getText().toString());
		assertEquals("衣物", ((TextView) grid.getChildAt(0).findViewById(R.id.clothes_kind)).getText().toString());
		assertEquals(R.drawable.point_enable, shadowOf(points.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.point_normal, shadowOf(points.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, home.findViewById(R.id.setAddress_lout).getVisibility());
		// The ad answer and the category list are also cached in preferences: the ad JSON under
		// shouye_adv and the two categories under homedata.
		assertEquals("80200", new JSONObject(app.getSharedPreferences("cityshop", 0).getString("shouye_adv", "")).getString("code"));
		assertEquals(2, new JSONObject(app.getSharedPreferences("version", 0).getString("homedata", "")).getJSONArray("result").length());
	}

	/**
	 * Counts live threads whose class is nested in ShouYeFragment. These are taken as the ad
	 * rotation threads.
	 */
	private long rotations() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().startsWith(ShouYeFragment.class.getName())).count();
	}

	@Test
	public void newAdsLeaveOneRotationRunning() throws Exception {
		open();
		long before = rotations();
		app.sendBroadcast(new Intent("ADV"));
		app.sendBroadcast(new Intent("ADV"));
		// Two ADV broadcasts in a row must not leave more rotation threads than before, so each
		// reload has to stop the previous rotation.
		Backend.until(() -> rotations() <= before);
	}

	@Test
	public void loggedOutTheButtonsAskForALogin() throws Exception {
		open();
		assertEquals(LoginActivity.class.getName(), tap(R.id.setAddress_btn).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), tap(R.id.shouye_subscribe_btn).getComponent().getClassName());
	}

	@Test
	public void loggedInTheButtonsOpenTheirScreens() throws Exception {
		Backend.login();
		open();
		assertEquals(AddNewAddressActivity.class.getName(), tap(R.id.setAddress_btn).getComponent().getClassName());
		assertEquals(SubscribeActivity.class.getName(), tap(R.id.shouye_subscribe_btn).getComponent().getClassName());
	}

	@Test
	public void aSavedAddressHidesTheSetAddressBar() throws Exception {
		app.getSharedPreferences("otherAddressPreferce", Context.MODE_PRIVATE).edit().putString("myAddress", "深圳市南山区")
				.commit();
		open();
		assertEquals(View.GONE, home.findViewById(R.id.setAddress_lout).getVisibility());
	}

	@Test
	public void anAdWithALinkOpensItsPage() throws Exception {
		open();
		ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.view_pager_content)).getChildAt(0);
		View first = null, second = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager lays pages side by side, so the page at left 0 is the first ad and the
			// other page is the second.
			if (pager.getChildAt(i).getLeft() == 0) {
				first = pager.getChildAt(i);
			} else {
				second = pager.getChildAt(i);
			}
		}
		second.performClick();
		// The second ad has no link, so tapping it starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		first.performClick();
		Intent next = Backend.next();
		assertEquals(server.url() + "/img/ad1.png", next.getStringExtra("adurl"));
		AdvertActivity advert = (AdvertActivity) Backend.open(next);
		assertEquals("活动详情", ((TextView) advert.findViewById(R.id.title_content)).getText().toString());
		assertEquals(server.url() + "/img/ad1.png", shadowOf((WebView) advert.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aCategoryOpensItsPriceList() throws Exception {
		open();
		grid.getChildAt(1).performClick();
		Intent next = Backend.next();
		assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
		// All extras are strings: the category id, shop id, name and grid position of the tapped
		// row, here position 1.
		assertEquals("2", next.getStringExtra("Id"));
		assertEquals("1", next.getStringExtra("ShopId"));
		assertEquals("家纺", next.getStringExtra("Name"));
		assertEquals("1", next.getStringExtra("Position"));
	}
}
