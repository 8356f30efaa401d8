/*
 * Tests the address list screen against the local server, starting from address 1 saved as the
 * chosen one in the otherAddressPreferce preferences. Tapping a row stores it as chosen, marks it
 * default on the server and closes the screen. Swiping a row reveals a delete button that removes
 * the address both on the server and from the preferences. setUp waits for the list's load threads
 * to finish so that late answers cannot disturb these checks.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenrozo.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendReceiveAddressActivityTest {
	private ShopServer server;
	private SendReceiveAddressActivity list;
	private ListView rows;
	private SharedPreferences chosen;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		Backend.login();
		// These preferences hold the chosen address. Row marks and the deletion checks are
		// compared against the id stored here.
		chosen = app.getSharedPreferences("otherAddressPreferce", Context.MODE_PRIVATE);
		chosen.edit().putString("id", "1").putString("myName", "张三").commit();
		list = Robolectric.buildActivity(SendReceiveAddressActivity.class).setup().get();
		rows = (ListView) list.findViewById(R.id.useother_address_listview);
		// both loads (onCreate and onResume) answered, so no late answer brings a deleted row back
		Backend.until(() -> rows.getChildCount() == 2 && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(SendReceiveAddressActivity.class.getName())));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the resource id the row's selection background was created from. The chosen row
	 * shows the select drawable, and the others show the normal one.
	 */
	private int mark(int row) {
		return shadowOf(rows.getChildAt(row).findViewById(R.id.userother_elsectaddress).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void tappingARowChoosesItAsDefault() throws Exception {
		assertTrue(Backend.texts(rows.getChildAt(0)).contains("张三 | 13800138000 | 深圳市南山区科技园中二路2号101"));
		assertEquals(R.drawable.useother_address_select, mark(0));
		assertEquals(R.drawable.uerother_address_normal, mark(1));
		// Tapping row 1 is expected to copy its name, phone, address and id into the preferences.
		// The server's default flag then moves to it, which is checked after the screen has
		// already closed.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(list.isFinishing());
		assertEquals("李四", chosen.getString("myName", ""));
		assertEquals("13800138001", chosen.getString("myPhone", ""));
		assertEquals("深圳市南山区海德三道海岸城2座", chosen.getString("myAddress", ""));
		assertEquals("2", chosen.getString("id", ""));
		Backend.until(() -> server.row("addresses", "id", "2").getString("is_default").equals("1"));
		assertEquals("0", server.row("addresses", "id", "1").getString("is_default"));
	}

	@Test
	public void aReloadThatCannotBeReadLeavesNoRowsShown() throws Exception {
		// With the phone field missing, the reloaded list cannot be read. The adapter is expected
		// to end empty rather than keep the old rows.
		server.row("addresses", "id", "1").remove("phone");
		list.onResume();
		Backend.until(() -> rows.getAdapter().getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getChildCount());
	}

	/**
	 * A quick right-to-left drag across the row's middle, from 10 pixels inside the right edge to
	 * x = 10 within 100 ms, reveals the row's delete button.
	 */
	private void swipe(int row) {
		View r = rows.getChildAt(row);
		float y = r.getTop() + r.getHeight() / 2f, x = rows.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void deletingTheChosenAddressClearsItAndTheFlagFollowsTheList() throws Exception {
		swipe(0);
		Backend.find(rows.getChildAt(0), "删除").performClick();
		// Deleting the chosen address removes its id and name from the preferences. is_addreess
		// stays true because one address is still left.
		assertFalse(chosen.contains("id"));
		assertFalse(chosen.contains("myName"));
		assertTrue(chosen.getBoolean("is_addreess", false));
		Backend.until(() -> rows.getChildCount() == 1 && server.row("addresses", "id", "1") == null);
		assertTrue(Backend.texts(rows).contains("李四"));
		swipe(0);
		Backend.find(rows.getChildAt(0), "删除").performClick();
		// Once the last address is deleted, is_addreess turns false.
		assertFalse(chosen.getBoolean("is_addreess", true));
		Backend.until(() -> server.row("addresses", "id", "2") == null);
	}
}
