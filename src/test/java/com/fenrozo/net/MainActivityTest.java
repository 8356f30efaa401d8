/*
 * Robolectric tests of the launch screen's routing: each builds MainActivity and checks which
 * screen it starts next, chosen from the "cityshop" preferences. The first-launch test also checks
 * that the location, a client id and the backend's update info end up stored.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrozo.net.util.CityShopCommonBen;
import com.fenrozo.net.util.OrderCommonBen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void firstLaunchShowsTheGuides() throws Exception {
		Backend.stand(22.533, 113.936);
		// Cleared first, so the later not-null check proves that the launch assigned a client id.
		OrderCommonBen.commonClientId = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(GuidesActivity.class.getName(), Backend.next().getComponent().getClassName());
		assertEquals(22.533, CityShopCommonBen.latitude, 0);
		assertEquals("深圳大学", CityShopCommonBen.localaddresse);
		assertNotNull(OrderCommonBen.commonClientId);
		final SharedPreferences version = RuntimeEnvironment.getApplication().getSharedPreferences("version", 0);
		// The update check may finish after setup returns, so the test waits for the "updatecode"
		// key before it reads the other version entries.
		Backend.until(() -> version.contains("updatecode"));
		assertEquals("2", version.getString("versioncode", ""));
		assertEquals(Backend.server.url() + "/download/fenrozo.apk", version.getString("downloadurl", ""));
	}

	@Test
	public void laterLaunchWithoutShopAsksForOne() throws Exception {
		// With isFirstIn false and no shopname stored, the launch is expected to ask for a shop.
		RuntimeEnvironment.getApplication().getSharedPreferences("cityshop", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(SureShopActivity.class.getName(), Backend.next().getComponent().getClassName());
	}

	@Test
	public void laterLaunchWithAShopOpensHome() throws Exception {
		// Same as the test above, but a stored shopname sends the launch straight to the home
		// screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("cityshop", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).putString("shopname", "科技园店").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(ShouYeActivity.class.getName(), Backend.next().getComponent().getClassName());
	}
}
