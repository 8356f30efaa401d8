package com.fenrozo.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric, its host, against the backend stand-in. It starts the manifest's
 * launcher activity, waits for the screen it opens, starts that one and prints each screen's class and texts.
 * -Dtap="text,text" then taps those texts in turn (a button without text by its description; a pager is paged on
 * until the text shows), following each screen they open. The device stands at lat 22.540, lng 113.950, by the backend's shops.
 * The app's preferences are kept in target/launcher-data between runs, so a second run is a later launch.
 * Kept out of the normal test run: mvn -B test -Dtest=Launcher [-Dtap=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Backend.start();
		File saved = new File("target/launcher-data");
		File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
		// Restores the saved prefs before the app starts; on a first run there is nothing to copy.
		copy(saved, prefs);
		// Set before any activity so the first location read sees it.
		Backend.stand(22.540, 113.950);
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(screen);
		// The launcher activity only opens the next screen; taps start on that one.
		screen = Backend.open(Backend.next());
		show(screen);
		String taps = System.getProperty("tap", "");
		// An empty -Dtap means no taps, not one empty tap.
		for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
			View view = find(screen.getWindow().getDecorView(), tap);
			if (view == null) {
				System.out.println("no \"" + tap + "\" on this screen");
				break;
			}
			System.out.println("tap \"" + tap + "\"");
			view.performClick();
			Intent next = null;
			// A tap that opens nothing times out here after 15 s and stays on this screen.
			try {
				next = Backend.next();
			} catch (AssertionError stayed) {
			}
			if (next != null) {
				screen = Backend.open(next);
			}
			show(screen);
		}
		// Saved only when the taps end normally; an exception skips it.
		copy(prefs, saved);
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getName() + Backend.texts(screen.getWindow().getDecorView()));
	}

	/** The shown view with this text or description; a pager on the screen is paged on until one shows. */
	private static View find(View root, String tap) throws Exception {
		ViewPager pager = pager(root);
		while (true) {
			View view = Backend.find(root, tap);
			ArrayList<View> described = new ArrayList<View>();
			root.findViewsWithText(described, tap, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			// The description match is the fallback, used only when that view is shown.
			if (view == null && !described.isEmpty() && described.get(0).isShown()) {
				view = described.get(0);
			}
			// Stops at the last page; paging never wraps.
			if (view != null || pager == null || pager.getCurrentItem() + 1 >= pager.getAdapter().getCount()) {
				return view;
			}
			System.out.println("swipe");
			// Without smooth scroll, the page changes at once.
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static ViewPager pager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ViewPager pager = pager(((ViewGroup) view).getChildAt(i));
			if (pager != null) {
				return pager;
			}
		}
		return null;
	}

	private static void copy(File from, File to) throws Exception {
		File[] files = from.listFiles();
		to.mkdirs();
		for (int i = 0; files != null && i < files.length; i++) {
			Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
