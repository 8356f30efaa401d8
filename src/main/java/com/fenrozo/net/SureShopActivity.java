/*
 * Lets the user pick a nearby shop and saves it to shared preferences before opening
 * ShouYeActivity. At start it uses the stored coordinates, when they are nonzero, to fetch a shop
 * list on a background thread. Typing an address shows suggestions, and the search button geocodes
 * the text into new coordinates. Replies go through cHandler: message 1 refetches, message 2
 * parses the list, and message 3 shows the empty hint. The first shop fills the recommended header
 * and is the default selection; tapping the header or a list row replaces sureshopinfo, which the
 * confirm button writes out.
 */
package com.fenrozo.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.fenrozo.net.entity.ShopInfo;
import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.util.CityShopCommonBen;
import com.fenrozo.net.util.CustomProgressDialog;
import com.fenrozo.net.util.InstantAutoComplete;
import com.fenrozo.net.util.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SureShopActivity extends BaseActivity implements View.OnClickListener,
		OnGetSuggestionResultListener, OnGetGeoCoderResultListener {

	public LocationClient mLocationClient = null;
	private String url;
	/**
	 * Static, so it is shared by every instance. It stays true for two seconds after the first
	 * back press.
	 */
	private static Boolean isExit = false;
	private ImageButton sure_shop_delect;
	private ImageButton search_btn;
	private ImageButton sure_shop_btn;
	private ImageButton trianglebutton;
	private ImageView shop_select_btn;
	private TextView main_shop_name, main_shop_address, hint_text;
	private LinearLayout recommend_shop, shop_lout;
	/**
	 * The recommended shop, built from element 0 of the last successful reply.
	 */
	private ShopInfo shopinfo;
	/**
	 * The shop the confirm button saves. It starts as an empty ShopInfo and then either refers to
	 * shopinfo or to a fresh object copied from a tapped row.
	 */
	private ShopInfo sureshopinfo;
	private ListView shop_list;
	/**
	 * Coordinates sent with the shop request. They come from the stored location at start, or from
	 * a geocode result after a search.
	 */
	private double latitude, longitude;
	private SuggestionSearch mSuggestionSearch = null;
	private InstantAutoComplete keyWorldsView = null;
	private ArrayAdapter<String> sugAdapter = null;
	private GeoCoder mSearch = null;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Rows for every shop after the first. Each map holds the shop's string fields plus "km", and
	 * a "choose" flag where "1" marks the selected row. The adapter is given this same instance,
	 * so clearing it also empties the list view.
	 */
	private List<Map<String, Object>> shoplist = new ArrayList<Map<String, Object>>();
	/**
	 * Used only to hold the row being built while a reply is parsed.
	 */
	private Map<String, Object> map = null;
	private ShopListAdapter adapter = null;
	private SharedPreferences preferencecityshop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_sure_shop);
		init();
		initmSearch();
	}

	private void init() {
		// The dialog is shown before the location check. It is dismissed either by the else branch
		// below or when the fetch reply is handled.
		startProgressDialog();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		sure_shop_delect = (ImageButton) findViewById(R.id.sure_shop_delect);
		search_btn = (ImageButton) findViewById(R.id.search_btn);
		trianglebutton = (ImageButton) findViewById(R.id.trianglebutton);
		sure_shop_btn = (ImageButton) findViewById(R.id.sure_shop_btn);
		shop_select_btn = (ImageView) findViewById(R.id.shop_select_btn);
		main_shop_name = (TextView) findViewById(R.id.main_shop_name);
		main_shop_address = (TextView) findViewById(R.id.main_shop_address);
		hint_text = (TextView) findViewById(R.id.hint_text);
		keyWorldsView = (InstantAutoComplete) findViewById(R.id.sure_address);
		shop_list = (ListView) findViewById(R.id.shop_list);
		recommend_shop = (LinearLayout) findViewById(R.id.recommend_shop);
		shop_lout = (LinearLayout) findViewById(R.id.shop_lout);
		sure_shop_delect.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		trianglebutton.setOnClickListener(this);
		recommend_shop.setOnClickListener(this);
		sure_shop_btn.setOnClickListener(this);

		shop_list.setDividerHeight(0);
		adapter = new ShopListAdapter(this);

		sureshopinfo = new ShopInfo();
		preferencecityshop = getSharedPreferences("cityshop", MODE_PRIVATE);

		keyWorldsView.setText(CityShopCommonBen.localaddresse);
		// A stored latitude of 0 is taken to mean no location fix. In that case nothing is
		// fetched, the user is asked to type an address, and the dialog is closed.
		if (CityShopCommonBen.latitude != 0) {
			latitude = CityShopCommonBen.latitude;
			longitude = CityShopCommonBen.longitude;
			// The list is cleared before the fetch because the parser in message 2 only appends
			// rows to it.
			shoplist.clear();
			initshop();
		} else {
			Toast.makeText(this, "定位失败，请手动输入地址", Toast.LENGTH_LONG).show();
			this.stopProgressDialog();
		}
	}

	/**
	 * Both search objects report back to this activity through its listener methods. They are
	 * released in onDestroy.
	 */
	private void initmSearch() {
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		keyWorldsView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// Empty text, for example after the clear button, sends no request. The old
				// dropdown stays until the next result arrives.
				if (cs.length() <= 0) {
					return;
				}

				// Suggestions are limited to the stored city name, and the same city is used by
				// the address search.
				String city = CityShopCommonBen.localcityname;
				mSuggestionSearch
						.requestSuggestion((new SuggestionSearchOption())
								.keyword(cs.toString()).city(city));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// The list is emptied and redrawn right away, so the old rows disappear while the
			// geocode request and the later fetch run.
			shoplist.clear();
			startProgressDialog();
			SearchButtonProcess();
			adapter.notifyDataSetChanged();
			break;
		case R.id.sure_shop_delect:
			keyWorldsView.setText("");
			break;
		case R.id.recommend_shop:
			// Picking the recommended header marks it and clears the "choose" flag on every row.
			// This keeps at most one choice shown.
			shop_select_btn.setBackgroundResource(R.drawable.shop_select);
			for (int i = 0; i < shoplist.size(); i++) {
				shoplist.get(i).put("choose", "0");
			}
			adapter.notifyDataSetChanged();
			sureshopinfo = shopinfo;
			break;
		case R.id.trianglebutton:
			shop_list.setVisibility(View.VISIBLE);
			break;
		case R.id.sure_shop_btn:
			SharedPreferences.Editor localshop = preferencecityshop.edit();
			// A shop whose linkShopId is not "0" is saved under the linked id, and its own id goes
			// into m_id. For example, id "12" with linkShopId "5" stores shopid "5" and m_id "12".
			// With linkShopId "0" it stores shopid "12" and m_id "0".
			if (!sureshopinfo.getLink_shopid().equals("0")) {

				localshop.putString("shopid", sureshopinfo.getLink_shopid());
				localshop.putString("m_id", sureshopinfo.getId());
			} else {
				localshop.putString("shopid", sureshopinfo.getId());
				localshop.putString("m_id", "0");
			}
			localshop.putString("shopname", sureshopinfo.getName());
			localshop.putString("shoptel", sureshopinfo.getTel());
			localshop.putString("shopaddress", sureshopinfo.getAddress());
			localshop.putString("shopreceiving_range",
					sureshopinfo.getReceiving_range());
			localshop.putString("shophusiness_hours",
					sureshopinfo.getHusiness_hours());
			localshop.putString("shopdelivery_time",
					sureshopinfo.getDelivery_time());
			localshop.putString("shoplogo", sureshopinfo.getLogo());
			localshop.putString("shoplng", sureshopinfo.getLng());
			localshop.putString("shoplat", sureshopinfo.getLat());
			localshop.putString("shopbrand", sureshopinfo.getBrand());
			// commit writes synchronously, so the values are on disk before the next activity
			// starts and reads them.
			localshop.commit();
			Intent intent = new Intent();
			intent.setClass(this, ShouYeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Runs the network call off the UI thread. The body, or null, goes back to cHandler as message
	 * 2 under the key "str", and all view updates happen there.
	 */
	private void initshop() {
		new Thread() {
			public void run() {
				// The request time is sent in whole seconds, not milliseconds.
				long TIME = System.currentTimeMillis() / 1000;
				String ustr = "/shop/getSignShopList.html?";
				String[] array = new String[] { "channel=ANDROID",
						"app_id=YOUR_APP_ID", "time=" + TIME, "lng=" + longitude,
						"lat=" + latitude, "sign=YOUR_SIGN_KEY" };
				// Sort.GetUrl turns the path and the "key=value" parameters into the request URL.
				// The result is kept in the url field.
				url = Sort.GetUrl(array, ustr);
				String str = HttpNet.getStringForGet(url);
				Message message = cHandler.obtainMessage();
				message.what = 2;
				Bundle localBundle = new Bundle();
				localBundle.putString("str", str);
				message.setData(localBundle);
				cHandler.sendMessage(message);
			}
		}.start();
	}

	// 1: reload shops for new coordinates, 2: shop list response, 3: no shops found
	Handler cHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				shoplist.clear();
				initshop();
				break;
			case 2:
				String str = msg.getData().getString("str");
				if (str != null) {
					try {
						JSONObject data = new JSONObject(str);
						// Only a response whose "code" is exactly "90200" is parsed as a shop
						// list; any other code, like a null body or a reply that cannot be read,
						// is turned into message 3 so the empty-state hint is shown instead.
						if (data.getString("code").equals("90200")) {
							JSONArray result = data.getJSONArray("result");
							for (int i = 0; i < result.length(); i++) {
								JSONObject jb = result.getJSONObject(i);
								// Element 0 becomes the header. It shows "brand (name)" or just
								// the name when brand is empty, followed by the address and
								// distance in km. Elements 1 and after become list rows, so a
								// reply with one shop leaves the list empty.
								if (i == 0) {
									if (jb.getString("brand").equals("")) {
										main_shop_name.setText(jb
												.getString("name"));
									} else {
										main_shop_name.setText(jb
												.getString("brand")
												+ "（"
												+ jb.getString("name") + "）");
									}
									main_shop_address.setText(jb
											.getString("address") + "（相距"
											+ jb.getString("km") + "公里）");
									shopinfo = new ShopInfo();
									shopinfo.setId(jb.getString("id"));
									shopinfo.setName(jb.getString("name"));
									shopinfo.setTel(jb.getString("tel"));
									shopinfo.setAddress(jb.getString("address"));
									shopinfo.setReceiving_range(jb
											.getString("receiving_range"));
									shopinfo.setHusiness_hours(jb
											.getString("husiness_hours"));
									shopinfo.setDelivery_time(jb
											.getString("delivery_time"));
									// A "logo" value of "0" means there is no logo and is stored
									// as an empty string. Any other value is read as an object
									// whose "url" is kept.
									if (!jb.getString("logo").equals("0")) {
										JSONObject logo = jb
												.getJSONObject("logo");
										shopinfo.setLogo(logo.getString("url"));
									} else {
										shopinfo.setLogo("");
									}
									shopinfo.setLng(jb.getString("lng"));
									shopinfo.setLat(jb.getString("lat"));
									shopinfo.setBrand(jb.getString("brand"));
									shopinfo.setLink_shopid(jb
											.getString("linkShopId"));
									// Every successful reply resets the selection to the
									// recommended shop.
									sureshopinfo = shopinfo;
								} else {
									map = new HashMap<String, Object>();
									map.put("id", jb.getString("id"));
									map.put("name", jb.getString("name"));
									map.put("tel", jb.getString("tel"));
									map.put("address", jb.getString("address"));
									map.put("receiving_range",
											jb.getString("receiving_range"));
									map.put("husiness_hours",
											jb.getString("husiness_hours"));
									map.put("delivery_time",
											jb.getString("delivery_time"));
									if (!jb.getString("logo").equals("0")) {
										JSONObject logo = jb
												.getJSONObject("logo");
										map.put("logo", logo.getString("url"));
									} else {
										map.put("logo", "");
									}
									map.put("lng", jb.getString("lng"));
									map.put("lat", jb.getString("lat"));
									map.put("brand", jb.getString("brand"));
									map.put("linkShopId",
											jb.getString("linkShopId"));
									map.put("km", jb.getString("km"));
									map.put("choose", "0");
									shoplist.add(map);
								}
							}
							// setAdapter is called on every reply. The adapter reads shoplist
							// live, so rows appended above appear without a separate notify.
							adapter.setData(shoplist);
							shop_list.setAdapter(adapter);
							shop_lout.setVisibility(View.VISIBLE);
							hint_text.setVisibility(View.GONE);
							stopProgressDialog();
						} else {
							Message message = cHandler.obtainMessage();
							message.what = 3;
							cHandler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message message = cHandler.obtainMessage();
						message.what = 3;
						cHandler.sendMessage(message);
					}
				} else {
					Message message = cHandler.obtainMessage();
					message.what = 3;
					cHandler.sendMessage(message);
				}
				break;
			case 3:
				stopProgressDialog();
				shop_lout.setVisibility(View.GONE);
				hint_text.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A new empty adapter is installed before the null check. A null or empty result therefore
		// clears the dropdown, not leaving stale suggestions.
		sugAdapter = new ArrayAdapter<String>(this, R.layout.down,
				R.id.contentTextView);
		keyWorldsView.setAdapter(sugAdapter);
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		// Suggestions without a key are skipped. Only the key text appears in the dropdown.
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			if (info.key != null)
				sugAdapter.add(info.key);
		}
		sugAdapter.notifyDataSetChanged();
	}

	private void SearchButtonProcess() {
		String editCity = CityShopCommonBen.localcityname;
		// Geocodes the typed text within the stored city. The answer comes back asynchronously to
		// onGetGeoCodeResult.
		mSearch.geocode(new GeoCodeOption().city(editCity).address(
				keyWorldsView.getText().toString()));
		Log.i("Tag",
				editCity + "城市" + keyWorldsView.getText().toString());
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code hides the shop list and shows the hint. In that case no
		// fetch is made and the coordinates stay unchanged.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			this.stopProgressDialog();
			Toast.makeText(this, "抱歉，您输入的地址有误", Toast.LENGTH_LONG).show();
			shop_lout.setVisibility(View.GONE);
			hint_text.setVisibility(View.VISIBLE);
			return;
		}
		latitude = result.getLocation().latitude;
		longitude = result.getLocation().longitude;
		// The coordinates are updated first, then message 1 clears the rows and starts a new fetch
		// with them.
		Message message = new Message();
		message.what = 1;
		cHandler.sendMessage(message);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

	}

	/**
	 * The dialog is created once per show cycle. Because stopProgressDialog sets it to null, the
	 * next call builds a new one.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, is reported as not handled here, after the double-press check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	// Exits the app only when back is pressed twice within two seconds
	private void exitBy2Click() {
		Timer tExit = null;
		// A second press while the flag is still set finishes this activity and each activity in
		// the inherited list, then ends the process.
		if (isExit == true) {
			finish();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).finish();
			}
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			// The timer clears the flag after 2000 ms. A later press then counts as a first press
			// again.
			tExit.schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);

		}
	}

	@Override
	protected void onDestroy() {
		// Releases both search objects before the activity is torn down, so no more results are
		// delivered to it.
		mSuggestionSearch.destroy();
		mSearch.destroy();
		super.onDestroy();
	}

	@SuppressLint("ResourceAsColor")
	public class ShopListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

		public ShopListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public void setData(List<Map<String, Object>> data) {
			// Keeps the caller's list itself, not a copy. Later changes to it show up on the next
			// redraw.
			mList = data;
		}

		@Override
		public int getCount() {
			// A null list is treated as zero rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The position is copied to a final local so the click listener can use the row it was
			// bound for.
			final int pos = position;
			ViewHolder holder;
			// New rows inflate the layout once and cache their views in a ViewHolder. Recycled
			// rows reuse the cached views through the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.adapter_shop, null);
				holder.shop_select_btn = (ImageView) convertView
						.findViewById(R.id.shop_select_btn);
				holder.shop_address = (TextView) convertView
						.findViewById(R.id.shop_address);
				holder.shop_name = (TextView) convertView
						.findViewById(R.id.shop_name);
				holder.shop_lout = (LinearLayout) convertView
						.findViewById(R.id.shop_lout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.shop_address.setText(mList.get(position).get("address")
					.toString() + "（相距"+mList.get(position).get("km").toString()+"公里）");
			if (mList.get(position).get("brand").equals("")) {
				holder.shop_name.setText(mList.get(position).get("name")
						.toString());
			} else {
				holder.shop_name.setText(mList.get(position).get("brand")
						.toString()
						+ "（"
						+ mList.get(position).get("name").toString() + "）");
			}
			// The marker comes only from the row's "choose" flag. Because of this, a recycled view
			// always shows the state of the row it is drawn for.
			if (mList.get(position).get("choose").toString().equals("1")) {
				holder.shop_select_btn.setBackgroundResource(R.drawable.shop_select);
			} else {
				holder.shop_select_btn.setBackgroundResource(R.drawable.shop_normal);
			} 
			holder.shop_lout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This is the activity's header marker, not the row's. Tapping any row clears
					// the header's selected look.
					shop_select_btn.setBackgroundResource(R.drawable.shop_normal);
					// Exactly one row, the tapped one, ends up with "choose" set to "1".
					for (int i = 0; i < mList.size(); i++) {
						if (pos == i) {
							mList.get(i).put("choose", "1");
						} else {
							mList.get(i).put("choose", "0");
						}
					}
					adapter.notifyDataSetChanged();
					// Fresh object so the recommended shop info is not overwritten
					sureshopinfo = new ShopInfo();
					sureshopinfo.setId(mList.get(pos).get("id").toString());
					sureshopinfo
							.setName(mList.get(pos).get("name").toString());
					sureshopinfo.setTel(mList.get(pos).get("tel").toString());
					sureshopinfo.setAddress(mList.get(pos).get("address")
							.toString());
					sureshopinfo.setReceiving_range(mList.get(pos)
							.get("receiving_range").toString());
					sureshopinfo.setHusiness_hours(mList.get(pos)
							.get("husiness_hours").toString());
					sureshopinfo.setDelivery_time(mList.get(pos)
							.get("delivery_time").toString());
					sureshopinfo.setLogo(mList.get(pos).get("logo").toString());
					sureshopinfo.setLng(mList.get(pos).get("lng").toString());
					sureshopinfo.setLat(mList.get(pos).get("lat").toString());
					sureshopinfo.setBrand(mList.get(pos).get("brand")
							.toString());
					sureshopinfo.setLink_shopid(
							mList.get(pos).get("linkShopId").toString());
				}
			});
			return convertView;
		}
	}

	/**
	 * Static holder for a row's views, stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
		ImageView shop_select_btn;
		TextView shop_address, shop_name;
		LinearLayout shop_lout;
	}
}
