/*
 * Loads the logged-in user's coupon list from the server and renders it as styled cards. init
 * builds a signed request URL with Sort.GetUrl. initdata then fetches it on a worker thread and
 * posts the raw response to cHandler as message 1. The handler runs on the main thread, parses a
 * "30200" response into one string map per coupon and appends them to lists. It then gives lists
 * to CouponListAdapter and attaches the adapter. getView turns each map into a price, a threshold
 * line, a start–end time range, a status with a matching background, and a use-type label.
 */
package com.fenrozo.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity {

	private TextView TitleContent;
	private ImageButton TitleLeft, TitleRight;
	private ListView list_coupon;
	private CouponListAdapter adapter;
	private String url;
	/**
	 * Shared with the adapter: setData stores this same list reference, so the rows read whatever
	 * the handler appended.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	/**
	 * Used as scratch space while parsing; a fresh HashMap is made for each entry, so list
	 * elements stay distinct.
	 */
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		init();
		initdata();
	}

	private void init() {
		list_coupon = (ListView) findViewById(R.id.list_coupon);
		TitleContent = (TextView) findViewById(R.id.title_content);
		TitleLeft = (ImageButton) findViewById(R.id.title_left_btn);
		TitleRight = (ImageButton) findViewById(R.id.title_right_btn);
		TitleContent.setText("我的优惠劵");
		TitleRight.setVisibility(View.GONE);
		adapter = new CouponListAdapter(this);
		list_coupon.setDividerHeight(0);
		TitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Unix time in seconds, sent as the time parameter.
		long TIME = System.currentTimeMillis() / 1000;
		String[] array = new String[] { "user_id="
				+ OrderCommonBen.getUserId(MyCouponActivity.this),
				"shop_id=" + OrderCommonBen.getShopId(MyCouponActivity.this),
				"channel=" + Sort.Channel, "app_id=" + Sort.AppId,
				"time=" + TIME };
		String ustr = "/coupon/userCouponList.html?";
		// url must be built before initdata starts the worker thread; onCreate keeps that order by
		// calling init first.
		url = Sort.GetUrl(array, ustr);
	}

	private void initdata() {
		new Thread() {
			public void run() {
				String str = HttpNet.getStringForGet(url);
				// cHandler was created while the activity was being constructed, on the main
				// thread. Sending to it therefore moves parsing and view updates off the worker
				// thread.
				Message localMessage = cHandler.obtainMessage();
				localMessage.what = 1;
				Bundle localBundle = new Bundle();
				localBundle.putString("str", str);
				localMessage.setData(localBundle);
				cHandler.sendMessage(localMessage);
			}
		}.start();
	}

	private Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 解析优惠券列表
				String str = msg.getData().getString("str");
				// A null response leaves the list without an adapter, so the screen stays empty.
				if (str != null) {
					try {
						JSONObject jb = new JSONObject(str);
						String code = jb.getString("code");
						// Only "30200" counts as success. If any entry lacks one of the fields
						// read below, getString throws JSONException. That aborts the loop before
						// setData and setAdapter run, so nothing is displayed.
						if (code.equals("30200")) {
							JSONArray result = jb.getJSONArray("result");
							for (int i = 0; i < result.length(); i++) {
								JSONObject ja = result.getJSONObject(i);
								map = new HashMap<String, Object>();
								String status = ja.getString("status");
								String coupon_num = ja.getString("coupon_num");
								String title = ja.getString("title");
								String price = ja.getString("price");
								String coupon_start_time = ja
										.getString("coupon_start_time");
								String coupon_end_time = ja
										.getString("coupon_end_time");
								String use_type = ja.getString("use_type");
								String use_price = ja.getString("use_price");
								map.put("coupon_num", coupon_num);
								map.put("title", title);
								map.put("price", price);
								map.put("coupon_start_time",
										coupon_start_time);
								map.put("coupon_end_time", coupon_end_time);
								map.put("status", status);
								map.put("use_type", use_type);
								map.put("use_price", use_price);
								lists.add(map);
							}
							// The adapter is attached only after every entry has been parsed, so
							// the list is drawn once with the full data.
							adapter.setData(lists);
							list_coupon.setAdapter(adapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}

	};

	public class CouponListAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Starts as an empty list so getCount works before setData; getCount also returns 0 if
		 * null is passed in.
		 */
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		private LayoutInflater mInflater;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		public CouponListAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
			mContext = c;
		}

		public void setData(List<Map<String, Object>> data) {
			// Keeps the caller's list reference instead of copying entries.
			mList = data;

		}

		@Override
		public int getCount() {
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

		@SuppressLint({ "UseValueOf", "SimpleDateFormat" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// On first use, the row is inflated and its views are cached in a ViewHolder
				// through setTag, so recycled rows skip findViewById.
				convertView = mInflater.inflate(R.layout.adapter_coupon, null);
				holder.coupon_price = (TextView) convertView
						.findViewById(R.id.coupon_price);
				holder.coupon_type = (TextView) convertView
						.findViewById(R.id.coupon_type);
				holder.coupon_num = (TextView) convertView
						.findViewById(R.id.coupon_num);
				holder.coupon_status = (TextView) convertView
						.findViewById(R.id.coupon_status);
				holder.coupon_time = (TextView) convertView
						.findViewById(R.id.coupon_time);
				holder.coupon_title = (TextView) convertView
						.findViewById(R.id.coupon_title);
				holder.coupon_lout = (LinearLayout) convertView
						.findViewById(R.id.coupon_lout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The price is shown without trailing zeros, e.g. "9.00" as 9 and "9.9" as 9.9.
			holder.coupon_price.setText(new DecimalFormat("0.##")
					.format(Double.parseDouble(mList.get(position).get("price")
							.toString())));
			holder.coupon_num.setText(mList.get(position).get("coupon_num")
					.toString());
			// use_price is inserted unchanged, for example "50" becomes "订单金额满50元可用".
			holder.coupon_title.setText("订单金额满"
					+ mList.get(position).get("use_price").toString() + "元可用");
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			// The times arrive as decimal strings of Unix seconds. A non-numeric value makes new
			// Long throw NumberFormatException.
			Long stime = new Long(mList.get(position).get("coupon_start_time")
					.toString());
			Long etime = new Long(mList.get(position).get("coupon_end_time")
					.toString());
			// Seconds are multiplied by 1000 because Date expects milliseconds. SimpleDateFormat
			// then formats the result in the device's default time zone.
			String sdate = format.format(new Date(stime * 1000L));
			String edate = format.format(new Date(etime * 1000L));
			holder.coupon_time.setText(sdate + " - " + edate);
			String coupon_status = mList.get(position).get("status").toString();
			String use_type = mList.get(position).get("use_type").toString();
			// "1" means unused and "2" means used; any other value, including unexpected ones, is
			// shown as expired. Every branch sets both the label and the background.
			if (coupon_status.equals("1")) {
				// 未使用
				holder.coupon_status.setText("未使用");
				holder.coupon_lout
						.setBackgroundResource(R.drawable.coupon_background_normal);
			} else if (coupon_status.equals("2")) {
				// 已使用
				holder.coupon_status.setText("已使用");
				holder.coupon_lout
						.setBackgroundResource(R.drawable.coupon_background_used);
			} else {
				// 已过期
				holder.coupon_lout
						.setBackgroundResource(R.drawable.coupon_background_overdue);
				holder.coupon_status.setText("已过期");
			}
			// Types "3" and "4" both show the same WeChat label. Any other value leaves the type
			// text unchanged.
			if (use_type.equals("0")) {
				holder.coupon_type.setText("通用券");
			} else if (use_type.equals("1")) {
				holder.coupon_type.setText("门店专用");
			} else if (use_type.equals("2")) {
				holder.coupon_type.setText("APP专用");
			} else if (use_type.equals("3")) {
				holder.coupon_type.setText("微信专用");
			} else if (use_type.equals("4")) {
				holder.coupon_type.setText("微信专用");
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's views so getView can fill a recycled row without looking the views up again.
	 */
	class ViewHolder {
		LinearLayout coupon_lout;
		TextView coupon_price, coupon_type, coupon_num, coupon_status,
				coupon_time, coupon_title;
	}

}
