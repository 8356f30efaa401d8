/*
 * Shows a "more" screen with the saved shop name and logo, an update check, a link to the
 * service-protocol page and a logout action. onCreate calls init, which binds views and registers
 * this activity as click listener, then initData, which fills the title bar and shop header from
 * the "cityshop" preferences. Every click goes through onClick. A logout clears the "user" and
 * "otherAddressPreferce" preference files after confirmation. The update check compares a version
 * stored in the "version" preferences against the installed versionCode and, if it is newer,
 * offers to start UpdateService.
 */
package com.fenrozo.net;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.fenrozo.net.app.App;
import com.fenrozo.net.service.UpdateService;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.wiget.RoundImageView60dip;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton title_left_btn, title_right_btn;
	private TextView title_content;
	private LinearLayout exit, check_update;
	private RoundImageView60dip shop_logo;
	private TextView shop_name;
	private SharedPreferences otherAddressPreference, preferencecityshop;

	private RelativeLayout about_we;

	private SharedPreferences userpreference, preferenceversion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		init();
	}

	private void init() {
		// preferenceversion is assigned here, before any click can reach getServiceVersion, which
		// reads from it.
		preferenceversion = getSharedPreferences("version", MODE_PRIVATE);
		// 检查更新
		check_update = (LinearLayout) findViewById(R.id.check_update);
		about_we = (RelativeLayout) findViewById(R.id.about_we);
		// 退出按钮
		exit = (LinearLayout) findViewById(R.id.exit);

		check_update.setOnClickListener(this);
		about_we.setOnClickListener(this);
		exit.setOnClickListener(this);

		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_right_btn = (ImageButton) findViewById(R.id.title_right_btn);

		title_content = (TextView) findViewById(R.id.title_content);

		// 商店名字
		shop_name = (TextView) findViewById(R.id.shop_name);
		// 商店logo
		shop_logo = (RoundImageView60dip) findViewById(R.id.shop_logo);

		// Runs only after every view above is found, because initData writes into the title and
		// shop views.
		initData();
	}

	private void initData() {
		// These two preference handles are kept in fields so the logout dialog's confirm listener
		// can clear them later.
		userpreference = getSharedPreferences("user", MODE_PRIVATE);
		otherAddressPreference = getSharedPreferences("otherAddressPreferce",
				MODE_PRIVATE);

		title_right_btn.setVisibility(View.GONE);
		title_left_btn.setOnClickListener(this);
		title_content.setText("更多");

		preferencecityshop = getSharedPreferences("cityshop", MODE_PRIVATE);
		// With an empty default, a missing shop entry shows a blank name and passes an empty URL
		// to displayImage.
		String name = preferencecityshop.getString("shopname", "");
		shop_name.setText(name);
		String imageurl = preferencecityshop.getString("shoplogo", "");
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageurl, shop_logo, App.getInstance()
				.getImageViewDisplayImageOptions());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_update:
			updateVersion();
			break;
		case R.id.about_we:
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, ServiceProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.exit:
			// An empty user id is treated as "not logged in", so a toast is shown instead of the
			// confirmation dialog.
			if (OrderCommonBen.getUserId(getApplicationContext()).equals("")) {
				Toast.makeText(getApplicationContext(), "您还未登入", Toast.LENGTH_SHORT)
						.show();
			} else {
				setDialog();
			}

			break;
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private void setDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定退出当前账号吗？");
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// clear followed by commit removes every key in the "user" file and writes the
				// change synchronously before the screen closes.
				SharedPreferences.Editor usereditor = userpreference.edit();
				usereditor.clear();
				usereditor.commit();
				SharedPreferences.Editor otherAddressEditor = otherAddressPreference
						.edit();
				// Signs the account out of the Umeng analytics profile; the address preferences
				// are cleared right after.
				MobclickAgent.onProfileSignOff();
				otherAddressEditor.clear();
				otherAddressEditor.commit();
				finish();
			}

		});
		// The cancel listener is empty; AlertDialog dismisses itself on either button, so nothing
		// else is needed.
		builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.create().show();
	}

	// 服务器版本
	public Double getServiceVersion() {
		System.out.println("版本号999999999999999999"
				+ preferenceversion.getString("versioncode", "1"));
		// The stored string is parsed as a Double, with "1" as the default when nothing is stored.
		// A non-numeric value makes parseDouble throw NumberFormatException, which is not caught
		// here.
		Double serviceversion = Double.parseDouble(preferenceversion.getString(
				"versioncode", "1"));
		return serviceversion;
	}

	// 本地版本
	public int getlocalVersion() {
		// If the package lookup fails, 0 is returned, so any stored server version above 0 will
		// trigger the update offer.
		int localversion = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			localversion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localversion;
	}

	// 版本更新
	public void updateVersion() {
		// The int is widened to double for the comparison. For example, a stored "3" against an
		// installed versionCode of 2 gives 3.0 > 2 and shows the dialog. Equal values fall through
		// to the "已是最新版本" toast.
		if (getServiceVersion() > getlocalVersion()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("检查到新版本");
			builder.setMessage("是否更新?");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming only starts UpdateService; this screen does not track what the
					// service does afterwards.
					startService(new Intent(MoreActivity.this,
							UpdateService.class));
				}
			});
			builder.create().show();
		} else {
			Toast.makeText(MoreActivity.this, "已是最新版本", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
