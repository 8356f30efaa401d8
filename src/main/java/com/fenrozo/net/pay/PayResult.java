/*
 * Any empty input, or a part without the expected key={...} shape, leaves the matching field null;
 * for example "resultStatus={1};result={x};memo={}" yields "1" and "x".
 */
package com.fenrozo.net.pay;

import android.text.TextUtils;

/**
 * 解析支付宝返回的结果串 resultStatus={..};result={..};memo={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
			// Matching "result=" rather than "result" keeps resultStatus parts out of this branch.
			if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The last } is used, so braces inside a value are kept; end < prefix.length() also
		// rejects a part with no closing brace, where end is -1.
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length())
			return null;
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
