/*
 * Hosts three tab fragments that a RadioGroup switches between. Each fragment is added the first
 * time its tab is checked; after that it is only hidden and shown, so it keeps its state. On
 * creation the screen checks the first tab and starts a background fetch whose results reach the
 * home fragment through shared preferences and broadcasts.
 */
package com.fenrozo.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.fenrozo.net.fragment.MyFragment;
import com.fenrozo.net.fragment.OrderFragment;
import com.fenrozo.net.fragment.ShouYeFragment;
import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;

/**
 * 主界面：首页、订单、我的三个标签
 */
public class ShouYeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private Fragment[] fragments = { new ShouYeFragment(), new OrderFragment(), new MyFragment() };
	private Fragment current;
	private SharedPreferences preferencecityshop, preferenceversion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shou_ye);
		preferencecityshop = getSharedPreferences("cityshop", MODE_PRIVATE);
		preferenceversion = getSharedPreferences("version", MODE_PRIVATE);
		RadioGroup tab_rg_menu = (RadioGroup) findViewById(R.id.tab_rg_menu);
		tab_rg_menu.setOnCheckedChangeListener(this);
		// The listener is set just above, so this check runs onCheckedChanged and adds the home
		// fragment; without the listener nothing would be shown at first.
		tab_rg_menu.check(R.id.tab_rb_1);
		initData();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked id to an index: tab_rb_2 gives 1, tab_rb_3 gives 2, and any other id
		// gives 0.
		Fragment fragment = fragments[checkedId == R.id.tab_rb_2 ? 1 : checkedId == R.id.tab_rb_3 ? 2 : 0];
		// RadioGroup.check() reports the same tab twice
		if (fragment == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			ft.hide(current);
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.realtabcontent, fragment);
		}
		ft.commit();
		// current is updated after the commit so that the next switch hides this fragment.
		current = fragment;
	}

	/**
	 * Fetches the shop's ads and categories into the preferences ShouYeFragment reads, then tells
	 * it through the "ADV" and "HOME" broadcasts. A failed request keeps the cached body.
	 */
	private void initData() {
		new Thread() {
			public void run() {
				// Seconds since the epoch; the same parameter array, time included, is used for
				// both requests.
				long TIME = System.currentTimeMillis() / 1000;
				String[] array = { "shop_id=" + OrderCommonBen.getShopId(ShouYeActivity.this),
						"channel=ANDROID", "app_id=YOUR_APP_ID", "time=" + TIME };
				String adv = HttpNet.getStringForGet(Sort.GetUrl(array, "/adv/getAdvList.html?"));
				if (adv != null) {
					// commit() writes synchronously on this worker thread, so the value is stored
					// before the broadcast tells listeners to read it.
					preferencecityshop.edit().putString("shouye_adv", adv).commit();
					sendBroadcast(new Intent("ADV"));
				}
				String home = HttpNet.getStringForGet(Sort.GetUrl(array, "/shop/getCategory.html?"));
				if (home != null) {
					preferenceversion.edit().putString("homedata", home).commit();
					sendBroadcast(new Intent("HOME"));
				}
			}
		}.start();
	}
}
