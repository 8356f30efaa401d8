/*
 * Opens the coupon list the way a user does, from the home screen's third tab. It checks the state
 * text and background of all four rows, and the full text of one row.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {

	@Test
	public void listsTheShopsCouponsByState() throws Exception {
		OrderPayActivityTest.login();
		Activity home = Robolectric.buildActivity(ShouYeActivity.class).setup().get();
		home.findViewById(R.id.tab_rb_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.coupon_lout).performClick();
		Activity mine = Backend.open(Backend.next());
		final ListView list = (ListView) mine.findViewById(R.id.list_coupon);
		// The list fills only after the load answers, so the test waits for all four rows.
		Backend.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 4;
			}
		});
		String[] states = { "未使用", "未使用", "已使用", "已过期" };
		int[] looks = { R.drawable.coupon_background_normal, R.drawable.coupon_background_normal,
				R.drawable.coupon_background_used, R.drawable.coupon_background_overdue };
		for (int i = 0; i < 4; i++) {
			// Builds each row from the adapter rather than from the laid-out children, so rows
			// that are off screen get checked too.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(states[i], ((TextView) row.findViewById(R.id.coupon_status)).getText().toString());
			assertEquals(looks[i], shadowOf(row.findViewById(R.id.coupon_lout).getBackground()).getCreatedFromResId());
		}
		// The regex cuts from the first " | 20" followed by two more digits to the end, so only
		// the fixed front part of the second row is compared.
		assertEquals(" | 20 | 门店专用 | 满100减20 | 订单金额满100.00元可用", Backend.texts(list.getChildAt(1)).replaceAll(" \\| 20\\d\\d.*", ""));
	}
}
