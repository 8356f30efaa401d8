/*
 * Shows an order's payment screen and lets the user pay from the shop account balance or through
 * Alipay, optionally applying a coupon. Prices come from static fields of OrderCommonBen; init
 * derives the displayed amounts and starts two background requests, for account info and for the
 * coupon list, whose replies come back to cHandler tagged by message code. Choosing a coupon in
 * CanCouponActivity (request 21) sets iscoupon, couponid and couponprice and recomputes the
 * payable amount. Balance payment passes checkshopgold and a confirm dialog before calling the
 * server. Alipay payment first fetches a pay string from the server, then hands it to PayTask,
 * whose result arrives at mHandler.
 */
package com.fenrozo.net;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fenrozo.net.app.App;
import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.pay.PayResult;
import com.fenrozo.net.util.CustomProgressDialog;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks in onClick, so every clickable view registered in init is dispatched by
 * its id there.
 */
public class OrderPayActivity extends BaseActivity implements  View.OnClickListener{
	private ImageButton title_left_btn,title_right_btn,sure_pay_btn,more_coupon;
	private RadioButton tab_rb_1,tab_rb_2;
	private TextView title_content,coupon_name,order_price,can_couponnum,order_shop_balance;
	/** 优惠券信息*/
	private TextView coupon_orprice,coupon_gold,coupon_price,discount_gold;
	private RelativeLayout shop_pay_btn,alipay_btn;
	private LinearLayout pay_lout;
	/**
	 * couponprice starts as "0" so it always parses as a number; the URL fields are filled in just
	 * before the threads that read them are started.
	 */
	private String selecturl,alipayurl,shoppayurl,couponprice="0",couponurl,couponid;
	/**
	 * last_order_price is the amount checkshopgold compares against; blance stays null until the
	 * account request returns the expected code; iscoupon picks the coupon variant of each payment
	 * request.
	 */
	private Double last_order_price,blance;private boolean iscoupon=false;
	private String coupon_num;
	
	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
	 * start after a stop builds a new dialog.
	 */
	private CustomProgressDialog progressDialog = null;// 等待进度对话框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);

