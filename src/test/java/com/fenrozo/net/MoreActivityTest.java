/*
 * Tests of the "more" screen for the shop stored in setUp: its name and logo, the update check
 * against the version that open stores, the about page, and sign-out with and without a logged-in
 * user. The update path is followed through the confirm dialog and UpdateService to the install
 * intent the service starts.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrozo.net.service.UpdateService;
import com.fenrozo.net.util.Url;
import com.fenrozo.net.wiget.RoundImageView60dip;
import com.fenrozo.server.ShopServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private ShopServer server;
	private Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Keeps the server so that its url can build the logo address and the download address.
		server = Backend.start();
		app.getSharedPreferences("cityshop", Context.MODE_PRIVATE).edit().putString("shopid", "1")
				.putString("shopname", "科技园店").putString("shoplogo", server.url() + "/img/logo1.png").commit();
	}

	/**
	 * Writes the version code and download url that the screen compares against, then builds the
	 * screen; the tests expect "2" to count as newer and "1" as up to date.
	 */
	private MoreActivity open(String serverVersion) {
		app.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putString("versioncode", serverVersion)
				.putString("downloadurl", server.url() + "/download/fenrozo.apk").commit();
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	@Test
	public void newerVersionIsDownloadedAndOffered() throws Exception {
		MoreActivity more = open("2");
		assertEquals("科技园店", ((TextView) more.findViewById(R.id.shop_name)).getText().toString());
		final RoundImageView60dip logo = (RoundImageView60dip) more.findViewById(R.id.shop_logo);
		// The logo loads from the server after setup, so the test waits until the drawable reports
		// the 16-pixel width expected of the served image.
		Backend.until(new Callable<Boolean>() {
			public Boolean call() {
				return logo.getDrawable().getIntrinsicWidth() == 16;
			}
		});
		more.findViewById(R.id.check_update).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否更新?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the positive button posted to the main looper, before the test looks
		// for the started service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(more).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// Runs the service by hand with the intent the screen asked for; its download is expected
		// to end in an install intent.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent install = Backend.next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The apk must land in the app's external files directory as update.apk and be 25 bytes
		// long.
		assertEquals(new File(app.getExternalFilesDir(null), "update.apk"), apk);
		assertEquals(25, apk.length());
	}

	@Test
	public void sameVersionIsUpToDate() {
		open("1").findViewById(R.id.check_update).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheServicePage() throws Exception {
		open("1").findViewById(R.id.about_we).performClick();
		ServiceProtocolActivity about = (ServiceProtocolActivity) Backend.open(Backend.next());
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.title_content)).getText().toString());
		WebView page = (WebView) about.findViewById(R.id.webview);
		assertEquals(Url.H5_URL + "/about.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void signOutClearsTheUser() {
		Backend.login();
		// Seeds an address entry so the test can show that sign-out also clears it.
		app.getSharedPreferences("otherAddressPreferce", Context.MODE_PRIVATE).edit().putString("id", "1")
				.putBoolean("is_addreess", true).commit();
		MoreActivity more = open("1");
		more.findViewById(R.id.exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出当前账号吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the posted sign-out work run before checking that the screen finished and both
		// preference files are empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(more.isFinishing());
		assertTrue(app.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
		SharedPreferences address = app.getSharedPreferences("otherAddressPreferce", Context.MODE_PRIVATE);
		assertTrue(address.getAll().isEmpty());
	}

	@Test
	public void signOutWhileLoggedOut() {
		// Without Backend.login, the exit button only shows a toast and the screen stays open.
		MoreActivity more = open("1");
		more.findViewById(R.id.exit).performClick();
		assertEquals("您还未登入", ShadowToast.getTextOfLatestToast());
		assertFalse(more.isFinishing());
	}
}
