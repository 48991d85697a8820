/*
 * Second step of registration: receives the phone number from the starting screen, collects a user
 * name and password, and posts them with that number to the register endpoint on the thread pool.
 * The worker parses the reply and sends it to the handler as what 1000. On status "3" the screen
 * sets result code 200 and closes, and the previous screen reads that code to close as well. No
 * SMS code is sent from here.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class RegisterDetailActivity extends StsActivity {

	/**
	 * tel comes only from the launching intent; the other strings are filled by checkInfo before
	 * register reads them.
	 */
	private String userText, pwdText, rePwdText, tel, callback;
	private TextView title;
	private Button commit;
	private ImageView backImage;
	private EditText userName, pwd, repeatPwd;

	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.register_detail);
		// Reads the phone extra before the views are set up; if the extra is missing, tel stays
		// null.
		getIntentDate();
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);

		commit = (Button) findViewById(R.id.commit);
		pwd = (EditText) findViewById(R.id.register_edit_pwd);
		repeatPwd = (EditText) findViewById(R.id.register_reedit_pwd);
		userName = (EditText) findViewById(R.id.register_user_name);

		setEvent();
	}

	private void setEvent() {
		title.setText(getResources().getString(R.string.complete_message));

		backImage.setOnClickListener(backOnClickListener);
		commit.setOnClickListener(commitOnClickListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;

	}
	
	//注册
	private void register() {
		
		// The dialog is closed in the handler after the reply, or at once when offline.
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			if (manager != null) {
				manager.addTask(new Runnable() {
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id",
								getString(R.string.platform_id));
						pram.put("business_id",
								getString(R.string.business_id));
						pram.put("name", userText);
						pram.put("pwd", rePwdText);
						pram.put("tel", tel);
						String res = httpUtil
								.doPost(getString(R.string.ip)
										.concat(getString(R.string.register_url)),
										pram);
						Log.i("wowo","t"+res);
						// Stays null when the reply is null, empty or not valid JSON, which the
						// handler treats as a failure.
						callback = null;
						if (res != null) {

							if (!"".equals(res))
								try {
									callback = Utils.analyCheck(res);
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}
						Message msg = Message.obtain();
						msg.obj = callback;
						// what 1000 is the only case the handler acts on.
						msg.what = 1000;
						handler.sendMessage(msg);
						
					}

				});
			}

		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	private View.OnClickListener commitOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			checkInfo();

		}
	};

	// 返回
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/**
	 * Only name and password are checked for emptiness; an empty confirmation is caught later
	 * because it cannot equal a password of six or more characters.
	 */
	public void checkInfo() {
		userText = userName.getText().toString();
		if ("".equals(userText)) {
			showToast(getResources().getString(R.string.username_not_null));
		} else if ("".equals(pwd.getText().toString())) {
			showToast(getResources().getString(R.string.userpwd_not_null));
		} else {
			pwdText = pwd.getText().toString();
			rePwdText = repeatPwd.getText().toString();
			userText = userName.getText().toString();
			// Tests only the first character, which must be a CJK ideograph in the range U+4E00 to
			// U+9FA5, an underscore, a letter or a digit; for example "_x" passes and "#x" fails.
			Pattern p = Pattern.compile("^[\u4e00-\u9fa5_a-zA-Z0-9]");
			Matcher matcher = p.matcher(userText);
			if (matcher.find()) {
				Pattern pn = Pattern
						.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\_\\~]{6,16}$");
				Matcher mcher = pn.matcher(pwdText);
				if (mcher.find()) {
					if (pwdText.equals(rePwdText)) {

						// Network is checked here and again inside register.
						if (isNetworkConnected(getApplicationContext())) {
							register();
						} else {
							showToast(getString(R.string.net_work_not_use));
						}

					} else {
						showToast(getResources().getString(
								R.string.register_pwd));
					}
				} else {
					showToast(getResources().getString(R.string.register_pwd_tip));
				}
			} else {
				showToast(getResources()
						.getString(R.string.register_user_tip));
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1000:
				String code = (String) msg.obj;
				if ("1".equals(code)) {
					showToast(getString(R.string.username_is_uesd));
				} else if ("2".equals(code)) {
					showToast(getString(R.string.register_tel_notuse));
				} else if ("3".equals(code)) {
					showToast(getString(R.string.register_succeed));
					// Result 200 tells RegisterWithVercodeActivity to finish too, so the user
					// returns past both registration screens.
					setResult(200);
					jump();
				} else if ("4".equals(code)) {
					showToast(getString(R.string.register_fial));
				} else {
					showToast(getString(R.string.register_fial));
				}
				// The dialog closes only for what 1000, the sole message this screen sends.
				stopProgressDialog();
				break;
			default:
				break;
			}
			
		};
	};
	
	private void getIntentDate() {
		tel = this.getIntent().getStringExtra("tel");
		Log.i("www","---"+tel);
	}
	private void jump() {
		// Sets the shared list-update flag after closing.
		finish();
		SharePerfenceUtil.setListUpdate(true, this);
	}
}
