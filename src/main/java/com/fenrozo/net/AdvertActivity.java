/*
 * Shows a web page under a title bar whose right button is hidden and whose left button finishes
 * the screen. onCreate passes the "adurl" intent extra to showPage, which ServiceProtocolActivity
 * also calls with its own layout and URL. Any layout given to showPage must contain the
 * title_content, title_right_btn, title_left_btn and webview ids.
 */
package com.fenrozo.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 广告详情：在网页中显示广告的链接
 */
public class AdvertActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(this, R.layout.activity_advert, "活动详情", getIntent().getStringExtra("adurl"));
	}

	/**
	 * Sets the layout (title bar and webview) and loads url in it; links open in the same view.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	static void showPage(final Activity activity, int layout, String title, String url) {
		// The content view has to be set first, because every findViewById below searches this
		// layout.
		activity.setContentView(layout);
		((TextView) activity.findViewById(R.id.title_content)).setText(title);
		activity.findViewById(R.id.title_right_btn).setVisibility(View.GONE);
		activity.findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		WebView webview = (WebView) activity.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}
}
