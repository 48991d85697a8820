/*
 * Starts an Alipay payment from a PayBean and reports the result. zhiFuBaoPay builds the order
 * text and runs the blocking PayTask.pay call on the shared thread pool. The raw result string is
 * posted to a Handler on the main looper. That Handler pulls out resultStatus and shows one of
 * three toasts.
 */
package com.renrorio.xgmtmj.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renrorio.xgmtmj.beans.PayBean;

/**
 * 支付宝支付：订单交给支付服务（在线程池中调用），结果在主线程提示
 */
public class PayUtil {

	private static final int SDK_PAY_FLAG = 1;

	private Activity activity;
	private PayBean payBean;

	/**
	 * Bound to the main looper, so the toasts run on the UI thread even though pay() returns on a
	 * pool thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				String resultStatus = getResultStatus((String) msg.obj);
				// Only 9000 shows success and 8000 shows the pending message. Any other value,
				// including the empty string from a missing or null result, shows failure.
				if ("9000".equals(resultStatus)) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
				} else if ("8000".equals(resultStatus)) {
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public PayUtil(Activity activity, PayBean payBean) {
		this.activity = activity;
		this.payBean = payBean;
	}

	public void zhiFuBaoPay() {
		// Each value goes inside double quotes, joined with &, straight from the PayBean with no
		// escaping.
		final String orderInfo = "out_trade_no=\"" + payBean.getOrderNum() + "\"&subject=\"" + payBean.getName()
				+ "\"&total_fee=\"" + payBean.getPrice() + "\"";
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment flow ends, which is why it runs on a pool
				// thread and not the UI thread.
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo, true);
				mHandler.sendMessage(mHandler.obtainMessage(SDK_PAY_FLAG, result));
			}
		});
	}

	/**
	 * 从"resultStatus={9000};memo={};result={...}"中取出resultStatus的值
	 */
	private static String getResultStatus(String result) {
		// Example: "resultStatus={9000};memo={};result={}" splits at ';'. The first part starts
		// with "resultStatus={" and ends with '}', and the text between them gives "9000". If no
		// part matches, the result is "".
		if (result == null) {
			return "";
		}
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		return "";
	}
}
