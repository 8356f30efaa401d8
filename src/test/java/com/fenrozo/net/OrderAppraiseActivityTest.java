/*
 * Tests of the rating screen for a logged-in user. The three star bars are tapped with real touch
 * events, and their score texts follow the taps. Submit checks each bar and then the comment, in
 * that order, before it sends anything. A sent rating is read back from the server's order row; a
 * refused one leaves the row without a comment.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.server.ShopServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderAppraiseActivityTest {
	private ShopServer server;
	private OrderAppraiseActivity rate;

	@Before
	public void setUp() {
		server = Backend.start();
		Backend.login();
		OrderFragmentTest.prefs("cityshop").edit().putString("shopid", "1").commit();
	}

	private void open(String number) {
		// The screen reads the order from this static, so it must be set before the activity is
		// built.
		OrderCommonBen.commonOrderNumber = number;
		rate = Robolectric.buildActivity(OrderAppraiseActivity.class).setup().get();
	}

	/** Taps the bar on its n-th star. */
	private void tap(int bar, int stars) {
		RatingBar b = (RatingBar) rate.findViewById(bar);
		// Aims 70% of the way into the chosen star inside the padded track. With no padding and a
		// width of 500, four stars gives 500 × 3.7 / 5 = 370, which lies inside the fourth star's
		// span of 300 to 400.
		float x = b.getPaddingLeft() + (b.getWidth() - b.getPaddingLeft() - b.getPaddingRight()) * (stars - 0.3f) / 5;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, b.getHeight() / 2f, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, b.getHeight() / 2f, 0));
	}

	private String submit() {
		rate.findViewById(R.id.submit_appraise_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return ((TextView) rate.findViewById(id)).getText().toString();
	}

	@Test
	public void ratingIsSentAndReturnsOne() throws Exception {
		open("202311140008");
		tap(R.id.shop_appraise_star, 4);
		tap(R.id.shop_speed_star, 5);
		tap(R.id.shop_quality_star, 3);
		assertEquals("4分", text(R.id.shop_appraise_score));
		assertEquals("5分", text(R.id.shop_speed_score));
		assertEquals("3分", text(R.id.shop_quality_score));
		((TextView) rate.findViewById(R.id.user_appraise_text)).setText("洗得很干净 谢谢");
		submit();
		// The rating is sent in the background, so the test waits until the screen finishes.
		Backend.until(() -> rate.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(rate).getResultCode());
		// Result code 1 with the action "initorder" matches the result that
		// OrderDetailActivityTest feeds back after a rating.
		assertEquals("initorder", shadowOf(rate).getResultIntent().getAction());
		JSONObject order = server.row("orders", "order_number", "202311140008");
		assertEquals("1", order.getString("is_commented"));
		JSONObject c = order.getJSONObject("comment");
		// Attitude 4, speed 5 and quality 3 are stored as "4", "5" and "3", so the joined fields
		// read 453 followed by the comment.
		assertEquals("453洗得很干净 谢谢", c.getString("attitude") + c.getString("speed") + c.getString("quality") + c.getString("content"));
	}

	@Test
	public void submitChecksEachBarThenTheComment() throws Exception {
		open("202311140008");
		assertEquals("需要对服务态度打个分哦", submit());
		tap(R.id.shop_appraise_star, 2);
		assertEquals("需要对服务速度打个分哦", submit());
		tap(R.id.shop_speed_star, 2);
		assertEquals("需要对服务质量打个分哦", submit());
		tap(R.id.shop_quality_star, 2);
		((TextView) rate.findViewById(R.id.user_appraise_text)).setText("  ");
		assertEquals("写点评论吧", submit());
		assertFalse(rate.isFinishing());
	}

	@Test
	public void aRefusedRatingSaysItFailed() throws Exception {
		// Order 202311140007 is the one OrderFragmentTest shows as already rated, and the backend
		// is expected to refuse it.
		open("202311140007");
		tap(R.id.shop_appraise_star, 1);
		tap(R.id.shop_speed_star, 1);
		tap(R.id.shop_quality_star, 1);
		((TextView) rate.findViewById(R.id.user_appraise_text)).setText("一般");
		submit();
		Backend.until(() -> "评价失败，请稍后充重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(rate.isFinishing());
		assertFalse(server.row("orders", "order_number", "202311140007").has("comment"));
	}
}
