// Stand-in for the Umeng analytics SDK (MobclickAgent): the app reports pages, events and sign-ins;
// there is no analytics server here, so it records nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignOff() {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}
}
