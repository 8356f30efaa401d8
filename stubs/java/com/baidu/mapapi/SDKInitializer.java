// Stand-in for the Baidu map SDK (SDKInitializer): the stand-in search needs no set-up, so this does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
