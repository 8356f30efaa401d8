/*
 * Opens CategoryActivity for category 1 and checks its three price pages, tabs and booking button
 * together. The fetched price list is expected to be cached under "cata1" in "cityshop", the
 * preference PuXiFirstView.setKind reads. Each page lists only rows of its own type.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
	private Context app;

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads which drawable resource a background was created from, so a tab frame can be compared
	 * with select_background or normal_background.
	 */
	private static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void priceListShowsThreePagesInStepWithTabsAndBooks() throws Exception {
		Activity a = Backend.open(new Intent(app, CategoryActivity.class).putExtra("Id", "1")
				.putExtra("ShopId", "1").putExtra("Name", "衣物").putExtra("Position", "0"));
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_content);
		// Waits for the adapter and the first page's ￥15.00 row, because the price list arrives
		// from the server.
		Backend.until(() -> vp.getAdapter() != null && Backend.find(vp, "￥15.00") != null);
		View root = a.getWindow().getDecorView();
		assertNotNull(Backend.find(root, "价目表"));
		assertNotNull(Backend.find(root, "衣物"));
		assertTrue(app.getSharedPreferences("cityshop", 0).getString("cata1", "").contains("羽绒服"));
		assertEquals(3, vp.getAdapter().getCount());
		assertTrue(Backend.texts(a.findViewById(R.id.pfirst_list)).contains("衬衫 | ￥15.00 | 西裤 | ￥18.00"));

		// Tapping the third tab must move the pager to index 2 and swap the frame backgrounds. The
		// third page's rows may arrive later, hence the wait.
		a.findViewById(R.id.tab_rb_3).performClick();
		assertEquals(2, vp.getCurrentItem());
		assertEquals(R.drawable.select_background, background(a, R.id.re_lout3));
		assertEquals(R.drawable.normal_background, background(a, R.id.re_lout1));
		Backend.until(() -> Backend.texts(a.findViewById(R.id.pthird_list)).contains("领带 | ￥8.00"));

		// Paging directly must check the matching radio button, so tabs and pager stay in step in
		// both directions.
		vp.setCurrentItem(1);
		assertTrue(((RadioButton) a.findViewById(R.id.tab_rb_2)).isChecked());
		assertEquals(R.drawable.select_background, background(a, R.id.re_lout2));
		assertTrue(Backend.texts(a.findViewById(R.id.psecond_list)).contains("羽绒服 | ￥60.00"));

		// Booking while logged out opens LoginActivity; after logging in, the same button opens
		// SubscribeActivity.
		a.findViewById(R.id.subscribe_btn).performClick();
		assertEquals(LoginActivity.class.getName(), Backend.next().getComponent().getClassName());
		Backend.login();
		a.findViewById(R.id.subscribe_btn).performClick();
		assertEquals(SubscribeActivity.class.getName(), Backend.next().getComponent().getClassName());
	}
}
