// Stand-in for the Getui push SDK (PushConsts): the "action" extra of the broadcast PushManager sends
// ("com.igexin.sdk.action.PUSH", to the app's own package).
package com.igexin.sdk;

public class PushConsts {

	/** A message: byte[] extra "payload". */
	public static final int GET_MSG_DATA = 10001;
	/** The client id: String extra "clientid". */
	public static final int GET_CLIENTID = 10002;
}
