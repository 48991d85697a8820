/*
 * Sends a text message to the shop, whether or not the user is logged in. The submit button checks
 * for text and network, disables itself and queues sendMessage, which posts the parsed server code
 * as message 1000. The handler re-enables the button and stops the progress dialog. It closes the
 * screen only on code "1"; any other code leaves the typed text in place for another try.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 留言页面：给商城留言，未登录也可以留言。
 */
@SuppressLint("HandlerLeak")
public class LeaveMessageActivity extends StsActivity {

	private TextView title;
	private ImageView backImage;
	private EditText content;
	private Button submit;

	/**
	 * 1000 the server's code ("1" done), 101 no network.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				String code = (String) msg.obj;
				// Re-enabled on every reply, success or not, so a failed send can be retried.
				submit.setEnabled(true);
				stopProgressDialog();
				// A null code from a failed request or a parse error takes the failure toast.
				if ("1".equals(code)) {
					showToast(getString(R.string.browse_leave_message_succeed));
					finish();
				} else {
					showToast(getString(R.string.browse_leave_message_fial));
				}
				break;
			case 101:
				showToast(getString(R.string.net_work_not_use));
				// 101 is sent before any progress dialog starts, so none is stopped here.
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message);
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		content = (EditText) findViewById(R.id.leave_message_content);
		submit = (Button) findViewById(R.id.leave_message_submit);
		title.setText(getString(R.string.browse_leave_message_title));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so text of only spaces counts as empty, and the trimmed text is what
				// gets sent.
				String text = content.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					showToast(getString(R.string.browse_leave_message_empty));
				} else if (!isNetworkConnected(getApplicationContext())) {
					handler.sendEmptyMessage(101);
				} else {
					// Disabled until the reply, so one message is not sent twice.
					submit.setEnabled(false);
					startProgressDialog();
					sendMessage(text);
				}
			}
		});
	}

	private void sendMessage(final String text) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				String uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
				// A user who is not logged in sends an empty uid rather than leaving the parameter
				// out.
				pram.put("uid", uid == null ? "" : uid);
				pram.put("content", text);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.leave_message_url)), pram);
				Log.v("return", "leave_message:" + res);
				String code = null;
				// A null reply, an empty body or a JSONException all leave code null.
				if (res != null && !"".equals(res)) {
					try {
						code = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = code;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}
}
