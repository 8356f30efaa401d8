/*
 * Shows four guide pages in a ViewPager, using views that are all inflated once up front. The
 * button on the last page clears the first-launch flag and moves on to shop selection when no shop
 * name is stored, or to the home screen otherwise. The adapter adds and removes the same cached
 * View objects, so a page keeps its state while the user swipes.
 */
package com.fenrozo.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次启动时显示，最后一页的按钮进入选店或首页
 */
public class GuidesActivity extends BaseActivity {

	/**
	 * One inflated view per page, with the list index matching the pager position.
	 */
	private final List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guides);
		int[] layouts = { R.layout.what_new_one, R.layout.what_new_two,
				R.layout.what_new_three, R.layout.what_new_four };
		for (int layout : layouts) {
			views.add(getLayoutInflater().inflate(layout, null));
		}
		// Only the last page, index layouts.length - 1 (here 3), carries the kaiqi button.
		views.get(layouts.length - 1).findViewById(R.id.kaiqi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goOn();
			}
		});
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as the key, so a plain identity
				// comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		});
	}

	/**
	 * The guides are shown once; afterwards the app goes on as MainActivity does on a later launch.
	 */
	private void goOn() {
		SharedPreferences preferencecityshop = getSharedPreferences("cityshop", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferencecityshop.edit();
		editor.putBoolean("isFirstIn", false);
		editor.commit();
		Intent intent = new Intent();
		// An empty or absent "shopname" in the "cityshop" preferences means no shop has been
		// chosen yet.
		if (preferencecityshop.getString("shopname", "").equals("")) {
			intent.setClass(this, SureShopActivity.class);
		} else {
			intent.setClass(this, ShouYeActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
