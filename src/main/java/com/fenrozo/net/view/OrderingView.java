/*
 * A custom LinearLayout that shows the signed-in user's orders in a pull-to-refresh list and lets
 * the user cancel an order, confirm receipt, pay, or open its details. DownloadTask loads page 1
 * and replaces the rows in the shared lists field. NextPageTask appends later pages when the list
 * is scrolled to its end. Both advance pageNo after each non-empty page. Cancel and
 * confirm-receipt requests run on plain threads and report back through the handler on the thread
 * that built the view, where a success code either reloads page 1 or sends a broadcast.
 */
package com.fenrozo.net.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrozo.net.OrderDetailActivity;
import com.fenrozo.net.OrderPayActivity;
import com.fenrozo.net.R;
import com.fenrozo.net.ShouYeActivity;
import com.fenrozo.net.net.HttpNet;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a single list of orders and must be built with a ShouYeActivity as its context, since init
 * casts the context to that type.
 */
public class OrderingView extends LinearLayout {

	/**
	 * The owning activity, used as the Context for dialogs, toasts, intents, broadcasts and every
	 * OrderCommonBen lookup.
	 */
	private ShouYeActivity shouyeActivity;
	private TextView none_order;
	private OrderListAdapter adapter;
	/**
	 * Backing rows for the list, one map per order with string values; the same object is handed
	 * to the adapter, so changing it and calling notifyDataSetChanged updates the rows.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	View view;
	private CustomProgressDialog progressDialog = null;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private LinearLayout fail_lout;
	private ImageButton reset_btn;
	/**
	 * isScroll is true while the last row is on screen; isLoading is true from the start of a
	 * next-page request until its onPostExecute runs.
	 */
	private boolean isScroll = false;
	private boolean isLoading = false;
	private SharedPreferences preferencecityshop;

	/**
	 * Path passed to Sort.GetUrl for every list request, whether the first page or a later one.
	 */
	private String ustr = "/order/getListByUserPage.html?";

	/**
	 * Next page number to fetch: reset to 1 before reloads and advanced by one after each page
	 * that returns rows, so after a first load of rows it is 2.
	 */
	private int pageNo;

	/**
	 * Each constructor only delegates to its superclass and then calls init, so the three
	 * inflation paths end in the same state.
	 */
	public OrderingView(Context context) {
		super(context);
		init();
	}

	public OrderingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public OrderingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Builds the child views, wires listeners and starts the first page load; initViews must run
	 * before the task starts, because DownloadTask.onPostExecute uses mListView and
	 * mPullRefreshListView.
	 */
	private void init() {
		// Inflating with this as the root attaches the layout to this view, so the findViewById
		// calls below search the inflated children.
		view = View.inflate(getContext(), R.layout.view_ordering, this);
		// Throws ClassCastException if the view is placed in any context other than a
		// ShouYeActivity.
		shouyeActivity = (ShouYeActivity) getContext();
		pageNo = 1;
		none_order = (TextView) findViewById(R.id.none_order);
		fail_lout = (LinearLayout) findViewById(R.id.fail_lout);
		reset_btn = (ImageButton) findViewById(R.id.reset_btn);

		adapter = new OrderListAdapter(shouyeActivity);
		initViews();

		// Seconds since the epoch, for example 1700000000123 ms divided by 1000 gives 1700000000,
		// sent as the time parameter.
		long TIME = System.currentTimeMillis() / 1000;
		String[] array = {
				"type=1",
				"user_id=" + OrderCommonBen.getUserId(shouyeActivity),
				"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
				"m_id=" + OrderCommonBen.getM_Id(shouyeActivity),
				"page=" + 1,
				"channel=ANDROID",
				"app_id=YOUR_APP_ID",
				"time=" + TIME
		};
		// Sort.GetUrl receives the parameter array and the list path, and its result is the URL
		// the task fetches.
		String url = Sort.GetUrl(array, ustr);
		DownloadTask task = new DownloadTask();
		// The first load shows no progress dialog; only the retry button starts one before
		// reloading.
		task.execute(url);

		// Retry button on the failure layout: it hides that layout, shows the progress dialog and
		// requests page 1 again, which DownloadTask.onPostExecute later dismisses.
		reset_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startProgressDialog();
				fail_lout.setVisibility(View.GONE);
				long TIME = System.currentTimeMillis() / 1000;
				String[] array = {
						"type=1",
						"user_id=" + OrderCommonBen.getUserId(shouyeActivity),
						"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
						"m_id=" + OrderCommonBen.getM_Id(shouyeActivity),
						"page=" + 1,
						"channel=ANDROID",
						"app_id=YOUR_APP_ID",
						"time=" + TIME
				};
				String url = Sort.GetUrl(array, ustr);
				DownloadTask task = new DownloadTask();
				task.execute(url);
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		// Pull-down refresh: pageNo is reset to 1 first, so after DownloadTask replaces the rows
		// the next scroll load asks for page 2 again.
		@Override
		public void onRefresh() {
			pageNo = 1;
			long TIME = System.currentTimeMillis() / 1000;
			String[] array = {
					"type=1",
					"user_id=" + OrderCommonBen.getUserId(shouyeActivity),
					"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
					"m_id=" + OrderCommonBen.getM_Id(shouyeActivity),
					"page=" + 1,
					"channel=ANDROID",
					"app_id=YOUR_APP_ID",
					"time=" + TIME
			};
			String url = Sort.GetUrl(array, ustr);
			DownloadTask task = new DownloadTask();
			task.execute(url);
		}
	};

