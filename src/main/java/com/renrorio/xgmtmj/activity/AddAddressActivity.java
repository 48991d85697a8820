/*
 * Form for adding a delivery address: a name, a phone number prefilled from the stored user, a
 * free-text region and a detail line. cheakInfo validates the fields and splits the region into
 * province, city and area using marker strings from resources. It then disables the button and
 * calls commit, which posts on the thread pool. The worker stores the parsed status in callback
 * and sends message 11. The button or the Enter key in the detail field starts a commit, and
 * canclick blocks a second one while a request is in flight.
 */
package com.renrorio.xgmtmj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class AddAddressActivity extends StsActivity implements View.OnClickListener{
	String type;
	ImageView back_img_id;
	TextView page_title;
	EditText add_address_name, add_address_tel, add_address_info , add_address_area;
	ThreadPoolManager manager;
	TextView add_commit;
	/**
	 * cheakInfo fills these fields on the main thread before commit's worker reads them.
	 */
	String province, city, area, name, tel, info;
	String provinceCityArea;
	String callback;
	/**
	 * what 11 is sent once per commit. Callback "1" means success, "3" duplicate address, anything
	 * else (no answer too) failure; the button is re-enabled only when the commit did not succeed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				
				canclick = true;
				if("1".equals(callback)){
					showToast(getString(R.string.do_succeed));
					finish();
				}else if("3".equals(callback)){
					add_commit.setEnabled(true);
					showToast(getString(R.string.this_address_have));
				}else{
					add_commit.setEnabled(true);
					showToast(getString(R.string.do_fial));
				}
				stopProgressDialog();
			}
		};
	};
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
		setContentView(R.layout.add_address); 
		findViewById();
		getIntentData();
		initview();
		initlistener();
	}
	private void initlistener() {
		back_img_id.setOnClickListener(this);
		add_commit.setOnClickListener(this);
		revampSoftKeyboardButton();
	}
	private void getIntentData() {
		Intent in = getIntent();
		if (in.hasExtra("type")) {
			type = in.getExtras().getString("type");
		}
	}
	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE); 
	}
	private void findViewById() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		add_commit = (TextView) findViewById(R.id.add_commit);
		add_address_name = (EditText) findViewById(R.id.add_address_name);
		add_address_tel = (EditText) findViewById(R.id.add_address_tel);
		add_address_info = (EditText) findViewById(R.id.add_address_info);
		add_address_area = (EditText) findViewById(R.id.add_address_area);
		// The phone field starts with the stored user's number, or empty when there is none.
		String utel = SharePerfenceUtil.getUserInfo(getApplicationContext()).getTel();
		if(utel!=null && !"".equals(utel)){
			add_address_tel.setText(utel + "");
		}else{
			add_address_tel.setText("");
			
		}
		
		page_title.setText(getString(R.string.address_title_1));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;

	}

	boolean canclick = true;

	void commit() {
		// This stays false until the handler handles message 11, so cheakInfo ignores new submits
		// meanwhile.
		canclick = false;
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				String res = null;
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(
						getApplicationContext()).getId());
				pram.put("province", province);
				pram.put("city", city);
				pram.put("area", area);
				pram.put("contact", name);
				pram.put("address", info);
				pram.put("tel", tel);
				Log.v("print", "地区==》"+province+"-"+city+"-"+area);
				res = httpUtil.doPost(getString(R.string.ip).concat(
						getString(R.string.addAddress_url)), pram);
				// callback is reset before parsing, so a "1" from an earlier request cannot be
				// read as success for this one.
				callback = null;
				try {
					if (res != null && !"".equals(res)) {
						callback = Utils.analyCheck(res);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The message is sent on every outcome, which is what restores canclick and closes
				// the dialog.
				Message msg = Message.obtain();
				msg.obj = callback;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}
	public void cheakInfo() {
		if (canclick) {
			name = add_address_name.getText().toString().trim();
			tel = add_address_tel.getText().toString().trim();
			info = add_address_info.getText().toString().trim();
			provinceCityArea = add_address_area.getText().toString().trim();

			if ("".equals(name)) {
				showToast("用户名不能为空！");
			} else if (!"".equals(name) && !"".equals(provinceCityArea)
					&& !"".equals(tel) && !"".equals(info)) { 
				/**验证电话号码**/
				Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
				Matcher m = p.matcher(tel);
				if (!m.find()) { 
					showToast("请输入正确的手机号码");
					return;
				}
			 
				
				// The region is accepted if it names one of the five listed cities, or if it
				// contains both the province and the city marker.
				if ( (provinceCityArea.contains("北京") ||
						provinceCityArea.contains("南京") || 
						provinceCityArea.contains("深圳")  ||
						provinceCityArea.contains("重庆") ||
						provinceCityArea.contains("上海")
						) || (
								
								provinceCityArea.contains(getString(R.string.add_address_province)) &&
								provinceCityArea.contains(getString(R.string.add_address_city)) 
								)) {
					// indexOf gives -1 for a missing marker, so a listed city without a province
					// marker passes this order check. The check rejects a region only when the
					// province marker comes after the city marker.
					int p_Id = provinceCityArea.indexOf(getString(R.string.add_address_province));
					int c_Id = provinceCityArea.indexOf(getString(R.string.add_address_city));
					if(p_Id > c_Id){
						showToast("请检查省市县输入的正确性！");
						return;
					}
					
					if ((provinceCityArea.contains("北京") ||
							provinceCityArea.contains("南京") 
							|| provinceCityArea.contains("深圳")   ||
							provinceCityArea.contains("重庆") ||
							provinceCityArea.contains("上海")
							)) {
						// For listed cities the province is a single space. The city runs up to
						// and including the first city marker, and the area is the rest. If the
						// city marker is missing, city is "" and area is the whole text.
						province = " ";
						city = provinceCityArea
								.substring(
										0,
										provinceCityArea.indexOf(getString(R.string.add_address_city)) + 1);
						area = provinceCityArea
								.substring(
										provinceCityArea.indexOf(getString(R.string.add_address_city)) + 1,
										provinceCityArea.length());
					} else {
						if(provinceCityArea.contains(getString(R.string.add_address_province))){
							// The +1 keeps a one-character marker in the part before it. With
							// province marker P and city marker C, "xxPyyCzz" splits into "xxP",
							// "yyC" and "zz".
							province = provinceCityArea
									.substring(
											0,
											provinceCityArea.indexOf(getString(R.string.add_address_province)) + 1);
						}
						city = provinceCityArea
								.substring(
										provinceCityArea.indexOf(getString(R.string.add_address_province)) + 1,
										provinceCityArea.indexOf(getString(R.string.add_address_city)) + 1);
						area = provinceCityArea
								.substring(
										provinceCityArea.indexOf(getString(R.string.add_address_city)) + 1,
										provinceCityArea.length());
					}
					// The button stays disabled until the handler re-enables it after a failed or
					// duplicate commit.
					add_commit.setEnabled(false); 
					Log.v("print",province+"-"+city+"-"+area);
					commit();
				} else {
					showToast("必须填写完整的省市区县");
				}
			} else {
				showToast(getString(R.string.add_address_not_null));
			}
		}
	}
	private void revampSoftKeyboardButton() {
		add_address_info.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey fires for key down and for key up. Once the first call starts a commit,
				// canclick turns the second call into a no-op. Returning false still lets the
				// field handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					colseKey();
					cheakInfo();
				}
				return false;
			}
		});
	}
	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) this.
				getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(add_address_info.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.add_commit:
			cheakInfo();
			break;
		}
	}
}
