/*
 * Pages through every guide page and taps "立即体验" on the last one. That tap must clear isFirstIn
 * and open SureShopActivity.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidesActivityTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void theLastPagesButtonEndsTheGuidesAndAsksForAShop() throws Exception {
		GuidesActivity guides = Robolectric.buildActivity(GuidesActivity.class).setup().get();
		ViewPager pager = (ViewPager) guides.findViewById(R.id.viewpager);
		// Starts at 1 because the pager opens on page 0. Idling after each change lets the pager
		// settle, so the last page's button is shown when it is searched for.
		for (int page = 1; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Backend.find(pager, "立即体验").performClick();
		assertFalse(guides.getSharedPreferences("cityshop", 0).getBoolean("isFirstIn", true));
		assertEquals(SureShopActivity.class.getName(), Backend.next().getComponent().getClassName());
	}
}
