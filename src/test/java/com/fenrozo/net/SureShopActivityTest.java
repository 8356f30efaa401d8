/*
 * Tests the shop picker screen. A device position is fed to the app's location client, the screen
 * turns it into an address, the nearest shop in its header and a list of other shops. Tapping a
 * row or the header moves the select mark, and the confirm button saves that shop's fields into
 * the cityshop preferences before going home. Other tests cover searching a typed address, an
 * address that cannot be placed, having no position fix, and the back-key warning.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrozo.net.app.App;
import com.fenrozo.net.util.CityShopCommonBen;
import com.fenrozo.net.util.InstantAutoComplete;
import com.fenrozo.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SureShopActivityTest {
	private ShopServer server;
	private SureShopActivity shop;
	private ListView list;

	@Before
	public void setUp() {
		server = Backend.start();
		// latitude is a static shared across tests. Resetting it stops a position from an earlier
		// test from carrying over, so withoutAFixItAsksForAnAddress sees no fix.
		CityShopCommonBen.latitude = 0.0;
	}

	/** The device stands there; the app's location client reports it, then the screen asks for shops. */
	private void open(double lat, double lng) throws Exception {
		Backend.stand(lat, lng);
		// The location client is started and the main looper idled before the screen is built, so
		// the position has been reported by the time it asks for shops.
		App.getInstance().mLocationClient.start();
		shadowOf(Looper.getMainLooper()).idle();
		shop = Robolectric.buildActivity(SureShopActivity.class).setup().get();
		list = (ListView) shop.findViewById(R.id.shop_list);
		Backend.until(() -> list.getAdapter() != null);
		// The triangle button expands the shop list. The wait then lasts until every adapter row
		// has been laid out as a child view.
		shop.findViewById(R.id.trianglebutton).performClick();
		Backend.until(() -> list.getChildCount() == list.getAdapter().getCount());
	}

	private String text(int id) {
		return text(shop.getWindow().getDecorView(), id);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id behind a row's select button background, either shop_select or
	 * shop_normal.
	 */
	private int mark(View view) {
		return shadowOf(view.findViewById(R.id.shop_select_btn).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsTheShopsNearThePositionAndSavesTheChosenOne() throws Exception {
		open(22.540, 113.950);
		assertEquals("科技园", text(R.id.sure_address));
		assertEquals("泛洁洗衣（科技园店）", text(R.id.main_shop_name));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getChildCount());
		assertEquals("泛洁洗衣（大冲店）", text(list.getChildAt(0), R.id.shop_name));
		// Each row's address ends with its distance from the position in kilometres, shown to two
		// decimals.
		assertEquals("深圳市南山区海德三道8号（相距2.89公里）", text(list.getChildAt(1), R.id.shop_address));
		list.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.shop_normal, mark(shop.findViewById(R.id.recommend_shop)));
		assertEquals(R.drawable.shop_normal, mark(list.getChildAt(0)));
		assertEquals(R.drawable.shop_select, mark(list.getChildAt(1)));
		// Confirming writes every field of the marked shop into cityshop and then starts the home
		// screen.
		shop.findViewById(R.id.sure_shop_btn).performClick();
		SharedPreferences saved = shop.getSharedPreferences("cityshop", 0);
		assertEquals("2", saved.getString("shopid", null));
		assertEquals("0", saved.getString("m_id", null));
		assertEquals("海岸城店", saved.getString("shopname", null));
		assertEquals("0755-26000002", saved.getString("shoptel", null));
		assertEquals("深圳市南山区海德三道8号", saved.getString("shopaddress", null));
		assertEquals("5", saved.getString("shopreceiving_range", null));
		assertEquals("09:00-22:00", saved.getString("shophusiness_hours", null));
		assertEquals("8-22", saved.getString("shopdelivery_time", null));
		assertEquals(server.url() + "/img/logo2.png", saved.getString("shoplogo", null));
		assertEquals("113.937", saved.getString("shoplng", null));
		assertEquals("22.517", saved.getString("shoplat", null));
		// This shop has no brand, so shopbrand is saved as an empty string, not left out.
		assertEquals("", saved.getString("shopbrand", null));
		assertEquals(ShouYeActivity.class.getName(), Backend.next().getComponent().getClassName());
	}

	@Test
	public void theHeaderTakesTheMarkBack() throws Exception {
		open(22.540, 113.950);
		list.getChildAt(1).performClick();
		shop.findViewById(R.id.recommend_shop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.shop_select, mark(shop.findViewById(R.id.recommend_shop)));
		assertEquals(R.drawable.shop_normal, mark(list.getChildAt(1)));
		shop.findViewById(R.id.sure_shop_btn).performClick();
		SharedPreferences saved = shop.getSharedPreferences("cityshop", 0);
		assertEquals("1", saved.getString("shopid", null));
		assertEquals("科技园店", saved.getString("shopname", null));
		assertEquals("泛洁洗衣", saved.getString("shopbrand", null));
	}

	@Test
	public void aLinkedShopIsSavedUnderItsLink() throws Exception {
		open(22.540, 113.950);
		list.getChildAt(0).performClick();
		shop.findViewById(R.id.sure_shop_btn).performClick();
		SharedPreferences saved = shop.getSharedPreferences("cityshop", 0);
		assertEquals("1", saved.getString("shopid", null));
		// The linked row is saved with shopid 1 and m_id 3, while the unlinked shop in the first
		// test keeps m_id 0.
		assertEquals("3", saved.getString("m_id", null));
		assertEquals("大冲店", saved.getString("shopname", null));
	}

	@Test
	public void searchingAnAddressReloadsTheShopsNearIt() throws Exception {
		open(22.540, 113.950);
		final InstantAutoComplete address = (InstantAutoComplete) shop.findViewById(R.id.sure_address);
		address.setText("海岸");
		// Typing part of an address fills the suggestion adapter in the background. A single
		// suggestion is expected for this text.
		Backend.until(() -> address.getAdapter() != null && address.getAdapter().getCount() == 1);
		assertEquals("海岸城", text(address.getAdapter().getView(0, null, list), R.id.contentTextView));
		address.setText("深圳市海岸城");
		shop.findViewById(R.id.search_btn).performClick();
		// After the search, the header shows the shop nearest the searched address. The previous
		// header shop now appears as the only list row.
		Backend.until(() -> text(R.id.main_shop_name).equals("海岸城店"));
		Backend.until(() -> list.getChildCount() == 1);
		assertEquals("泛洁洗衣（科技园店）", text(list.getChildAt(0), R.id.shop_name));
	}

	@Test
	public void anAddressTheMapCannotPlaceIsRefused() throws Exception {
		open(22.540, 113.950);
		((TextView) shop.findViewById(R.id.sure_address)).setText("火星基地");
		shop.findViewById(R.id.search_btn).performClick();
		// An address the map lookup cannot place shows the hint text and the error toast, and
		// hides the shop layout.
		Backend.until(() -> shop.findViewById(R.id.hint_text).getVisibility() == View.VISIBLE);
		assertEquals("抱歉，您输入的地址有误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, shop.findViewById(R.id.shop_lout).getVisibility());
	}

	@Test
	public void withoutAFixItAsksForAnAddress() throws Exception {
		// No position was stood here, so the screen reports the location failure at once and sets
		// no list adapter.
		shop = Robolectric.buildActivity(SureShopActivity.class).setup().get();
		assertEquals("定位失败，请手动输入地址", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) shop.findViewById(R.id.shop_list)).getAdapter());
	}

	@Test
	public void backOnceWarnsBeforeLeaving() throws Exception {
		shop = Robolectric.buildActivity(SureShopActivity.class).setup().get();
		// A single back press only shows the warning toast. Leaving the screen takes a second
		// press.
		shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
