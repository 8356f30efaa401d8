/*
 * Shows a splash screen while it starts location updates and push initialization, then moves on to
 * the next screen. The isFirstIn flag and the stored shop name in "cityshop" pick the target: a
 * guide screen when the flag is true, shop selection when no shop name is stored, otherwise the
 * home screen. With a connected network it also fetches the latest version data into the "version"
 * preferences and waits three seconds; offline it waits two.
 */
package com.fenrozo.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.fenrozo.net.app.App;
import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.util.PushDemoReceiver;
import com.fenrozo.net.util.Sort;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class MainActivity extends BaseActivity {
	/**
	 * Read from "isFirstIn" with a default of true, so a missing key sends the user to the guide
	 * screen.
	 */
	private boolean isFirst = true;
	public LocationClient mLocationClient = null;
	private SharedPreferences preferencecityshop,preferenceversion;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		preferencecityshop = getSharedPreferences("cityshop",MODE_PRIVATE);
		isFirst = preferencecityshop.getBoolean("isFirstIn", true);
		preferenceversion = getSharedPreferences("version",MODE_PRIVATE);
		// The client is owned by App. initLocation has to set its options before start and
		// requestLocation are called.
		mLocationClient = ((App) getApplication()).mLocationClient;
		initLocation();
		mLocationClient.start();
		mLocationClient.requestLocation();
		PushManager.getInstance().initialize(this.getApplicationContext());
		if (checkNetWorkStatus(getApplicationContext())) {
			init();
			new Thread() {
				public void run() {
					try {
						// The version thread runs alone, and routing does not wait for it to
						// finish.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isFirst) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, GuidesActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent();
						// An empty or missing shop name sends the user to shop selection rather
						// than the home screen.
						if (preferencecityshop.getString("shopname", "").equals("")) {
							intent.setClass(MainActivity.this, SureShopActivity.class);
						} else {
							intent.setClass(MainActivity.this, ShouYeActivity.class);
						}
						startActivity(intent);
						finish();
					}
				};
			}.start();
		} else {

			new Thread() {
				@Override
				public void run() {

					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isFirst) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, GuidesActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent();
						if (preferencecityshop.getString("shopname", "").equals("")) {
							intent.setClass(MainActivity.this, SureShopActivity.class);
						} else {
							intent.setClass(MainActivity.this, ShouYeActivity.class);
						}
						startActivity(intent);
						finish();
					}
				}
			}.start();
		}
	}
	private void init(){
		new Thread(){
			public void run() {
				long TIME = System.currentTimeMillis()/1000;// 时间
				String[] array = {"os=0","type=epu", "channel=ANDROID",
						"app_id=FS4654208", "time=" + TIME };
				String ustr = "/public/getLastVersion_v2.html?";
				String url = Sort.GetUrl(array, ustr);
				String response = HttpNet.getStringForGet(url);
				System.out.println(response);
				if (response != null && !response.equals("")) {
					try {
						System.out.println("版本号"+response);
						JSONObject obj = new JSONObject(response);
						// Only a "10200" reply rewrites the three version keys; any other reply,
						// or an empty or null response, leaves the stored values as they were.
						if (obj.getString("code").equals("10200")) {
							JSONObject jb = obj.getJSONObject("result");
							String ver = jb.getString("version");
							String download = jb.getString("url");
							String updatecode = jb.getString("is_forced");
							SharedPreferences.Editor edd = preferenceversion.edit();
							edd.putString("versioncode", ver);
							edd.putString("downloadurl", download);
							edd.putString("updatecode", updatecode);
							edd.commit();
						} 
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm;
		boolean netstatus = false;
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			netstatus = true;
		}
		return netstatus;
	}

	@Override
	protected void onStop() {
		// Location updates stop whenever the splash leaves the screen, and stay stopped until this
		// activity calls start again.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onStop();
	}
	@Override
	public void onDestroy() {
		// Empties the static payloadData buffer shared with PushDemoReceiver when the splash is
		// destroyed.
		PushDemoReceiver.payloadData.delete(0, PushDemoReceiver.payloadData.length());
		super.onDestroy();
	}

	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		// A span of 1000 ms asks for a new fix every second while the client is started.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * super is not called, so Activity's own key handling is skipped on this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as not handled here.
		return false;
	}
}
