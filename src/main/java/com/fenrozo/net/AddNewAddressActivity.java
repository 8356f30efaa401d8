/*
 * Collects a contact name, phone number and delivery address, offers Baidu address suggestions as
 * the address field is typed, and saves the address to the server only if it lies within the
 * shop's receiving range. Saving runs as a chain: the title's right button triggers checkEdit,
 * then geocoding of the typed address in the local city, then onGetGeoCodeResult posting message 4
 * to cHandler, then checkService, then addaddress on a worker thread, then messages 1 and 2 or 3
 * back on cHandler. The geocode callback writes latitude and longitude, which checkService reads.
 * addaddress sets Username, UsrPhone and UserAddress, which case 2 stores in preferences.
 * pickedSuggestions links a tapped suggestion to the address watcher so that tap starts no new
 * search.
 */
package com.fenrozo.net;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.fenrozo.net.adapter.MyArrayAdapter;
import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.util.CityShopCommonBen;
import com.fenrozo.net.util.CustomProgressDialog;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself receives view clicks, geocode results and suggestion results, so each search
 * object registers this instance as its listener.
 */
public class AddNewAddressActivity extends BaseActivity implements
		View.OnClickListener, OnGetGeoCoderResultListener,
		OnGetSuggestionResultListener {
	/**
	 * The three detail layouts are hidden together while a suggestion list is showing and shown
	 * together again when the list is cleared or a search returns nothing.
	 */
	private LinearLayout address_lout, detail_address_ll, detail_address_ll1,
			detail_address_ll2;
	private ListView address_list;
	private TextView addnewAddressTitleContent;
	private ImageButton addnewAddressTitleLeft, addnewAddressTitleRight,
			detail_delect, name_delect, tel_delect, address_delect;
	private EditText UserName_eidt, UserPhone_edit, keyWorldsView,
			DetailAddress_edit;
	/**
	 * otherAddressPreference supplies the prefilled phone and receives the saved name, address,
	 * phone and id; preferencecityshop supplies shoplat, shoplng and shopreceiving_range for the
	 * range check.
	 */
	private SharedPreferences otherAddressPreference, preferencecityshop;
	/**
	 * Set in addaddress and read later by cHandler case 2 when writing preferences.
	 */
	private String Username, UsrPhone, UserAddress;
	private String address_id;
	private TextView service_tv;
	/**
	 * Created lazily and set back to null on stop, so each start after a stop builds a fresh
	 * dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	public LocationClient mLocationClient = null;
	private GeoCoder mSearch = null; // 地理编码检索模块
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * Replaced on every suggestion result and null until the first one, which is why the clearing
	 * code checks it for null.
	 */
	private MyArrayAdapter<String> sugAdapter = null;
	public List<String> addressList = null;
	// 地理编码得到的经纬度
	private double longitude;
	private double latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_edit_address);
		otherAddressPreference = getSharedPreferences("otherAddressPreferce",
				MODE_PRIVATE);
		preferencecityshop = getSharedPreferences("cityshop", MODE_PRIVATE);
		// initView must run first because initmSearch destroys the GeoCoder it creates and
		// attaches watchers to its views. initText runs last, so its setText calls already pass
		// through those watchers: the clear buttons update, and a non-empty prefilled address
		// starts a suggestion search.
		initView();
		initmSearch();
		initText();
	}

	private void initView() {
		addnewAddressTitleContent = (TextView) findViewById(R.id.title_content);
		addnewAddressTitleContent.setText("新增收货地址");
		addnewAddressTitleLeft = (ImageButton) findViewById(R.id.title_left_btn);
		addnewAddressTitleRight = (ImageButton) findViewById(R.id.title_right_btn);
		UserName_eidt = (EditText) findViewById(R.id.addnew_address_name);
		UserPhone_edit = (EditText) findViewById(R.id.addnew_address_phone);
		address_delect = (ImageButton) findViewById(R.id.address_delect);
		detail_address_ll = (LinearLayout) findViewById(R.id.detail_address_ll);
		detail_address_ll2 = (LinearLayout) findViewById(R.id.detail_address_ll2);
		detail_address_ll1 = (LinearLayout) findViewById(R.id.detail_address_ll1);
		address_list = (ListView) findViewById(R.id.address_list);
		// Tapping a suggestion copies it into the address field; see MyListener.
		MyListener listener = new MyListener();
		address_list.setOnItemClickListener(listener);
		DetailAddress_edit = (EditText) findViewById(R.id.addnew_address_detail);
		tel_delect = (ImageButton) findViewById(R.id.tel_delect);
		name_delect = (ImageButton) findViewById(R.id.name_delect);
		detail_delect = (ImageButton) findViewById(R.id.detail_delect);
		keyWorldsView = (EditText) findViewById(R.id.addnew_address_address);
		address_lout = (LinearLayout) findViewById(R.id.address_lout);
		addnewAddressTitleLeft.setOnClickListener(this);
		addnewAddressTitleRight.setOnClickListener(this);
		address_lout.setOnClickListener(this);
		tel_delect.setOnClickListener(this);
		name_delect.setOnClickListener(this);
		address_delect.setOnClickListener(this);
		detail_delect.setOnClickListener(this);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	private void initText() {
		// An empty default leaves the phone field blank.
		String myPhone = otherAddressPreference.getString("myPhone", "");
		UserPhone_edit.setText(myPhone);
		keyWorldsView.setText(CityShopCommonBen.localaddresse);
		detail_address_ll1.setVisibility(View.VISIBLE);
		detail_address_ll2.setVisibility(View.VISIBLE);
		detail_address_ll.setVisibility(View.VISIBLE);
		// Leaving the address field restores the detail layouts and empties any suggestion list.
		keyWorldsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					detail_address_ll1.setVisibility(View.VISIBLE);
					detail_address_ll2.setVisibility(View.VISIBLE);
					detail_address_ll.setVisibility(View.VISIBLE);
					if (null != sugAdapter) {
						sugAdapter.clear();
						sugAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * The GeoCoder is created a second time here, replacing the one set up in initView, which is
	 * destroyed first; this one and the suggestion search are destroyed in onDestroy.
	 */
	private void initmSearch() {
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		// 初始化百度编码检索模块
		mSearch.destroy();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		UserPhone_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The phone and name watchers only toggle their clear buttons.
				if (s.toString().length() == 0) {
					tel_delect.setVisibility(View.INVISIBLE);
				} else {
					tel_delect.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		UserName_eidt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() == 0) {
					name_delect.setVisibility(View.INVISIBLE);
				} else {
					name_delect.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		DetailAddress_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() == 0) {
					detail_delect.setVisibility(View.INVISIBLE);
				} else {
					detail_delect.setVisibility(View.VISIBLE);
				}
				// The filtered text is written back only if it differs. setText re-enters this
				// watcher with clean text, which then compares equal and stops. For example, "Room
				// 5#" becomes "Room 5" and the cursor moves to the end.
				String temp = StringFilter(DetailAddress_edit.getText()
						.toString().trim());
				if (!(DetailAddress_edit.getText().toString().trim()).equals(temp)) {
					DetailAddress_edit.setText(temp);
					DetailAddress_edit.setSelection(temp.length());
				}
				// This second check uses trimmed text and GONE, overriding the first one, so a
				// field holding only spaces hides its clear button.
				if (TextUtils.isEmpty(DetailAddress_edit.getText().toString()
						.trim())) {
					detail_delect.setVisibility(View.GONE);
				} else {
					detail_delect.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		keyWorldsView.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() == 0) {
					detail_address_ll1.setVisibility(View.VISIBLE);
					detail_address_ll2.setVisibility(View.VISIBLE);
					detail_address_ll.setVisibility(View.VISIBLE);
					address_delect.setVisibility(View.INVISIBLE);
					if (null != sugAdapter) {
						sugAdapter.clear();
						sugAdapter.notifyDataSetChanged();
					}
				} else {
					address_delect.setVisibility(View.VISIBLE);
				}
				// When filtering changes the text, only the re-entrant call with clean text
				// reaches the suggestion branch below, so each edit makes at most one request.
				String temp = StringFilter(keyWorldsView.getText().toString()
						.trim());
				if (!(keyWorldsView.getText().toString().trim()).equals(temp)) {
					keyWorldsView.setText(temp);
					keyWorldsView.setSelection(temp.length());
				} else if (s.length() > 0) {
					// 文本由选中的建议项填入时不再发起检索
					if (pickedSuggestions == 1) {
						detail_address_ll1.setVisibility(View.VISIBLE);
						detail_address_ll2.setVisibility(View.VISIBLE);
						detail_address_ll.setVisibility(View.VISIBLE);
						// MyListener increments the counter just before setText, so the text a
						// pick inserts is consumed here without a search, and the next user edit
						// searches again.
						pickedSuggestions--;
					} else {
						// Suggestions are limited to the current local city.
						String city = CityShopCommonBen.localcityname;
						mSuggestionSearch
								.requestSuggestion((new SuggestionSearchOption())
										.keyword(s.toString()).city(city));
					}
				}
			}
		});
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// The fresh adapter is attached before the null check, so an empty or failed result leaves
		// an empty list.
		sugAdapter = new MyArrayAdapter<String>(this, R.layout.address_item,
				R.id.address_poi_item);
		address_list.setAdapter(sugAdapter);
		if (res == null || res.getAllSuggestions() == null) {
			detail_address_ll1.setVisibility(View.VISIBLE);
			detail_address_ll2.setVisibility(View.VISIBLE);
			detail_address_ll.setVisibility(View.VISIBLE);
			return;
		}
		// Hiding the detail layouts makes room for the suggestion list.
		detail_address_ll.setVisibility(View.GONE);
		detail_address_ll1.setVisibility(View.GONE);
		detail_address_ll2.setVisibility(View.GONE);
		for (SuggestionResult.SuggestionInfo info : res
				.getAllSuggestions()) {
			// Suggestions without a key are skipped.
			if (info.key != null) {
				sugAdapter.add(info.key);
			}
		}
		sugAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_delect:
			UserName_eidt.setText("");
			break;
		case R.id.tel_delect:
			UserPhone_edit.setText("");
			break;
		// 点击这个布局，获取焦点。
		case R.id.address_lout:
			// Tapping the surrounding row moves focus into the address field.
			keyWorldsView.setFocusable(true);
			keyWorldsView.requestFocus();
			keyWorldsView.setFocusableInTouchMode(true);
			break;
		case R.id.address_delect:
			keyWorldsView.setText("");
			break;
		case R.id.detail_delect:
			DetailAddress_edit.setText("");
			break;
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			// Saving starts only when all fields pass validation; the dialog stays up until a
			// later step stops it.
			if (checkEdit()) {
				startProgressDialog();
				SearchButtonProcess();
			}
			break;
		default:
			break;

		}
	}

	/**
	 * getDistance returns metres, so dividing by 1000 compares kilometres against
	 * shopreceiving_range. For example, a shop 2500 m away gives 2.5, which passes a range of "3"
	 * but fails a range of "2", showing the toast. On success the dialog is left open for the
	 * network step.
	 */
	private boolean checkService() {
		Log.i("Tag", latitude + "维度");
		Log.i("Tag", longitude + "经度");
		Double diatance = getDistance(
				Double.parseDouble(preferencecityshop.getString("shoplat", "")),
				Double.parseDouble(preferencecityshop.getString("shoplng", "")),
				latitude, longitude) / 1000;
		Double service = Double.parseDouble(preferencecityshop.getString(
				"shopreceiving_range", ""));
		Log.i("Tag", diatance + "距离");
		Log.i("Tag", diatance + "距离");
		System.out.println(diatance);
		if (diatance > service) {
			stopProgressDialog();
			Toast.makeText(AddNewAddressActivity.this, "您所在的地址不在店铺服务范围内,请重新输入地址", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Built with no looper argument on the UI thread, so its messages run there. Codes: 1 is the
	 * raw server reply, 2 is success, 3 is failure, 4 means geocoding succeeded.
	 */
	Handler cHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String str = msg.getData().getString("str");
				if (null != str) {
					JSONObject object;
					try {
						object = new JSONObject(str);
						// Only code "20200" counts as success; any other code, a null reply or a
						// parse error leads to message 3.
						if (object.getString("code").equals("20200")) {
							JSONObject result = object.getJSONObject("result");
							address_id = result.getString("address_id");
							Message handlerMsg = cHandler.obtainMessage();
							handlerMsg.what = 2;
							cHandler.sendMessage(handlerMsg);
						} else {
							Message handlerMsg = cHandler.obtainMessage();
							handlerMsg.what = 3;
							cHandler.sendMessage(handlerMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON, or lacks the expected keys, is treated
						// like a failed request.
						Message handlerMsg = cHandler.obtainMessage();
						handlerMsg.what = 3;
						cHandler.sendMessage(handlerMsg);
					}
				} else {
					Message handlerMsg = cHandler.obtainMessage();
					handlerMsg.what = 3;
					cHandler.sendMessage(handlerMsg);
				}
				break;
			case 2:
				stopProgressDialog();
				// commit writes synchronously, so the values are stored before finish closes the
				// screen.
				SharedPreferences.Editor editor = otherAddressPreference.edit();
				editor.putString("myName", Username);
				editor.putString("myAddress", UserAddress);
				editor.putString("myPhone", UsrPhone);
				editor.putString("id", address_id);
				editor.commit();
				finish();
				break;
			case 3:
				stopProgressDialog();
				Toast.makeText(AddNewAddressActivity.this, "修改地址失败，请稍后再试",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				// The address is sent only if the geocoded point lies within range.
				if (checkService()) {
					addaddress();
				}
				break;
			default:
				break;
			}
		};
	};

	private void addaddress() {
		String name = null, address = null;
		Username = UserName_eidt.getText().toString();
		UsrPhone = UserPhone_edit.getText().toString();
		// With a detail line the parts are joined by "—", e.g. "Park Road" and "Room 3" give "Park
		// Road—Room 3". StringFilter strips "—" from both fields, so the separator cannot come
		// from the user's text.
		if (TextUtils.isEmpty(DetailAddress_edit.getText().toString())) {
			UserAddress = keyWorldsView.getText().toString();
		} else {
			UserAddress = keyWorldsView.getText().toString() + "—"
					+ DetailAddress_edit.getText().toString();
		}
		Log.i("test", UserAddress);
		try {
			// Name and address are URL-encoded as UTF-8; the phone is sent as typed, since
			// checkEdit only accepts digits.
			name = URLEncoder.encode(Username, "UTF-8");
			address = URLEncoder.encode(UserAddress, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Timestamp in seconds, not milliseconds.
		long TIME = System.currentTimeMillis() / 1000;
		String[] array = new String[] {
				"address=" + address,
				"user_id=" + OrderCommonBen.getUserId(AddNewAddressActivity.this),
				"name=" + name, "phone=" + UsrPhone, "channel=ANDROID",
				"a0p_id=YOUR_APP_ID", "time=" + TIME };
		String ustr = "/address/add.html?";
		// The parameter array and path go to Sort.GetUrl, which returns the URL requested below.
		String url = Sort.GetUrl(array, ustr);
		Log.i("test", url);
		// The request runs off the UI thread, and its reply goes back as message 1, even when it
		// is null.
		Thread t = new Thread() {
			public void run() {
				String str = HttpNet.getStringForGet(url);
				System.out.println(str);
				Message msg = cHandler.obtainMessage();
				msg.what = 1;
				Bundle data = new Bundle();
				data.putString("str", str);
				msg.setData(data);
				cHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	private void SearchButtonProcess() {
		String editCity = CityShopCommonBen.localcityname;
		// The typed address is geocoded within the local city, and the answer arrives in
		// onGetGeoCodeResult.
		mSearch.geocode(new GeoCodeOption().city(editCity).address(
				keyWorldsView.getText().toString()));
		Log.i("Tag", OrderCommonBen.getAddress(AddNewAddressActivity.this));
	}

	/**
	 * 获得两点距离（米）
	 */
	public double getDistance(double lat1, double lon1, double lat2, double lon2) {
		// With a one-element array, distanceBetween fills in only the distance in metres.
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		Log.i("test", (result == null ? null : result.error) + "");
		// A missing result or any error code stops the dialog and ends the save.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			stopProgressDialog();
			Toast.makeText(AddNewAddressActivity.this, "抱歉，您输入的地址有误", Toast.LENGTH_LONG).show();
		} else {
			latitude = result.getLocation().latitude;
			longitude = result.getLocation().longitude;
			// The range check and upload continue in cHandler case 4.
			Message msg = new Message();
			msg.what = 4;
			cHandler.sendMessage(msg);
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	@Override
	protected void onDestroy() {
		// Releases both search objects; the GeoCoder here is the one made in initmSearch.
		mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	protected boolean checkEdit() {
		// The phone must be 11 digits starting 13, 14, 15, 17 or 18; after 15 the third digit must
		// be a digit other than 4.
		String phoneRegex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";
		Pattern phonepattern = Pattern.compile(phoneRegex);
		Matcher phonematcher = phonepattern.matcher(UserPhone_edit.getText()
				.toString().trim());
		// Checks run in order: empty phone, empty name, empty address, then phone format, and the
		// first failure shows its toast. For example, "13812345678" passes, while "12012345678"
		// fails the format check.
		if (UserPhone_edit.getText().toString().trim().equals("")) {
			Toast.makeText(AddNewAddressActivity.this, "联系人电话不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (UserName_eidt.getText().toString().trim().equals("")) {
			Toast.makeText(AddNewAddressActivity.this, "联系人不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (keyWorldsView.getText().toString().trim().equals("")) {
			Toast.makeText(AddNewAddressActivity.this, "地址不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!phonematcher.matches()) {
			Toast.makeText(AddNewAddressActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void startProgressDialog() {
		// An existing dialog is reused; otherwise a new one is made that a touch outside cannot
		// cancel.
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

	/**
	 * Removes every listed ASCII and full-width punctuation character, then trims, so "No.5#"
	 * becomes "No5".
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[`~!@#$%^&*+=|{}':;',\\[\\].<>?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？—]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	class MyListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The tapped row's text is read from the adapter's list at the clicked position.
			addressList = sugAdapter.getList();
			Log.i("test", addressList.size() + "");
			String address = addressList.get(position);
			// The counter must rise before setText, because the address watcher runs inside
			// setText and checks it there.
			pickedSuggestions++;
			keyWorldsView.setText(address);
			sugAdapter.clear();
			sugAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Counts picks whose inserted text the address watcher has not yet consumed; each pick raises
	 * it by one, and the watcher lowers it when it finds the value 1.
	 */
	int pickedSuggestions = 0;
}
