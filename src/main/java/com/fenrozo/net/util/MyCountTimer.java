/*
 * Countdown for a button: each one-second tick disables the button and shows the whole seconds
 * left, and onFinish restores the original text and enables the button again.
 */
package com.fenrozo.net.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的60秒倒计时
 */
public class MyCountTimer extends CountDownTimer {
	private Button btn;
	private CharSequence text;

	public MyCountTimer(Button btn) {
		super(60000, 1000);
		this.btn = btn;
		this.text = btn.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		btn.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		btn.setText(text);
		btn.setEnabled(true);
	}
}
