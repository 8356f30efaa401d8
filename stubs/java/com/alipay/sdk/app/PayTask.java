// Stand-in for the Alipay SDK (PayTask): billing that can't be had here, so every payment answers
// unpaid (6001, cancelled) and no Alipay account exists. Only a test may set the next answer
// (setNextResult, setNextAccountExists); each is used once, then the unpaid answers return.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "resultStatus={6001};memo={操作已经取消。};result={}";
	private static volatile String nextResult;
	private static volatile Boolean nextAccountExists;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		String result = nextResult;
		nextResult = null;
		return result != null ? result : UNPAID;
	}

	public boolean checkAccountIfExist() {
		Boolean exists = nextAccountExists;
		nextAccountExists = null;
		return exists != null && exists;
	}

	/** Test use only: the answer of the next pay(). */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	/** Test use only: the answer of the next checkAccountIfExist(). */
	public static void setNextAccountExists(boolean exists) {
		nextAccountExists = exists;
	}
}
