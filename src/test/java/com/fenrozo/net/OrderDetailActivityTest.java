/*
 * Tests of the order detail screen, opened for orders that the server holds in different states.
 * Each test checks the texts shown, which buttons appear and how many progress marks are set. Each
 * action (confirm, cancel, pay, rate, pull to refresh) is followed to one of three outcomes: the
 * server row it changes, the "initorder" broadcast it sends, or the reload it triggers. The drag
 * and dialog helpers come from OrderFragmentTest.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.server.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
	private ShopServer server;
	private OrderDetailActivity detail;

	@Before
	public void setUp() {
		server = Backend.start();
		Backend.login();
		// Uses OrderFragmentTest's preferences helper, so both suites seed the same shop.
		OrderFragmentTest.prefs("cityshop").edit().putString("shopid", "1").putString("m_id", "0").commit();
	}

	/** Opens the detail of an order as the lists hand it over. */
	private void open(String number) throws Exception {
		OrderCommonBen.commonOrderNumber = number;
		detail = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
		// The page is filled only after the load answers, so open waits until the detail layout is
		// shown.
		Backend.until(() -> detail.findViewById(R.id.detail_lout).isShown());
	}

	private String texts() {
		return Backend.texts(detail.getWindow().getDecorView());
	}

	private boolean shown(int id) {
		return detail.findViewById(id).isShown();
	}

	/** How many progress marks are set, from the first. */
	private int marks() {
		int[] ids = { R.id.link_one, R.id.link_two, R.id.link_three, R.id.link_four, R.id.link_five };
		int n = 0;
		// Counts only the leading run of marks: backgrounds mark1, mark1, other, mark1 give 2.
		while (n < 5 && shadowOf(detail.findViewById(ids[n]).getBackground()).getCreatedFromResId() == R.drawable.prgress_color_mark1) {
			n++;
		}
		return n;
	}

	private boolean toldLists() {
		// Looks for "initorder" in every broadcast the app has sent during the test.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("initorder".equals(sent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void deliveredOrderShowsEverythingAndConfirmsReceipt() throws Exception {
		open("202311140006");
		String t = texts();
		// Each string must appear somewhere in the screen text, and a failure prints the whole
		// text. In the amounts, 53.00 payable less a 5.30 discount gives 47.70 paid, and the 90%
		// rate turns 45.00 into 40.50.
		for (String s : new String[] { "订单号：202311140006", "联系人：张三", "联系电话：13800138000", "深圳市南山区科技园中二路2号101",
				"收衣完成时间：2023年11月", "收货员：王师傅 | 联系电话：13900000001", "配送完成时间：2023年11月",
				"送货员：赵师傅 | 联系电话：13900000003", "2 件", "53.00 元", "47.70 元", "支付折扣：所有支付方式均享受折扣",
				"外套 | 精洗 | 蓝色 | 衣物瑕疵:无 | 衣物附件:腰带 | 附加服务:去渍 | 精洗:￥40.00 | 附加:￥5.00 | 小计:￥45.00 | 折扣率:90% | 会员折扣价:￥40.50",
				"应   付：53.00元 | 优惠劵优惠：0.00元 | 折扣优惠：5.30元 | 实   付：47.70元 | 支付方式：支付宝支付 | 支付时间：2023年11月",
				"配送完成请确认订单，2天内将自动确认" }) {
			assertTrue(s + " in " + t, t.contains(s));
		}
		ListView products = (ListView) detail.findViewById(R.id.detail_list);
		assertEquals(2, products.getAdapter().getCount());
		assertEquals(R.drawable.clothed_state,
				shadowOf(products.getChildAt(0).findViewById(R.id.clothing_state).getBackground()).getCreatedFromResId());
		// A delivered order sets the first four of the five marks.
		assertEquals(4, marks());
		assertFalse(shown(R.id.cancel_order_btn) || shown(R.id.immediate_pay_btn) || shown(R.id.appraise_btn));
		detail.findViewById(R.id.sure_getgoods_btn).performClick();
		// Confirming receipt goes through an alert dialog, and its positive button sends the
		// request.
		OrderFragmentTest.confirm();
		Backend.until(() -> detail.isFinishing());
		// Status 7 is the same value that OrderFragmentTest checks when a confirmed order moves to
		// the finished list.
		assertEquals("7", server.row("orders", "order_number", "202311140006").getString("status"));
		assertTrue(toldLists());
	}

	@Test
	public void acceptedOrderCancels() throws Exception {
		open("202311140001");
		assertTrue(texts().contains("预约收衣时间：2023年11月"));
		// Nothing is paid yet, so no discount line is expected between the coupon line and the
		// payment method.
		assertTrue(texts().contains("应   付：0.00元 | 优惠劵优惠：0.00元 | 支付方式：未支付"));
		assertFalse(shown(R.id.details_lout) || shown(R.id.collect_people) || shown(R.id.send_people));
		assertEquals(1, marks());
		detail.findViewById(R.id.cancel_order_btn).performClick();
		OrderFragmentTest.confirm();
		Backend.until(() -> detail.isFinishing());
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", server.row("orders", "order_number", "202311140001").getString("status"));
		assertTrue(toldLists());
	}

	@Test
	public void unpaidOrderPaysAndReloadsAfterPaying() throws Exception {
		open("202311140003");
		assertEquals(2, marks());
		assertTrue(shown(R.id.immediate_pay_btn));
		assertFalse(shown(R.id.payed_text) || shown(R.id.fact_pay));
		detail.findViewById(R.id.immediate_pay_btn).performClick();
		Intent pay = Backend.next();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		// Marks the order paid on the server before the pay screen's result comes back, so the
		// reload that follows finds it paid.
		server.row("orders", "order_number", "202311140003").put("pay_status", "2").put("pay_way", "1")
				.put("pay_time", "1700500000");
		// Result code 1 from the pay screen triggers a reload, and the test waits for it through
		// the paid text.
		shadowOf(detail).receiveResult(pay, 1, new Intent());
		Backend.until(() -> shown(R.id.payed_text));
		assertFalse(shown(R.id.immediate_pay_btn));
		// 45.00 less a 4.50 discount is the 40.50 paid.
		assertTrue(texts().contains("折扣优惠：4.50元 | 实   付：40.50元 | 支付方式：余额支付 | 支付时间：2023年11月"));
	}

	@Test
	public void finishedOrderRatesAndHidesRateAfterwards() throws Exception {
		open("202311140008");
		assertEquals(5, marks());
		assertTrue(texts().contains("订单完成时间：2023年11月"));
		assertTrue(texts().contains("收衣完成时间：2023年11月"));
		assertFalse(shown(R.id.collect_people));
		detail.findViewById(R.id.appraise_btn).performClick();
		Intent rate = Backend.next();
		assertEquals(OrderAppraiseActivity.class.getName(), rate.getComponent().getClassName());
		// The rating result hides the button at once, with no reload to wait for.
		shadowOf(detail).receiveResult(rate, 1, new Intent("initorder"));
		assertFalse(shown(R.id.appraise_btn));
	}

	/** Pulls the page down with the order at this status, until the cancel button is offered or not. */
	private void pull(JSONObject order, String status, boolean cancel) throws Exception {
		// Puts the new status into the order row, then drags the page down 550 pixels to refresh
		// it.
		order.put("status", status);
		OrderFragmentTest.drag(detail.findViewById(R.id.refresh_view), 100, 50, 100, 600);
		Backend.until(() -> shown(R.id.cancel_order_btn) == cancel);
	}

	@Test
	public void aLoadWithoutAnswerEndsTheProgressAndThePull() throws Exception {
		Backend.offline(() -> {
			OrderCommonBen.commonOrderNumber = "202311140005";
			detail = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
			// Offline, the first load gets no answer, so the test waits for the progress dialog to
			// close before it pulls.
			Backend.until(() -> !ShadowDialog.getLatestDialog().isShowing());
			OrderFragmentTest.drag(detail.findViewById(R.id.refresh_view), 100, 50, 100, 600);
			Backend.until(() -> Backend.find(detail.getWindow().getDecorView(), "刷新失败") != null);
		});
	}

	@Test
	public void swipingTheProductsWhileAPullWaitsKeepsTheirRows() throws Exception {
		open("202311140006");
		ListView products = (ListView) detail.findViewById(R.id.detail_list);
		synchronized (server) { // the stand-in answers once the test lets go of it
			OrderFragmentTest.drag(detail.findViewById(R.id.refresh_view), 100, 50, 100, 600);
			// Swipes the product list up while the refresh reply is still held back.
			OrderFragmentTest.drag(products, 50, products.getHeight() - 5, 50, 5);
		}
		Backend.until(() -> Backend.find(detail.getWindow().getDecorView(), "刷新成功") != null);
		// After the refresh, the products still have their two rows.
		assertEquals(2, products.getAdapter().getCount());
	}

	@Test
	public void pullingDownReloads() throws Exception {
		// The order starts at status 2 with empty pickup and delivery info.
		JSONObject order = server.row("orders", "order_number", "202311140005").put("status", "2")
				.put("take_info", new JSONArray()).put("give_info", new JSONArray());
		open("202311140005");
		assertTrue(texts().contains("地毯 | 普洗 | 灰色 | 面积：2.5㎡"));
		assertTrue(texts().contains("支付折扣：仅余额支付享受折扣"));
		assertTrue(shown(R.id.cancel_order_btn));
		assertFalse(shown(R.id.collect_people) || shown(R.id.send_people));
		order.put("take_info", new JSONObject().put("name", "李师傅").put("phone", "13900000002"))
				.put("give_info", new JSONObject().put("name", "钱师傅").put("phone", "13900000004"));
		pull(order, "3", false);
		assertTrue(texts().contains("收货员：李师傅 | 联系电话：13900000002"));
		assertTrue(texts().contains("送货员：钱师傅 | 联系电话：13900000004"));
		// This order lists only one product.
		assertEquals(1, ((ListView) detail.findViewById(R.id.detail_list)).getAdapter().getCount());
		// Status 2 offers the cancel button again, and status 4 removes it.
		pull(order, "2", true);
		pull(order, "4", false);
	}
}
