/*
 * First step of registration: reads and checks a phone number, then starts RegisterDetailActivity
 * for a result with the number as the "tel" extra. The code button only shows a toast saying any
 * verification code may be entered, and no request is made from this screen. When the detail
 * screen returns result code 200, this screen closes too.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterWithVercodeActivity extends StsActivity {

	private String userText, pwdText, rePwdText, tel, callback;
	private TextView title;
	Button next_btn,getcode_btn;
	private ImageView backImage;
	private EditText telEdit;

	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.register_vercode);
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);

		next_btn = (Button) findViewById(R.id.next_btn);
		getcode_btn = (Button) findViewById(R.id.register_getcode);

		// The phone number is typed into the view with id user_name_edit.
		telEdit = (EditText) findViewById(R.id.user_name_edit);

		setEvent();
	}

	private void setEvent() {
		title.setText(getResources().getString(R.string.register_title));
		backImage.setVisibility(View.VISIBLE);

		backImage.setOnClickListener(backOnClickListener);
		next_btn.setOnClickListener(nextOnClicListener);
		getcode_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "输入任意验证码继续", Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;

	}

	private View.OnClickListener commitOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

		}
	};

	// 返回
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	//下一步
	private View.OnClickListener nextOnClicListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			checkTelInfo();
		}
	};
	
	// 判断手机号
		public void checkTelInfo() {
			// Empty input, or a number not made of 1, then 3 to 9, then nine digits, stops with a
			// toast; e.g. "1391234567" (ten digits) is rejected.
			if ("".equals(telEdit.getText().toString())) {
				showToast(getString(R.string.tel_not_null));
			} else {
				tel = telEdit.getText().toString();
				Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
				Matcher matcher = p.matcher(tel);
				if (matcher.find()) {
					if (isNetworkConnected(getApplicationContext())) {
						Intent intent=new Intent(this,RegisterDetailActivity.class);
						intent.putExtra("tel", tel);
						// Request code 101 is passed, but onActivityResult only looks at the
						// result code.
						startActivityForResult(intent,101);
					} else {
						showToast(getString(R.string.net_work_not_use));
					}
				} else {
					showToast(getString(R.string.tel_wrong));
				}
			}
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 is set by RegisterDetailActivity after a successful registration; any other result,
		// such as leaving with back, keeps this screen open.
		if(resultCode==200){
			finish();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void jump() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
