package com.fenrozo.net;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric, its host, against the backend stand-in. It starts the manifest's
 * launcher activity, waits for the screen it opens, starts that one and prints each screen's class and texts.
 * -Dtap="text,text" then taps those texts in turn, following each screen they open. The app's preferences are
 * kept in target/launcher-data between runs, so a second run is a later launch.
 * Kept out of the normal test run: mvn -B test -Dtest=Launcher [-Dtap=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Backend.start();
		File saved = new File("target/launcher-data");
		File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
		copy(saved, prefs);
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(screen);
		screen = Backend.open(Backend.next());
		show(screen);
		String taps = System.getProperty("tap", "");
		for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
			View view = Backend.find(screen.getWindow().getDecorView(), tap);
			if (view == null) {
				System.out.println("no \"" + tap + "\" on this screen");
				break;
			}
			System.out.println("tap \"" + tap + "\"");
			view.performClick();
			Intent next = null;
			try {
				next = Backend.next();
			} catch (AssertionError stayed) {
			}
			if (next != null) {
				screen = Backend.open(next);
			}
			show(screen);
		}
		copy(prefs, saved);
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getName() + Backend.texts(screen.getWindow().getDecorView()));
	}

	private static void copy(File from, File to) throws Exception {
		File[] files = from.listFiles();
		to.mkdirs();
		for (int i = 0; files != null && i < files.length; i++) {
			Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
