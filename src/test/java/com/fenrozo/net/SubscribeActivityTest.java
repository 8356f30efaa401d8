/*
 * Tests the booking screen with the device clock pinned to a chosen hour through the default time
 * zone, and with a saved address and delivery hours in preferences. The time picker shows a day
 * column and an hour column. Tests drag or confirm the picker, submit the booking and check the
 * toast, the next screen and the order row that the server records. The time zone must be set
 * before anything reads the clock, and it is put back after each test.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrozo.server.ShopServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
	private ShopServer server;
	private Context app;
	private TimeZone zone;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		// The clock is set before the server and the screen start, so everything that reads the
		// time sees 03:xx.
		clock(3);
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		Backend.login();
		hours("9-20").putString("shopid", "1").putString("m_id", "0").commit();
		address();
	}

	@After
	public void tearDown() {
		// The default time zone is JVM-wide. Restoring it keeps later tests in the same JVM from
		// seeing a shifted clock.
		TimeZone.setDefault(zone);
	}

	/** The device's clock shows that hour: its time zone is chosen so. */
	private static void clock(int hour) {
		// The time zone is picked from the current UTC hour. For example, at UTC 20 and hour 3, (3
		// - 20 + 24) % 24 = 7 gives GMT+07:00, whose local time is 03:xx. The minutes stay as in
		// UTC.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (hour - utc + 24) % 24)));
	}

	private void address() {
		app.getSharedPreferences("otherAddressPreferce", 0).edit().putString("myName", "张三")
				.putString("myPhone", "13800138000").putString("myAddress", "深圳市南山区科技园中二路2号101")
				.putString("id", "1").putBoolean("is_addreess", true).commit();
	}

	private android.content.SharedPreferences.Editor hours(String deliveryTime) {
		return app.getSharedPreferences("cityshop", 0).edit().putString("shopdelivery_time", deliveryTime);
	}

	private Activity open() throws Exception {
		return Backend.open(new Intent(app, SubscribeActivity.class));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String day(int add) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, add);
		return new SimpleDateFormat("MM月dd日").format(c.getTime());
	}

	/** Drags the picker up by that many rows and lets go. */
	private static void drag(View picker, float rows) throws Exception {
		Backend.until(() -> picker.getHeight() > 0);
		// The drag assumes five rows show in the picker, so one row is a fifth of its height. A
		// positive rows value moves the finger up, toward later entries.
		float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f, to = y - rows * picker.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, to, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, to, 0));
	}

	@Test
	public void bookingSendsTheOrderAndGoesHome() throws Exception {
		Activity a = open();
		View root = a.getWindow().getDecorView();
		assertNotNull(Backend.find(root, "张三"));
		assertNotNull(Backend.find(root, "深圳市南山区科技园中二路2号101"));
		// The delivery hours 9-20 are shown as the morning and evening service times.
		assertEquals("门店收衣服务时间：早9:00-晚20:00", text(a, R.id.shop_time));
		a.findViewById(R.id.time_relout).performClick();
		assertTrue(a.findViewById(R.id.minute_pv).isShown());
		// Confirming without moving the picker takes its first slot, which is the 09:00 opening
		// hour with 9-20 at 03:xx.
		Backend.find(root, "确定").performClick();
		assertTrue(text(a, R.id.ordermess_time).endsWith("日   09:00-10:00"));
		((EditText) a.findViewById(R.id.userremark)).setText("衬衫勿折");
		a.findViewById(R.id.sure_submit_order).performClick();

		Intent next = Backend.next();
		assertEquals(ShouYeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("下单成功，请等待快递员上门核准", ShadowToast.getTextOfLatestToast());
		JSONObject order = server.row("orders", "order_number", "202311140009");
		assertEquals("衬衫勿折", order.getString("user_remark"));
		assertEquals("张三", order.getJSONObject("address_info").getString("name"));
		Activity home = Backend.open(next);
		home.findViewById(R.id.tab_rb_2).performClick();
		Backend.until(() -> Backend.find(home.getWindow().getDecorView(), "订单编号：202311140009") != null);
	}

	@Test
	public void withoutAddressTheEntryOpensTheListOrANewAddress() throws Exception {
		// Without any saved address the address block is hidden. The add entry opens the
		// new-address screen while is_addreess is false, and the address list once it is true.
		app.getSharedPreferences("otherAddressPreferce", 0).edit().clear().putBoolean("is_addreess", false).commit();
		Activity a = open();
		assertTrue(!a.findViewById(R.id.address_lout).isShown());
		assertNotNull(Backend.find(a.getWindow().getDecorView(), "添加收送地址"));
		a.findViewById(R.id.add_address).performClick();
		assertEquals(AddNewAddressActivity.class.getName(), Backend.next().getComponent().getClassName());
		app.getSharedPreferences("otherAddressPreferce", 0).edit().putBoolean("is_addreess", true).commit();
		a.findViewById(R.id.add_address).performClick();
		assertEquals(SendReceiveAddressActivity.class.getName(), Backend.next().getComponent().getClassName());
	}

	@Test
	public void bookingNeedsAnAddressThenATime() throws Exception {
		app.getSharedPreferences("otherAddressPreferce", 0).edit().clear().commit();
		Activity a = open();
		// Submission checks the address before the time, so each toast is shown in turn, and no
		// order reaches the server.
		a.findViewById(R.id.sure_submit_order).performClick();
		assertEquals("请添加收送地址", ShadowToast.getTextOfLatestToast());
		address();
		a.findViewById(R.id.sure_submit_order).performClick();
		assertEquals("请选择上门收衣时间", ShadowToast.getTextOfLatestToast());
		assertNull(server.row("orders", "order_number", "202311140009"));
	}

	@Test
	public void refusedOrderSaysSoAndStays() throws Exception {
		// Shop 99 is one the server refuses. The failure toast appears and no screen is started.
		app.getSharedPreferences("cityshop", 0).edit().putString("shopid", "99").commit();
		Activity a = open();
		a.findViewById(R.id.time_relout).performClick();
		a.findViewById(R.id.save_btn).performClick();
		a.findViewById(R.id.sure_submit_order).performClick();
		Backend.until(() -> "下单失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void afterHoursTheDaysStartTomorrow() throws Exception {
		// With hours 0-1 at 03:xx, today's hours are already over, so the picker starts with
		// tomorrow at 00:00-01:00. Cancel and tapping outside both close the picker without
		// setting a time.
		hours("0-1").commit();
		Activity a = open();
		assertEquals("", text(a, R.id.ordermess_time));
		a.findViewById(R.id.time_relout).performClick();
		a.findViewById(R.id.cancel_btn).performClick();
		assertTrue(!a.findViewById(R.id.minute_pv).isShown());
		a.findViewById(R.id.time_relout).performClick();
		a.findViewById(R.id.outside_view).performClick();
		assertTrue(!a.findViewById(R.id.minute_pv).isShown());
		assertEquals("", text(a, R.id.ordermess_time));
		a.findViewById(R.id.time_relout).performClick();
		a.findViewById(R.id.save_btn).performClick();
		assertTrue(text(a, R.id.ordermess_time).endsWith(" " + day(1) + "   00:00-01:00"));
	}

	@Test
	public void draggedSlotIsSentAsSubscribeTime() throws Exception {
		hours("0-25").commit(); // open round the clock: today is the first day, from 04:00 at 03:xx
		Activity a = open();
		a.findViewById(R.id.time_relout).performClick();
		// 1.4 rows moves the hour column one slot, from the first slot 04:00 to 05:00.
		drag(a.findViewById(R.id.second_pv), 1.4f);
		a.findViewById(R.id.save_btn).performClick();
		assertTrue(text(a, R.id.ordermess_time).endsWith(" " + day(0) + "   05:00-06:00"));
		a.findViewById(R.id.sure_submit_order).performClick();
		Backend.next();
		Calendar c = Calendar.getInstance();
		// subscribe_time is sent as epoch seconds of today's 05:00:00 in the pinned time zone.
		// Milliseconds are dropped by dividing by 1000.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 5, 0, 0);
		assertEquals(String.valueOf(c.getTimeInMillis() / 1000),
				server.row("orders", "order_number", "202311140009").getString("subscribe_time"));
	}

	@Test
	public void inTheAfternoonTodaysSlotsStartAtTheComingHour() throws Exception {
		// At 14:xx with hours 9-20, today's first slot is the coming hour, 15:00-16:00.
		clock(14);
		Activity a = open();
		a.findViewById(R.id.time_relout).performClick();
		a.findViewById(R.id.save_btn).performClick();
		assertTrue(text(a, R.id.ordermess_time).endsWith(" " + day(0) + "   15:00-16:00"));
	}

	@Test
	public void choosingTodayAgainKeepsSevenDays() throws Exception {
		hours("0-25").commit();
		Activity a = open();
		a.findViewById(R.id.time_relout).performClick();
		View days = a.findViewById(R.id.minute_pv);
		drag(days, 1.4f);
		drag(days, -1.4f);
		// After moving off today and back, a drag of over seven rows must stop at the last day,
		// day(6). That shows reselecting today did not shrink or grow the list of seven days.
		drag(days, 7.2f);
		a.findViewById(R.id.save_btn).performClick();
		assertTrue(text(a, R.id.ordermess_time).contains(" " + day(6) + "   "));
	}
}
