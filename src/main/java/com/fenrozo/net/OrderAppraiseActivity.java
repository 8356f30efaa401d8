/*
 * Lets the user rate an order for attitude, speed and quality with star bars, plus a text review,
 * and submits it to the server. The order number comes from the static
 * OrderCommonBen.commonOrderNumber, read once in init, so it must be set before this screen opens.
 * Star changes are stored in three float fields by onRatingChanged. The submit button runs
 * checkEdit and, if it passes, referAssessContent. That method sends the request on a worker
 * thread and reports through orderAssessHandler with what = 1 (success), 2 (rejected or
 * unparsable) or 3 (no response). On success the screen broadcasts "initorder", sets result 1 and
 * finishes.
 */
package com.fenrozo.net;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAppraiseActivity extends BaseActivity implements
		RatingBar.OnRatingBarChangeListener {
	private ImageButton title_left_btn, title_right_btn, submit_appraise_btn;
	private TextView title_content, shop_appraise_score, shop_speed_score,
			shop_quality_score, user_appraise_text;
	/**
	 * All three ratings start at 0, which checkEdit treats as "not rated". They change only
	 * through onRatingChanged.
	 */
	private float serveNumber, speedNumber, pleasedNumber;
	private RatingBar shop_appraise_star, shop_speed_star, shop_quality_star;
	private String orderNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_appraise);
		init();

	}

	private void init() {
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_content = (TextView) findViewById(R.id.title_content);
		shop_appraise_score = (TextView) findViewById(R.id.shop_appraise_score);
		shop_speed_score = (TextView) findViewById(R.id.shop_speed_score);
		shop_quality_score = (TextView) findViewById(R.id.shop_quality_score);
		user_appraise_text = (TextView) findViewById(R.id.user_appraise_text);
		title_right_btn = (ImageButton) findViewById(R.id.title_right_btn);
		submit_appraise_btn = (ImageButton) findViewById(R.id.submit_appraise_btn);
		shop_appraise_star = (RatingBar) findViewById(R.id.shop_appraise_star);
		shop_speed_star = (RatingBar) findViewById(R.id.shop_speed_star);
		shop_quality_star = (RatingBar) findViewById(R.id.shop_quality_star);
		shop_appraise_star.setOnRatingBarChangeListener(this);
		shop_speed_star.setOnRatingBarChangeListener(this);
		shop_quality_star.setOnRatingBarChangeListener(this);

		title_content.setText("订单评价");
		title_right_btn.setVisibility(View.GONE);

		// Read once here, so a later change to the static value does not affect this screen.
		orderNumber = OrderCommonBen.commonOrderNumber;

		title_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderAppraiseActivity.this.finish();
			}
		});

		submit_appraise_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs on the main thread, and the network thread starts only when
				// every field passes.
				if (checkEdit()) {
					referAssessContent();
				} 
			}
		});

	}

	public void referAssessContent() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				String userId = OrderCommonBen
						.getUserId(OrderAppraiseActivity.this);
				String shopId = OrderCommonBen
						.getShopId(OrderAppraiseActivity.this);
				long TIME = System.currentTimeMillis() / 1000;
				String param = user_appraise_text.getText().toString();
				try {
					// UTF-8 encoding keeps spaces and Chinese text intact in the query string, for
					// example a space becomes "+". If encoding failed, the raw text would be sent.
					param = URLEncoder.encode(param, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The ratings are cast to int, which truncates them, for example 3.5 stars is sent
				// as 3.
				String[] array = new String[] {
						"user_id=" + userId,
						"shop_id=" + shopId,
						"order_number=" + orderNumber,
						"attitude=" + (int) serveNumber,
						"speed=" + (int) speedNumber,
						"quality=" + (int) pleasedNumber,
						"content=" + param, "channel=" + Sort.Channel,
						"app_id=" + Sort.AppId, "time=" + TIME };
				String ustr = "/comment/add.html?";
				String url = Sort.GetUrl(array, ustr);
				// If parsing fails, what is 2 and the user is told that the appraisal failed.
				Message orderAsseddMessage = new Message();
				String totalResult = HttpNet.getStringForGet(url);
				try {
					// A null response gives 3. Any code other than "20200" gives 2; this success
					// code differs from the "30200" used by the coupon list.
					if (totalResult != null) {
						JSONObject jsonObject = new JSONObject(totalResult);
						if (jsonObject.getString("code").equals("20200")) {
							orderAsseddMessage.what = 1;
						} else {
							orderAsseddMessage.what = 2;
						}
					} else {
						orderAsseddMessage.what = 3;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					orderAsseddMessage.what = 2;
				}
				// The handler was created on the main thread, so the toasts and finish below run
				// there rather than on this worker thread.
				orderAssessHandler.sendMessage(orderAsseddMessage);
			}
		}).start();
	}

	@Override
	public void onRatingChanged(RatingBar v, float arg1, boolean arg2) {
		switch (v.getId()) {
		case R.id.shop_appraise_star:
			serveNumber = shop_appraise_star.getRating();
			// The displayed score is truncated the same way as the submitted value.
			shop_appraise_score.setText((int) shop_appraise_star.getRating()
					+ "分");
			break;

		case R.id.shop_speed_star:
			speedNumber = shop_speed_star.getRating();
			shop_speed_score.setText((int) shop_speed_star.getRating() + "分");
			break;
		case R.id.shop_quality_star:
			pleasedNumber = shop_quality_star.getRating();
			shop_quality_score.setText((int) shop_quality_star.getRating()
					+ "分");
			break;
		default:
			break;
		}
	}

	private boolean checkEdit() {
		boolean flag = false;
		// Checks run in order and stop at the first failure, so only one toast appears. Text made
		// only of spaces fails the last check because of trim.
		if (serveNumber == 0) {
			Toast.makeText(OrderAppraiseActivity.this, "需要对服务态度打个分哦",
					Toast.LENGTH_SHORT).show();
		} else if (speedNumber == 0) {
			Toast.makeText(OrderAppraiseActivity.this, "需要对服务速度打个分哦",
					Toast.LENGTH_SHORT).show();
		} else if (pleasedNumber == 0) {
			Toast.makeText(OrderAppraiseActivity.this, "需要对服务质量打个分哦",
					Toast.LENGTH_SHORT).show();
		} else if (user_appraise_text.getText().toString().trim().equals("")) {
			Toast.makeText(OrderAppraiseActivity.this, "写点评论吧",
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}

		return flag;
	}

	Handler orderAssessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(OrderAppraiseActivity.this, "评价成功",
						Toast.LENGTH_SHORT).show();
				// The same Intent, with action "initorder", is both broadcast and returned as
				// result data with result code 1.
				Intent intent = new Intent("initorder");
				sendBroadcast(intent);
				setResult(1, intent);
				finish();
				break;
			case 2:
				Toast.makeText(OrderAppraiseActivity.this, "评价失败，请稍后充重试",
						Toast.LENGTH_SHORT).show();
				break;
			// No response gets the same failure message as a rejected or unparsable one.
			case 3:
				Toast.makeText(OrderAppraiseActivity.this, "评价失败，请稍后充重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
