/*
 * Tests of the third tab on the home screen: which screen each entry opens, and that the coupon
 * entry asks for login first when no user is logged in.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
	private ShouYeActivity home;

	@Before
	public void setUp() {
		Backend.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("cityshop", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).putString("shopid", "1").putString("m_id", "0")
				.putString("shopname", "科技园店").commit();
	}

	/**
	 * Builds the home screen and switches to the third tab only on the first call, so later calls
	 * in the same test click entries on that same screen. It returns the class name of the screen
	 * that was started.
	 */
	private String open(int entry) throws Exception {
		if (home == null) {
			home = Robolectric.buildActivity(ShouYeActivity.class).setup().get();
			home.findViewById(R.id.tab_rb_3).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		home.findViewById(entry).performClick();
		return Backend.next().getComponent().getClassName();
	}

	@Test
	public void loggedOutTheUserScreensAskForLoginFirst() throws Exception {
		assertEquals(LoginActivity.class.getName(), open(R.id.coupon_lout));
		Intent login = shadowOf(home).peekNextStartedActivityForResult().intent;
		// Hands back result code 1 for the login request, after which the coupon screen is
		// expected to open.
		shadowOf(home).receiveResult(login, 1, new Intent());
		assertEquals(MyCouponActivity.class.getName(), Backend.next().getComponent().getClassName());
		assertEquals(ShopInfoActivity.class.getName(), open(R.id.shop_item_lout));
		assertEquals(MoreActivity.class.getName(), open(R.id.more));
	}

	@Test
	public void loggedInTheAddressesOpenAtOnce() throws Exception {
		Backend.login();
		assertEquals(SendReceiveAddressActivity.class.getName(), open(R.id.manage_address));
	}
}
