/*
 * Runs a sign-in screen that takes a phone number and a verification code. onClick checks the
 * input and the connection, then either asks the server to send a code or calls login, which does
 * the request on a background thread. On success the user fields go into the "user" preferences,
 * initaddress loads the address list and registers the push client, and the activity finishes with
 * result code 1. Failures and the address reply reach cHandler as messages 1 and 2, so their
 * effects run on the main thread. The header shows the shop logo, brand and name from the
 * "cityshop" preferences.
 */
package com.fenrozo.net;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.fenrozo.net.app.App;
import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.util.CustomProgressDialog;
import com.fenrozo.net.util.MyCountTimer;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity implements OnClickListener{
	
	private TextView TitleContent;
	private ImageButton TitleLeft ,TitleRight;
	private EditText phone_text,password_text;
	private ImageButton login_btn;
	private Button register_get_code_btn;
	private TextView shop_brand,shop_name;
	private ImageView imageset_logo;
	/**
	 * One image loader instance is shared by the whole process, so the display options come from
	 * App rather than being built here.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Three preference files: "user" gets the signed-in fields, "cityshop" supplies the header,
	 * and "otherAddressPreferce" holds the default address rewritten by message 2.
	 */
	private SharedPreferences userpreference,preferencecityshop,otherAddressPreference;
	/**
	 * Stays null until startProgressDialog; stopProgressDialog sets it back to null, so each login
	 * builds a fresh dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	private RelativeLayout llp;
	/**
	 * Set on the login thread before initaddress is called, because initaddress puts it into both
	 * of its URLs.
	 */
	private String userid;
	/**
	 * The preference files are opened before init, because init reads "cityshop" to fill the
	 * header.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		userpreference=getSharedPreferences("user", MODE_PRIVATE);
		preferencecityshop=getSharedPreferences("cityshop", MODE_PRIVATE);
		otherAddressPreference = getSharedPreferences("otherAddressPreferce", MODE_PRIVATE);
		init();
	}
	
	private void init(){
		login_btn = (ImageButton)findViewById(R.id.login_btn);
		register_get_code_btn = (Button)findViewById(R.id.register_get_code_btn);
		password_text = (EditText)findViewById(R.id.password_text);
		phone_text = (EditText)findViewById(R.id.phone_text);
		TitleContent = (TextView)findViewById(R.id.title_content);
		TitleLeft = (ImageButton)findViewById(R.id.title_left_btn);
		TitleRight = (ImageButton)findViewById(R.id.title_right_btn);
		TitleContent.setText("登  录");
		TitleRight.setVisibility(View.GONE);
		shop_brand =(TextView)findViewById(R.id.shop_brand);
		shop_name = (TextView)findViewById(R.id.shop_name);
		imageset_logo = (ImageView)findViewById(R.id.imageset_logo);
		llp = (RelativeLayout)findViewById(R.id.llp);
		login_btn.setOnClickListener(this);
		register_get_code_btn.setOnClickListener(this);
		TitleLeft.setOnClickListener(this);
		llp.setOnClickListener(this);
		// An unset logo key gives an empty URL, which is passed to the image loader unchanged.
		String imageurl = preferencecityshop.getString("shoplogo", "");
		imageLoader.displayImage(imageurl, imageset_logo, App.getInstance().getImageViewDisplayImageOptions());
		// With no brand stored, only the bare shop name shows and the brand view is hidden; with
		// brand "A" and name "B", the views read "A" and "（B）".
		if(preferencecityshop.getString("shopbrand", "").equals("")){
			shop_name.setText(preferencecityshop.getString("shopname", ""));
			shop_brand.setVisibility(View.GONE);
		}else{
			shop_brand.setText(preferencecityshop.getString("shopbrand", ""));
			shop_name.setText("（"+preferencecityshop.getString("shopname", "")+"）");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.llp:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 切换软键盘
			break;
		case R.id.register_get_code_btn:
			//空校验+网络校验
			if(checkPhone()){
				if (checkNetWorkStatus(getApplicationContext())) {
					// Starts only after the phone and network checks pass, and before the request
					// thread, so it runs whether or not the code is actually sent.
					MyCountTimer my= new MyCountTimer(register_get_code_btn);
					my.start();
					getCode();
				} else {
					setNetwork();
				}
		 }
			break;
		case R.id.login_btn:
			//确定
			if(checkEdit()){
				if (checkNetWorkStatus(getApplicationContext())) {
		  		// The dialog is dismissed on success, and on a wrong code, a JSON error or a null
		  		// response alike.
		  		this.startProgressDialog();
					login();
				} else {
					setNetwork();
				}
		 }
			break;
		case R.id.title_left_btn:
			//返回
			finish();
			break;
		}
	}
	
public void login(){
	// Seconds since the epoch, for example 1700000000123 ms gives 1700000000.
	long TIME=System.currentTimeMillis()/1000;//时间
	String[] array = { "phone=" +phone_text.getText().toString(),"shop_id="+ OrderCommonBen.getShopId(this),"m_id="+OrderCommonBen.getM_Id(this),
			"code="+password_text.getText().toString(),"channel=ANDROID","app_id=FS4654208","time="+TIME };
	String ustr="/public/login.html?";
	// The URL is built on the calling thread while the field text is read, so the worker thread
	// never touches the views.
	final String url=Sort.GetUrl(array, ustr);
	new Thread() {
		@Override
		public void run() {
			// Blocks until the reply arrives, which is why it runs off the main thread.
			String str = HttpNet.getStringForGet(url);
			System.out.println(str);
			try {
				JSONObject obj=new JSONObject(str);
				// Only the code "10200" counts as success. If any of id, phone, balance, discount
				// or end_time is missing, getString throws and the catch posts message 1.
				// initaddress may already have started by then, because it runs as soon as id has
				// been read.
				if(obj.getString("code").equals("10200")){
					JSONObject result=obj.getJSONObject("result");
					userid=result.getString("id");
				    initaddress();
					SharedPreferences.Editor usereditor = userpreference.edit();
					usereditor.putString("userId", result.getString("id"));
					usereditor.putString("userPhone", result.getString("phone"));
					usereditor.putString("balance", result.getString("balance"));
					usereditor.putString("discount", result.getString("discount"));
					usereditor.putString("end_time", result.getString("end_time"));
					// commit writes synchronously; that is acceptable here because this runs on
					// the worker thread.
					usereditor.commit();
					MobclickAgent.onProfileSignIn(result.getString("id"));
					stopProgressDialog();
					Intent intent = new Intent();
					// Returns result code 1 with an empty intent to whichever activity started
					// this one for a result.
					setResult(1, intent);
					finish();
				}else{
					// The failure goes through cHandler so that the toast and the dialog dismissal
					// happen on the main thread.
					Message message = cHandler.obtainMessage();
					message.what = 1;
					cHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = cHandler.obtainMessage();
				message.what = 1;
				cHandler.sendMessage(message);
			}
		}
	}.start();
	
}
/**
 * Asks the server to send a code to the trimmed phone number. The reply is only printed, so a
 * failed send is never shown to the user.
 */
private void getCode(){
	long TIME=System.currentTimeMillis()/1000;//时间
	String[] array = { "phone=" +phone_text.getText().toString().trim(),"channel=ANDROID","app_id=FS4654208","time="+TIME };
	String ustr="/public/getCode.html?";
	final String url=Sort.GetUrl(array, ustr);
	new Thread() {
		@Override
		public void run() {
			String str = HttpNet.getStringForGet(url);
			System.out.println(str);
		
		}
	}.start();
	
	}
/**
 * Starts two independent requests once userid is set. The address list reply is handed to cHandler
 * as message 2 under the key "str", which may be null. The push-registration reply is not read.
 */
private void initaddress(){
	long TIME=System.currentTimeMillis()/1000;//时间
	String[] array = { "user_id="+userid,"channel=ANDROID","app_id=FS4654208","time="+TIME };
	String[] getuiArray = { "shop_id="+OrderCommonBen.getShopId(this),"client_id="+OrderCommonBen.commonClientId,"package=ypyx",
			"type=1","user_id="+userid,"channel=ANDROID","app_id=FS4654208","time="+TIME };
	String ustr="/address/getList.html?";
	String sstr = "/getui/addUserGeTui2.html?";
	final String addurl=Sort.GetUrl(array, ustr);
	final String getuiurl=Sort.GetUrl(getuiArray, sstr);
	new Thread() {
		@Override
		public void run() {
			String str = HttpNet.getStringForGet(addurl);
			System.out.println(str);
			Message message = cHandler.obtainMessage();
			message.what=2;
			Bundle bundle = new Bundle();
			bundle.putString("str", str);
			message.setData(bundle);
			cHandler.sendMessage(message);
		}
	}.start();
	new Thread() {
		@Override
		public void run() {
			HttpNet.getStringForGet(getuiurl);			
		}
	}.start();
}
/**
 * Returns true only when there is an active network and it reports as connected; no active network
 * gives false.
 */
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

private void setNetwork() {
	AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
	builder.setIcon(R.drawable.us_logo);
	builder.setTitle("网络提示信息");
	builder.setMessage("网络不可用，如果继续，请先设置网络！");
	builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// On SDK levels above 10 this opens the airplane-mode settings screen. On older ones
			// it starts the settings app's main activity through an explicit component.
			Intent intent = null;
			// 判断手机系统的版本 即API大于10 就是3.0或以上版本 
			if (Build.VERSION.SDK_INT > 10) {
				intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			} else {
				intent = new Intent();
				ComponentName component = new ComponentName("com.android.settings","com.android.settings.Settings");
				intent.setComponent(component);
				intent.setAction("android.intent.action.VIEW");
			}
			startActivity(intent);
		}
	});
	// Cancel only closes the dialog. Nothing is retried, so the user has to tap the button again.
	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	});
	builder.create();
	builder.show();
}
@SuppressLint("HandlerLeak")
private Handler cHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// Message 1 means the login failed: a code other than 10200, or a reply that is
				// missing or can't be read. It is shown to the user as a wrong verification code.
				stopProgressDialog();
				Toast.makeText(LoginActivity.this, "验证码不正确，请重新输入", Toast.LENGTH_LONG).show();
			break;
			case 2:
				String str = msg.getData().getString("str");
				JSONObject data;
				// One editor collects every change for this reply, so the clear and the new values
				// are written together by the single commit.
				SharedPreferences.Editor otherAddressEditor = otherAddressPreference.edit();
				if(str!=null){
					try {
						data = new JSONObject(str); 
						 if(data.getString("code").equals("20200")){
							 // The last user's chosen address goes; only this user's default is kept.
							 otherAddressEditor.clear();
							 JSONArray result= data.getJSONArray("result");
							 // If more than one entry has is_default "1", each later one
							 // overwrites the keys. For example, defaults at index 0 and 2 leave
							 // index 2 stored.
							 for(int i = 0;i<result.length();i++){
								 JSONObject jb = result.getJSONObject(i);
								 if(jb.getString("is_default").equals("1")){
									 otherAddressEditor.putString("myName",jb.getString("name"));
									 otherAddressEditor.putString("myAddress",jb.getString("address"));
									 otherAddressEditor.putString("myPhone",jb.getString("phone"));
									 otherAddressEditor.putString("id",jb.getString("id"));
								 }
							 }
							 // is_addreess is true when the list holds an address, even when it has
							 // no default entry.
							 otherAddressEditor.putBoolean("is_addreess", result.length() > 0);
						 }else{
							 otherAddressEditor.putBoolean("is_addreess", false);
						 }
					} catch (JSONException e) {
						e.printStackTrace();
						otherAddressEditor.putBoolean("is_addreess", false);
					}
				}else{
					otherAddressEditor.putBoolean("is_addreess", false);
				}
				// The flag is committed on every path; the earlier user's address is cleared only
				// by a 20200 reply.
				otherAddressEditor.commit();
				break;
			}
		}
	};
