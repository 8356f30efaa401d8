package com.fenrozo.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrozo.server.ShopServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support: the backend stand-in on this machine, and waiting for the app's threads. */
public class Backend {
	static ShopServer server;

	/** Starts the backend stand-in once (Url reads its address once), else gives it its seed data again. */
	public static ShopServer start() {
		if (server == null) {
			// Port 0 takes a free port; the properties below give its URL to the app.
			server = ShopServer.start(0, null);
			System.setProperty("fenrozo.base_url", server.url());
			System.setProperty("fenrozo.pay_url", server.url());
		} else {
			server.reset();
		}
		return server;
	}

	/** What a test does while the backend is down. */
	public interface Steps {
		void run() throws Exception;
	}

	/** Takes the steps with the backend stand-in down, then starts it again at the same address. */
	public static void offline(Steps steps) throws Exception {
		// The port is the text after the last ':' of the URL; restarting on it keeps the URL the
		// app read valid.
		int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
		server.stop();
		try {
			steps.run();
		} finally {
			// In finally, so a failing step still leaves a server for later tests.
			server = ShopServer.start(port, null);
		}
	}

	/** Logged in as the seeded customer, as LoginActivity leaves prefs "user". */
	public static void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("userId", "1").putString("userPhone", "13800138000").commit();
	}

	/** The device stands there: Android's last known position, which the location stand-in reports. */
	public static void stand(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Runs the main looper until the condition holds (the app's threads post back to it). */
	public static void until(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 s; the main looper is idled before each check so posts from the app's
		// threads run.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the next activity the app starts. */
	public static Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Each started intent is taken off Robolectric's list, so it is returned once.
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		// Needs an explicit intent; without a component this throws.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The shown view whose text is this, or null. */
	public static View find(View view, String text) {
		// A hidden view hides its whole subtree; the first match, depth first, wins.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the shown views, in layout order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (!view.isShown()) {
			return "";
		}
		// Empty texts are skipped; each kept one is preceded by " | ", so a result starts with it,
		// e.g. " | 衬衫 | ￥15.00".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
		}
		return out.toString();
	}
}
