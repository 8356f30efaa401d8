/*
 * Drives the order payment screen end to end against the local ShopServer: the order's price
 * fields are copied into shared statics, the screen is built, and the balance and coupon loads are
 * awaited before anything is checked. Then one pay way is chosen (shop balance or Alipay), an
 * optional coupon is applied, and the tests read the shown amounts, toasts, the finishing state
 * and the server's order and user rows. Each test depends on setUp having logged in and chosen
 * shop 1 first.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.server.ShopServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {
	/**
	 * The seeded order. paysByBalance shows its amounts: a 45.00 price, a 4.50 discount and 40.50
	 * due when paid from the balance.
	 */
	static final String ORDER = "202311140003";
	ShopServer server;

	@Before
	public void setUp() {
		server = login();
	}

	/** The seeded customer, logged in, with shop 1 chosen. */
	static ShopServer login() {
		ShopServer server = Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		Backend.login();
		// The shop choice is written after the login and committed at once, so a screen built
		// right after finds shop 1 in the cityshop preferences.
		app.getSharedPreferences("cityshop", Context.MODE_PRIVATE).edit().putString("shopid", "1")
				.putString("m_id", "0").commit();
		return server;
	}

	/** Opens the pay screen on an order as the open-orders list hands it over (its row's fields). */
	static OrderPayActivity open(ShopServer server, String number) throws Exception {
		// The pay screen reads these OrderCommonBen statics when it is created, so they must be
		// set before buildActivity. They are static, so each call overwrites whatever an earlier
		// test left behind.
		JSONObject o = server.row("orders", "order_number", number);
		OrderCommonBen.commonOrderNumber = number;
		OrderCommonBen.commonOrderPrice = o.getString("original_price");
		OrderCommonBen.commonDiscount_amount = o.getString("discount_amount");
		OrderCommonBen.commonOrderAlipayPrice = o.getString("price");
		OrderCommonBen.commonOrderDiscountPrice = o.getString("discount_price");
		OrderCommonBen.commonDiscount_limit = o.getString("discount_limit");
		final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
		// The balance and the coupon count arrive through background loads. Waiting until both
		// texts are non-empty keeps the later assertions from racing them.
		Backend.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(pay, R.id.order_shop_balance).length() > 0 && text(pay, R.id.can_couponnum).length() > 0;
			}
		});
		return pay;
	}

	static String text(OrderPayActivity pay, int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	static void waitToast(final String text) throws Exception {
		Backend.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void paysByBalance() throws Exception {
		final OrderPayActivity pay = open(server, ORDER);
		assertEquals("45.00", text(pay, R.id.order_price));
		assertEquals("4.50元", text(pay, R.id.discount_gold));
		assertEquals("0.00元", text(pay, R.id.coupon_gold));
		// With the balance pay way and no coupon, the due amount is 45.00 less the 4.50 discount,
		// which gives 40.50.
		assertEquals("40.50元", text(pay, R.id.coupon_price));
		assertEquals("￥ 100.00", text(pay, R.id.order_shop_balance));
		assertEquals("1张可用", text(pay, R.id.can_couponnum));
		// Paying from the balance first asks for confirmation. Only the dialog's positive button
		// sends the payment.
		pay.findViewById(R.id.sure_pay_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("支付成功");
		assertTrue(pay.isFinishing());
		assertEquals(1, shadowOf(pay).getResultCode());
		assertEquals("2", server.row("orders", "order_number", ORDER).getString("pay_status"));
		// The starting balance of 100.00 less the 40.50 paid leaves 59.50.
		assertEquals("59.50", server.row("users", "id", "1").getString("balance"));
		// The first broadcast sent after paying is expected to carry the initorder action.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("initorder", sent.getAction());
	}

	@Test
	public void shortBalanceIsRefused() throws Exception {
		// A balance of 40.00 is below the 40.50 due. The screen refuses before any dialog appears,
		// and pay_status stays 1.
		server.row("users", "id", "1").put("balance", "40.00");
		OrderPayActivity pay = open(server, ORDER);
		pay.findViewById(R.id.sure_pay_btn).performClick();
		assertEquals("余额不足，无法使用账户余额支付", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1", server.row("orders", "order_number", ORDER).getString("pay_status"));
	}

	@Test
	public void alipayUnpaidKeepsTheScreen() throws Exception {
		OrderPayActivity pay = open(server, ORDER);
		pay.findViewById(R.id.alipay_btn).performClick();
		pay.findViewById(R.id.sure_pay_btn).performClick();
		// The Alipay path reports the failure toast but leaves the screen open and the order
		// unpaid.
		waitToast("支付失败");
		assertFalse(pay.isFinishing());
		assertEquals("1", server.row("orders", "order_number", ORDER).getString("pay_status"));
	}

	/** discount_limit "1": Alipay pays from the full price, the balance from the discount price. */
	@Test
	public void amountDuePerPayWay() throws Exception {
		server.row("orders", "order_number", ORDER).put("discount_limit", "1");
		OrderPayActivity pay = open(server, ORDER);
		pay.findViewById(R.id.alipay_btn).performClick();
		assertEquals("45.00元", text(pay, R.id.coupon_price));
		assertEquals("0.00元", text(pay, R.id.discount_gold));
		CanCouponActivityTest.chooseFirst(pay);
		// The first coupon takes 5.00 off the Alipay amount, so 45.00 becomes 40.00.
		assertEquals("40.00元", text(pay, R.id.coupon_price));
		pay.findViewById(R.id.shop_pay_btn).performClick();
		// Switching to the balance brings the discount back on top of the coupon: 45.00 - 4.50 -
		// 5.00 = 35.50.
		assertEquals("35.50元", text(pay, R.id.coupon_price));
		assertEquals("4.50元", text(pay, R.id.discount_gold));
	}

	@Test
	public void alipayRefusesNothingToPay() throws Exception {
		// A 50.00 coupon is larger than the 45.00 price. The amount due shows 0.00, not a negative
		// value, and Alipay then refuses it.
		server.row("coupons", "coupon_id", "1").put("price", "50.00");
		OrderPayActivity pay = open(server, ORDER);
		pay.findViewById(R.id.alipay_btn).performClick();
		CanCouponActivityTest.chooseFirst(pay);
		assertEquals("0.00元", text(pay, R.id.coupon_price));
		pay.findViewById(R.id.sure_pay_btn).performClick();
		assertEquals("实付金额为0元，请选择店铺余额支付", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
	}
}
