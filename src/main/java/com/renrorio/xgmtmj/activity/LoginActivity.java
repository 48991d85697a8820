/*
 * Checks the typed user name and password, posts them as a login request on the shared thread
 * pool, and turns the reply into a saved user or a toast on the UI thread. A tap on the commit
 * button calls checkInfo, which may call login; login runs the request in a worker, and the worker
 * hands the result to handler as message 11 or 12. userText and pwdText are set by checkInfo and
 * read by the worker, so the worker never touches the EditTexts. The commit button stays disabled
 * from the start of the request until the handler receives its message.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.renrorio.xgmtmj.beans.LoginInfo;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 登录页面：用户名（或手机号）和密码，检查方式与注册页相同；登录成功后保存用户并关闭页面
 */
public class LoginActivity extends StsActivity implements View.OnClickListener {

	private TextView title;
	private ImageView backImage;
	private EditText userName, pwd;
	private Button commit;
	private TextView register, registerVercode, forget;
	/**
	 * Fixed copies of the inputs, taken on the UI thread in checkInfo before login starts, so
	 * later edits to the fields do not change a request that is already running.
	 */
	private String userText, pwdText;

	/**
	 * Runs on the main thread that created the activity. Message 11 means a reply was parsed, and
	 * its obj is a LoginInfo that may be null. Message 12 means no usable reply arrived. Both
	 * cases enable the button again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				commit.setEnabled(true);
				// A null info means the server's answer parsed to no user, and that is shown as a
				// failed login rather than a failed request.
				LoginInfo info = (LoginInfo) msg.obj;
				if (info != null) {
					SharePerfenceUtil.setUserInfo(getApplicationContext(), info);
					// The user and the list-update flag are written before finish(), so both are
					// stored when the previous screen comes back.
					SharePerfenceUtil.setListUpdate(true, LoginActivity.this);
					showToast(getString(R.string.account_login_succeed));
					finish();
					// Called after finish() so the slide-out animation applies to this closing
					// screen.
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					showToast(getString(R.string.account_login_fail));
				}
				break;
			case 12:
				// 没有收到服务器的回复
				commit.setEnabled(true);
				showToast(getString(R.string.account_request_fail));
				break;
			}
			// Runs for every message, including any message that matches neither case, so the
			// dialog opened in login always closes.
			stopProgressDialog();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		userName = (EditText) findViewById(R.id.login_user_name);
		pwd = (EditText) findViewById(R.id.login_user_pwd);
		commit = (Button) findViewById(R.id.login_commit);
		register = (TextView) findViewById(R.id.login_register);
		registerVercode = (TextView) findViewById(R.id.login_register_vercode);
		forget = (TextView) findViewById(R.id.login_forget);

		title.setText(getString(R.string.account_login_title));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
		commit.setOnClickListener(this);
		register.setOnClickListener(this);
		registerVercode.setOnClickListener(this);
		forget.setOnClickListener(this);
	}

	/**
	 * 检查用户名和密码（与注册页相同的提示）
	 */
	private void checkInfo() {
		// Only the user name is trimmed. Spaces in the password are kept, and the pattern below
		// then rejects them.
		userText = userName.getText().toString().trim();
		pwdText = pwd.getText().toString();
		if ("".equals(userText)) {
			showToast(getString(R.string.username_not_null));
		} else if ("".equals(pwdText)) {
			showToast(getString(R.string.userpwd_not_null));
		} else {
			// The whole password must be 6 to 16 characters from letters, digits and @!#$%^&*._~,
			// because the pattern is anchored with ^ and $. For example, "abc12" has 5 characters
			// and fails, "abc 123" fails on its space, and "abc_123" passes.
			Pattern p = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\_\\~]{6,16}$");
			Matcher matcher = p.matcher(pwdText);
			if (!matcher.find()) {
				showToast(getString(R.string.register_pwd_tip));
			} else if (!isNetworkConnected(getApplicationContext())) {
				showToast(getString(R.string.net_work_not_use));
			} else {
				login();
			}
		}
	}

	private void login() {
		// Disabling the button before the dialog appears stops a second tap from starting a second
		// login.
		commit.setEnabled(false);
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("name", userText);
				pram.put("pwd", pwdText);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.login_url)), pram);
				Log.d("msg", "login===>>" + res);
				Message msg = Message.obtain();
				// The default is failure (12). It becomes 11 only if analyLogin returns without a
				// JSONException, so a null reply, an empty reply or a parse error all end as 12.
				msg.what = 12;
				if (res != null && !"".equals(res)) {
					try {
						msg.obj = Utils.analyLogin(res);
						msg.what = 11;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A new Intent is built on every click, but only the three navigation cases use it.
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.back_img_id:
			// Back closes without the slide animation used after a successful login.
			finish();
			break;
		case R.id.login_commit:
			checkInfo();
			break;
		case R.id.login_register:
			it.setClass(getApplicationContext(), RegisterActivity.class);
			startActivity(it);
			break;
		case R.id.login_register_vercode:
			it.setClass(getApplicationContext(), RegisterWithVercodeActivity.class);
			startActivity(it);
			break;
		case R.id.login_forget:
			it.setClass(getApplicationContext(), ForgetActivity.class);
			startActivity(it);
			break;
		}
	}
}
