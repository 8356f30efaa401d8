/*
 * Shows one laundry order's details and lets the user cancel it, pay for it, confirm delivery or
 * rate it. The order number comes from a static field on OrderCommonBen; initdata fetches the
 * order on a background thread and posts the raw reply to the handler as message 1. The handler
 * parses it on the main thread, fills the address, courier, price and payment views, and builds
 * the item rows for DetailListAdapter. It then calls initProgress, which marks the status steps,
 * shows the buttons that fit the status, and closes the progress dialog and the pull-to-refresh.
 * Cancel and confirm-delivery requests return through messages 3 and 4; on success they broadcast
 * "initorder" and close the screen.
 */
package com.fenrozo.net;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.pulltorefresh.PullToRefreshLayout;
import com.fenrozo.net.util.CustomProgressDialog;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton title_left_btn, title_right_btn, cancel_order_btn,
			immediate_pay_btn, sure_getgoods_btn, appraise_btn;
	private TextView title_content, finish_time, order_number, order_people,
			order_phone, order_address, order_time, order_num, order_price,
			order_discount_price, payed_text, discount_gold,
			discount_limit_text;
	boolean stopThread = false;
	private PullToRefreshLayout refresh_view;
	private LinearLayout detail_lout, details_lout, address_lout, name_lout;
	private ListView detail_list;
	private CustomProgressDialog progressDialog = null;
	private ImageView link_one, link_two, link_three, link_four, link_five;
	/**
	 * Item rows built by the handler from the order's products. Each map holds the product's JSON
	 * fields as strings under the same key names, and DetailListAdapter reads them back by those
	 * keys.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private DetailListAdapter adapter;
	/**
	 * The handler sets take_way and the three formatted times before it calls initProgress, which
	 * reads them to build the headline time text. initProgress therefore only gives correct text
	 * after a successful parse.
	 */
	private String orderNumber, orderStatusType, shopId, shopTel, take_way,
			order_subscribe_time, order_subscribe_give_time,
			order_confirm_time;
	private TextView collect_time, collect_people, collect_people_phone,
			send_time, send_people, send_people_phone, pay_way_text,
			pay_time_text, should_pay, coupon_gold, fact_pay;

	/**
	 * The Handler is created while the activity is being constructed on the main thread, so every
	 * message from the worker threads is handled on the main thread, where views may be changed.
	 */
	private Handler handler = new Handler() {
		@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The worker puts the result of HttpNet.getStringForGet in the bundle unchanged,
				// so a failed request arrives here as null and is handled in the else branch at
				// the end of this case.
				String detaildata = msg.getData().getString("detaildata");
				if (detaildata != null) {
					try {
						JSONObject firstObject = new JSONObject(detaildata);
						String code = firstObject.getString("code");
						// Only code "20200" counts as success. Any other code, like a body that
						// does not parse, leaves the details as they are and only closes the
						// progress dialog and the pull-to-refresh.
						if (code.equals("20200")) {
							JSONObject result = firstObject
									.getJSONObject("result");

							// Every field is read with getString, so a missing key throws
							// JSONException. The catch below then stops the progress and refresh,
							// and any views already set by then keep their new values.
							String pay_way = result.getString("pay_way");// 支付类型
							String create_time = result
									.getString("create_time");// 下单时间
							String take_time = result.getString("take_time");// 收货时间
							String pay_time = result.getString("pay_time");// 支付时间
							String subscribe_give_time = result
									.getString("subscribe_give_time");// 预计发货时间（选择配送时）
							String subscribe_time = result
									.getString("subscribe_time");// 预约收衣时间
							String give_time = result.getString("give_time");// 配送完成时间
							String pay_status = result.getString("pay_status");// 支付状态
							String status = result.getString("status");// 订单状态
							String discount_limit = result
									.getString("discount_limit");// 优惠方式
							String original_price = result
									.getString("original_price"); // 原价
							String discount_price = result
									.getString("discount_price"); // 折扣价
							String discount_amount = result
									.getString("discount_amount"); // 优惠券金额
							String price = result.getString("price"); // 价格
							String comment = result.getString("is_commented");
							take_way = result.getString("take_way");// 配送方式
							String confirm_time = result
									.getString("confirm_time"); // 订单完成时间
							// An empty products array is detected by its string form "[]". In that
							// case the item section, count, prices and discount-limit line are
							// left as they were.
							if (!result.getString("products")
									.equals("[]")) {
								JSONArray products = result
										.getJSONArray("products");
								for (int i = 0; i < products.length(); i++) {
									JSONObject jb = products
											.getJSONObject(i);
									String clothing = jb
											.getString("clothing");// 衣物名称
									String service_type = jb
											.getString("service_type");// 服务种类
									String color = jb.getString("color");// 衣物颜色
									String flaws = jb.getString("flaws");// 衣物瑕疵
									String pprice = jb.getString("price"); // 衣物价格
									String other_service = jb
											.getString("other_service");// 附加服务名称
									String other_price = jb
											.getString("other_price");// 附加服务价格
									String attachment = jb
											.getString("attachment");// 衣物附件
									String areas = jb.getString("areas");// 衣物面积
									String prices = jb.getString("prices");// 小计
									String is_get = jb.getString("is_get");// 收衣状态
									String devide_percent = jb
											.getString("devide_percent");// 折扣率
									String device_price = jb
											.getString("device_price");// 会员折扣价

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("clothing", clothing);
									map.put("service_type", service_type);
									map.put("color", color);
									map.put("flaws", flaws);
									map.put("price", pprice);
									map.put("other_service", other_service);
									map.put("other_price", other_price);
									map.put("attachment", attachment);
									map.put("areas", areas);
									map.put("prices", prices);
									map.put("devide_percent",
											devide_percent);
									map.put("device_price", device_price);
									map.put("is_get", is_get);

									// Products are appended to the shared list. initdata starts
									// a new list before each fetch, so a refresh replaces the rows
									// instead of duplicating them.
									list.add(map);
								}
								// The count is the number of product entries, not a quantity
								// field; three products give "3 件".
								order_num.setText(list.size() + " 件");
								order_price.setText(original_price + " 元");
								order_discount_price.setText(discount_price
										+ " 元");
								// The adapter keeps a reference to this list. Setting the adapter
								// again makes the list view rebuild its rows from the new list.
								adapter.setData(list);
								detail_list.setAdapter(adapter);
								details_lout.setVisibility(View.VISIBLE);
								discount_limit_text
										.setVisibility(View.VISIBLE);
								// A discount_limit of "1" shows the balance-only discount text;
								// every other value shows the all-payment-methods text.
								if (discount_limit.equals("1")) {
									discount_limit_text.setText("支付折扣：仅余额支付享受折扣");
								} else {
									discount_limit_text.setText("支付折扣：所有支付方式均享受折扣");
								}
							}
							// When address_info is JSON null, getString returns the text "null",
							// which this check skips, so the address views keep their previous
							// contents.
							if (!result.getString("address_info")
									.equals("null")) {
								JSONObject address_info = result
										.getJSONObject("address_info");

								String address = address_info
										.getString("address");
								String phone = address_info.getString("phone");
								String name = address_info.getString("name");

								order_phone.setText("联系电话：" + phone);

								// An empty name or address hides its whole row instead of showing
								// a bare label.
								if (name.equals("")) {
									name_lout.setVisibility(View.GONE);
								} else {
									name_lout.setVisibility(View.VISIBLE);
									order_people.setText("联系人：" + name);
								}

								if (address.equals("")) {
									address_lout.setVisibility(View.GONE);
								} else {
									address_lout.setVisibility(View.VISIBLE);
									order_address.setText(address);
								}

							}

							// The server sends times as Unix seconds in strings. Each is
							// multiplied by 1000 to get the milliseconds that Date expects, then
							// formatted in the device's default time zone.
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy年MM月dd号 HH:mm");
							SimpleDateFormat timeFormat = new SimpleDateFormat(
									"HH:mm");

							// For the pickup slot, the start is shown with the full date pattern
							// and the end, one hour later, with only HH:mm. A start at 14:00 gives
							// "…14:00-15:00". Adding the hour through Calendar carries correctly
							// past midnight: 23:30 gives 00:30.
							Long stime = new Long(subscribe_time);
							String subscribe_start = format.format(new Date(
									stime * 1000));
							Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
							ca.setTime(new Date(stime * 1000)); //设置为预约收衣时间
							ca.add(Calendar.HOUR_OF_DAY,1);
							String subscribe_end = timeFormat.format(ca.getTime());
							order_subscribe_time = subscribe_start + "-"
									+ subscribe_end;

							// The expected delivery time and the completion time are only stored
							// in fields here; initProgress places one of them in finish_time,
							// depending on the status.
							Long etime = new Long(subscribe_give_time);
							order_subscribe_give_time = format.format(new Date(
									etime * 1000));

							SimpleDateFormat oformat = new SimpleDateFormat(
									"yyyy年MM月dd号 HH:mm");
							Long time = new Long(create_time);
							Long contime = new Long(confirm_time);
							order_time.setText("下单时间："
									+ oformat.format(new Date(time * 1000)));
							order_confirm_time = oformat.format(new Date(contime
									* 1000));

							// For take_way "1" no collector is shown, and the collection-completed
							// line uses create_time whenever it is not "0". All other take_way
							// values read the collector from take_info.
							if (take_way.equals("1")) {
								if (!create_time.equals("0")) {
									Long cctime = new Long(create_time);
									collect_time.setVisibility(View.VISIBLE);
									collect_time.setText("收衣完成时间："
											+ oformat.format(new Date(cctime * 1000)));
								}
								collect_people.setVisibility(View.GONE);
								collect_people_phone.setVisibility(View.GONE);
							} else {
								// An empty take_info array means no collector has been assigned,
								// so the collection time, name and phone rows are all hidden. If
								// take_time is still "0", the time row keeps whatever visibility
								// it had.
								if (!result.getString("take_info").equals("[]")) {
									JSONObject take_info = result
											.getJSONObject("take_info");
									if (!take_time.equals("0")) {
										Long ctime = new Long(take_time);
										collect_time.setVisibility(View.VISIBLE);
										collect_time.setText("收衣完成时间："
												+ oformat.format(new Date(ctime * 1000)));
									}
									collect_people.setVisibility(View.VISIBLE);
									collect_people_phone.setVisibility(View.VISIBLE);
									collect_people.setText("收货员："
											+ take_info.getString("name"));
									collect_people_phone.setText("联系电话："
											+ take_info.getString("phone"));
								} else {
									collect_time.setVisibility(View.GONE);
									collect_people.setVisibility(View.GONE);
									collect_people_phone.setVisibility(View.GONE);
								}

							}

							// The delivery person is handled the same way as the collector: an
							// empty give_info hides the three rows, otherwise name and phone are
							// shown, and the completion time only when give_time is not "0".
							if (!result.getString("give_info")
									.equals("[]")) {
								JSONObject give_info = result
										.getJSONObject("give_info");
								if (!give_time.equals("0")) {
									Long ctime = new Long(give_time);
									send_time.setVisibility(View.VISIBLE);
									send_time.setText("配送完成时间："
											+ oformat.format(new Date(ctime * 1000)));
								}
								send_people.setVisibility(View.VISIBLE);
								send_people_phone.setVisibility(View.VISIBLE);
								send_people.setText("送货员："
										+ give_info.getString("name"));
								send_people_phone.setText("联系电话："
										+ give_info.getString("phone"));
							} else {
								send_time.setVisibility(View.GONE);
								send_people.setVisibility(View.GONE);
								send_people_phone.setVisibility(View.GONE);
							}

							// Only pay_status "2" shows the amount actually paid and the discount
							// line; any other status shows the due amount and the coupon, and
							// marks the order as unpaid.
							if (pay_status.equals("2")) {
								fact_pay.setVisibility(View.VISIBLE);
								discount_gold.setVisibility(View.VISIBLE);
								should_pay.setText("应   付：" + original_price
										+ "元");
								coupon_gold.setText("优惠劵优惠：" + discount_amount
										+ "元");
								fact_pay.setText("实   付：" + price + "元");
								// The discount is original_price minus discount_price. With 50.50
								// and 49.80 the difference is about 0.70, and "#.00" formats it as
								// ".70". That is why a leading "0" is added for values below 1 and
								// an exact zero is replaced by "0.00".
								if (pay_way.equals("1")) {
									Double d = Double.parseDouble(original_price)
											- Double.parseDouble(discount_price);
									DecimalFormat fmt = new DecimalFormat("#.00");
									String str = fmt.format(d);
									if (d == 0) {
										str = "0.00";
									} else if (d < 1) {
										str = "0" + str;
									}
									discount_gold.setText("折扣优惠："
											+ str + "元");
								} else {
									// For payment methods other than balance, the discount is only
									// shown when discount_limit is "0". Otherwise it is shown as
									// zero, matching the balance-only rule set above.
									if (discount_limit.equals("0")) {
										Double d = Double.parseDouble(original_price)
												- Double.parseDouble(discount_price);
										DecimalFormat fmt = new DecimalFormat(
												"#.00");
										String str = fmt.format(d);
										if (d == 0) {
											str = "0.00";
										} else if (d < 1) {
											str = "0" + str;
										}
										discount_gold.setText("折扣优惠："
												+ str + "元");
									} else {
										discount_gold.setText("折扣优惠：0.00元");
									}
								}
								if (pay_way.equals("1")) {// 1-余额支付，2-现金，3-支付宝，4-微信，5-线上
									pay_way_text.setText("支付方式：余额支付");
								} else if (pay_way.equals("2")) {
									pay_way_text.setText("支付方式：现金支付");
								} else if (pay_way.equals("3")) {
									pay_way_text.setText("支付方式：支付宝支付");
								} else if (pay_way.equals("4")) {
									pay_way_text.setText("支付方式：微信支付");
								} else if (pay_way.equals("5")) {
									pay_way_text.setText("支付方式：线上支付");
								} else {
									pay_way_text.setText("支付方式：未支付");
								}
							} else {
								// Unpaid orders hide the discount and paid amounts. Because they
								// are hidden rather than reset, the values from any earlier paid
								// state stay in those views.
								should_pay.setText("应   付：" + original_price
										+ "元");
								coupon_gold.setText("优惠劵优惠：" + discount_amount
										+ "元");
								discount_gold.setVisibility(View.GONE);
								fact_pay.setVisibility(View.GONE);
								pay_way_text.setText("支付方式：未支付");
							}

							// A pay_time of "0" means no payment time is recorded, so its row is
							// hidden.
							if (!pay_time.equals("0")) {
								Long ptime = new Long(pay_time);
								pay_time_text.setVisibility(View.VISIBLE);
								pay_time_text.setText("支付时间："
										+ oformat.format(new Date(ptime * 1000)));
							} else {
								pay_time_text.setVisibility(View.GONE);
							}
							// initProgress also dismisses the progress dialog and ends the
							// pull-to-refresh.
							initProgress(status, pay_status, comment);
						} else {
							stopProgressDialog();
							refresh_view.refreshFinish(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						stopProgressDialog();
						refresh_view.refreshFinish(1);
					}
				} else {
					// With no response at all, the item section is hidden as well as the progress
					// and refresh being closed.
					details_lout.setVisibility(View.GONE);
					stopProgressDialog();
					refresh_view.refreshFinish(1);
				}
				break;
			// Reply to the cancel request sent by exitOrder. On success, the "initorder" broadcast
			// goes out before finish so that listeners can reload the order list.
			case 3:
				String exitOrder = msg.getData().getString("exitOrder");
				if (exitOrder != null) {
					try {
						JSONObject obj = new JSONObject(exitOrder);
						String code = obj.getString("code");
						if (code.equals("20200")) {
							Intent intent = new Intent("initorder");
							sendBroadcast(intent);
							OrderDetailActivity.this.finish();
							// The toast uses the activity as context after finish has been called;
							// finish only schedules the close, so the context is still usable
							// here.
							Toast.makeText(OrderDetailActivity.this, "订单取消成功",
									200).show();
						} else {
							// A non-success code shows a failure toast, while an unparsable body
							// only logs its stack trace and shows nothing.
							Toast.makeText(OrderDetailActivity.this,
									"取消订单失败，请稍后再试", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(OrderDetailActivity.this, "取消订单失败，请稍后再试", Toast.LENGTH_LONG)
							.show();
				}
				break;
			// Reply to the confirm-delivery request sent by comoleteOrder. It follows the same
			// pattern as cancel but shows no toast on success.
			case 4:
				String comoletOrder = msg.getData().getString("comoletOrder");
				if (comoletOrder != null) {
					try {
						JSONObject obj = new JSONObject(comoletOrder);
						String code = obj.getString("code");
						if (code.equals("20200")) {
							Intent intent = new Intent("initorder");
							sendBroadcast(intent);
							OrderDetailActivity.this.finish();
						} else {
							Toast.makeText(OrderDetailActivity.this,
									"确认收货失败，请稍后再试", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(OrderDetailActivity.this, "确认收货失败，请稍后再试", Toast.LENGTH_LONG)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// init also starts the first data fetch, so the progress dialog is already showing before
		// the layout's views are looked up.
		init();
	}

	// 初始化所有控件
	private void init() {
		// 显示进度框
		startProgressDialog();

		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_content = (TextView) findViewById(R.id.title_content);
		title_right_btn = (ImageButton) findViewById(R.id.title_right_btn);

		detail_lout = (LinearLayout) findViewById(R.id.detail_lout);
		details_lout = (LinearLayout) findViewById(R.id.details_lout);
		address_lout = (LinearLayout) findViewById(R.id.address_lout);
		name_lout = (LinearLayout) findViewById(R.id.name_lout);
		detail_list = (ListView) findViewById(R.id.detail_list);
		finish_time = (TextView) findViewById(R.id.finish_time);
		order_number = (TextView) findViewById(R.id.order_number);
		order_people = (TextView) findViewById(R.id.order_people);
		order_phone = (TextView) findViewById(R.id.order_phone);
		order_address = (TextView) findViewById(R.id.order_address);
		order_time = (TextView) findViewById(R.id.order_time);
		order_num = (TextView) findViewById(R.id.order_num);
		order_price = (TextView) findViewById(R.id.order_price);
		order_discount_price = (TextView) findViewById(R.id.order_discount_price);
		payed_text = (TextView) findViewById(R.id.payed_text);
		discount_gold = (TextView) findViewById(R.id.discount_gold);
		discount_limit_text = (TextView) findViewById(R.id.discount_limit_text);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		link_one = (ImageView) findViewById(R.id.link_one);
		link_two = (ImageView) findViewById(R.id.link_two);
		link_three = (ImageView) findViewById(R.id.link_three);
		link_four = (ImageView) findViewById(R.id.link_four);
		link_five = (ImageView) findViewById(R.id.link_five);
		cancel_order_btn = (ImageButton) findViewById(R.id.cancel_order_btn);
		immediate_pay_btn = (ImageButton) findViewById(R.id.immediate_pay_btn);
		sure_getgoods_btn = (ImageButton) findViewById(R.id.sure_getgoods_btn);
		appraise_btn = (ImageButton) findViewById(R.id.appraise_btn);

		collect_time = (TextView) findViewById(R.id.collect_time);
		collect_people = (TextView) findViewById(R.id.collect_people);
		collect_people_phone = (TextView) findViewById(R.id.collect_people_phone);
		send_time = (TextView) findViewById(R.id.send_time);
		send_people = (TextView) findViewById(R.id.send_people);
		send_people_phone = (TextView) findViewById(R.id.send_people_phone);
		pay_way_text = (TextView) findViewById(R.id.pay_way);
		pay_time_text = (TextView) findViewById(R.id.pay_time);

		should_pay = (TextView) findViewById(R.id.should_pay);
		coupon_gold = (TextView) findViewById(R.id.coupon_gold);
		fact_pay = (TextView) findViewById(R.id.fact_pay);

		// The adapter starts with no data. The list view only gets it once the first parsed reply
		// has products.
		adapter = new DetailListAdapter(this);
		detail_list.setDividerHeight(0);

		title_content.setText("订单");
		title_right_btn.setVisibility(View.GONE);
		title_left_btn.setOnClickListener(this);
		cancel_order_btn.setOnClickListener(this);
		immediate_pay_btn.setOnClickListener(this);
		sure_getgoods_btn.setOnClickListener(this);
		appraise_btn.setOnClickListener(this);
		refresh_view.setOnRefreshListener(new MyListener());
		// The order to show is read from the static OrderCommonBen.commonOrderNumber, so that
		// field must be set before this activity starts. The cancel and confirm requests also read
		// that field directly.
		orderNumber = OrderCommonBen.commonOrderNumber;

		order_number.setText("订单号：" + orderNumber);
		initdata();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// 返回
			stopThread = true;
			finish();
			break;
		case R.id.cancel_order_btn:
			// The request time is in Unix seconds. The parameters are passed as "name=value"
			// strings, together with the path, to Sort.GetUrl, which builds the request URL.
			long TIME = System.currentTimeMillis() / 1000;
			String array[] = { "user_id=" + OrderCommonBen.getUserId(this),
					"order_number=" + OrderCommonBen.commonOrderNumber,
					"channel=" + Sort.Channel, "app_id=" + Sort.AppId,
					"time=" + TIME };
			String ustr = "/order/cancel.html?";
			String url = Sort.GetUrl(array, ustr);
			// The cancel request is only sent if the user confirms the dialog.
			setDialog(url);
			break;
		case R.id.immediate_pay_btn:
			Intent payIntent = new Intent();
			payIntent.setClass(this, OrderPayActivity.class);
			// Request code 21 is matched in onActivityResult, where result code 1 reloads the
			// whole screen.
			startActivityForResult(payIntent, 21);
			break;

		case R.id.sure_getgoods_btn:
			long gTIME = System.currentTimeMillis() / 1000;
			// Unlike cancel, the confirm-delivery request also carries shop_id, taken from
			// OrderCommonBen.getShopId.
			String garray[] = {
					"shop_id=" + OrderCommonBen.getShopId(this),
					"user_id=" + OrderCommonBen.getUserId(this),
					"order_number=" + OrderCommonBen.commonOrderNumber,
					"channel=" + Sort.Channel, "app_id=" + Sort.AppId,
					"time=" + gTIME };
			String gustr = "/order/over.html?";
			String gurl = Sort.GetUrl(garray, gustr);
			setgetGoodsDialog(gurl);
			break;
		case R.id.appraise_btn:
			Intent appraiseIntent = new Intent();
			appraiseIntent.setClass(this, OrderAppraiseActivity.class);
			// Request code 20 is matched in onActivityResult, where result code 1 hides the rate
			// button without refetching.
			startActivityForResult(appraiseIntent, 20);
			break;
		default:
			break;
		}
	}

	// 设置状态
	private void initProgress(String orderValue, String pay_status,
			String comment) {

		// Each status fills the step marks from link_one onward: statuses 1 and 2 fill one, 3
		// fills two, 4 and 5 fill three, 6 fills four and 7 fills all five. An unknown status
		// changes no buttons or marks but still runs the closing steps below.
		if (orderValue.equals("1")) {
			cancel_order_btn.setVisibility(View.VISIBLE);
			link_one.setBackgroundResource(R.drawable.prgress_color_mark1);
			finish_time.setText("预约收衣时间：" + order_subscribe_time);
		} else if (orderValue.equals("2")) {
			cancel_order_btn.setVisibility(View.VISIBLE);
			finish_time.setText("预约收衣时间：" + order_subscribe_time);
			link_one.setBackgroundResource(R.drawable.prgress_color_mark1);
		} else if (orderValue.equals("3")) {
			// For statuses 3 to 5 the headline shows order_subscribe_give_time. Only the label
			// depends on take_way: "1" gets a completion wording, and every other value a delivery
			// wording.
			if (take_way.equals("1")) {
				finish_time.setText("预计完成时间：" + order_subscribe_give_time);
			} else {
				finish_time.setText("预计配送时间：" + order_subscribe_give_time);
			}
			link_one.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_two.setBackgroundResource(R.drawable.prgress_color_mark1);
			cancel_order_btn.setVisibility(View.GONE);
			// A pay_status of "1" offers the pay button; any other value hides it and shows the
			// paid text.
			if (pay_status.equals("1")) {
				immediate_pay_btn.setVisibility(View.VISIBLE);
			} else {
				immediate_pay_btn.setVisibility(View.GONE);
				payed_text.setVisibility(View.VISIBLE);
			}
		} else if (orderValue.equals("4")) {
			if (take_way.equals("1")) {
				finish_time.setText("预计清洗完成时间：" + order_subscribe_give_time);
			} else {
				finish_time.setText("预计配送时间：" + order_subscribe_give_time);
			}
			link_one.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_two.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_three.setBackgroundResource(R.drawable.prgress_color_mark1);
			cancel_order_btn.setVisibility(View.GONE);
			if (pay_status.equals("1")) {
				immediate_pay_btn.setVisibility(View.VISIBLE);
			} else {
				immediate_pay_btn.setVisibility(View.GONE);
				payed_text.setVisibility(View.VISIBLE);
			}
		} else if (orderValue.equals("5")) {
			if (take_way.equals("1")) {
				finish_time.setText("预计清洗完成时间：" + order_subscribe_give_time);
			} else {
				finish_time.setText("预计配送时间：" + order_subscribe_give_time);
			}
			link_one.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_two.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_three.setBackgroundResource(R.drawable.prgress_color_mark1);
			cancel_order_btn.setVisibility(View.GONE);
			if (pay_status.equals("1")) {
				immediate_pay_btn.setVisibility(View.VISIBLE);
			} else {
				immediate_pay_btn.setVisibility(View.GONE);
				payed_text.setVisibility(View.VISIBLE);
			}
		} else if (orderValue.equals("6")) {
			// Status 6 only shows the confirm-delivery button. The cancel and pay buttons keep
			// whatever visibility earlier refreshes gave them.
			finish_time.setText("配送完成请确认订单，2天内将自动确认");
			link_one.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_two.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_three.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_four.setBackgroundResource(R.drawable.prgress_color_mark1);
			sure_getgoods_btn.setVisibility(View.VISIBLE);
		} else if (orderValue.equals("7")) {
			finish_time.setText("订单完成时间：" + order_confirm_time);
			link_one.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_two.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_three.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_four.setBackgroundResource(R.drawable.prgress_color_mark1);
			link_five.setBackgroundResource(R.drawable.prgress_color_mark1);
			// An is_commented of "0" means not yet rated, so the rate button is offered.
			if (comment.equals("0")) {
				appraise_btn.setVisibility(View.VISIBLE);
			} else {
				appraise_btn.setVisibility(View.GONE);
			}
		}
		// The closing steps run for every status. They end the dialog and the refresh opened by
		// init or by a pull, and show the detail layout, which stays hidden until the first
		// successful load.
		stopProgressDialog();
		detail_lout.setVisibility(View.VISIBLE);
		refresh_view.refreshFinish(0);
	}

	// 初始化数据
	private void initdata() {
		// A new list is started before the request so that the handler rebuilds it from scratch,
		// while the list view's adapter keeps the rows it shows until the reply replaces them.
		list = new ArrayList<Map<String, Object>>();

		// The detail request sends the order number, channel, app id and the current Unix time in
		// seconds.
		long TIME = System.currentTimeMillis() / 1000;
		String array[] = { "order_number=" + orderNumber,
				"channel=" + Sort.Channel, "app_id=" + Sort.AppId,
				"time=" + TIME };
		String ustr = "/order/getInfo.html?";
		final String url = Sort.GetUrl(array, ustr);
		// The network call runs off the main thread. A null response reaches the handler as a null
		// string, and the handler then hides the item section and ends the progress and refresh.
		new Thread() {
			public void run() {
				String str = HttpNet.getStringForGet(url);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				Bundle localBundle = new Bundle();
				localBundle.putString("detaildata", str);
				msg.setData(localBundle);
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("返回码" + requestCode);
		switch (requestCode) {
		case 20:
			switch (resultCode) {
			case 1:
				appraise_btn.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			break;
		case 21:
			switch (resultCode) {
			case 1:
				init();
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	// 取消订单
	private void exitOrder(final String url) {
		// Runs the cancel request off the main thread and posts the raw reply, or null, to the
		// handler as message 3.
		new Thread() {
			public void run() {
				String str = HttpNet.getStringForGet(url);
				Message msg = handler.obtainMessage();
				msg.what = 3;
				Bundle localBundle = new Bundle();
				localBundle.putString("exitOrder", str);
				msg.setData(localBundle);
				handler.sendMessage(msg);
			};
		}.start();
	}

	// 确定收获
	private void comoleteOrder(final String url) {
		// Runs the confirm-delivery request off the main thread and posts the raw reply, or null,
		// to the handler as message 4.
		new Thread() {
			public void run() {
				String str = HttpNet.getStringForGet(url);
				Message msg = handler.obtainMessage();
				msg.what = 4;
				Bundle localBundle = new Bundle();
				localBundle.putString("comoletOrder", str);
				msg.setData(localBundle);
				handler.sendMessage(msg);
			};
		}.start();
	}

	// 弹出确认对话框
	private void setDialog(final String url) {
		// The URL is built when the cancel button is clicked and captured here, so the time
		// parameter is the click time, not the time the user confirms.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("  温馨提示");
		builder.setMessage("是否取消订单？订单取消后，将不在显示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitOrder(url);
			}
		});
		// The negative button has an empty listener: the dialog closes and nothing is sent.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create();
		builder.show();
	}

	// 弹出确认收货对话框
	private void setgetGoodsDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("  温馨提示");
		// Confirming delivery sends the request built in onClick. Success closes this screen
		// through message 4.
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
	 * Reuses the existing dialog if one is open. Otherwise it creates a new one, because
	 * stopProgressDialog drops the reference after dismissing.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	/**
	 * Setting the field to null lets later calls to stop do nothing, and makes the next start
	 * build a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopThread = true;

		super.onDestroy();
	}

	/**
	 * Shows one row per product map. It reads only the keys the handler stores, and each value is
	 * read with toString, so a missing key would throw when the row is drawn.
	 */
	public class DetailListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private Context mContext;

		public DetailListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		/**
		 * Stores the caller's list itself, not a copy. initdata swaps the activity's field to a
		 * new list, so this reference keeps the old rows until setData is called again.
		 */
		public void setData(List<Map<String, Object>> data) {
			this.mList = data;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so setting null data shows no rows instead of failing.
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
			ViewHolder holder;
			// Rows are recycled through ViewHolder. The name and price are set only for
			// service_type 1 to 3, and the pick-up state only for is_get 1 or 2.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.adapter_order_detail,
						null);
				holder.clothing_name = (TextView) convertView
						.findViewById(R.id.clothing_name);
				holder.clothing_accessory = (TextView) convertView
						.findViewById(R.id.clothing_accessory);
				holder.clothing_price = (TextView) convertView
						.findViewById(R.id.clothing_price);
				holder.clothing_addservice_price = (TextView) convertView
						.findViewById(R.id.clothing_addservice_price);
				holder.clothing_flaw = (TextView) convertView
						.findViewById(R.id.clothing_flaw);
				holder.clothing_addservice = (TextView) convertView
						.findViewById(R.id.clothing_addservice);
				holder.clothing_subtotal = (TextView) convertView
						.findViewById(R.id.clothing_subtotal);
				holder.clothing_discount = (TextView) convertView
						.findViewById(R.id.clothing_discount);
				holder.clothing_discount_price = (TextView) convertView
						.findViewById(R.id.clothing_discount_price);
				holder.chothing_state = (ImageView) convertView
						.findViewById(R.id.clothing_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The area is parsed as a number only to test it against zero. The name line adds the
			// area with a ㎡ suffix when it is non-zero, e.g. "2.5" gives "… | 面积：2.5㎡", and leaves
			// it out for "0".
			String tt = mList.get(position).get("service_type").toString();
			Double area = Double.parseDouble(mList.get(position).get("areas")
					.toString());
			if (tt.equals("1")) {
				if (area == 0) {
					holder.clothing_name.setText(mList.get(position)
							.get("clothing").toString()
							+ " | 普洗 | "
							+ mList.get(position).get("color").toString());
				} else {
					holder.clothing_name.setText(mList.get(position)
							.get("clothing").toString()
							+ " | 普洗 | "
							+ mList.get(position).get("color").toString()
							+ " | 面积："
							+ mList.get(position).get("areas").toString() + "㎡");
				}
			} else if (tt.equals("2")) {
				if (area == 0) {
					holder.clothing_name.setText(mList.get(position)
							.get("clothing").toString()
							+ " | 精洗 | "
							+ mList.get(position).get("color").toString());
				} else {
					holder.clothing_name.setText(mList.get(position)
							.get("clothing").toString()
							+ " | 精洗 | "
							+ mList.get(position).get("color").toString()
							+ " | 面积："
							+ mList.get(position).get("areas").toString() + "㎡");
				}
			} else if (tt.equals("3")) {
				if (area == 0) {
					holder.clothing_name.setText(mList.get(position)
							.get("clothing").toString()
							+ " | 单烫 | "
							+ mList.get(position).get("color").toString());
				} else {
					holder.clothing_name.setText(mList.get(position)
							.get("clothing").toString()
							+ " | 单烫 | "
							+ mList.get(position).get("color").toString()
							+ " | 面积："
							+ mList.get(position).get("areas").toString() + "㎡");
				}
			}
			holder.clothing_flaw.setText("衣物瑕疵:"
					+ mList.get(position).get("flaws").toString());
			holder.clothing_accessory.setText("衣物附件:"
					+ mList.get(position).get("attachment").toString());
			holder.clothing_addservice.setText("附加服务:"
					+ mList.get(position).get("other_service").toString());

			// As with the name, only service_type 1 to 3 set the price text. A recycled row with
			// another type keeps the price of the row it last showed.
			if (tt.equals("1")) {
				holder.clothing_price.setText("普洗:￥"
						+ mList.get(position).get("price").toString());
			} else if (tt.equals("2")) {
				holder.clothing_price.setText("精洗:￥"
						+ mList.get(position).get("price").toString());
			} else if (tt.equals("3")) {
				holder.clothing_price.setText("单烫:￥"
						+ mList.get(position).get("price").toString());
			}
			holder.clothing_addservice_price.setText("附加:￥"
					+ mList.get(position).get("other_price").toString());
			holder.clothing_subtotal.setText("小计:￥"
					+ mList.get(position).get("prices").toString());
			// A recycled row with an is_get other than "1" or "2" keeps the state image of its
			// previous row.
			String is_get = mList.get(position).get("is_get").toString();
			// 是否收衣 1-未收，2-已收
			if (is_get.equals("1")) {
				holder.chothing_state
						.setBackgroundResource(R.drawable.clothing_state);
			} else if (is_get.equals("2")) {
				holder.chothing_state
						.setBackgroundResource(R.drawable.clothed_state);
			}
			// The rate is multiplied by 10 and cut to an int before the percent sign is added:
			// "9.5" gives "95%", and "8.55" gives 85.5, which becomes "85%".
			int devide_percent = (int) (Double.parseDouble(mList.get(position)
					.get("devide_percent").toString()) * 10);
			holder.clothing_discount.setText("折扣率:" + devide_percent + "%");
			holder.clothing_discount_price.setText("会员折扣价:￥"
					+ mList.get(position).get("device_price").toString());
			return convertView;
		}
	}

	/**
	 * A pull-down refetches the order through initdata; the handler ends the refresh with
	 * refreshFinish, passing 0 after a full parse and 1 otherwise.
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			initdata();

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// There is no paging here, so a pull-up is ended at once with code 0.
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}

	/**
	 * Holds a row's views so that recycled rows skip the findViewById lookups. getView stores it
	 * as the row's tag when the row is first inflated.
	 */
	private class ViewHolder {
		TextView clothing_name; // " | 普洗 | "|面积|
		TextView clothing_accessory;
		TextView clothing_price;
		TextView clothing_addservice_price;
		TextView clothing_flaw;
		TextView clothing_addservice;
		TextView clothing_subtotal;
		TextView clothing_discount;
		TextView clothing_discount_price;
		ImageView chothing_state;
	}
}
