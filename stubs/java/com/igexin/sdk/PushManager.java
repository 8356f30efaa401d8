// Stand-in for the Getui push SDK (PushManager): initialize() hands the app's push receiver its client
// id, a random id made once per install, in a broadcast "com.igexin.sdk.action.PUSH" to the app's own
// package with int "action" = PushConsts.GET_CLIENTID and String "clientid".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		Intent intent = new Intent("com.igexin.sdk.action.PUSH");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", PushConsts.GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