		// init finds the views, computes the starting amounts and starts the network threads, so
		// it must run after setContentView.
		init();
		App.addDestoryActivity(this, "payactivity");
	}
	private void init() {
		// The dialog stays up until the account-info reply (message 3) dismisses it; the
		// coupon-list reply does not dismiss it.
		startProgressDialog();
		title_left_btn=(ImageButton) findViewById(R.id.title_left_btn);
		title_content=(TextView) findViewById(R.id.title_content);
		title_right_btn=(ImageButton) findViewById(R.id.title_right_btn);
		sure_pay_btn=(ImageButton) findViewById(R.id.sure_pay_btn);
		more_coupon=(ImageButton) findViewById(R.id.more_coupon);
		tab_rb_1=(RadioButton) findViewById(R.id.tab_rb_1);
		tab_rb_2=(RadioButton) findViewById(R.id.tab_rb_2);
		shop_pay_btn=(RelativeLayout) findViewById(R.id.shop_pay_btn);
		alipay_btn=(RelativeLayout) findViewById(R.id.alipay_btn);
		pay_lout=(LinearLayout) findViewById(R.id.pay_lout);
		order_price=(TextView) findViewById(R.id.order_price);
		order_shop_balance=(TextView) findViewById(R.id.order_shop_balance);
		can_couponnum=(TextView) findViewById(R.id.can_couponnum);
		coupon_name=(TextView) findViewById(R.id.coupon_name);
		coupon_orprice=(TextView) findViewById(R.id.coupon_orprice);
		coupon_gold=(TextView) findViewById(R.id.coupon_gold);
		coupon_price=(TextView) findViewById(R.id.coupon_price);
		discount_gold=(TextView) findViewById(R.id.discount_gold);
		shop_pay_btn.setOnClickListener(this);
		alipay_btn.setOnClickListener(this);
		title_left_btn.setOnClickListener(this);
		sure_pay_btn.setOnClickListener(this);
		coupon_name.setOnClickListener(this);
		more_coupon.setOnClickListener(this);
		title_content.setText("订单支付");
		title_right_btn.setVisibility(View.GONE);
		// A nonzero discount amount means a coupon is already on the order; the same check later
		// blocks opening the coupon picker.
		if (!OrderCommonBen.commonDiscount_amount.equals("0.00")) {
			coupon_name.setText("已使用");
		}else {
			coupon_name.setText("未使用");
		}
		// Payable amount is the discounted price minus the discount amount, e.g. 50.00 - 5.00 =
		// 45.0; rounding through saveDoubleTwo and parsing back keeps it to two decimals.
		last_order_price=Double.parseDouble(OrderCommonBen.commonOrderDiscountPrice)-Double.parseDouble(OrderCommonBen.commonDiscount_amount);
		last_order_price=Double.parseDouble(saveDoubleTwo(last_order_price));
		// A discount larger than the price would give a negative total, which saveDoubleTwo has
		// already turned into 0.00; checkshopgold compares the balance against this value.
		if (last_order_price<0||last_order_price==0) {
			last_order_price=0.0;
		}
		order_price.setText(OrderCommonBen.commonOrderPrice);
		coupon_orprice.setText(OrderCommonBen.commonOrderPrice+"元");//商品原价
		coupon_gold.setText(OrderCommonBen.commonDiscount_amount+"元");//优惠金额
		coupon_price.setText(saveDoubleTwo(last_order_price)+"元");//实付
		// Shown saving is original price minus discounted price, e.g. 60.00 - 50.00 = 10.00.
		Double discount=Double.parseDouble(OrderCommonBen.commonOrderPrice)-Double.parseDouble(OrderCommonBen.commonOrderDiscountPrice);
		discount_gold.setText(saveDoubleTwo(discount)+"元");
		
		// Seconds since the epoch, shared by both request parameter lists built below.
		long TIME=System.currentTimeMillis()/1000;
		String[] array=new String[]{
				"user_id="+OrderCommonBen.getUserId(this),
				"channel=ANDROID",
				"app_id=YOUR_APP_ID",
				"time="+TIME};//帐户信息
		String[] selecarray=new String[]{
				"user_id="+OrderCommonBen.getUserId(this),
				"shop_id="+OrderCommonBen.getShopId(this),
				"status=1",
				"order_number="+OrderCommonBen.commonOrderNumber,
				"channel=ANDROID",
				"app_id=YOUR_APP_ID",
				"time="+TIME};//优惠券列表
		String sstr="/user/getUserInfo.html?";String cstr="/coupon/userCouponListByOrder.html?";
		// Each parameter array and path are joined by Sort into the request URLs read by the
		// threads in initdata.
		selecturl=Sort.GetUrl(array, sstr);
		couponurl=Sort.GetUrl(selecarray, cstr);
		
		initdata();
		initlistener();
	}
	private void initlistener() {
		// The two radio buttons are not grouped by the layout code here, so each listener unchecks
		// the other. Both listeners only rewrite the labels; last_order_price and
		// commonOrderAlipayPrice keep the values set by init or onActivityResult.
		tab_rb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(tab_rb_1.isChecked()){
					tab_rb_2.setChecked(false);
					coupon_orprice.setText(OrderCommonBen.commonOrderPrice+"元");
					Double price;
					// After a coupon is picked its price replaces the order's own discount amount,
					// e.g. 50.00 - 8 = 42.00.
					if (iscoupon) {
						price=Double.parseDouble(OrderCommonBen.commonOrderDiscountPrice)-Double.parseDouble(couponprice);
					}else {
						price=Double.parseDouble(OrderCommonBen.commonOrderDiscountPrice)-Double.parseDouble(OrderCommonBen.commonDiscount_amount);
					}
					
					Double discount=Double.parseDouble(OrderCommonBen.commonOrderPrice)-Double.parseDouble(OrderCommonBen.commonOrderDiscountPrice);
					if (price<0||price==0) {
						price=0.0;
					}
					discount_gold.setText(saveDoubleTwo(discount)+"元");
					coupon_price.setText(saveDoubleTwo(price)+"元");
				}
			}
		});
		tab_rb_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (tab_rb_2.isChecked()) {
					tab_rb_1.setChecked(false);
					Double pp;
					// When commonDiscount_limit is "1" the Alipay total starts from the original
					// price and the shown saving is 0.00, e.g. 60.00 - 8 = 52.00 instead of 42.00.
					if (OrderCommonBen.commonDiscount_limit.equals("1")) {
						discount_gold.setText("0.00元");
						if (iscoupon) {
							pp=Double.parseDouble(OrderCommonBen.commonOrderPrice)-Double.parseDouble(couponprice);
						}else {
							pp=Double.parseDouble(OrderCommonBen.commonOrderPrice)-Double.parseDouble(OrderCommonBen.commonDiscount_amount);
						}
					}else {
						Double discount=Double.parseDouble(OrderCommonBen.commonOrderPrice)-Double.parseDouble(OrderCommonBen.commonOrderDiscountPrice);
						discount_gold.setText(saveDoubleTwo(discount)+"元");
						if (iscoupon) {
							pp=Double.parseDouble(OrderCommonBen.commonOrderDiscountPrice)-Double.parseDouble(couponprice);
						}else {
							pp=Double.parseDouble(OrderCommonBen.commonOrderDiscountPrice)-Double.parseDouble(OrderCommonBen.commonDiscount_amount);
						}
					}
					// A coupon bigger than the price would give a negative total, so it is clamped
					// to zero before display.
					if (pp<0||pp==0) {
						pp=0.0;
					}
					coupon_orprice.setText(OrderCommonBen.commonOrderPrice+"元");
					coupon_price.setText(saveDoubleTwo(pp)+"元");
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The whole row acts as the radio button, so tapping it triggers the checked listeners
		// above.
		case R.id.shop_pay_btn:
			tab_rb_1.setChecked(true);
			break;
		case R.id.alipay_btn:
			tab_rb_2.setChecked(true);
			break;
		// Both the arrow and the coupon label open the picker with request code 21, which
		// onActivityResult matches.
		case R.id.more_coupon:
			if (!OrderCommonBen.commonDiscount_amount.equals("0.00")) {
				Toast.makeText(this, "您已经使用了优惠劵，无法再次使用优惠劵了哦", Toast.LENGTH_LONG).show();
			}else {
				Intent intent=new Intent();
				intent.setClass(this, CanCouponActivity.class);
				startActivityForResult(intent,21);
			}
			break;
		case R.id.coupon_name:
			if (!OrderCommonBen.commonDiscount_amount.equals("0.00")) {
				Toast.makeText(this, "您已经使用了优惠劵，无法再次使用优惠劵了哦", Toast.LENGTH_LONG).show();
			}else {
				Intent intent=new Intent();
				intent.setClass(this, CanCouponActivity.class);
				startActivityForResult(intent,21);
			}
			break;
		case R.id.sure_pay_btn:
			if (tab_rb_2.isChecked()) {//支付宝
				// commonOrderAlipayPrice is written by onActivityResult; a zero total cannot go
				// through Alipay, so the user is sent to the balance option.
				if (Double.parseDouble(OrderCommonBen.commonOrderAlipayPrice)==0) {
					Toast.makeText(this, "实付金额为0元，请选择店铺余额支付",Toast.LENGTH_LONG).show();
				}else {
					// The progress dialog is dismissed by cHandler message 1 on every outcome, or
					// just before PayTask takes over.
					startProgressDialog();
					if (iscoupon) {
						alipaycoupon();
					}else {
						alipay();
					}
				}				
			}else if (tab_rb_1.isChecked()) {//店铺
				// Balance payment needs two gates: checkshopgold must pass, then the user must
				// confirm in setDialog.
				if (checkshopgold()) {
					setDialog();
				}
			}
			break;
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("返回码"+requestCode);
		switch (requestCode) {
		case 21:
			
			switch (resultCode) {
			case 1:
				// Result code 1 carries the chosen coupon's id, price and name as string extras.
				iscoupon=true;
				couponid=data.getStringExtra("id");
				couponprice=data.getStringExtra("price");
				coupon_num=data.getStringExtra("coupon_num");//优惠券名称
				coupon_name.setText(coupon_num);
				coupon_gold.setText(couponprice+"元");
				Double ordergold;
				// Mirrors the tab listeners' choice of base price: the shop tab uses the
				// discounted price, Alipay uses the original price when commonDiscount_limit is
				// "1". For example, discounted 50.00 minus coupon 8 gives 42.0.
				if (tab_rb_1.isChecked()) {
					ordergold=Double.parseDouble(OrderCommonBen.commonOrderDiscountPrice)-Double.parseDouble(couponprice);
				}else {
					if (OrderCommonBen.commonDiscount_limit.equals("1")) {
						ordergold=Double.parseDouble(OrderCommonBen.commonOrderPrice)-Double.parseDouble(couponprice);
					}else {
						ordergold=Double.parseDouble(OrderCommonBen.commonOrderDiscountPrice)-Double.parseDouble(couponprice);
					}
				}
				if (ordergold<0||ordergold==0) {
					ordergold=0.0;
				}
				// Stored with Double.toString, e.g. "42.0", in the shared static field that the
				// zero check in onClick parses.
				OrderCommonBen.commonOrderAlipayPrice=ordergold.toString();//支付宝实际支付金额
				coupon_price.setText(saveDoubleTwo(ordergold)+"元");
				// Keeps the balance check in sync with the coupon-adjusted total.
				last_order_price=ordergold;
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}
	private void initdata() {
		// Both requests run off the main thread; their replies are posted to cHandler, which runs
		// on the thread that created the activity, so views are touched only there.
		new Thread(){// 后台线程请求账户信息

			public void run() {
				// A null reply is passed on unchanged and each handler case checks for it.
				String str = HttpNet.getStringForGet(selecturl);
				Message localMessage = cHandler.obtainMessage();
				localMessage.what = 3;
				Bundle localBundle = new Bundle();
				localBundle.putString("str", str);
				localMessage.setData(localBundle);
				cHandler.sendMessage(localMessage);
			};
		}.start();
		new Thread(){// 后台线程请求优惠券列表

			public void run() {
				String couponstr = HttpNet.getStringForGet(couponurl);
				Message localMessage = cHandler.obtainMessage();
				localMessage.what = 2;
				Bundle localBundle = new Bundle();
				localBundle.putString("couponstr", couponstr);
				localMessage.setData(localBundle);
				cHandler.sendMessage(localMessage);
			};
		}.start();
	}
	@SuppressLint("HandlerLeak")
	private Handler cHandler = new Handler() {// 处理网络请求结果

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				//支付返回
				 String aplipaystr = msg.getData().getString("aplipaystr");
				 if (aplipaystr!=null) {
					 JSONObject obj;
					try {
						obj = new JSONObject(aplipaystr);
						// Only the expected code yields a pay string; any other code, a parse
						// error or a null reply gives the same failure toast.
						if (obj.getString("code").equals("20200")) {
							String result=obj.getString("result");
							// Dismissed before pay starts, so the Alipay screen is not hidden
							// behind the dialog.
							stopProgressDialog();
							 pay(result);
						}else {
							Toast.makeText(OrderPayActivity.this, "支付失败，您可以换其他支付方式", Toast.LENGTH_SHORT).show();
							stopProgressDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(OrderPayActivity.this, "支付失败，您可以换其他支付方式", Toast.LENGTH_SHORT).show();
						stopProgressDialog();
					}								
				}else {
					Toast.makeText(OrderPayActivity.this, "支付失败，您可以换其他支付方式", Toast.LENGTH_SHORT).show();
					stopProgressDialog();
				}
				
				break;
			case 2:
				//优惠券数量
				String couponstr = msg.getData().getString("couponstr");
				if (couponstr!=null) {
					try {
						JSONObject obj = new JSONObject(couponstr);

						if (obj.getString("code").equals("30200")) {						
							JSONArray result=obj.getJSONArray("result");
							// The count shown is the length of the returned array, e.g. three
							// entries show "3张可用".
							can_couponnum.setText(result.length()+"张可用");
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}				
				}
				break;
			case 3:// 账户信息返回
				String str = msg.getData().getString("str");
				JSONObject obj;
				try {
					// The literal text "null" is treated the same as a missing reply; either way a
					// zero balance is shown and blance stays null, so balance payment is refused.
					if (str == null||str.equals("null")) {// 请求失败
						order_shop_balance.setText("￥ 0");
						pay_lout.setVisibility(View.VISIBLE);
					} else {
						obj = new JSONObject(str);
						if (obj.getString("code").equals("10200")) {
							JSONObject result = obj.getJSONObject("result");
							order_shop_balance.setText("￥ "+result.getString("balance"));
							blance=Double.parseDouble(result.getString("balance"));
							// The payment section is made visible on every path, so a failed
							// lookup still shows both options.
							pay_lout.setVisibility(View.VISIBLE);
						} else {
							order_shop_balance.setText("￥ 0");
							pay_lout.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try block, so even malformed JSON dismisses the dialog.
				stopProgressDialog();
				break;
			case 4:
				// 渠道支付
				String shoppaystr = msg.getData().getString("shoppaystr");
				 if (shoppaystr!=null) {
					 JSONObject payObj;
					try {
						payObj = new JSONObject(shoppaystr);
						if (payObj.getString("code").equals("20200")) {
							 Toast.makeText(OrderPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
								stopProgressDialog();
								// The "initorder" broadcast and result code 1 let other screens
								// reload their order data before this one closes.
								Intent intent=new Intent("initorder");
								sendBroadcast(intent);
								setResult(1, intent);
								finish();
						}else {
							Toast.makeText(OrderPayActivity.this, "支付失败，您可以换其他支付方式", Toast.LENGTH_SHORT).show();
							stopProgressDialog();	
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(OrderPayActivity.this, "支付失败，您可以换其他支付方式", Toast.LENGTH_SHORT).show();
						stopProgressDialog();
					}								
				}else {
					Toast.makeText(OrderPayActivity.this, "支付失败，您可以换其他支付方式", Toast.LENGTH_SHORT).show();
					stopProgressDialog();
				}
				break;
			case 5:
				stopProgressDialog();
				break;
			}
		}

	};
	/**
	 * Formats to two decimals for display. Zero and negatives give "0.00". The "#.00" pattern
	 * drops the leading zero below 1, e.g. 0.5 becomes ".50", so "0" is prepended to give "0.50";
	 * 12.5 gives "12.50".
	 */
	private String saveDoubleTwo(Double d){
		String dd;
		if (d<0||d==0) {
			dd="0.00";
		}else {
			DecimalFormat df = new DecimalFormat("#.00");
			dd=df.format(d);
			if (d<1) {
				dd="0"+dd;
			}
		}
		
		return dd;
	}
	/** 支付宝业务 */
	/** 支付宝支付 */
	private void alipay() {
		// Same parameter set as alipaycoupon minus coupon_id; both reply through message 1.
		long TIME=System.currentTimeMillis()/1000;
		String[] array=new String[]{"order_number="+OrderCommonBen.commonOrderNumber,"channel=ANDROID","app_id=YOUR_APP_ID","time="+TIME};
		String ustr="/aliApp/getPayLink.html?";
		alipayurl=Sort.GetPayUrl(array, ustr);
		
		new Thread(){// 后台线程请求支付链接

			public void run() {
				String str = HttpNet.getStringForGet(alipayurl);
				Message localMessage = cHandler.obtainMessage();
				localMessage.what = 1;
				Bundle localBundle = new Bundle();
				localBundle.putString("aplipaystr", str);
				localMessage.setData(localBundle);
				cHandler.sendMessage(localMessage);
			};
		}.start();
	}
	/** 支付宝优惠券支付 */
	private void alipaycoupon() {
		long TIME=System.currentTimeMillis()/1000;
		// coupon_id comes from the coupon picker's result, so this variant is only reached once
		// iscoupon is true.
		String[] array=new String[]{"coupon_id="+couponid,"order_number="+OrderCommonBen.commonOrderNumber,"channel=ANDROID","app_id=YOUR_APP_ID","time="+TIME};
		String ustr="/aliApp/getPayLink.html?";
		alipayurl=Sort.GetPayUrl(array, ustr);
		
		new Thread(){// 后台线程请求支付链接

			public void run() {
				String str = HttpNet.getStringForGet(alipayurl);
				Message localMessage = cHandler.obtainMessage();
				localMessage.what = 1;
				Bundle localBundle = new Bundle();
				localBundle.putString("aplipaystr", str);
				localMessage.setData(localBundle);
				cHandler.sendMessage(localMessage);
			};
		}.start();
	}
	/** 渠道支付 */
	private void shopcharge() {
		long TIME=System.currentTimeMillis()/1000;
		// Balance payment without a coupon; the reply returns as message 4.
		String[] array=new String[]{"order_number="+OrderCommonBen.commonOrderNumber,"channel=ANDROID","app_id=YOUR_APP_ID","time="+TIME};
		String ustr="/yue/pay.html?";
		shoppayurl=Sort.GetPayUrl(array, ustr);
		
		new Thread(){// 后台线程请求余额支付

			public void run() {
				String str = HttpNet.getStringForGet(shoppayurl);
				Message localMessage = cHandler.obtainMessage();
				localMessage.what = 4;
				Bundle localBundle = new Bundle();
				localBundle.putString("shoppaystr", str);
				localMessage.setData(localBundle);
				cHandler.sendMessage(localMessage);
			};
		}.start();
	}
	/** 渠道优惠券支付 */
	private void shopchargecoupon() {
		long TIME=System.currentTimeMillis()/1000;
		// Like shopcharge but adds the chosen coupon's id to the request.
		String[] array=new String[]{"coupon_id="+couponid,"order_number="+OrderCommonBen.commonOrderNumber,"channel=ANDROID","app_id=YOUR_APP_ID","time="+TIME};
		String ustr="/yue/pay.html?";
		shoppayurl=Sort.GetPayUrl(array, ustr);
		
		new Thread(){// 后台线程请求余额支付

			public void run() {
				String str = HttpNet.getStringForGet(shoppayurl);
				Message localMessage = cHandler.obtainMessage();
				localMessage.what = 4;
				Bundle localBundle = new Bundle();
				localBundle.putString("shoppaystr", str);
				localMessage.setData(localBundle);
				cHandler.sendMessage(localMessage);
			};
		}.start();
	}
	/** 渠道支付 确认是否使用余额支付对话框*/
	private void setDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("  温馨提示");
		builder.setMessage("确认使用账户余额支付吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog shown here is dismissed by cHandler message 4 on success or failure.
				startProgressDialog();
				if (iscoupon) {
					shopchargecoupon();
				}else {
					shopcharge();
				}
			}
		});
		// The negative button only closes the dialog; no request is sent.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create();
		builder.show();
	}
	/**
	 * 检测账户余额是否足够支付
	 * @return
	 */
	private boolean checkshopgold() {
		boolean enough=true;
		// A null blance means the account info never arrived or failed, so this case is treated as
		// not enough money. For example, 42.0 to pay against a balance of 30.0 fails.
		if (blance == null || last_order_price>blance) {
			Toast.makeText(this, "余额不足，无法使用账户余额支付", Toast.LENGTH_LONG).show();
			enough = false;
		}
		return enough;
	}
	
	
	
	
	
	
	/** 支付宝账户授权业务 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	public void pay(String str) {
		 // Copied to a final local so the anonymous Runnable can read it.
		 final String payInfo =str;
		 
		 // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and posts
		 // the raw result string to mHandler.
		 Runnable payRunnable = new Runnable() {

	            @Override
	            public void run() {
	                // 构造PayTask 对象
	                PayTask alipay = new PayTask(OrderPayActivity.this);
	                // 调用支付接口，获取支付结果
	                String result = alipay.pay(payInfo);

	                // Message codes here are separate from cHandler's, since each handler has its
	                // own switch.
	                Message msg = new Message();
	                msg.what = SDK_PAY_FLAG;
	                msg.obj = result;
	                mHandler.sendMessage(msg);
	            }
	        };

	        Thread payThread = new Thread(payRunnable);
	        payThread.start();
	}
	
	public void check() {
		  startProgressDialog();
	        Runnable checkRunnable = new Runnable() {

	            @Override
	            public void run() {
	                // 构造PayTask 对象
	                PayTask payTask = new PayTask(OrderPayActivity.this);
	                // 调用查询接口，获取查询结果
	                boolean isExist = payTask.checkAccountIfExist();

	                Message msg = new Message();
	                msg.what = SDK_CHECK_FLAG;
	                msg.obj = isExist;
	                mHandler.sendMessage(msg);
	            }
	        };

	        Thread checkThread = new Thread(checkRunnable);
	        checkThread.start();

	}
	 private Handler mHandler = new Handler() {
		 @SuppressWarnings("unused")
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case SDK_PAY_FLAG: {
	                    // PayResult parses the raw string from PayTask into a status code and
	                    // result text.
	                    PayResult payResult = new PayResult((String) msg.obj);
	                    String resultInfo = payResult.getResult();
	                    String resultStatus = payResult.getResultStatus();
	                    // resultStatus 为“9000”代表支付成功
	                    if (TextUtils.equals(resultStatus, "9000")) {
	                    	stopProgressDialog();
	                    	// Same success path as balance payment: broadcast, result code 1, then
	                    	// close.
	                    	Intent intent=new Intent("initorder");
							sendBroadcast(intent);
							setResult(1, intent);
							finish();
	                    	Toast.makeText(OrderPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
	                    } else {
	                        // “8000”代表支付结果确认中
	                        if (TextUtils.equals(resultStatus, "8000")) {
	                            Toast.makeText(OrderPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

	                        } else {
	                        	// On failure the order list is still told to reload, but the
	                        	// screen stays open so another method can be tried.
	                        	Intent intent=new Intent("initorder");
	                        	sendBroadcast(intent);
	                            // 其他值判断为支付失败
	                            Toast.makeText(OrderPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

	                        }
	                    }
	                    break;
	                }
	                case SDK_CHECK_FLAG: {
	                    // msg.obj holds the boxed boolean from checkAccountIfExist; the progress
	                    // dialog is dismissed whichever way it comes out.
	                    if (msg.obj.equals(true)) {
	                    	stopProgressDialog();
	                    } else {
	                    	stopProgressDialog();
	                        Toast.makeText(OrderPayActivity.this, "您的手机上还没有支付宝认证账户", Toast.LENGTH_SHORT).show();
	                    }
	                    break;
	                }
	                default:
	                    break;
	            }
	        };
	    };
	    /**
		 * 打开进度条(自定义对话框)
		 */
		private void startProgressDialog() {
			// Reuses an existing dialog, so calling this twice in a row shows one dialog, not two.
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);// 不能点击框外取消
			}
			progressDialog.show();
		}

		/**
		 * 关闭进度条(自定义对话框)
		 */
		private void stopProgressDialog() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Clearing the reference makes the next start build a fresh dialog and keeps
				// repeated stops harmless.
				progressDialog = null;
			}
		}
}
