/*
 * Shows the user's orders in a pull-to-refresh list, loading pages from the order list API and
 * opening detail or appraisal screens on tap. Every request is a signed URL built by Sort.GetUrl
 * from the user, shop and m_id preferences, the page number and the current time. DownloadTask
 * replaces the list with page 1 on first show, pull-down refresh or the retry button, while
 * NextPageTask appends page pageNo when scrolling stops at the bottom. Both tasks share lists,
 * pageNo and the adapter on the UI thread, and successful loads advance pageNo so it names the
 * next page to fetch.
 */
package com.fenrozo.net.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrozo.net.OrderAppraiseActivity;
import com.fenrozo.net.OrderDetailActivity;
import com.fenrozo.net.R;
import com.fenrozo.net.ShouYeActivity;
import com.fenrozo.net.util.CustomProgressDialog;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderedView extends LinearLayout {
	View view;
	private ListView mListView;
	/**
	 * Backing rows for the adapter; each map holds one order's fields as strings under the JSON
	 * key names. The adapter keeps this same list object, so clearing or adding here changes what
	 * it shows once notified.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	private ShouYeActivity shouyeActivity;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Next page to request: set to 1 before a first load or refresh and incremented after each
	 * load that returned rows, so after page 1 succeeds the next bottom scroll asks for page 2.
	 */
	private int pageNo;
	private ImageButton reset_btn;
	private LinearLayout fail_lout;
	private TextView none_order;
	/**
	 * True while the last row is visible, as computed in onScroll.
	 */
	private boolean isScroll = false;
	/**
	 * Set when a next-page request starts and cleared in NextPageTask.onPostExecute, so only one
	 * next-page load runs at a time.
	 */
	private boolean isLoading = false;
	private PullToRefreshListView mPullRefreshListView; // 刷新控件

	private String ustr = "/order/getListByUserPage.html?";

	private OrderListAdapter adapter;

	public OrderedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public OrderedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OrderedView(Context context) {
		super(context);
		init();
	}

	private void init() {
		view = View.inflate(getContext(), R.layout.view_ordered, this);
		// The hosting Context must be a ShouYeActivity or this cast throws; it is used for
		// preferences, the dialog and starting activities.
		shouyeActivity = (ShouYeActivity) getContext();
		// The dialog shown here is dismissed by DownloadTask.onPostExecute.
		startProgressDialog();
		pageNo = 1;
		none_order = (TextView) findViewById(R.id.none_order);
		fail_lout = (LinearLayout) findViewById(R.id.fail_lout);
		reset_btn = (ImageButton) findViewById(R.id.reset_btn);

		adapter = new OrderListAdapter(shouyeActivity);
		// Seconds since the epoch, sent as the time parameter and included in the signed string.
		long TIME = System.currentTimeMillis() / 1000;
		String array[] = { "type=2",
				"user_id=" + OrderCommonBen.getUserId(shouyeActivity),
				"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
				"m_id=" + OrderCommonBen.getM_Id(shouyeActivity), "page="
						+ 1, "channel=" + Sort.Channel,
				"app_id=" + Sort.AppId, "time=" + TIME };
		// Gives BASE_URL plus ustr, the sorted parameters and the token; Sort.GetUrl sorts this
		// array in place.
		String url = Sort.GetUrl(array, ustr);
		initViews();  //刷新控件，位置别放错了
		new DownloadTask().execute(url);

		// Retry from the failure panel reloads page 1 with a fresh timestamp and shows the dialog
		// again; pageNo is left as it is.
		reset_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long TIME = System.currentTimeMillis() / 1000;
				String array[] = {
						"type=2",
						"user_id=" + OrderCommonBen.getUserId(shouyeActivity),
						"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
						"m_id=" + OrderCommonBen.getM_Id(shouyeActivity),
						"page=" + 1, "channel=" + Sort.Channel,
						"app_id=" + Sort.AppId, "time=" + TIME };

				String url = Sort.GetUrl(array, ustr);

				startProgressDialog();
				fail_lout.setVisibility(View.GONE);
				new DownloadTask().execute(url);

			}
		});

	}

	/**
	 * 下拉刷新接口监听
	 */
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			
			// Refresh restarts paging: the list is replaced by page 1 and pageNo becomes 2 once
			// rows arrive.
			pageNo = 1;
			long TIME = System.currentTimeMillis() / 1000;
			String array[] = { "type=2",														
					"user_id=" + OrderCommonBen.getUserId(shouyeActivity),
					"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
					"m_id=" + OrderCommonBen.getM_Id(shouyeActivity), "page="
							+1, "channel=" + Sort.Channel,
					"app_id=" + Sort.AppId, "time=" + TIME };

			String url = Sort.GetUrl(array, ustr);
			new DownloadTask().execute(url);

		}
	};

	/**
	 * 列表控件初始化
	 */
	private void initViews() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);

		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);

		// Listeners and the adapter go on the inner ListView returned by the pull-to-refresh
		// control.
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads the next page only when scrolling has stopped with the last row visible
				// and no next-page load is pending.
				if (isScroll && !isLoading && scrollState == SCROLL_STATE_IDLE) {
					isLoading = true;

					long TIME = System.currentTimeMillis() / 1000;
					String array[] = {
							"type=2",
							"user_id=" + OrderCommonBen.getUserId(shouyeActivity),
							"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
							"m_id=" + OrderCommonBen.getM_Id(shouyeActivity),
							"page=" + pageNo, "channel=" + Sort.Channel,
							"app_id=" + Sort.AppId, "time=" + TIME };

					String url = Sort.GetUrl(array, ustr);

					new NextPageTask().execute(url);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example 5 visible rows starting at row 5 of 10 give 5 + 5 == 10, so the end
				// is reached; an empty list also counts, since 0 + 0 == 0.
				isScroll = firstVisibleItem + visibleItemCount == totalItemCount;
				System.out.println("------->" + totalItemCount);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Items are the maps from lists; reading them as String values works because every
				// stored value is a String.
				ListView lv = (ListView) parent;
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) lv
						.getItemAtPosition(position);
				Intent intent = new Intent();

				// 取出跳转的订单编号
				OrderCommonBen.commonOrderNumber = map.get("order_number");
				// Order number and price are passed to the next screen through static fields
				// rather than intent extras.
				OrderCommonBen.commonOrderPrice = map.get("price");
				// 跳转到订单明细页面
				intent.setClass(shouyeActivity, OrderDetailActivity.class);
				shouyeActivity.startActivity(intent);
			}
		});

	}

	/**
	 * Creates the dialog lazily and reuses it until stopProgressDialog discards it, so a start
	 * after a stop builds a new one.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(shouyeActivity);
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
	 * Loads page 1 and replaces the whole list. The result is null when the status is not 200, the
	 * request fails before a response, or any JSON read fails; it is an empty list when the code
	 * is not "20200", the result array is empty, or reading the body fails after a 200.
	 */
	private class DownloadTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			List<Map<String, Object>> list = null;

			try {
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// 获取数组成员
					list = new ArrayList<Map<String, Object>>();
					String strResult = EntityUtils.toString(
							response.getEntity(), "UTF-8");

					JSONObject jo = new JSONObject(strResult);
					String jcode = jo.getString("code");
					if (jcode.equals("20200")) {
						JSONArray order = jo.getJSONArray("result");
						for (int i = 0; i < order.length(); i++) {
							JSONObject jb = order.getJSONObject(i);

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("order_number",
									jb.getString("order_number"));
							map.put("status", jb.getString("status"));
							map.put("pay_status", jb.getString("pay_status"));
							map.put("price", jb.getString("price"));
							map.put("discount_price",
									jb.getString("discount_price"));
							map.put("original_price",
									jb.getString("original_price"));
							map.put("create_time", jb.getString("create_time"));
							map.put("is_commented", jb.getString("is_commented"));


							list.add(map);
						}

					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			} finally {
				// The client is created per task and its connections are shut down here whether or
				// not the request succeeded.
				httpClient.getConnectionManager().shutdown();
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			// Null means failure: the retry panel appears and the existing rows stay.
			if(result==null){
				fail_lout.setVisibility(View.VISIBLE);
				mPullRefreshListView.onRefreshComplete();
			} else {
			// Rows arrived: the list is replaced, the adapter is set again and pageNo advances so
			// the next bottom scroll asks for the following page.
			if (result.size() > 0) {
				fail_lout.setVisibility(View.GONE);
				none_order.setVisibility(View.GONE);
				lists.clear();
				lists.addAll(result);
				adapter.setData(lists);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				pageNo++;
				mPullRefreshListView.onRefreshComplete();
			} else if(result.size() == 0){
				none_order.setVisibility(View.VISIBLE);
				lists.clear();
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		   }
			// Runs for every outcome, so a dialog shown by init or the retry button is dismissed;
			// after a refresh it is already null and nothing happens.
			stopProgressDialog();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Appends the page named in the URL. Unlike DownloadTask it returns a non-null list; a status
	 * other than 200, a code other than "20200" or an error before any row is parsed leaves it
	 * empty, so nothing is added and pageNo stays.
	 */
	private class NextPageTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			try {
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// 获取数组成员

					String strResult = EntityUtils.toString(
							response.getEntity(), "UTF-8");

					JSONObject jo = new JSONObject(strResult);
					String jcode = jo.getString("code");
					if (jcode.equals("20200")) {
						JSONArray order = jo.getJSONArray("result");

						for (int i = 0; i < order.length(); i++) {
							JSONObject jb = order.getJSONObject(i);

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("order_number",
									jb.getString("order_number"));
							map.put("status", jb.getString("status"));
							map.put("pay_status", jb.getString("pay_status"));
							map.put("price", jb.getString("price"));
							map.put("original_price",
									jb.getString("original_price"));
							map.put("discount_price",
									jb.getString("discount_price"));
							map.put("create_time", jb.getString("create_time"));
							map.put("is_commented", jb.getString("is_commented"));

							list.add(map);
						}

					} else {
						System.out.println(strResult + "返回码");
					}

				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Cleared first so a later bottom scroll can start another load, even when this one
			// added nothing.
			isLoading = false;

			if (result.size() > 0) {

				lists.addAll(result);
				adapter.setData(lists);
				adapter.notifyDataSetChanged();

				// Advances only when rows were added; an empty page keeps pageNo, so the next
				// bottom scroll asks for it again.
				pageNo++;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Binds each order map to a row showing number, time, state, price and an appraise button.
	 */
	public class OrderListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();// 数据源

		public OrderListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;

		}

		/**
		 * Keeps the caller's list object, not a copy, so later changes to it appear after
		 * notifyDataSetChanged.
		 */
		public void setData(List<Map<String, Object>> data) {
			mList = data;
		}

		@Override
		public int getCount() {
			return (mList == null) ? 0 : mList.size();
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
			// Takes the recycled row's holder from its tag, so the view lookups run only when a
			// row is first inflated.
			orderViewHolder holder = null;
			if (convertView == null) {
				holder = new orderViewHolder();
				convertView = mInflater.inflate(R.layout.order_list_adapter,
						null);

				holder.order_number = (TextView) convertView
						.findViewById(R.id.order_number);
				holder.order_time = (TextView) convertView
						.findViewById(R.id.order_time);
				holder.order_state = (TextView) convertView
						.findViewById(R.id.order_state);
				holder.order_price = (TextView) convertView
						.findViewById(R.id.order_price);
				holder.list_cancel_btn = (ImageButton) convertView
						.findViewById(R.id.list_cancel_btn);
				holder.list_pay_btn = (ImageButton) convertView
						.findViewById(R.id.list_pay_btn);
				holder.list_appraise_btn = (ImageButton) convertView
						.findViewById(R.id.list_appraise_btn);

				convertView.setTag(holder);

			} else {
				holder = (orderViewHolder) convertView.getTag();
			}

			holder.order_number.setText("订单编号："
					+ mList.get(position).get("order_number").toString());

			// A price that is empty or the literal text "null" is shown blank instead of with the
			// currency sign.
			if (!mList.get(position).get("price").toString().equals("null")
					&& !mList.get(position).get("price").toString().equals("")) {
				holder.order_price.setText("￥"
						+ mList.get(position).get("price").toString());
			} else {
				holder.order_price.setText("");
			}

			// 转时间
			SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			// create_time is read as whole seconds and multiplied by 1000 as a long, e.g. "60"
			// gives 60000 ms; a value that does not parse as an int throws NumberFormatException.
			long i = Integer.parseInt(mList.get(position).get("create_time")
					.toString());
			String date = sd.format(new Date(i * 1000));
			holder.order_time.setText("下单时间：" + date);

			String state = mList.get(position).get("status").toString();
			final String is_commented = mList.get(position).get("is_commented")
					.toString();
			// recycled rows may still show the state and appraise button of a completed order
			holder.order_state.setText("");
			holder.list_appraise_btn.setVisibility(View.GONE);
			// Only status "7" shows the completed text and the appraise button; is_commented "0"
			// makes the button active, while any other value shows it as already appraised and
			// disabled.
			if (state.equals("7")) {
				holder.order_state.setText("状态：订单完成");
				holder.list_appraise_btn.setVisibility(View.VISIBLE);
				
				if(is_commented.equals("0")){
					holder.list_appraise_btn.setBackgroundResource(R.drawable.list_appraise_btn);
					holder.list_appraise_btn.setEnabled(true);
				}else {
					holder.list_appraise_btn.setBackgroundResource(R.drawable.list_appraised_btn);
					holder.list_appraise_btn.setEnabled(false);
				}
				
			}

			// Set again on each bind so a recycled row opens appraisal for the order it now shows;
			// the order number is passed through OrderCommonBen.
			holder.list_appraise_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					OrderCommonBen.commonOrderNumber = mList.get(position)
							.get("order_number").toString();

					Intent intent = new Intent();
					intent.setClass(shouyeActivity, OrderAppraiseActivity.class);
					
					shouyeActivity.startActivity(intent);
				}

			});

			return convertView;
		}
	}

	/**
	 * Caches a row's child views and is stored as that row's tag.
	 */
	class orderViewHolder {
		TextView order_number;
		TextView order_state;
		TextView order_price;
		TextView order_time;
		ImageButton list_cancel_btn;
		ImageButton list_pay_btn;
		ImageButton list_appraise_btn;
	}

}
