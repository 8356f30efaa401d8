/*
 * Handles push SDK broadcasts by their "action" code. Message payloads are decoded as UTF-8 and
 * appended to the static payloadData, and a client id is copied into
 * OrderCommonBen.commonClientId. Intents with no extras and any other action are ignored.
 */
package com.fenrozo.net.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;

/**
 * 个推消息接收：保存clientid，累积透传消息
 */
public class PushDemoReceiver extends BroadcastReceiver {
	/**
	 * Grows with every message received and is never cleared in this class.
	 */
	public static StringBuilder payloadData = new StringBuilder();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		switch (bundle.getInt("action")) {
		case PushConsts.GET_MSG_DATA:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				try {
					payloadData.append(new String(payload, "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		case PushConsts.GET_CLIENTID:
			OrderCommonBen.commonClientId = bundle.getString("clientid");
			break;
		default:
			break;
		}
	}
}