private boolean checkEdit(){
	boolean flag = false;
	// Eleven digits made of a two-digit prefix, one more digit, and eight digits. "13812345678"
	// matches; "15412345678" fails because the class after 15 excludes 4 and non-digits.
	Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
	Matcher m = p.matcher(phone_text.getText().toString().trim());
	// Emptiness is tested before the pattern, so blank input gets its own message instead of the
	// format one.
	if (phone_text.getText().toString().trim().equals("")) {
		Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
	} else if(!m.matches()){
		Toast.makeText(LoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
	} else if(password_text.getText().toString().trim().equals("")){
		Toast.makeText(LoginActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
	} else {
		flag = true;
	}
	return flag;
}
private boolean checkPhone(){
	boolean flag = false;
	Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
	Matcher m = p.matcher(phone_text.getText().toString().trim());
	if (phone_text.getText().toString().trim().equals("")) {
		Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
	} else if(!m.matches()){
		Toast.makeText(LoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
	}else{
		flag = true;
	}
	return flag;
}

/**
 * Builds the dialog lazily and keeps taps outside it from dismissing it, so the screen stays
 * blocked until stopProgressDialog.
 */
private void startProgressDialog(){
	if (progressDialog == null){
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("");
		progressDialog.setCanceledOnTouchOutside(false);
	}
	progressDialog.show();
}

private void stopProgressDialog(){
	if (progressDialog != null){
		progressDialog.dismiss();
		progressDialog = null;
	}
}
}
