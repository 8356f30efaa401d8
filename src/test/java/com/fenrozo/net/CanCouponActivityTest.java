/*
 * Tests choosing a coupon on the pay screen. OrderPayActivityTest supplies the logged-in server
 * and the opening and text helpers. chooseFirst goes from the pay screen's coupon row to
 * CanCouponActivity and hands its result back. The tests check what the pay screen shows, that
 * paying marks the coupon used and charges the balance, and that an order with a discount refuses
 * a second coupon.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.fenrozo.server.ShopServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CanCouponActivityTest {
	ShopServer server;

	@Before
	public void setUp() {
		// The server comes from OrderPayActivityTest.login, so these tests use its seeded order.
		server = OrderPayActivityTest.login();
	}

	/** Taps the pay screen's coupon row, then the first coupon listed; the pay screen gets the answer. */
	static String chooseFirst(OrderPayActivity pay) throws Exception {
		pay.findViewById(R.id.coupon_name).performClick();
		Intent asked = Backend.next();
		// Opened from the intent the pay screen sent, so the result is returned against that same
		// intent.
		final CanCouponActivity can = (CanCouponActivity) Backend.open(asked);
		final ListView list = (ListView) can.findViewById(R.id.list_coupon);
		Backend.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
		// The first row's texts are kept for the caller's check before the row is clicked.
		String row = Backend.texts(list.getChildAt(0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Robolectric does not pass results between activities by itself, so result code 1 and the
		// result intent are handed to the pay screen with receiveResult.
		assertEquals(1, shadowOf(can).getResultCode());
		shadowOf(pay).receiveResult(asked, 1, shadowOf(can).getResultIntent());
		return row;
	}

	@Test
	public void chosenCouponIsShownAndPaid() throws Exception {
		OrderPayActivity pay = OrderPayActivityTest.open(server, OrderPayActivityTest.ORDER);
		assertEquals("未使用", OrderPayActivityTest.text(pay, R.id.coupon_name));
		String row = chooseFirst(pay);
		// The row must begin with amount 5, kind, name, the 30.00 threshold and a value starting
		// with 20, and must end with the unused status. Everything in between is unchecked.
		assertTrue(row, row.startsWith(" | 5 | 通用券 | 满30减5 | 订单金额满30.00元可用 | 20") && row.endsWith(" | 未使用"));
		assertEquals("满30减5", OrderPayActivityTest.text(pay, R.id.coupon_name));
		assertEquals("5.00元", OrderPayActivityTest.text(pay, R.id.coupon_gold));
		// 35.50 after 5.00 off implies an order of 40.50.
		assertEquals("35.50元", OrderPayActivityTest.text(pay, R.id.coupon_price));
		pay.findViewById(R.id.sure_pay_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		OrderPayActivityTest.waitToast("支付成功");
		// Paying sets the coupon's status to "2" and takes 35.50 from the balance: 100.00 − 35.50
		// = 64.50.
		assertEquals("2", server.row("coupons", "coupon_id", "1").getString("status"));
		assertEquals("64.50", server.row("users", "id", "1").getString("balance"));
	}

	@Test
	public void noSecondCoupon() throws Exception {
		// A discount already on the order makes the row read "已使用", and a tap gives only a toast
		// and starts no activity.
		server.row("orders", "order_number", OrderPayActivityTest.ORDER).put("discount_amount", "5.00");
		OrderPayActivity pay = OrderPayActivityTest.open(server, OrderPayActivityTest.ORDER);
		assertEquals("已使用", OrderPayActivityTest.text(pay, R.id.coupon_name));
		pay.findViewById(R.id.coupon_name).performClick();
		assertEquals("您已经使用了优惠劵，无法再次使用优惠劵了哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
