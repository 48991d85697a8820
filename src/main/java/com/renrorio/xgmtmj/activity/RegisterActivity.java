/*
 * Drives a one-screen phone registration form: the user asks for an SMS code, then submits name,
 * phone, code and password. Each click is validated on the UI thread. A Runnable on the shared
 * thread pool then posts the form to the server and hands the parsed status string back through
 * the handler, with what 8 for registration and 1000 for a code request. The fields userText,
 * rePwdText, code and tel are filled by the checks before the task reads them, so validation must
 * run before register or getCode. A 60-second TimeCount locks the code button after each code
 * response.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class RegisterActivity extends StsActivity {

	/**
	 * Form values captured by the check methods and read later by the worker Runnables; callback
	 * holds the last parsed server status.
	 */
	private String userText, pwdText, rePwdText, code, tel, callback;
	private TextView title, commit;
	private Button codeButton;
	private ImageView backImage;
	private EditText userName, pwd, repeatPwd, telEdit, codeEdit;
	private TimeCount time;


	/**
	 * Shared pool that runs the network tasks; set to null in onDestroy so no new task is queued
	 * after the screen is gone.
	 */
	ThreadPoolManager manager;

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.register);
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);

		commit = (TextView) findViewById(R.id.register_button_commit_id);
		pwd = (EditText) findViewById(R.id.register_edit_pwd);
		repeatPwd = (EditText) findViewById(R.id.register_reedit_pwd);
		telEdit = (EditText) findViewById(R.id.register_tel);
		userName = (EditText) findViewById(R.id.register_user_name);
		codeEdit = (EditText) findViewById(R.id.register_tel_code);
		codeButton = (Button) findViewById(R.id.register_code_btn);

		setEvent();
	}

	private void setEvent() {
		// 60 000 ms in total with a tick every 1 000 ms, so the code button counts down for about
		// a minute before it can be pressed again.
		time = new TimeCount(60000, 1000);

		title.setText(getResources().getString(R.string.register_title));
		backImage.setVisibility(View.VISIBLE);

		backImage.setOnClickListener(backOnClickListener);
		commit.setOnClickListener(commitOnClickListener);
		codeButton.setOnClickListener(getCodeListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
		// Stops the countdown so onTick and onFinish no longer touch the button of a destroyed
		// screen.
		time.cancel();
	}
	
	//注册
	private void register() {
		// The progress dialog opens first and is closed by the handler once the result message
		// arrives, or right here when there is no network.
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
						// The confirmation value is sent as the password; checkInfo only reaches
						// this path after it has matched pwdText.
						pram.put("pwd", rePwdText);
						pram.put("code", code);
						pram.put("tel", tel);
						String res = httpUtil
								.doPost(getString(R.string.ip)
										.concat(getString(R.string.register_url)),
										pram);
						Log.d("msg", "register===>>" + res);

						// Reset before parsing so a null, empty or unparsable response reaches the
						// handler as a null status, which falls to the generic failure toast.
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
						// what 8 routes this result to the registration branch of the handler,
						// which touches the toasts and dialog on the thread that created it rather
						// than on this worker.
						msg.what = 8;
						handler.sendMessage(msg);
					}

				});
			}

		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}

	}
	
	
	// 获取验证码
	private void getCode() {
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
						// The code request sends only the phone, with type 1; tel was set by
						// checkTelInfo just before.
						pram.put("type", "1");
						pram.put("phone", tel);
						String res = httpUtil.doPost(
								getString(R.string.ip).concat(
										getString(R.string.get_code_url)), pram);
						callback = null;
						if (res != null) {
							if (!"".equals(res))
								try {
									callback = Utils.analygetCode(res);
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}
						Message msg = Message.obtain();
						msg.obj = callback;
						// what 1000 selects the code-request branch, which also starts the
						// countdown.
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
	
	
	// 获取验证码按钮
	View.OnClickListener getCodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tag "2" means: validate the phone, then request a code instead of registering.
			checkTelInfo("2");
		}
	};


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
	 * Checks run in a fixed order and stop at the first failure with a toast: name, phone (via
	 * checkTell, which also stores tel), code, password, confirmation, password format, then
	 * equality.
	 */
	public void checkInfo() {
		userText = userName.getText().toString();
		if ("".equals(userText)) {
			showToast(getResources().getString(R.string.username_not_null));
		} else if (checkTell(telEdit.getText().toString())) {
			if ("".equals(codeEdit.getText().toString())) {
				showToast(getResources().getString(R.string.code_not_null));
			} else if ("".equals(pwd.getText().toString())) {
				showToast(getResources().getString(R.string.userpwd_not_null));
			} else if ("".equals(repeatPwd.getText().toString())) {
				showToast("请输入确认密码");
			} else {
				pwdText = pwd.getText().toString();
				rePwdText = repeatPwd.getText().toString();
				userText = userName.getText().toString();
				code = codeEdit.getText().toString();
				// Accepts 6 to 16 characters drawn only from letters, digits and @!#$%^&*._~; for
				// example "abc123" passes, while "abc12" (too short) and "abc 123" (space) fail.
				Pattern pn = Pattern
						.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\_\\~]{6,16}$");
				Matcher mcher = pn.matcher(pwdText);
				if (mcher.find()) {
					if (pwdText.equals(rePwdText)) {
						// The phone is validated a second time here, and tag "1" then leads to
						// register.
						checkTelInfo("1");
					} else {
						showToast(getResources().getString(
								R.string.register_pwd));
					}
				} else {
					showToast(getResources().getString(R.string.register_pwd_tip));
				}
			}
		}
	}

	// 注册判断手机号码
	public void checkTelInfo(String tag) {
		if ("".equals(telEdit.getText().toString())) {
			showToast(getString(R.string.tel_not_null));
		} else {
			tel = telEdit.getText().toString();
			// Eleven digits: a leading 1, then 3 to 9, then nine more digits, so "13912345678"
			// matches and "12912345678" does not.
			Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
			Matcher matcher = p.matcher(tel);
			if (matcher.find()) {
				if (isNetworkConnected(getApplicationContext())) {
					if ("1".equals(tag)) {
						register();
					} else {
						getCode();
					}
					
				} else {
					showToast(getString(R.string.net_work_not_use));
				}
			} else {
				showToast(getString(R.string.tel_wrong));
			}
		}
	}

	/**
	 * Countdown that disables the code button and shows the remaining seconds, then re-enables it
	 * with the resend label when the time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeButton.setText("重新发送");
			codeButton.setBackgroundResource(R.drawable.code_button_2);
			codeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			codeButton.setClickable(false);
			codeButton.setBackgroundResource(R.drawable.code_button_1);
			// Whole seconds left, e.g. 42 500 ms gives 42 and shows "42秒".
			codeButton.setText(millisUntilFinished / 1000 + "秒");

		}
	}
	
	//验证手机号，如果没输入手机号或格式错误则提示
	public boolean checkTell(String tag) {
		// Same empty and format checks as checkTelInfo, but it only stores tel and reports the
		// outcome; false always comes with the matching toast.
		boolean result = false;
		if ("".equals(telEdit.getText().toString())) {
			showToast(getString(R.string.tel_not_null));
		} else {
			tel = telEdit.getText().toString();
			Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
			Matcher matcher = p.matcher(tel);
			if (matcher.find()) {
				result = true;
			} else {
				showToast(getString(R.string.tel_wrong));
			}
		}
		return result;
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Maps the server status string to a toast; "3" counts as success and closes the
			// screen, and any unknown or null status shows the failure text.
			switch (msg.what) {
			case 8:
				String code = (String) msg.obj;
				if ("1".equals(code)) {
					showToast(getString(R.string.username_is_uesd));
				} else if ("2".equals(code)) {
					showToast(getString(R.string.register_tel_notuse));

				} else if ("3".equals(code)) {
					showToast(getString(R.string.register_succeed));
					jump();
				} else if ("4".equals(code)) {
					showToast(getString(R.string.register_fial));
				} else if ("10".equals(code)) {
					showToast(getString(R.string.getCode_succeed));
				} else if ("5".equals(code)) {
					showToast(getString(R.string.code_is_wrong));
				} else if ("6".equals(code)) {
					showToast(getString(R.string.getCode_used));
				}  else {
					showToast(getString(R.string.register_fial));
				}
				break;
			case 1000:
				
				// Every outcome here except statuses 1 to 4 restarts the countdown, so a failed or
				// repeated code request still locks the button for a minute.
				String code2 = (String) msg.obj;
				if ("1".equals(code2)) {
					showToast(getString(R.string.username_is_uesd));
				} else if ("2".equals(code2)) {
					showToast(getString(R.string.register_tel_notuse));

				} else if ("3".equals(code2)) {
					showToast(getString(R.string.register_succeed));
					jump();
				} else if ("4".equals(code2)) {
					showToast(getString(R.string.register_fial));
				} else if ("10".equals(code2)) {
					showToast(getString(R.string.getCode_succeed));
					time.start();
				} else if ("5".equals(code2)) {
					showToast(getString(R.string.getCode_fial));
					time.start();
				} else if ("6".equals(code2)) {
					showToast(getString(R.string.getCode_used));
					time.start();
				}  else {
					time.start();
					showToast(getString(R.string.getCode_used));
				}
				
				break;
			default:
				break;
			}
			// Runs for every message, closing the dialog opened by register or getCode.
			stopProgressDialog();
		};
	};
	
	/**
	 * Closes the form with a slide animation and stores the list-update flag as true through
	 * SharePerfenceUtil.
	 */
	private void jump() {

		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		SharePerfenceUtil.setListUpdate(true, this);
	}

}
