/*
 * Base screen that tracks live instances in a static list: each one adds itself in onCreate and
 * removes itself in onDestroy, so the list can be walked to close every open screen.
 */
package com.fenrozo.net;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类，记录打开的界面，退出程序时一起关闭
 */
public class BaseActivity extends FragmentActivity {
	public static List<Activity> list = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list.add(this);
	}

	@Override
	protected void onDestroy() {
		list.remove(this);
		super.onDestroy();
	}
}
