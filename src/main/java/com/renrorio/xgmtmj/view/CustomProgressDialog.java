/*
 * Builds a centered loading dialog from a fixed style and layout. A touch outside it does not
 * dismiss it. setMessage writes into that layout's text view, so it works only after construction.
 */
package com.renrorio.xgmtmj.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;

/**
 * 加载中对话框：转圈的进度条和一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.custom_progress_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置提示文字
	 */
	public void setMessage(String strMessage) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(strMessage);
	}
}
