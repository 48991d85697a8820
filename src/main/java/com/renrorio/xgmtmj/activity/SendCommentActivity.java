/*
 * Posts one comment for a goods item in an order, tied to the stored user's id, then closes on
 * success. The click listener checks the text and the network, and sendComment runs the request on
 * the thread pool. The handler reads the result code from message 11. The button is disabled
 * during the request and enabled again only on failure.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 发表评论：对订单中的一个商品（extras gid 商品id，infoId 订单商品id）发表评论，成功后关闭
 */
public class SendCommentActivity extends StsActivity {

	ImageView back_img_id;
	TextView page_title;
	EditText comment_content;
	Button comment_commit;
	/**
	 * content is set by the click listener on the UI thread and read later by the worker.
	 */
	String gid, infoId, content;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				stopProgressDialog();
				// msg.obj is the code string. An empty string, from no reply or a parse error,
				// counts as a failure.
				if ("1".equals(msg.obj)) {
					showToast(getString(R.string.account_comment_succeed));
					finish();
				} else {
					comment_commit.setEnabled(true);
					showToast(getString(R.string.account_comment_fail));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_comment);
		gid = getIntent().getStringExtra("gid");
		infoId = getIntent().getStringExtra("infoId");
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		comment_content = (EditText) findViewById(R.id.comment_content);
		comment_commit = (Button) findViewById(R.id.comment_commit);
		page_title.setText(getString(R.string.account_comment_title));
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		comment_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so text made only of spaces counts as empty.
				content = comment_content.getText().toString().trim();
				if ("".equals(content)) {
					showToast(getString(R.string.account_comment_empty));
				} else if (!isNetworkConnected(getApplicationContext())) {
					showToast(getString(R.string.net_work_not_use));
				} else {
					sendComment();
				}
			}
		});
	}

	private void sendComment() {
		// Disabling the button before the request stops a second tap from posting the comment
		// twice.
		comment_commit.setEnabled(false);
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("gid", gid);
				pram.put("infoId", infoId);
				pram.put("content", content);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.send_comment_url)), pram);
				// Starts as "" rather than null, so a missing or unparsable reply reaches the
				// handler as a plain failure.
				String code = "";
				if (res != null && !"".equals(res)) {
					try {
						code = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = code;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}
}
