/*
 * Shows the about page, Url.H5_URL plus "/about.html", using the shared web-page screen from
 * AdvertActivity.showPage.
 */
package com.fenrozo.net;

import android.os.Bundle;

import com.fenrozo.net.util.Url;

/**
 * 关于我们：服务协议页面
 */
public class ServiceProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdvertActivity.showPage(this, R.layout.activity_service_protocol, "关于我们", Url.H5_URL + "/about.html");
	}
}
