/*
 * Lets a user reset a password with a phone number, an SMS code and a new password typed twice.
 * The get-code button checks the phone number and posts a code request on the shared thread pool;
 * the commit button checks every field and posts the reset request. Each worker task parses the
 * reply into the shared callback field and sends it as message 1000 to the handler. The handler
 * turns the result code into a toast, starts the 60-second resend countdown, or closes the page.
 * Validation must fill tel, code and rePwdText before the matching request runs, because the
 * worker tasks read those fields.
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

/**
 * 
 *    忘记密码Activity  
 *  
 */
public class ForgetActivity extends StsActivity{                                                                       //忘记密码页面
	
	private TextView title;                                                                                            //页面标题
	private ImageView backImage;                                                                                       //返回键
	private TextView commit;                                                                                           //提交键
	private EditText pwd;                                                                                              //用户输入的密码
	private EditText repeatPwd;                                                                                        //用户重复输入的密码
	private EditText telEdit;                                                                                          //用户输入手机号码
	private EditText codeEdit;
	private Button codeButton;                                                                                         //获取验证码按钮
	/**
	 * Both worker tasks write this field on a pool thread and then pass it along as msg.obj, so
	 * the handler gets the value from the message rather than from the field.
	 */
	private String callback;                                                                                           //用户返回数据临时存放
	/**
	 * Filled from the phone field by checkTell and checkTelInfo, and read later on the worker
	 * thread by register and getCode.
	 */
	private String tel;                                                                                                //存放用户手机号码
	private String pwdText;                                                                                            //存放用用户密码
	private String rePwdText;                                                                                          //存放用用户重复密码
	/**
	 * Set only in checkInfo, so only the reset request sends it; the code request sends just the
	 * phone.
	 */
	private String code;                                                                                               //存放手机验证码
	/**
	 * Built in setEvent and started only when the handler receives result "10".
	 */
	private TimeCount time;                                                                                            //计时器
	