	/**
	 * Connects the pull-to-refresh wrapper, the end-of-list paging and the row clicks to the inner
	 * ListView that holds the orders.
	 */
	private void initViews() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		// The adapter is set on this inner ListView, not on the wrapper, once the first page
		// arrives.
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);// 隐藏默认分割线
		// 监听listview的滚动事件
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requiring the idle state means one request per fling instead of one per onScroll
				// callback; isLoading blocks a second request while the first has not returned.
				if (isScroll && !isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					isLoading = true;
					long TIME = System.currentTimeMillis() / 1000;
					String[] array = {
							"type=1",
							"user_id=" + OrderCommonBen.getUserId(shouyeActivity),
							"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
							"m_id=" + OrderCommonBen.getM_Id(shouyeActivity),
							"page=" + pageNo,
							"channel=ANDROID",
							"app_id=YOUR_APP_ID",
							"time=" + TIME
					};
					String url = Sort.GetUrl(array, ustr);
					// NextPageTask appends to lists, while DownloadTask replaces them; using
					// DownloadTask here would drop the earlier pages.
					NextPageTask task = new NextPageTask();
					task.execute(url);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last visible position reaches the item count, for example first 0
				// plus 8 visible equals a total of 8; the idle-state check in onScrollStateChanged
				// then decides whether to load.
				isScroll = (firstVisibleItem + visibleItemCount == totalItemCount);
				System.out.println("------->" + totalItemCount);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item is one order map from lists, read by key below as strings.
				ListView lv = (ListView) parent;
				HashMap<String, String> map = (HashMap<String, String>) lv.getItemAtPosition(position);
				Intent intent = new Intent();
				// The selected order's fields are copied into OrderCommonBen's static fields
				// before OrderDetailActivity starts; no order data goes into the intent.
				OrderCommonBen.commonOrderNumber = map.get("order_number");
				OrderCommonBen.commonOrderPrice = map.get("original_price");
				OrderCommonBen.commonDiscount_amount = map.get("discount_amount");
				OrderCommonBen.commonOrderAlipayPrice = map.get("price");
				OrderCommonBen.commonOrderDiscountPrice = map.get("discount_price");
				OrderCommonBen.commonDiscount_limit = map.get("discount_limit").toString();
				intent.setClass(shouyeActivity, OrderDetailActivity.class);
				shouyeActivity.startActivity(intent);
			}

		});
	}

	/**
	 * Sends the cancel request off the main thread and posts the raw reply, or null, to the
	 * handler as message 1 under the key exitOrder.
	 */
	private void exitOrder(final String url) {
		new Thread() {
			public void run() {
				// The HTTP call runs on this thread; only the handler touches views.
				String s = HttpNet.getStringForGet(url);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("exitOrder", s);
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Same pattern as exitOrder for the confirm-receipt request, posting message 2 under the key
	 * comoletOrder.
	 */
	private void comoleteOrder(final String url) {
		new Thread() {
			public void run() {
				String s = HttpNet.getStringForGet(url);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				Bundle bundle = new Bundle();
				bundle.putString("comoletOrder", s);
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Created when the view is constructed, so it runs on that thread's Looper and can update
	 * views; what 1 handles the cancel reply and what 2 the confirm-receipt reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				String s = msg.getData().getString("exitOrder");
				if (s != null) {
					try {
						JSONObject object = new JSONObject(s);
						// "20200" is the code every success check in this class compares against.
						if (object.getString("code").equals("20200")) {
							// After a successful cancel, page 1 is fetched again and replaces the
							// whole list, so the cancelled order drops out if the server no longer
							// lists it.
							pageNo = 1;
							long TIME = System.currentTimeMillis() / 1000;
							String[] array = {
									"type=1",
									"user_id=" + OrderCommonBen.getUserId(shouyeActivity),
									"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
									"m_id=" + OrderCommonBen.getM_Id(shouyeActivity),
									"page=" + 1,
									"channel=ANDROID",
									"app_id=YOUR_APP_ID",
									"time=" + TIME
							};
							String url = Sort.GetUrl(array, ustr);
							DownloadTask task = new DownloadTask();
							task.execute(url);

						} else {
							Toast.makeText(shouyeActivity, "取消订单失败，请稍后再试", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(shouyeActivity, "取消订单失败，请稍后再试", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				String comoletOrder = msg.getData().getString("comoletOrder");
				if (comoletOrder != null) {
					try {
						JSONObject object = new JSONObject(comoletOrder);
						// On success, the "initorder" broadcast is the only action taken, and this
						// list is not reloaded here; a missing code key throws JSONException and
						// is only printed.
						if (object.getString("code").equals("20200")) {
							Intent intent = new Intent("initorder");
							shouyeActivity.sendBroadcast(intent);
						} else {
							Toast.makeText(shouyeActivity, "确认收货失败，请稍后再试", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(shouyeActivity, "确认收货失败，请稍后再试", Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		};

	};

	/**
	 * The dialog is created lazily and kept in the field, so repeated starts before a stop reuse
	 * the same dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(shouyeActivity);
			progressDialog.setMessage("");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	/**
	 * Nulling the field after dismissing means the next start creates a new dialog; calling this
	 * when none is shown does nothing.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Asks the user to confirm cancelling before the request is sent; url is already signed and
	 * built by the row's cancel button.
	 */
	private void setDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(shouyeActivity);
		builder.setTitle("  温馨提示");
		builder.setMessage("是否取消订单？订单取消后，将不在显示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitOrder(url);
			}
		});
		// The negative button does nothing beyond the default dismiss, so no request is sent.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Confirmation for receipt of goods; the positive button passes the prebuilt url to
	 * comoleteOrder.
	 */
	private void setgetGoodsDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(shouyeActivity);
		builder.setTitle("  温馨提示");
		builder.setMessage("确定收货后，表示订单已完成，您可以在已完成订单中对店铺进行评价");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				comoleteOrder(url);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Renders each order map into a row whose text and buttons depend on status, pay_status and
	 * is_commented.
	 */
	public class OrderListAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		private LayoutInflater mInflater;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		public OrderListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		/**
		 * Keeps the caller's list object rather than copying it, so later changes to lists show
		 * after notifyDataSetChanged.
		 */
		public void setData(List<Map<String, Object>> values) {
			mList = values;
		}

		@Override
		public int getCount() {
			// Zero rows when setData was given null.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final orderViewHolder holder;
			// New rows are inflated once and their child views cached in the holder tag; recycled
			// rows reuse the holder and are rebound below.
			if (convertView == null) {
				holder = new orderViewHolder();
				convertView = mInflater.inflate(R.layout.order_list_adapter, null);
				holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
				holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
				holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
				holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
				holder.order_price_text = (TextView) convertView.findViewById(R.id.order_price_text);
				holder.list_cancel_btn = (ImageButton) convertView.findViewById(R.id.list_cancel_btn);
				holder.list_pay_btn = (ImageButton) convertView.findViewById(R.id.list_pay_btn);
				holder.list_appraise_btn = (ImageButton) convertView.findViewById(R.id.list_appraise_btn);
				holder.list_sure_btn = (ImageButton) convertView.findViewById(R.id.list_sure_btn);
				convertView.setTag(holder);
			} else {
				holder = (orderViewHolder) convertView.getTag();
			}
			holder.order_number.setText("订单编号：" + mList.get(position).get("order_number").toString());
			SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			// create_time is an integer string of seconds that must fit in an int; multiplying by
			// 1000L gives milliseconds for Date, for example 1700000000 becomes 1700000000000.
			long time = Integer.parseInt(mList.get(position).get("create_time").toString());
			String date = sd.format(new Date(time * 1000L));
			holder.order_time.setText("下单时间：" + date);

			// Status, payment and comment flags are compared as strings, so every value must be
			// present in the map or toString throws.
			final String state = mList.get(position).get("status").toString();
			String pay_status = mList.get(position).get("pay_status").toString();
			String is_commented = mList.get(position).get("is_commented").toString();
			// recycled rows may still show the appraise button from a completed order
			holder.list_appraise_btn.setVisibility(View.GONE);
			// Each branch sets the visibility of every button it controls, because recycled rows
			// carry state over from other orders. A status outside 1 to 7 leaves the previous
			// row's state text and its cancel, pay and receipt buttons in place.
			if (state.equals("1")) {
				holder.order_state.setText("状态：商户已接单");
				holder.list_cancel_btn.setVisibility(View.VISIBLE);
				holder.list_pay_btn.setVisibility(View.GONE);
				holder.list_sure_btn.setVisibility(View.GONE);
			} else if (state.equals("2")) {
				holder.order_state.setText("状态：等待上门收取");
				holder.list_cancel_btn.setVisibility(View.VISIBLE);
				holder.list_pay_btn.setVisibility(View.GONE);
				holder.list_sure_btn.setVisibility(View.GONE);
			} else if (state.equals("3")) {
				holder.order_state.setText("状态：衣物清洗中");
				holder.list_pay_btn.setVisibility(View.VISIBLE);
				holder.list_cancel_btn.setVisibility(View.GONE);
				holder.list_sure_btn.setVisibility(View.GONE);
				// pay_status "1" keeps the pay button clickable with the unpaid image; any other
				// value shows the paid image and disables it.
				if (pay_status.equals("1")) {
					holder.list_pay_btn.setBackgroundResource(R.drawable.list_pay_btn);
					holder.list_pay_btn.setEnabled(true);
				} else {
					holder.list_pay_btn.setBackgroundResource(R.drawable.list_payed_btn);
					holder.list_pay_btn.setEnabled(false);
				}
			} else if (state.equals("4")) {
				holder.order_state.setText("状态：衣物清洗完毕");
				holder.list_pay_btn.setVisibility(View.VISIBLE);
				holder.list_cancel_btn.setVisibility(View.GONE);
				holder.list_sure_btn.setVisibility(View.GONE);
				if (pay_status.equals("1")) {
					holder.list_pay_btn.setEnabled(true);
					holder.list_pay_btn.setBackgroundResource(R.drawable.list_pay_btn);
				} else {
					holder.list_pay_btn.setBackgroundResource(R.drawable.list_payed_btn);
					holder.list_pay_btn.setEnabled(false);
				}
			} else if (state.equals("5")) {
				holder.order_state.setText("状态：等待上门配送");
				holder.list_pay_btn.setVisibility(View.VISIBLE);
				holder.list_cancel_btn.setVisibility(View.GONE);
				holder.list_sure_btn.setVisibility(View.GONE);
				if (pay_status.equals("1")) {
					holder.list_pay_btn.setEnabled(true);
					holder.list_pay_btn.setBackgroundResource(R.drawable.list_pay_btn);
				} else {
					holder.list_pay_btn.setBackgroundResource(R.drawable.list_payed_btn);
					holder.list_pay_btn.setEnabled(false);
				}
			} else if (state.equals("6")) {
				holder.order_state.setText("状态：衣物已配送");
				holder.list_sure_btn.setVisibility(View.VISIBLE);
				holder.list_cancel_btn.setVisibility(View.GONE);
				holder.list_pay_btn.setVisibility(View.GONE);
			} else if (state.equals("7")) {
				holder.order_state.setText("状态：订单已完成");
				holder.list_appraise_btn.setVisibility(View.VISIBLE);
				holder.list_cancel_btn.setVisibility(View.GONE);
				holder.list_sure_btn.setVisibility(View.GONE);
				holder.list_pay_btn.setVisibility(View.GONE);
				// is_commented "0" leaves the appraise button enabled; any other value shows the
				// appraised image and disables it.
				if (is_commented.equals("0")) {
					holder.list_appraise_btn.setEnabled(true);
					holder.list_appraise_btn.setBackgroundResource(R.drawable.list_appraise_btn);
				} else {
					holder.list_appraise_btn.setBackgroundResource(R.drawable.list_appraised_btn);
					holder.list_appraise_btn.setEnabled(false);
				}
			}

			// When pay_status is "1", the row shows the original price under one label; otherwise
			// it shows price under the other label.
			if (pay_status.equals("1")) {
				holder.order_price_text.setText("订单金额");
				// org.json's getString turns a JSON null into the text "null", so both that text
				// and an empty string leave the amount blank.
				if (mList.get(position).get("original_price").toString().equals("null") || mList.get(position).get("original_price").toString().equals("")) {
					holder.order_price.setText("");
				} else {
					holder.order_price.setText("￥" + mList.get(position).get("original_price").toString());
				}
			} else {
				holder.order_price_text.setText("实付金额");
				holder.order_price.setText("￥" + mList.get(position).get("price").toString());
			}

			// Listeners are set again on every bind because a recycled row's buttons would
			// otherwise act on the order that row showed before; each captures the current
			// position.
			holder.list_cancel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long TIME = System.currentTimeMillis() / 1000;
					String[] array = {
							"user_id=" + OrderCommonBen.getUserId(shouyeActivity),
							"order_number=" + mList.get(position).get("order_number").toString(),
							"channel=ANDROID",
							"app_id=YOUR_APP_ID",
							"time=" + TIME
					};
					// This local path shadows the ustr field, so only the cancel URL uses it.
					String ustr = "/order/cancel.html?";
					String url = Sort.GetUrl(array, ustr);
					setDialog(url);
				}
			});

			holder.list_sure_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long TIME = System.currentTimeMillis() / 1000;
					String[] array = {
							"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
							"user_id=" + OrderCommonBen.getUserId(shouyeActivity),
							"order_number=" + mList.get(position).get("order_number").toString(),
							"channel=ANDROID",
							"app_id=YOUR_APP_ID",
							"time=" + TIME
					};
					String ustr = "/order/over.html?";
					String url = Sort.GetUrl(array, ustr);
					setgetGoodsDialog(url);
				}
			});

			holder.list_pay_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Like a row click, the order's fields go into OrderCommonBen's static fields
					// before OrderPayActivity starts.
					OrderCommonBen.commonOrderPrice = mList.get(position).get("original_price").toString();
					OrderCommonBen.commonOrderNumber = mList.get(position).get("order_number").toString();
					OrderCommonBen.commonDiscount_amount = mList.get(position).get("discount_amount").toString();
					OrderCommonBen.commonOrderAlipayPrice = mList.get(position).get("price").toString();
					OrderCommonBen.commonOrderDiscountPrice = mList.get(position).get("discount_price").toString();
					OrderCommonBen.commonDiscount_limit = mList.get(position).get("discount_limit").toString();
					Intent intent = new Intent();
					intent.setClass(shouyeActivity, OrderPayActivity.class);
					shouyeActivity.startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the child views of one inflated row so findViewById runs once per row, not on every
	 * bind.
	 */
	class orderViewHolder {
		TextView order_number;// 订单编号
		TextView order_time;// 下单时间
		TextView order_state;// 状态
		TextView order_price_text;
		TextView order_price;// 订单金额;
		ImageButton list_sure_btn;// 确认收货
		ImageButton list_pay_btn;// 支付
		ImageButton list_cancel_btn;// 取消订单
		ImageButton list_appraise_btn;// 评价
	}

	@SuppressWarnings("unchecked")
	private class DownloadTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			List<Map<String, Object>> list = null;
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			HttpResponse response;
			try {
				response = client.execute(get);
				// Only an HTTP 200 reply creates the list; any other status leaves it null.
				if (response.getStatusLine().getStatusCode() == 200) {
					list = new ArrayList<Map<String, Object>>();
					String returnJson = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject json = new JSONObject(returnJson);
					// Each entry in result must carry all ten keys read below, or getJSONException
					// ends the loop and the task returns null.
					if (json.getString("code").equals("20200")) {
						JSONArray result = json.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
							JSONObject jb = result.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("order_number", jb.getString("order_number"));
							map.put("status", jb.getString("status"));
							map.put("pay_status", jb.getString("pay_status"));
							map.put("original_price", jb.getString("original_price"));
							map.put("price", jb.getString("price"));
							map.put("discount_price", jb.getString("discount_price"));
							map.put("discount_limit", jb.getString("discount_limit"));
							map.put("create_time", jb.getString("create_time"));
							map.put("discount_amount", jb.getString("discount_amount"));
							map.put("is_commented", jb.getString("is_commented"));
							list.add(map);
						}
					} else {
						System.out.println(returnJson + "返回码");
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
				// The client is shut down whether the request succeeded or threw, since a new
				// client is made for each task.
				client.getConnectionManager().shutdown();
			}
			// list stays null unless the server answered HTTP 200; a non-200 reply or a body that
			// fails JSON parsing yields null, which onPostExecute shows as the failure layout. A 200
			// reply whose code is not "20200", or whose body can't be read, yields an empty list
			// instead and shows the "no orders" text.
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// The list is cleared before the null check, so a failed first-page load also drops
			// the rows already held; the adapter keeps the same list object and is told of the
			// clear in each branch.
			lists.clear();
			if (result == null) {
				stopProgressDialog();
				adapter.notifyDataSetChanged();
				fail_lout.setVisibility(View.VISIBLE);
				mPullRefreshListView.onRefreshComplete();
			} else if (result.size() > 0) {
				stopProgressDialog();
				fail_lout.setVisibility(View.GONE);
				none_order.setVisibility(View.GONE);
				// Rows are added to the cleared shared list and the adapter is attached again,
				// then pageNo moves on, for example from 1 to 2.
				lists.addAll(result);
				adapter.setData(lists);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				pageNo += 1;
				mPullRefreshListView.onRefreshComplete();
			} else if (result.size() == 0) {
				stopProgressDialog();
				adapter.notifyDataSetChanged();
				none_order.setVisibility(View.VISIBLE);
				mPullRefreshListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	@SuppressWarnings("unchecked")
	private class NextPageTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		/**
		 * Fetches one later page and appends it, without touching the progress dialog, the failure
		 * layout or the refresh state.
		 */
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// Created up front, so every failure path returns this list, either empty or partly
			// filled.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			HttpResponse response;
			try {
				response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					String returnJson = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject json = new JSONObject(returnJson);
					if (json.getString("code").equals("20200")) {
						JSONArray result = json.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
							JSONObject jb = result.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("order_number", jb.getString("order_number"));
							map.put("status", jb.getString("status"));
							map.put("pay_status", jb.getString("pay_status"));
							map.put("price", jb.getString("price"));
							map.put("original_price", jb.getString("original_price"));
							map.put("discount_price", jb.getString("discount_price"));
							map.put("discount_limit", jb.getString("discount_limit"));
							map.put("create_time", jb.getString("create_time"));
							map.put("discount_amount", jb.getString("discount_amount"));
							map.put("is_commented", jb.getString("is_commented"));
							list.add(map);
						}
					} else {
						System.out.println(returnJson + "返回码");
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Cleared before the size check so a failed or empty page still lets the next idle
			// scroll at the end try again.
			isLoading = false;
			// result is never null here because doInBackground always returns the list it created;
			// a failure before the first row leaves it empty, so nothing is appended and pageNo
			// stays on the same page for the next attempt.
			if (result.size() > 0) {
				lists.addAll(result);
				adapter.setData(lists);
				adapter.notifyDataSetChanged();
				pageNo += 1;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
