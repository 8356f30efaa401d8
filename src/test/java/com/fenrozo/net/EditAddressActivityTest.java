/*
 * Edits the second address from the address list's row menu, then checks the server row and the
 * chosen address after saving. An address is stored as place and detail joined by '—'. The form
 * shows the two parts in separate fields and joins them again on save.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrozo.server.ShopServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditAddressActivityTest {

	private static String text(EditAddressActivity form, int id) {
		return ((EditText) form.findViewById(id)).getText().toString();
	}

	@Test
	public void editsTheRowFromTheListMenu() throws Exception {
		final ShopServer server = Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		Backend.login();
		// Shop position and range are set as in the add-address tests before the list opens.
		app.getSharedPreferences("cityshop", Context.MODE_PRIVATE).edit().putString("shoplat", "22.540")
				.putString("shoplng", "113.950").putString("shopreceiving_range", "5").commit();
		// Giving the stored address a detail part makes the split visible: "海岸城—2座101" must show
		// as "海岸城" and "2座101".
		server.row("addresses", "id", "2").put("address", "海岸城—2座101");
		SendReceiveAddressActivity list = Robolectric.buildActivity(SendReceiveAddressActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.useother_address_listview);
		Backend.until(() -> rows.getChildCount() == 2);
		// The row's menu button opens a menu whose "编辑" item is found by its text inside that same
		// row.
		rows.getChildAt(1).findViewById(R.id.popupwindow_btn).performClick();
		Backend.find(rows.getChildAt(1), "编辑").performClick();
		Intent intent = Backend.next();
		assertEquals(EditAddressActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries the row id as a string extra.
		assertEquals("2", intent.getStringExtra("address_id"));
		final EditAddressActivity form = (EditAddressActivity) Backend.open(intent);
		assertEquals("李四", text(form, R.id.addnew_address_name));
		assertEquals("13800138001", text(form, R.id.addnew_address_phone));
		assertEquals("海岸城", text(form, R.id.addnew_address_address));
		assertEquals("2座101", text(form, R.id.addnew_address_detail));
		((EditText) form.findViewById(R.id.addnew_address_phone)).setText("13912345678");
		((EditText) form.findViewById(R.id.addnew_address_detail)).setText("3座");
		// On save, phone and detail change and the name is kept. The joined address also becomes
		// myAddress in "otherAddressPreferce".
		form.findViewById(R.id.title_right_btn).performClick();
		Backend.until(() -> form.isFinishing());
		JSONObject row = server.row("addresses", "id", "2");
		assertEquals("13912345678", row.getString("phone"));
		assertEquals("海岸城—3座", row.getString("address"));
		assertEquals("李四", row.getString("name"));
		assertEquals("海岸城—3座", app.getSharedPreferences("otherAddressPreferce", Context.MODE_PRIVATE)
				.getString("myAddress", ""));
	}
}