	/**
	 * onDestroy sets this to null, and register and getCode check it before queuing a task.
	 */
	ThreadPoolManager manager;                                                                                         //线程池
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.forgetpwd);
		init();
	}
	
	private void init(){
		title = (TextView)findViewById(R.id.page_title);
		backImage = (ImageView)findViewById(R.id.back_img_id);
		commit = (TextView)findViewById(R.id.register_button_commit_id);
		pwd = (EditText)findViewById(R.id.register_edit_pwd);
		repeatPwd = (EditText)findViewById(R.id.register_reedit_pwd);
		telEdit = (EditText)findViewById(R.id.register_tel);
		codeEdit = (EditText)findViewById(R.id.register_tel_code);
		codeButton = (Button)findViewById(R.id.register_code_btn);
		// setEvent uses the views found above, so it has to run after them.
		setEvent();
	}
	
	private void setEvent(){
		// The total is 60000 ms with a tick every 1000 ms, so onTick runs about once a second and
		// shows a falling count such as "59秒".
		time = new TimeCount(60000,1000);
		title.setText(getResources().getString(R.string.forget_title));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		commit.setOnClickListener(commitOnClickListener);
		codeButton.setOnClickListener(getCodeListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
		// Cancelling stops later ticks, which would otherwise keep changing codeButton after the
		// page is gone.
		time.cancel();
	}
	
	private void register(){                                                                                            //提交重置密码请求
		// The dialog opens before the network check; the else branch below closes it, and
		// otherwise the handler closes it when message 1000 arrives.
		startProgressDialog();
		if(isNetworkConnected(getApplicationContext())){
			if(manager != null){
			manager.addTask(new Runnable() {
				
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					// rePwdText is sent as the new password; checkInfo has already required it to
					// equal pwdText.
					pram.put("password", rePwdText);
					pram.put("code", code);
					pram.put("phone", tel);
					// The full address is the ip string resource with the path resource appended.
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.forget_url)), pram);
					Log.d("msg","res==>>"+res);
					// On a null or empty response, or a JSONException, callback stays null and
					// that is what gets posted.
					callback = null;
					if(res != null){
						try{
							if(!"".equals(res)){
								callback = Utils.analygetCode(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = callback;
					// getCode also uses 1000, so the handler tells the two replies apart only by
					// the code value inside the message.
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});
			}
		}else{
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}
	
	/**
	 * http 请求获取验证码
	 */
	private void getCode(){                                                                                            
		startProgressDialog();
		if(isNetworkConnected(getApplicationContext())){
			if(manager != null){
			manager.addTask(new Runnable() {
				
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("type", "2");
					pram.put("phone", tel);
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.get_code_url)), pram);
					// Same reset-then-parse steps as in register: a null or empty reply, or a
					// JSONException, posts null.
					callback = null;
					if(res != null){
						try{
							if(!"".equals(res)){
								callback = Utils.analygetCode(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = callback;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});
			}
		}else{
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}
	
	/**
	 * 验证用户输入的用户信息
	 */
	public void checkInfo(){
		Pattern p;
		// Checks run in a fixed order and stop at the first failure: phone format, code not empty,
		// password not empty, password pattern, then the two passwords equal. A toast names the
		// failed check.
		if(checkTell(telEdit.getText().toString())){                                               //手机号码格式是否正确
			if("".equals(codeEdit.getText().toString())){                                          //验证码是否为空
				showToast(getResources().getString(R.string.code_not_null));
			}else{
				if("".equals(pwd.getText().toString())){                                             //密码是否为空
					showToast(getResources().getString(R.string.userpwd_not_null));
				}else{
					pwdText = pwd.getText().toString();
					rePwdText = repeatPwd.getText().toString();
					code = codeEdit.getText().toString();
					// Allows 6 to 16 characters from letters, digits and @!#$%^&*._~. For example,
					// "abc123" matches, "abc12" is too short, and "abc 123" fails on the space.
					// The ^ and $ anchors make find() test the whole string.
					p = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\_\\~]{6,16}$");
					Matcher mcher = p.matcher(pwdText);
					if(mcher.find()){
						// Because this runs after the pattern check, a password that is too short
						// gets the format tip even when the repeat differs.
						if(pwdText.equals(rePwdText)){                                                //用户密码与重复密码是否一致
							// Tag "1" sends checkTelInfo on to register; it checks the phone again
							// and also checks the network first.
							checkTelInfo("1");
						}else{
							showToast(getResources().getString(R.string.register_pwd));
						}
					}else{
						showToast(getResources().getString(R.string.register_pwd_tip));
					}
				}
			}
		}
	}
	
	/**
	 * 使用正则表达式，验证输入的手机号码
	 */
	public void checkTelInfo(String tag){                                              //判断指定的手机号码是否符合要求
		if(( "").equals(telEdit.getText().toString())){
			showToast(getString(R.string.tel_not_null));
		}else{
			tel = telEdit.getText().toString();
			// Eleven digits, starting with 1 and then one of 3 to 9. For example,
			// 13812345678 matches and 12812345678 does not.
			Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
			Matcher matcher = p.matcher(tel);
			if(matcher.find()){
				if(isNetworkConnected(getApplicationContext())){
					if("1".equals(tag)){
						register();
					}else{
						getCode();
					}
				}else{
					showToast(getString(R.string.net_work_not_use));
				}
			}else{                                                                                                       //手机号码格式不正确
				showToast(getString(R.string.tel_wrong));
			}
		}
	}
	
	/**
	 * Reads the phone field rather than the argument, stores the text in tel, and returns true
	 * only when it matches the 11-digit pattern. An empty or malformed number shows a toast and
	 * returns false.
	 */
	public boolean checkTell(String tag) {
		boolean result = false;
		if(("").equals(telEdit.getText().toString())){
			showToast(getString(R.string.tel_not_null));
		}else{
			tel = telEdit.getText().toString();
			Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
			Matcher matcher = p.matcher(tel);
			if(matcher.find()){
				result = true;
			}else{                                                                                                       //手机号码格式不正确
				showToast(getString(R.string.tel_wrong));
			}
		}
		return result;
		
	}
	
	private void jump(){                                                                                               //重置密码成功后关闭页面
		finish();
		// Called right after finish() so that the slide-left animation is used for this close.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Stores true through setListUpdate once the reset has succeeded.
		SharePerfenceUtil.setListUpdate(true, ForgetActivity.this);
	}
	
	View.OnClickListener getCodeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {                                                                                   //点击获取验证码时，判断手机号码是否存在
			// Tag "2" makes checkTelInfo request a code instead of submitting the reset.
			checkTelInfo("2");           
		}
	};
	
	private View.OnClickListener commitOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			checkInfo();
		}
	};
	
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){                                                                               //主线程中的handle
		public void handleMessage(Message message) {
			switch(message.what){
			case 1000:
				// This local shadows the code field, which keeps the SMS code the user typed.
				String code = (String) message.obj;
				// Codes 1 and 10 answer the code request, 0, 2 and 3 the reset request, and 6 either
				// one. Any other value, or null, shows nothing but still closes the dialog.
				if("0".equals(code)){
					showToast(getString(R.string.code_is_wrong));
				}else if("1".equals(code)){
					showToast(getString(R.string.getCode_used));
				}else if("10".equals(code)){
					showToast(getString(R.string.getCode_succeed));
					// Starting the timer makes each tick disable codeButton until onFinish turns
					// it back on.
					time.start();                                                                                      //启动计时器
				}else if("6".equals(code)){
					showToast(getString(R.string.user_no));
				}else if("2".equals(code)){
					showToast(getString(R.string.forget_succeed));
					jump();
				}else if("3".equals(code)){
					showToast(getString(R.string.forget_fial));
				}
				// Runs for any value, including null and unknown codes, so each request closes its
				// dialog once its message arrives.
				stopProgressDialog();
				break;
			}
		};
	};
	
	/**
	 * A non-static inner class, so it can reach the outer activity's codeButton directly.
	 */
	class TimeCount extends CountDownTimer {                                                                                    // 自定义计时器
		
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);                                                                   // 参数依次为总时长,和计时的时间间隔  
        }  
  
        /**
         * Gives the button back its resend text, its second background and its clickability.
         */
        public void onFinish() {                                                                                        // 计时完毕时触发  
        	codeButton.setText("重新发送");  
        	codeButton.setBackgroundResource(R.drawable.code_button_2);  
        	codeButton.setClickable(true);  
        }  
  
        /**
         * Integer division floors the seconds, so 59400 ms remaining shows "59秒". Clickability is
         * turned off again on each tick.
         */
        public void onTick(long millisUntilFinished) {                                                                  // 计时过程显示  
        	codeButton.setClickable(false);  
        	codeButton.setBackgroundResource(R.drawable.code_button_1);  
        	codeButton.setText(millisUntilFinished / 1000 + "秒");  
        }  
    }  
}
