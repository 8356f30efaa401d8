/*
 * Checks the push receiver's lifecycle through MainActivity. Starting the main screen fills in a
 * client id, and a push broadcast with message data appends its payload to the receiver's static
 * buffer. Destroying the main screen empties that buffer again.
 */
package com.fenrozo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.PushDemoReceiver;
import com.igexin.sdk.PushConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushDemoReceiverTest {

	@Test
	public void startRegistersAndPayloadsCollectUntilMainCloses() throws Exception {
		Backend.start();
		// The client id is a static that outlives the test, so it is cleared first. Without that,
		// the non-null check could pass on a value left behind by an earlier run.
		OrderCommonBen.commonClientId = null;
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(OrderCommonBen.commonClientId);
		Intent push = new Intent("com.igexin.sdk.action.PUSH").setPackage(main.get().getPackageName());
		// The payload goes in as UTF-8 bytes and is expected back decoded as the same text.
		main.get().sendBroadcast(push.putExtra("action", PushConsts.GET_MSG_DATA).putExtra("payload", "订单已送达".getBytes("UTF-8")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("订单已送达", PushDemoReceiver.payloadData.toString());
		Backend.next();
		main.destroy();
		// Destroying the main screen must empty the shared payload buffer, so a later session does
		// not start with old text.
		assertEquals("", PushDemoReceiver.payloadData.toString());
	}
}
