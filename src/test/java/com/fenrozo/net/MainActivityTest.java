package com.fenrozo.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(GuidesActivity.class.getName(), Backend.next().getComponent().getClassName());
	}

	@Test
	public void laterLaunchWithoutShopAsksForOne() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("cityshop", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(SureShopActivity.class.getName(), Backend.next().getComponent().getClassName());
	}
}
