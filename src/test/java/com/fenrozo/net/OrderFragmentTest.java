/*
 * Tests of the orders tab, a pager holding an ongoing list (OrderingView) and a finished list
 * (OrderedView), each a pull-to-refresh list of order rows. Helpers find a page by class, then its
 * list, then a row by order number, so that tests can wait for a row, read its texts and buttons
 * and act on it. Actions are checked against three things: the server's order rows, the screens
 * they start, and the static order number handed to those screens. The static helpers prefs, drag
 * and confirm are also used by other test classes.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;
import com.fenrozo.net.view.OrderedView;
import com.fenrozo.net.view.OrderingView;
import com.fenrozo.net.view.PullToRefreshListView;
import com.fenrozo.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The orders tab of the home screen: its two lists and their rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class OrderFragmentTest {
	private ShopServer server;
	private ShouYeActivity home;

	@Before
	public void setUp() {
		server = Backend.start();
		// Shop 1 holds the orders these tests expect.
		prefs("cityshop").edit().putString("shopid", "1").putString("m_id", "0").commit();
	}

	/**
	 * Shared with the detail and rating tests to seed their preferences.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private void openTab() throws Exception {
		home = Robolectric.buildActivity(ShouYeActivity.class).setup().get();
		home.findViewById(R.id.tab_rb_2).performClick();
		// The pager is created after the tab click, so the test waits until it exists.
		Backend.until(() -> home.findViewById(R.id.vp_content) != null);
	}

	private ViewPager pager() {
		return (ViewPager) home.findViewById(R.id.vp_content);
	}

	/** The page of that class (OrderingView or OrderedView). */
	private View page(Class<?> type) {
		// Matches pages by class rather than by child index, and returns null until the pager has
		// created that page.
		for (int i = 0; i < pager().getChildCount(); i++) {
			if (type.isInstance(pager().getChildAt(i))) {
				return pager().getChildAt(i);
			}
		}
		return null;
	}

	private boolean shownOn(Class<?> type, int id) {
		return page(type) != null && page(type).findViewById(id).isShown();
	}

	private ListView list(Class<?> type) {
		View page = page(type);
		// Returns the list inside the pull-to-refresh wrapper, or null while the page is missing.
		return page == null ? null : ((PullToRefreshListView) page.findViewById(R.id.pullrefresh)).getRefreshableView();
	}

	/** The shown row of that order, once the list shows it. */
	private View row(Class<?> page, String number) throws Exception {
		// A one-element array lets the lambda pass the found row back out.
		View[] row = new View[1];
		Backend.until(() -> (row[0] = find(list(page), number)) != null);
		return row[0];
	}

	/**
	 * Scans only the rows the list has laid out, which is why the class runs in a 2000dp-tall
	 * window. It returns null while the list or the row is missing.
	 */
	private static View find(ListView list, String number) {
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (Backend.find(list.getChildAt(i), "订单编号：" + number) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).isShown();
	}

	private static int art(View row, int id) {
		// Returns the drawable resource that the view's background was created from.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** A finger moved across the view in ten steps. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		// All events share the down time t0, and each of the ten moves advances 100 ms and a tenth
		// of the distance. For example, a drag from y 50 to y 600 moves 55 pixels per step and
		// ends with the up event at the end point.
		long t0 = SystemClock.uptimeMillis(), t = t0;
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			t += 100;
			v.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void loggedOutAsksToLogInThenShowsTheLists() throws Exception {
		openTab();
		// Opening the tab while logged out shows a login toast and an immediate-login button.
		assertEquals("您还未登入，请先登入", ShadowToast.getTextOfLatestToast());
		View login = home.findViewById(R.id.immediately_login);
		login.performClick();
		Intent asked = Backend.next();
		assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
		Backend.login();
		// Result code 1 from the login screen makes both lists load and hides the login button.
		shadowOf(home).receiveResult(asked, 1, new Intent());
		row(OrderingView.class, "202311140001");
		row(OrderedView.class, "202311140007");
		assertEquals(View.GONE, login.getVisibility());
	}

	@Test
	public void tabsAndSwipesSwitchThePages() throws Exception {
		Backend.login();
		openTab();
		assertTrue(((RadioButton) home.findViewById(R.id.order_ing_btn)).isChecked());
		home.findViewById(R.id.order_ed_btn).performClick();
		assertEquals(1, pager().getCurrentItem());
		// A drag to the right returns to the first page and checks its radio button; the drag back
		// to the left checks the second one.
		drag(pager(), 50, 300, 350, 300);
		assertEquals(0, pager().getCurrentItem());
		assertTrue(((RadioButton) home.findViewById(R.id.order_ing_btn)).isChecked());
		drag(pager(), 350, 300, 50, 300);
		assertTrue(((RadioButton) home.findViewById(R.id.order_ed_btn)).isChecked());
	}

	@Test
	public void rowsShowStateAmountAndTheButtonsOfStatusAndPayStatus() throws Exception {
		Backend.login();
		openTab();
		View accepted = row(OrderingView.class, "202311140001");
		// The accepted order shows a zero amount under the order-amount label, and only its cancel
		// button is shown.
		assertTrue(Backend.texts(accepted).matches(".*下单时间：2023/11/2.* \\| 状态：商户已接单 \\| 订单金额 \\| ￥0.00"));
		assertTrue(shown(accepted, R.id.list_cancel_btn));
		assertFalse(shown(accepted, R.id.list_pay_btn) || shown(accepted, R.id.list_sure_btn));
		View unpaid = row(OrderingView.class, "202311140003");
		assertTrue(Backend.texts(unpaid).endsWith("状态：衣物清洗中 | 订单金额 | ￥45.00"));
		assertTrue(shown(unpaid, R.id.list_pay_btn) && unpaid.findViewById(R.id.list_pay_btn).isEnabled());
		assertEquals(R.drawable.list_pay_btn, art(unpaid, R.id.list_pay_btn));
		View paid = row(OrderingView.class, "202311140004");
		// Once the order is paid, the label changes to the paid amount, and the pay button is
		// disabled and shows the paid artwork.
		assertTrue(Backend.texts(paid).endsWith("状态：衣物清洗完毕 | 实付金额 | ￥44.00"));
		assertFalse(paid.findViewById(R.id.list_pay_btn).isEnabled());
		assertEquals(R.drawable.list_payed_btn, art(paid, R.id.list_pay_btn));
		View delivered = row(OrderingView.class, "202311140006");
		assertTrue(shown(delivered, R.id.list_sure_btn));
		assertFalse(shown(delivered, R.id.list_cancel_btn) || shown(delivered, R.id.list_pay_btn));
		View rated = row(OrderedView.class, "202311140007");
		assertTrue(Backend.texts(rated).endsWith("状态：订单完成 | 实付金额 | ￥35.00"));
		assertEquals(R.drawable.list_appraised_btn, art(rated, R.id.list_appraise_btn));
		assertFalse(rated.findViewById(R.id.list_appraise_btn).isEnabled());
		View unrated = row(OrderedView.class, "202311140008");
		assertTrue(unrated.findViewById(R.id.list_appraise_btn).isEnabled());
		unrated.findViewById(R.id.list_appraise_btn).performClick();
		assertEquals(OrderAppraiseActivity.class.getName(), Backend.next().getComponent().getClassName());
		// The order is handed to the rating screen through the static commonOrderNumber.
		assertEquals("202311140008", OrderCommonBen.commonOrderNumber);
	}

	@Test
	public void cancelAsksCancelsAndReloads() throws Exception {
		Backend.login();
		openTab();
		row(OrderingView.class, "202311140001").findViewById(R.id.list_cancel_btn).performClick();
		confirm();
		// After the cancel, the list reloads without the cancelled order, and the next order still
		// shows.
		Backend.until(() -> find(list(OrderingView.class), "202311140001") == null);
		assertEquals("0", server.row("orders", "order_number", "202311140001").getString("status"));
		row(OrderingView.class, "202311140002");
	}

	@Test
	public void cancelTheBackendRefusesSaysSo() throws Exception {
		Backend.login();
		openTab();
		View row = row(OrderingView.class, "202311140002");
		// Moving the order to status 3 after its row is shown is expected to make the backend
		// refuse the cancel.
		server.row("orders", "order_number", "202311140002").put("status", "3");
		row.findViewById(R.id.list_cancel_btn).performClick();
		confirm();
		Backend.until(() -> "取消订单失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void confirmReceiptMovesTheOrderToTheFinishedList() throws Exception {
		Backend.login();
		openTab();
		row(OrderingView.class, "202311140006").findViewById(R.id.list_sure_btn).performClick();
		confirm();
		// Confirming receipt moves the order to the finished list with status 7 and takes it out
		// of the ongoing list.
		row(OrderedView.class, "202311140006");
		assertEquals("7", server.row("orders", "order_number", "202311140006").getString("status"));
		assertEquals(null, find(list(OrderingView.class), "202311140006"));
	}

	@Test
	public void payAndRowOpenTheirScreensWithTheOrder() throws Exception {
		Backend.login();
		openTab();
		row(OrderingView.class, "202311140005").findViewById(R.id.list_pay_btn).performClick();
		assertEquals(OrderPayActivity.class.getName(), Backend.next().getComponent().getClassName());
		assertEquals("202311140005", OrderCommonBen.commonOrderNumber);
		ListView list = list(OrderingView.class);
		View row = row(OrderingView.class, "202311140003");
		// A tap on the row opens the detail screen for that order.
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertEquals(OrderDetailActivity.class.getName(), Backend.next().getComponent().getClassName());
		assertEquals("202311140003", OrderCommonBen.commonOrderNumber);
	}

	/** Orders the customer books, as the subscribe screen asks for them. */
	private void book(int count) {
		for (int i = 0; i < count; i++) {
			// Each pass sends one booking request from the test thread, stamped with the current
			// time in seconds.
			String[] array = { "shop_id=1", "address_id=1", "user_id=1", "user_remark=", "subscribe_time=1700000000",
					"channel=ANDROID", "app_id=YOUR_APP_ID", "time=" + System.currentTimeMillis() / 1000 };
			HttpNet.getStringForGet(Sort.GetUrl(array, "/order/subscribe.html?"));
		}
	}

	@Test
	public void pullingDownReloadsAndTheEndLoadsTheNextPage() throws Exception {
		Backend.login();
		openTab();
		ListView list = list(OrderingView.class);
		row(OrderingView.class, "202311140001");
		book(5);
		// Pulling the list's wrapper down reloads it; the fifth booked order is expected as
		// 202311140013, and the first page holds 10 rows.
		drag((View) list.getParent(), 100, 50, 100, 600);
		row(OrderingView.class, "202311140013");
		assertEquals(10, list.getAdapter().getCount());
		// Dragging up at the end loads the next page, taking the count from 10 to 11.
		drag((View) list.getParent(), 100, 600, 100, 50);
		Backend.until(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void aFailedLoadShowsRetryAndRetryLoadsAgain() throws Exception {
		Backend.login();
		Backend.offline(() -> {
			openTab();
			// With the backend offline, the first load shows the failure layout; once it is back
			// online, the retry button loads again.
			Backend.until(() -> shownOn(OrderingView.class, R.id.fail_lout));
		});
		page(OrderingView.class).findViewById(R.id.reset_btn).performClick();
		row(OrderingView.class, "202311140001");
		assertFalse(shownOn(OrderingView.class, R.id.fail_lout));
	}

	/** The refresh header's text on that page. */
	private String header(Class<?> type) {
		return ((TextView) ((ViewGroup) page(type).findViewById(R.id.pullrefresh)).getChildAt(0)).getText().toString();
	}

	@Test
	public void aFailedPullEndsTheRefreshOnBothLists() throws Exception {
		Backend.login();
		openTab();
		row(OrderingView.class, "202311140001");
		row(OrderedView.class, "202311140007");
		Backend.offline(() -> {
			for (Class<?> type : new Class<?>[] { OrderingView.class, OrderedView.class }) {
				drag((View) list(type).getParent(), 100, 50, 100, 600);
				// Right after the drag, the header shows the refreshing text; the test then waits
				// for "刷新成功" in the header together with the failure layout.
				assertEquals("正在刷新…", header(type));
				Backend.until(() -> "刷新成功".equals(header(type)) && shownOn(type, R.id.fail_lout));
			}
			// After the failed pull, the ongoing list has no rows.
			assertEquals(0, list(OrderingView.class).getChildCount());
		});
	}

	@Test
	public void theEndLoadsEachPageOnce() throws Exception {
		Backend.login();
		book(14);
		// Marks orders 202311140009 to 202311140017 as finished (status 7), so each list has more
		// than one page; %02d pads 9 to "09".
		for (int i = 9; i < 18; i++) {
			server.row("orders", "order_number", String.format("2023111400%02d", i)).put("status", "7");
		}
		openTab();
		for (Class<?> type : new Class<?>[] { OrderingView.class, OrderedView.class }) {
			ListView list = list(type);
			Backend.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
			drag((View) list.getParent(), 100, 600, 100, 50);
			// Two drags to the end in a row must still load only one more page.
			drag((View) list.getParent(), 100, 600, 100, 50);
			boolean[] done = new boolean[1];
			// SERIAL_EXECUTOR runs its tasks in order, so once this task has run, every AsyncTask
			// queued before it has finished; idling the main looper then delivers their results.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
			Backend.until(() -> done[0]);
			shadowOf(Looper.getMainLooper()).idle();
			// Ten rows plus one more page gives 11; a second page load would give more.
			assertEquals(type.getSimpleName(), 11, list.getAdapter().getCount());
		}
	}

	@Test
	public void withoutOrdersBothListsSaySo() throws Exception {
		Backend.login();
		// Shop 2 has no orders, so both pages show the empty layout.
		prefs("cityshop").edit().putString("shopid", "2").commit();
		openTab();
		Backend.until(() -> shownOn(OrderingView.class, R.id.none_order) && shownOn(OrderedView.class, R.id.none_order));
	}
}
