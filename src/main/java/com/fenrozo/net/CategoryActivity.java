/*
 * Shows a three-page price list for one category and lets the user go on to book. init reads the
 * Id, ShopId, Name and Position extras, then sets up the title, the radio tabs and the pager. It
 * starts DownloadTask, which fetches the price list and, on HTTP 200, saves the body in the
 * "cityshop" preferences under "cata" plus the category id. When the task finishes it always posts
 * to cHandler, whether or not the fetch succeeded. The handler then builds the three category
 * views and attaches the pager adapter. The tabs and the pager keep each other in step, and every
 * tab change sets OrderCommonBen.isRunning to false.
 */
package com.fenrozo.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;
import com.fenrozo.net.view.PuXiFirstView;
import com.fenrozo.net.view.PuXiSecondView;
import com.fenrozo.net.view.PuXiThirdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager vp_content;
	private RadioButton tab_rb_2, tab_rb_3, tab_rb_1;
	private PuXiFirstView firstView;
	private PuXiSecondView seconView;
	private PuXiThirdView thirdView;
	private String id, name;
	private ImageButton title_left_btn, subscribe_btn, title_right_btn;
	private TextView title_content, type_name;
	private ArrayList<View> views = new ArrayList<View>();
	private RelativeLayout re_lout1,re_lout2,re_lout3;
	/**
	 * The "cityshop" preferences file: DownloadTask writes the response here and cHandler reads it
	 * back.
	 */
	private SharedPreferences preferencecityshop;
	private String itemLiJiYuYue,shopId,position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		preferencecityshop= getSharedPreferences("cityshop", MODE_PRIVATE);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		id = intent.getStringExtra("Id");
		shopId=intent.getStringExtra("ShopId");
		name = intent.getStringExtra("Name");
		position=intent.getStringExtra("Position");
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		// Analytics event id built from the Position extra: "2" gives "item2_lijiyuyue_id". A
		// missing extra concatenates as "itemnull_lijiyuyue_id".
		itemLiJiYuYue="item"+position+"_lijiyuyue_id";
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_content = (TextView) findViewById(R.id.title_content);
		type_name = (TextView) findViewById(R.id.type_name);
		title_right_btn = (ImageButton) findViewById(R.id.title_right_btn);
		
		subscribe_btn = (ImageButton) findViewById(R.id.subscribe_btn);
		title_left_btn.setOnClickListener(this);
		subscribe_btn.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		title_content.setText("价目表");
		type_name.setText(name);
		title_right_btn.setVisibility(View.GONE);
		
		initView();
		initViewPager();

	}

	private void initView() {
		tab_rb_2 = (RadioButton) findViewById(R.id.tab_rb_2);
		tab_rb_1 = (RadioButton) findViewById(R.id.tab_rb_1);
		tab_rb_3 = (RadioButton) findViewById(R.id.tab_rb_3);
		re_lout1=(RelativeLayout) findViewById(R.id.re_lout1);
		re_lout2=(RelativeLayout) findViewById(R.id.re_lout2);
		re_lout3=(RelativeLayout) findViewById(R.id.re_lout3);
		// onCheckedChanged also fires when the button is unchecked, so the body runs only while
		// this button is checked. Unchecking the other two fires their listeners, which again
		// clear isRunning but skip their bodies.
		tab_rb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				OrderCommonBen.isRunning=false;
				if (tab_rb_1.isChecked()) {
					tab_rb_2.setChecked(false);
					tab_rb_3.setChecked(false);
					re_lout1.setBackgroundResource(R.drawable.select_background);
					re_lout2.setBackgroundResource(R.drawable.normal_background);
					re_lout3.setBackgroundResource(R.drawable.normal_background);
					// Pages 0, 1 and 2 match tabs 1, 2 and 3 in the order the views are added in
					// cHandler.
					vp_content.setCurrentItem(0);
				}
			}
		});
		tab_rb_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				OrderCommonBen.isRunning=false;
				if (tab_rb_2.isChecked()) {
					tab_rb_1.setChecked(false);
					tab_rb_3.setChecked(false);
					re_lout1.setBackgroundResource(R.drawable.normal_background);
					re_lout2.setBackgroundResource(R.drawable.select_background);
					re_lout3.setBackgroundResource(R.drawable.normal_background);
					vp_content.setCurrentItem(1);
				}

			}
		});
		tab_rb_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				OrderCommonBen.isRunning=false;
				if (tab_rb_3.isChecked()) {
					tab_rb_1.setChecked(false);
					tab_rb_2.setChecked(false);
					re_lout1.setBackgroundResource(R.drawable.normal_background);
					re_lout2.setBackgroundResource(R.drawable.normal_background);
					re_lout3.setBackgroundResource(R.drawable.select_background);
					vp_content.setCurrentItem(2);
				}

			}

		});

	}

	private void initViewPager() {
		// Timestamp in seconds, passed with the shop and category ids to Sort.GetUrl.
		long TIME = System.currentTimeMillis() / 1000;
		String[] array = new String[] {
				"shop_id=" + shopId,
				"category_id=" + id,
				"channel=ANDROID",
				"app_id=YOUR_APP_ID",
                "time=" + TIME 
		};
		String ustr ="/price/getPriceList.html?";
		//价目表url
		String url = Sort.GetUrl(array, ustr);
		new DownloadTask().execute(url);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.subscribe_btn:
			// Records a tap on the booking button. An empty user id sends the user to login
			// instead of booking.
			MobclickAgent.onEventValue(this, itemLiJiYuYue, null, 0);
			Intent intent = new Intent();
			if(OrderCommonBen.getUserId(this).equals("")){
				intent.setClass(this, LoginActivity.class);
			}else{
				intent.setClass(this, SubscribeActivity.class);
			}
			startActivity(intent);
			break;
		}
	}

	private class DownloadTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// Always returned empty. The downloaded JSON reaches this class only through the
			// preferences entry.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			HttpResponse response;
			try {
				response = client.execute(get);
				// On any status other than 200 nothing is written, so an earlier saved value for
				// this category stays in place.
				if (response.getStatusLine().getStatusCode() == 200) {
					String jsonData = EntityUtils.toString(
							response.getEntity(), "UTF-8");
					SharedPreferences.Editor edit = preferencecityshop.edit();
					edit.putString("cata"+id,jsonData);
					// commit writes synchronously, which is acceptable here because this runs on
					// the background thread.
					edit.commit();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after either exception is caught, so the connection manager is released on
			// I/O failure as well.
			client.getConnectionManager().shutdown();
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// onPostExecute runs on the main thread. The empty message only tells cHandler to
			// build the pages.
			Message msg = cHandler.obtainMessage();
			cHandler.sendMessage(msg);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Builds the pages only after the download attempt, so the views are created after any fresh
	 * data has been saved.
	 */
	private Handler cHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

				// The default is "", so str is never null and the check below always passes.
				String str =preferencecityshop.getString("cata"+id, "");
				if (str != null) {
					firstView = new PuXiFirstView(CategoryActivity.this);
					firstView.setKind(id);
					seconView = new PuXiSecondView(CategoryActivity.this);
					seconView.setKind(id);
					thirdView = new PuXiThirdView(CategoryActivity.this);
					thirdView.setKind(id);
					// Each message appends three views. The layout relies on exactly one message
					// per activity, as initViewPager runs once.
					views.add(firstView);
					views.add(seconView);
					views.add(thirdView);
					// The adapter serves the prebuilt views by index. Each view is its own key, so
					// isViewFromObject is an identity check.
					vp_content.setAdapter(new PagerAdapter() {
						@Override
						public boolean isViewFromObject(View arg0, Object arg1) {
							return arg0 == arg1;
						}

						@Override
						public int getCount() {
							return views.size();
						}

						@Override
						public void destroyItem(View container, int position,
								Object object) {
							((ViewPager) container).removeView(views
									.get(position));
						}

						@Override
						public Object instantiateItem(View container, int position) {
							((ViewPager) container).addView(views.get(position));
							return views.get(position);
						}
					});
					vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {

						}

						@Override
						public void onPageSelected(int arg0) {
							// Selecting the page that is already current does nothing further.
							// Checking an already-checked button fires no change event, so the tab
							// and pager listeners do not loop.
							vp_content.setCurrentItem(arg0);
							if (arg0 == 0) {
								OrderCommonBen.isRunning=false;
								tab_rb_1.setChecked(true);
								tab_rb_2.setChecked(false);
								tab_rb_3.setChecked(false);
								re_lout1.setBackgroundResource(R.drawable.select_background);
								re_lout2.setBackgroundResource(R.drawable.normal_background);
								re_lout3.setBackgroundResource(R.drawable.normal_background);
							} else if (1 == arg0) {
								OrderCommonBen.isRunning=false;
								tab_rb_1.setChecked(false);
								tab_rb_2.setChecked(true);
								tab_rb_3.setChecked(false);
								re_lout1.setBackgroundResource(R.drawable.normal_background);
								re_lout2.setBackgroundResource(R.drawable.select_background);
								re_lout3.setBackgroundResource(R.drawable.normal_background);
							} else if (2 == arg0) {
								OrderCommonBen.isRunning=false;
								tab_rb_1.setChecked(false);
								tab_rb_2.setChecked(false);
								tab_rb_3.setChecked(true);
								re_lout1.setBackgroundResource(R.drawable.normal_background);
								re_lout2.setBackgroundResource(R.drawable.normal_background);
								re_lout3.setBackgroundResource(R.drawable.select_background);
							}
						}
					});
				}
		}
	};

}
