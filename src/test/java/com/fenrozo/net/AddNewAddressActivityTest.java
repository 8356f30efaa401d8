/*
 * Drives AddNewAddressActivity under Robolectric against the ShopServer from Backend. It checks
 * the saved address rows, the chosen-address preferences and the toasts. setUp logs in and stores
 * the shop id, position and receiving range in "cityshop" before any activity is built. Each test
 * then fills the form and presses the title's right button. Backend.until pumps the main looper so
 * that replies from background threads are applied.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrozo.net.util.CityShopCommonBen;
import com.fenrozo.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddNewAddressActivityTest {
	private ShopServer server;
	/**
	 * Application context whose preferences the app also reads and writes.
	 */
	private Context app = RuntimeEnvironment.getApplication();
	private AddNewAddressActivity form;

	@Before
	public void setUp() {
		server = Backend.start();
		Backend.login();
		app.getSharedPreferences("cityshop", Context.MODE_PRIVATE).edit().putString("shopid", "1")
				.putString("m_id", "0").putString("shoplat", "22.540").putString("shoplng", "113.950")
				.putString("shopreceiving_range", "5").commit();
		CityShopCommonBen.localaddresse = ""; // no location fix: the address field opens empty
	}

	/**
	 * setup runs the lifecycle through resume, so the form is shown before any field is typed.
	 */
	private void open() {
		form = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/**
	 * Resetting first means the wait ends only on a toast from this press, not one left over from
	 * an earlier save. The text must then match exactly.
	 */
	private void save(String toast) throws Exception {
		ShadowToast.reset();
		form.findViewById(R.id.title_right_btn).performClick();
		Backend.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Starts from the address list. Its two rows must load before its add button is pressed, so
	 * the form is opened from the intent that list sent.
	 */
	@Test
	public void addsAPickedSuggestionWithDetailAndChoosesIt() throws Exception {
		ActivityController<SendReceiveAddressActivity> list =
				Robolectric.buildActivity(SendReceiveAddressActivity.class).setup();
		final ListView rows = (ListView) list.get().findViewById(R.id.useother_address_listview);
		Backend.until(() -> rows.getChildCount() == 2);
		list.get().findViewById(R.id.add_address).performClick();
		Intent add = Backend.next();
		form = (AddNewAddressActivity) Backend.open(add);
		type(R.id.addnew_address_name, "王五");
		type(R.id.addnew_address_phone, "13912345678");
		// Once a single suggestion row shows, the check below expects the trailing '！' to be gone
		// from the field and the detail row still hidden.
		type(R.id.addnew_address_address, "大冲！");
		final ListView sug = (ListView) form.findViewById(R.id.address_list);
		Backend.until(() -> sug.getChildCount() == 1);
		assertEquals("大冲", ((EditText) form.findViewById(R.id.addnew_address_address)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.detail_address_ll).getVisibility());
		// Picking the suggestion must fill in its full name, empty the suggestion list and reveal
		// the detail field.
		sug.performItemClick(sug.getChildAt(0), 0, 0);
		Backend.until(() -> sug.getChildCount() == 0);
		assertEquals("大冲商务中心", ((EditText) form.findViewById(R.id.addnew_address_address)).getText().toString());
		assertEquals(0, sug.getAdapter().getCount());
		assertEquals(View.VISIBLE, form.findViewById(R.id.detail_address_ll).getVisibility());
		type(R.id.addnew_address_detail, "2栋");
		form.findViewById(R.id.title_right_btn).performClick();
		Backend.until(() -> form.isFinishing());
		// The new row is expected as id 3, with place and detail joined by '—': "大冲商务中心" plus "2栋"
		// gives "大冲商务中心—2栋".
		assertEquals("大冲商务中心—2栋", server.row("addresses", "id", "3").getString("address"));
		assertEquals("王五", server.row("addresses", "id", "3").getString("name"));
		// Saving also makes the new address the chosen one in "otherAddressPreferce".
		SharedPreferences chosen = app.getSharedPreferences("otherAddressPreferce", Context.MODE_PRIVATE);
		assertEquals("3", chosen.getString("id", ""));
		assertEquals("大冲商务中心—2栋", chosen.getString("myAddress", ""));
		assertEquals("13912345678", chosen.getString("myPhone", ""));
		// Pausing and resuming the list must reload it so the new row appears in its texts.
		list.pause().resume();
		Backend.until(() -> Backend.texts(rows).contains("王五 | 13912345678 | 大冲商务中心—2栋"));
	}

	/**
	 * Each save reports only one failing check. Fields are filled one at a time to walk the order:
	 * empty phone, name, address, then phone format. The last phone has 11 digits but is still
	 * refused.
	 */
	@Test
	public void checksTheFieldsInOrder() throws Exception {
		app.getSharedPreferences("otherAddressPreferce", Context.MODE_PRIVATE).edit()
				.putString("myPhone", "13800138000").commit();
		open();
		// The phone field starts filled from the stored myPhone. Its clear button empties it and
		// hides itself as INVISIBLE.
		form.findViewById(R.id.tel_delect).performClick();
		assertEquals("", ((EditText) form.findViewById(R.id.addnew_address_phone)).getText().toString());
		assertEquals(View.INVISIBLE, form.findViewById(R.id.tel_delect).getVisibility());
		save("联系人电话不能为空");
		type(R.id.addnew_address_phone, "12345678901");
		save("联系人不能为空");
		type(R.id.addnew_address_name, "王五");
		save("地址不能为空");
		type(R.id.addnew_address_address, "南山科技园");
		save("请输入正确的手机号码");
	}

	/**
	 * Opens the form with a valid name and phone, so only the address decides how the save ends.
	 */
	private void fill(String address) {
		open();
		type(R.id.addnew_address_name, "王五");
		type(R.id.addnew_address_phone, "13912345678");
		type(R.id.addnew_address_address, address);
	}

	@Test
	public void refusesAnAddressOutOfTheShopsRange() throws Exception {
		// The shop is at 22.540, 113.950 with range "5" from setUp. This address is expected to
		// lie outside that range, so no row is added and the form stays open.
		fill("广州塔");
		save("您所在的地址不在店铺服务范围内,请重新输入地址");
		assertFalse(form.isFinishing());
		assertNull(server.row("addresses", "id", "3"));
	}

	@Test
	public void refusesAnAddressTheMapCannotFind() throws Exception {
		// An address the map cannot find gives the error toast and no new row.
		fill("火星路1号");
		save("抱歉，您输入的地址有误");
		assertNull(server.row("addresses", "id", "3"));
	}

	@Test
	public void saysSoWhenTheBackendRefuses() throws Exception {
		// User id 99 replaces the logged-in user before the form opens, so the save is refused,
		// the failure toast shows and the form stays open.
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "99").commit();
		fill("南山科技园");
		save("修改地址失败，请稍后再试");
		assertFalse(form.isFinishing());
	}
}
