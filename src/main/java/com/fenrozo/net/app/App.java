/*
 * Application object that keeps a static reference to itself for getInstance, which returns null
 * until onCreate has run. On creation it builds a location client whose results are copied into
 * static fields of CityShopCommonBen. It also initialises the global ImageLoader and prepares two
 * display option sets, one for single images with a fallback logo and one for list rows. A static
 * map from name to screen is filled by addDestoryActivity.
 */
package com.fenrozo.net.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.fenrozo.net.R;
import com.fenrozo.net.util.CityShopCommonBen;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {
	private static App instance;
	// 需要在别处关闭的界面
	private static Map<String, Activity> destoryMap = new HashMap<String, Activity>();
	public LocationClient mLocationClient = null;
	private DisplayImageOptions imageViewOptions, listViewOptions;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 定位结果保存到CityShopCommonBen
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				CityShopCommonBen.latitude = location.getLatitude();
				CityShopCommonBen.longitude = location.getLongitude();
				CityShopCommonBen.localcityname = location.getCity();
				CityShopCommonBen.localaddresse = location.getAddrStr();
			}
		});
		// ImageLoader must be initialised before any displayImage call, such as those made in
		// ShouYeGridViewAdapter.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The logo drawable is shown both for an empty URI and when loading fails.
		imageViewOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageForEmptyUri(R.drawable.us_logo)
				.showImageOnFail(R.drawable.us_logo).build();
		// 列表中的ImageView会复用，加载前先清空
		listViewOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true).build();
	}

	public DisplayImageOptions getImageViewDisplayImageOptions() {
		return imageViewOptions;
	}

	public DisplayImageOptions getListViewDisplayImageOptions() {
		return listViewOptions;
	}

	public static void addDestoryActivity(Activity activity, String activityName) {
		// A second call with the same name replaces the screen stored earlier.
		destoryMap.put(activityName, activity);
	}
}
