/*
 * Lets a user book a pickup. It shows the stored contact and address, offers a two-wheel picker of
 * day and hour slot built from the shop's hours, and sends the order. init fills the address area
 * from OrderCommonBen and runs again on every resume, so changes made in the address screens show
 * on return. The save button turns the picked day and slot into epoch seconds in subscribe_time.
 * Submitting first passes checkEdit; then upLoadteHuiOrder sends the request on a worker thread
 * and reports back through orderHandler, which closes the progress dialog and either opens the
 * home screen or shows a failure toast.
 */
package com.fenrozo.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.util.CustomProgressDialog;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.PickerView;
import com.fenrozo.net.util.Sort;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_content;
	private ImageButton title_left_btn, title_right_btn;
	private TextView ordermess_time, order_address, order_people_name,
			order_people_phone;// 收衣中转信息需要的控件
	private ImageButton sure_submit_order;// 提交或者下订单
	private RelativeLayout time_relout, btn_lout, address_lout;// 选择上门时间，时间选择确定按钮
	private EditText userRemark;//用户备注
	private LinearLayout add_address, time_select_lout, time_lout;// 当用户未设置收货地址的时候出现，设置地址的入口；时间选择选择框
	private TextView shop_time;// 门店收衣时间
	private View outside_view;// 空白地方，点击隐藏时间滚动框部分
	private Button cancel_btn, save_btn;// 时间选择控制按钮
	private PickerView minute_pv, second_pv;// 时间选择滚轮
	/**
	 * Day labels such as "周一 05月07日", one per day for seven days, shown in minute_pv.
	 */
	private List<String> data = new ArrayList<String>();// 滚轮第一列数据
	/**
	 * Hour slots shown in second_pv, rebuilt by initSecond from sendstart to sendend.
	 */
	private List<String> seconds = new ArrayList<String>();// 滚轮第二列数据
	private List<String> conds = new ArrayList<String>();
	/**
	 * Label of the picked day in the same "周X MM月dd日" form as the entries of data; save_btn cuts
	 * the first three characters off it to get the month and day.
	 */
	private String date; // 当前选择的日期信息
	/**
	 * Epoch seconds of the chosen slot's start, set only when save_btn is pressed, at the same
	 * moment ordermess_time is filled.
	 */
	private String subscribe_time; // 要发送到后台的预约时间
	private String timequantum;// 取衣时间段
	/**
	 * First hour offered: moved up to the coming hour when today is picked, and reset to the
	 * shop's opening hour otherwise.
	 */
	private int sendstart;// 上门时间，开始
	private int sendend;// 上门时间，结束
	private SharedPreferences preferencecityshop;
	private CustomProgressDialog progressDialog = null;

	/**
	 * Created with the activity on the UI thread, so messages sent from the upload thread run
	 * here. A what of 1 means the server answered with code 20200, and 2 means any failure.
	 */
	Handler orderHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stopProgressDialog();

				Intent oedremessIntent = new Intent();
				oedremessIntent.setClass(SubscribeActivity.this,
						ShouYeActivity.class);
				// The home screen starts and finishing removes this screen from the back stack.
				startActivity(oedremessIntent);
				finish();
				Toast.makeText(SubscribeActivity.this, "下单成功，请等待快递员上门核准", 200)
						.show();
				break;
			case 2:
				stopProgressDialog();
				Toast.makeText(SubscribeActivity.this, "下单失败,请稍后再试", 200).show();
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		preferencecityshop = getSharedPreferences("cityshop", MODE_PRIVATE);//保存城市和门店
		// init must run first, because the picker setup writes into shop_time, ordermess_time and
		// the wheels that init finds.
		init();
		inittimeselect();// 时间选择初始化
	}

	private void init() {
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_content = (TextView) findViewById(R.id.title_content);
		title_right_btn = (ImageButton) findViewById(R.id.title_right_btn);

		title_content.setText("预约");
		title_right_btn.setVisibility(View.GONE);
		address_lout = (RelativeLayout) findViewById(R.id.address_lout);
		add_address = (LinearLayout) findViewById(R.id.add_address);
		time_select_lout = (LinearLayout) findViewById(R.id.time_select_lout);
		btn_lout = (RelativeLayout) findViewById(R.id.btn_lout);
		time_relout = (RelativeLayout) findViewById(R.id.time_relout);
		time_lout = (LinearLayout) findViewById(R.id.time_lout);
		order_people_phone = (TextView) findViewById(R.id.order_people_phone);
		userRemark = (EditText) findViewById(R.id.userremark);
		order_address = (TextView) findViewById(R.id.order_address);
		ordermess_time = (TextView) findViewById(R.id.ordermess_time);
		order_people_name = (TextView) findViewById(R.id.order_people_name);

		shop_time = (TextView) findViewById(R.id.shop_time);

		outside_view = findViewById(R.id.outside_view);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		save_btn = (Button) findViewById(R.id.save_btn);
		minute_pv = (PickerView) findViewById(R.id.minute_pv);
		second_pv = (PickerView) findViewById(R.id.second_pv);

		sure_submit_order = (ImageButton) findViewById(R.id.sure_submit_order);

		add_address.setOnClickListener(this);
		outside_view.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		sure_submit_order.setOnClickListener(this);
		title_left_btn.setOnClickListener(this);
		time_relout.setOnClickListener(this);
		address_lout.setOnClickListener(this);
		// A non-empty stored address decides which of the two areas shows: the filled contact
		// block or the entry for adding an address.
		if (!OrderCommonBen.getAddress(this).equals("")) {
			address_lout.setVisibility(View.VISIBLE);
			order_people_name.setText(OrderCommonBen.getPeople(this));
			order_people_phone.setText(OrderCommonBen.getPhone(this));
			order_address.setText(OrderCommonBen.getAddress(this));
			add_address.setVisibility(View.GONE);
		} else {
			address_lout.setVisibility(View.GONE);
			add_address.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onResume() {
		// Re-reading the stored address here refreshes the block after returning from the address
		// screens; on first start init therefore runs twice, once from onCreate.
		init();

		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_lout:
			Intent intent = new Intent();
			intent.setClass(SubscribeActivity.this,
					SendReceiveAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.add_address:
			Intent useOtherItent = new Intent();
			// With existing addresses the user goes to pick from them; otherwise they go straight
			// to creating one.
			if (OrderCommonBen.getIs_address(this))
				useOtherItent.setClass(this, SendReceiveAddressActivity.class);
			else
				useOtherItent.setClass(this, AddNewAddressActivity.class);
			startActivity(useOtherItent);
			break;
		case R.id.time_relout:
			// Opens the picker with its slide-in animation only when it is hidden, so repeated
			// taps don't restart it.
			if (time_select_lout.getVisibility() == View.GONE) {
				time_select_lout.startAnimation(AnimationUtils.loadAnimation(
						this, R.anim.share_in));// 出现效果
				btn_lout.setVisibility(View.VISIBLE);
				time_lout.setVisibility(View.VISIBLE);
				time_select_lout.setVisibility(View.VISIBLE);
				outside_view.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.sure_submit_order:
			if (checkEdit()) {
				startProgressDialog();
				upLoadteHuiOrder();// 取衣
			}
			break;
		// Tapping outside, like cancel, closes the picker without touching date, timequantum or
		// subscribe_time.
		case R.id.outside_view:
			if (time_select_lout.getVisibility() == View.VISIBLE) {
				time_select_lout.startAnimation(AnimationUtils.loadAnimation(
						this, R.anim.share_out));
				time_select_lout.setVisibility(View.GONE);
				outside_view.setVisibility(View.GONE);
				btn_lout.setVisibility(View.GONE);
				time_lout.setVisibility(View.GONE);
			}
			break;
		case R.id.cancel_btn:
			if (time_select_lout.getVisibility() == View.VISIBLE) {
				time_select_lout.startAnimation(AnimationUtils.loadAnimation(
						this, R.anim.share_out));
				time_select_lout.setVisibility(View.GONE);
				outside_view.setVisibility(View.GONE);
				btn_lout.setVisibility(View.GONE);
				time_lout.setVisibility(View.GONE);
			}

			break;
		case R.id.save_btn:
			if (time_select_lout.getVisibility() == View.VISIBLE) {
				time_select_lout.startAnimation(AnimationUtils.loadAnimation(
						this, R.anim.share_out));
				time_select_lout.setVisibility(View.GONE);
				outside_view.setVisibility(View.GONE);
				btn_lout.setVisibility(View.GONE);
				time_lout.setVisibility(View.GONE);

				// date and timequantum already hold the wheels' current values, because the select
				// listeners and initSecond keep them updated.
				ordermess_time.setText(date + "   " + timequantum);

				// 上门取衣时间转换
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy年MM月dd日 HH");
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);

				// date starts with the three characters "周X ", so this leaves "MM月dd日".
				String one = date.substring(3, date.length());
				// A day in an earlier month than today's lies in the next year, e.g. "01月02日"
				// picked on 12月28日.
				if (Integer.parseInt(one.substring(0, 2)) < c.get(Calendar.MONTH) + 1) {
					year++;
				}
				// Only the slot's start hour is kept, e.g. "09" from "09:00-10:00".
				String two = timequantum.substring(0, 2);
				// The year is the current one or the next, so the result reads like
				// "yyyy年05月07日 09" and matches the pattern above.
				String timelong = year + "年" + one + " " + two;

				Date datetime;
				try {
					datetime = simpleDateFormat.parse(timelong);
					// parse uses the device's default time zone, and dividing by 1000 gives
					// seconds, the form sent to the server. On a parse error subscribe_time keeps
					// its previous value.
					subscribe_time = String.valueOf(datetime.getTime() / 1000);
					System.out.println(datetime.getTime() / 1000);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			break;
		case R.id.title_left_btn:
			finish();
			break;
		}
	}

	public void upLoadteHuiOrder() {
		// The request runs off the UI thread, and its result reaches the screen only through
		// orderHandler.
		new Thread(new Runnable() {
			public void run() {
				// 下单
				Message orderMessage = new Message();// 门店取衣请求
				
				String user_remark = userRemark.getText().toString();
				try {
					// Encoding keeps spaces and ampersands in the remark from breaking the
					// key=value query; if the encoding fails, the raw text is sent.
					user_remark = URLEncoder.encode(user_remark, "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				long TIME = System.currentTimeMillis() / 1000;// 时间戳
				String[] array;
				// When getM_Id returns "0", the m_id parameter is left out; otherwise it is sent
				// between shop_id and address_id.
				if (OrderCommonBen.getM_Id(SubscribeActivity.this).equals("0")) {
					array = new String[] {
							"shop_id="
									+ OrderCommonBen.getShopId(SubscribeActivity.this),
							"address_id="
									+ OrderCommonBen
											.getAddressId(SubscribeActivity.this),
							"user_id="
									+ OrderCommonBen.getUserId(SubscribeActivity.this),
							"user_remark=" + user_remark, // 用户备注
							"subscribe_time=" + subscribe_time,// 预约时间
							"app_id=YOUR_APP_ID", "channel=ANDROID",
							"time=" + TIME, };
				} else {
					array = new String[] {
							"shop_id="
									+ OrderCommonBen.getShopId(SubscribeActivity.this),
							"m_id="
									+ OrderCommonBen.getM_Id(SubscribeActivity.this),
							"address_id="
									+ OrderCommonBen
											.getAddressId(SubscribeActivity.this),
							"user_id="
									+ OrderCommonBen.getUserId(SubscribeActivity.this),
							"user_remark=" + user_remark, // 用户备注
							"subscribe_time=" + subscribe_time,// 预约时间
							"app_id=YOUR_APP_ID", "channel=ANDROID",
							"time=" + TIME, };
				}

				String ustr = "/order/subscribe.html?";
				String url = Sort.GetUrl(array, ustr);

				String talResult = HttpNet.getStringForGet(url);
				System.out.println(talResult);
				// A null response, a body that isn't JSON or has no code, or any code other than
				// 20200 all count as failure (what 2).
				if (talResult != null) {
					try {
						JSONObject jsonObjectDate = new JSONObject(talResult);
						if (jsonObjectDate.getString("code")
								.equals("20200")) {
							orderMessage.what = 0x01;
						} else {
							orderMessage.what = 0x002;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						orderMessage.what = 0x002;
					}

				} else {
					orderMessage.what = 0x002;
				}
				orderHandler.sendMessage(orderMessage);
			}
		}).start();
	}

	private void inittimeselect() {// 时间初始化
		// Opening hours are stored as "start-end" in whole hours and default to 9-20; a value
		// without a dash or with non-numbers throws in the parsing below.
		String shoptimepreference = preferencecityshop.getString("shopdelivery_time", "9-20");
		final String range[] = shoptimepreference.split("-");
		Date now = new Date();

		// The coming full hour, e.g. 14 at 13:25; slots before it are not offered today.
		// Date.getHours uses the device's time zone.
		final int hours = now.getHours() + 1;
		sendstart = Integer.parseInt(range[0]);
		sendend = Integer.parseInt(range[1]);
		shop_time.setText("门店收衣服务时间：早" + sendstart + ":00-晚" + sendend
				+ ":00");

		// Once the coming hour has reached closing time (e.g. 20 with hours 9-20), today has no
		// slot left, so the seven days start tomorrow.
		if ((hours > sendend) || hours == sendend) {
			// 更改时间为明天
			date = StringData(1) + Stringdate(1);
			ordermess_time.setText("");

			for (int i = 1; i < 8; i++) {
				String before = StringData(i) + Stringdate(i);
				data.add(before);
			}

			initSecond();// 初始化第二列

		} else {

			date = StringData(0) + Stringdate(0);
			// Today's slots start at the coming hour once the shop has opened.
			if (hours > sendstart) {
				sendstart = hours;
			}

			// Seven entries starting today; e.g. with hours 9-20 at 13:25, the first day offers
			// 14:00-15:00 up to 19:00-20:00.
			for (int i = 0; i < 7; i++) {
				String before = StringData(i) + Stringdate(i);
				data.add(before);
			}

			initSecond();// 初始化第二列
		}
		minute_pv.setData(data);
		minute_pv.setSelected(0);
		// Picking a day rebuilds the hour wheel: today's list starts at the coming hour, and any
		// other day starts at the opening hour. If the list began tomorrow, no entry equals
		// today's label, so every day gets the full hours.
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			public void onSelect(String text) {
				date = StringData(0) + Stringdate(0);

				// Cleared first because initSecond only appends.
				seconds.clear();
				if (text.equals(date)) {
					if (hours > sendstart) {
						sendstart = hours;
					}
					data.clear();
					for (int i = 0; i < 7; i++) {
						String before = StringData(i) + Stringdate(i);
						data.add(before);
					}

					initSecond();// 初始化第二列

				} else {

					sendstart = Integer.parseInt(range[0]);
					initSecond();// 初始化第二列
				}
				// date is reused above as today's label for the comparison, so the picked text is
				// stored only at the end.
				date = text;
			}
		});
		second_pv.setOnSelectListener(new PickerView.onSelectListener() {
			public void onSelect(String text) {
				// Only a scroll changes timequantum; without one it keeps the first slot set by
				// initSecond.
				timequantum = text;
			}
		});
	}

	/**
	 * Builds one-hour slots from sendstart up to sendend and zero-pads single-digit hours; e.g.
	 * start 8 and end 11 give "08:00-09:00", "09:00-10:00", "10:00-11:00". The first slot becomes
	 * timequantum because the wheel is set to index 0. When sendstart is at or past sendend, the
	 * wheel gets no entries.
	 */
	private void initSecond() {
		String s = "";
		for (int j = 0; j < sendend - sendstart; j++) {
			if ((sendstart + j) < 10) {
				if ((sendstart + j + 1) < 10) {
					s = "0" + (sendstart + j) + ":00-0" + (sendstart + j + 1)
							+ ":00";
				} else {
					s = "0" + (sendstart + j) + ":00-" + (sendstart + j + 1)
							+ ":00";
				}
			} else {
				s = (sendstart + j) + ":00-" + (sendstart + j + 1) + ":00";
			}
			if (j == 0) {
				timequantum = s;
			}
			seconds.add(s);
		}
		second_pv.setData(seconds);
		second_pv.setSelected(0);
	}

	/**
	 * Month and day of today plus i days in the "MM月dd日" form, e.g. "05月07日"; Calendar.add rolls
	 * over the ends of months and years.
	 */
	private String Stringdate(int i) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM月dd日");
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DATE, +i); // 让日期加n天
		String date = sDateFormat.format(cal.getTime());

		return date;
	}

	/**
	 * Weekday label of today plus i days, in the form "周X " with a trailing space. Calendar
	 * numbers Sunday 1 to Saturday 7, and the sum wraps once, which is enough for i up to 7:
	 * Saturday plus 1 gives 8, wrapped to 1, which yields "周天 ". The weekday is taken in GMT+8.
	 */
	private static String StringData(int i) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
		int mm = Integer.parseInt(mWay);
		mm = mm + i;
		if (mm > 7) {
			mm = mm - 7;
		}

		mWay = String.valueOf(mm);

		if ("1".equals(mWay)) {
			mWay = "天";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}
		return "周" + mWay + " ";
	}

	/**
	 * Passes only when a contact name is stored and a time has been saved into ordermess_time; the
	 * first failing check shows its toast.
	 */
	protected boolean checkEdit() {
		boolean flag = false;

		if (OrderCommonBen.getPeople(this).equals("")) {
			Toast.makeText(this, "请添加收送地址", Toast.LENGTH_SHORT).show();
		}

		else if (ordermess_time.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请选择上门收衣时间", Toast.LENGTH_SHORT).show();
		}

		else {
			flag = true;
		}

		return flag;
	}

	/**
	 * Reuses the dialog while one exists; stopProgressDialog drops it, so the next submit builds a
	 * new one.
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

}
