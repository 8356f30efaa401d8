/*
 * Checks LoginActivity against the test server: requesting a code and its countdown, login storing
 * the user and default address, phone checks, a wrong code, and the keyboard toggle. setUp stores
 * a shop in "cityshop" before building the activity, and the screen shows that shop's brand and
 * name. The code typed in is read back from the server with lastCode.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.server.ShopServer;
import com.igexin.sdk.PushManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private ShopServer server;
	private LoginActivity login;
	private Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = Backend.start();
		app.getSharedPreferences("cityshop", Context.MODE_PRIVATE).edit().putString("shopid", "1")
				.putString("m_id", "0").putString("shopname", "科技园店").putString("shopbrand", "泛洁洗衣").commit();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	@Test
	public void logsInWithTheTextedCode() throws Exception {
		// The push client is initialised and the looper idled first, so a client id exists to
		// reach the server on login.
		PushManager.getInstance().initialize(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("泛洁洗衣", ((TextView) login.findViewById(R.id.shop_brand)).getText().toString());
		assertEquals("（科技园店）", ((TextView) login.findViewById(R.id.shop_name)).getText().toString());
		assertEquals(R.drawable.us_logo,
				shadowOf(((ImageView) login.findViewById(R.id.imageset_logo)).getDrawable()).getCreatedFromResId());
		type(R.id.phone_text, "13800138000");
		final Button code = (Button) login.findViewById(R.id.register_get_code_btn);
		code.performClick();
		// Waits until the server has issued a code for this phone. The button must then be
		// disabled and counting down, with text ending in "秒".
		Backend.until(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastCode("13800138000") != null;
			}
		});
		assertFalse(code.isEnabled());
		assertTrue(code.getText().toString().endsWith("秒"));
		type(R.id.password_text, server.lastCode("13800138000"));
		login.findViewById(R.id.login_btn).performClick();
		final SharedPreferences address = app.getSharedPreferences("otherAddressPreferce", Context.MODE_PRIVATE);
		// The wait covers finishing, the default address being stored and the client id reaching
		// the server, as all three must be done before the checks below.
		Backend.until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() && address.contains("is_addreess")
						&& server.row("users", "id", "1").has("client_id");
			}
		});
		assertEquals(1, shadowOf(login).getResultCode());
		SharedPreferences user = app.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("1", user.getString("userId", ""));
		assertEquals("13800138000", user.getString("userPhone", ""));
		assertEquals("100.00", user.getString("balance", ""));
		assertEquals("0.9", user.getString("discount", ""));
		assertEquals("1924991999", user.getString("end_time", ""));
		assertEquals("张三", address.getString("myName", ""));
		assertEquals("1", address.getString("id", ""));
		assertTrue(address.getBoolean("is_addreess", false));
		assertEquals(OrderCommonBen.commonClientId, server.row("users", "id", "1").getString("client_id"));
		// Advancing the main looper 61 seconds must end the countdown, leaving the button enabled
		// and reading "获取验证码" again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(code.isEnabled());
		assertEquals("获取验证码", code.getText().toString());
	}

	@Test
	public void getCodeChecksThePhone() {
		// Phone checks run before any request. An empty phone gives one toast, "15412345678" is
		// refused as a mobile number, and the button stays enabled either way.
		login.findViewById(R.id.register_get_code_btn).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(R.id.phone_text, "15412345678");
		login.findViewById(R.id.register_get_code_btn).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.register_get_code_btn).isEnabled());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		type(R.id.phone_text, "13800138000");
		// A code the server never issued is refused by toast. The form stays open and no user id
		// is stored, so getUserId gives "".
		type(R.id.password_text, "000000");
		login.findViewById(R.id.login_btn).performClick();
		Backend.until(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码不正确，请重新输入".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(login.isFinishing());
		assertEquals("", OrderCommonBen.getUserId(app));
	}

	@Test
	public void tappingTheBackgroundTogglesTheKeyboard() {
		InputMethodManager imm = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each tap on the background flips the soft keyboard: the first tap shows it, the second
		// hides it.
		login.findViewById(R.id.llp).performClick();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		login.findViewById(R.id.llp).performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
