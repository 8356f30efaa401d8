/*
 * Shows the coupons that can be used on the current order and hands the one the user taps back to
 * the calling screen. onCreate runs init, which binds the views and builds the request URL, and
 * only then initdata, which needs that URL. initdata fetches the URL on a worker thread and posts
 * the raw text to cHandler on the main thread. The handler turns each JSON row into a map in lists
 * and binds CouponListAdapter. A row tap returns result code 1 with that row's id, price and
 * coupon_num, then closes the screen.
 */
package com.fenrozo.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class CanCouponActivity extends BaseActivity {
	private TextView TitleContent;
	private ImageButton TitleLeft;
	private ImageButton TitleRight;
	/**
	 * Rows are only ever appended here, never cleared, and the adapter is handed this same list
	 * object.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	private CouponListAdapter adapter;
	/**
	 * Reassigned for each parsed row. The list keeps every map while this field holds only the
	 * last one.
	 */
	private Map<String, Object> map;
	private ListView list_coupon;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_can_coupon);
		init();
		initdata();
	}
	private void init(){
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
		// Current time in whole seconds, sent as the time parameter.
		long TIME = System.currentTimeMillis() / 1000;
		String[] array = new String[] {
				"user_id="+OrderCommonBen.getUserId(this),
				"shop_id="+	OrderCommonBen.getShopId(this),
				"order_number="+OrderCommonBen.commonOrderNumber,
				"channel=ANDROID",
				"app_id=YOUR_APP_ID",
				"time=" + TIME 
		};
		String ustr ="/coupon/userCouponListByOrder.html?";
		//可使用优惠券列表url
		url = Sort.GetUrl(array, ustr);
		list_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row is read back through the adapter's getItem. The three extras
				// carry its id, price and coupon_num strings to the caller.
				ListView lv = (ListView) parent; 
				 HashMap<String, String> map = (HashMap<String, String>) lv.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("id", map.get("id"));
				intent.putExtra("price", map.get("price"));
				intent.putExtra("coupon_num", map.get("coupon_num"));
				// Result code 1 is what the caller receives together with the extras.
				setResult(1, intent);
				finish();
			
			}
		});
	}
	private void initdata(){
		new Thread(){
			public void run() {
				// Runs off the main thread because it is a blocking network call. The result,
				// possibly null, is passed on unchanged in the message bundle.
				String str = HttpNet.getStringForGet(url);
				Message localMessage = cHandler.obtainMessage();
				localMessage.what = 1;
				Bundle localBundle = new Bundle();
				localBundle.putString("str", str);
				localMessage.setData(localBundle);
				cHandler.sendMessage(localMessage);
			};
		}.start();
	}
	/**
	 * The Handler is created with no looper argument while the activity is being constructed, so
	 * handleMessage runs on the main thread where the views may be touched.
	 */
	private Handler cHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				String str = msg.getData().getString("str");
				// A null response leaves the list empty and no adapter is set.
				if (str != null) {
					try {
						JSONObject jb = new JSONObject(str);
						String code = jb.getString("code");
						// Rows are read only when code is "30200". Any other code leaves the list
						// without an adapter.
						if (code.equals("30200")) {
							JSONArray result = jb.getJSONArray("result");
							for (int i = 0; i < result.length(); i++) {
								// Each getString throws JSONException if its key is missing. That
								// ends the loop: rows already added stay in lists, but the adapter
								// is never set for them.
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
                                String id = ja.getString("coupon_id");
                                String use_price=ja.getString("use_price");
                                map.put("id", id);
								map.put("coupon_num", coupon_num);
								map.put("title", title);
								map.put("price", price);
								map.put("coupon_start_time", coupon_start_time);
								map.put("coupon_end_time", coupon_end_time);
								map.put("status", status);
								map.put("use_type", use_type);
								map.put("use_price", use_price);
								 
								lists.add(map);
							}
							adapter.setData(lists);
							list_coupon.setAdapter(adapter);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	/**
	 * Renders one coupon row per map in mList, reusing row views through ViewHolder.
	 */
	public class CouponListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

		private ImageLoader imageLoader = ImageLoader.getInstance();

	
	

		public CouponListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		
		}

		

		/**
		 * Stores the given list reference itself. Later changes to that list show up here after
		 * the adapter is told to refresh.
		 */
		public void setData(List<Map<String, Object>> data) {
			mList = data;
		}

		@Override
		public int getCount() {

			// A null list counts as zero rows, so the list view shows nothing rather than failing.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, since rows have no stable key of their own.
			return position;
		}

		@Override
		@SuppressLint({ "UseValueOf", "SimpleDateFormat" })
		public View getView(int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the child views only for a fresh row. A recycled row reuses
			// the ViewHolder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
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
			// The price is parsed as a double and shown without trailing zeros: "12.00" shows as 12
			// and "0.99" as 0.99. A price that is not numeric throws NumberFormatException while
			// the row is drawn.
			holder.coupon_price.setText(new DecimalFormat("0.##").format(Double.parseDouble(mList.get(position).get("price").toString())));
			holder.coupon_num.setText(mList.get(position).get("coupon_num").toString());
			// Shows the minimum order amount (use_price) at which the coupon applies.
			holder.coupon_title.setText("订单金额满"+mList.get(position).get("use_price").toString()+ "元可用");
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			// The start and end values must be whole-number strings, or construction throws
			// NumberFormatException.
			Long stime = new Long(mList.get(position).get(
					"coupon_start_time").toString());
			Long etime = new Long(mList.get(position).get(
					"coupon_end_time").toString());
			// The server sends seconds, and Date takes milliseconds: a value of 60 becomes 60000
			// ms. It is then formatted in the device's default time zone.
			String sdate = format.format(new Date(stime * 1000));
			String edate = format.format(new Date(etime * 1000));
			holder.coupon_time.setText(sdate + "-" + edate);
		
			String coupon_status = mList.get(position).get("status").toString();
			String use_type = mList.get(position).get("use_type").toString();
			// "1" gives the unused label and "2" the used label. Every other status is drawn with
			// the expired label and background.
			if (coupon_status.equals("1")) {
				holder.coupon_status.setText("未使用");
				holder.coupon_lout.setBackgroundResource(R.drawable.coupon_background_normal);
			}else if(coupon_status.equals("2")){
				holder.coupon_status.setText("已使用");
				holder.coupon_lout.setBackgroundResource(R.drawable.coupon_background_used);
			}else{
				holder.coupon_lout.setBackgroundResource(R.drawable.coupon_background_overdue);
				holder.coupon_status.setText("已过期");
			}
			// Values 3 and 4 get the same label. Any other value sets no text, so a recycled row
			// keeps the label from the row it showed before.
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
	 * Holds one row's child views so getView looks them up once per inflated row.
	 */
	class ViewHolder {
		TextView coupon_price;
		TextView coupon_type;
		TextView coupon_num;
		TextView coupon_status;
		TextView coupon_title;
		TextView coupon_time;
		LinearLayout coupon_lout;
		
	}
}
