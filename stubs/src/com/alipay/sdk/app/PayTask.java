// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which cannot be had here.
// pay() answers in Alipay's result format; the answer is "6001" (not paid) unless a test sets
// another status with setResultStatus, e.g. "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/**
	 * orderInfo is ignored here, unlike Alipay's.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
