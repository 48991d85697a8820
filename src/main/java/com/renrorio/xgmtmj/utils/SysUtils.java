/*
 * Shared UI helpers: a double-click guard, and a prompt that sends the user to the login screen.
 */
package com.renrorio.xgmtmj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renrorio.xgmtmj.activity.LoginActivity;

/**
 * 界面相关的公共方法
 */
public class SysUtils {

	/**
	 * Static, so one timestamp is shared by every caller. A click on one button can mark a click
	 * on another as fast.
	 */
	private static long lastClickTime;

	/**
	 * 距上次调用不到500毫秒时为true（连续点击）
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Updated on every call, even when the call counts as fast, so a run of quick taps keeps
		// returning true.
		lastClickTime = time;
		// On the first call lastClickTime is 0, so the gap is huge and the result is false. A
		// negative gap, after the clock moves backwards, is also false.
		return timeD >= 0 && timeD < 500;
	}

	/**
	 * 提示用户去登录
	 */
	public static void loginAlertDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(activity, LoginActivity.class);
				// LoginActivity receives the extra "type" with value "1".
				it.putExtra("type", "1");
				activity.startActivity(it);
			}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
