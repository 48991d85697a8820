/*
 * Edits an existing delivery address by reusing the add-address form, its input checks and its
 * result handler from AddAddressActivity. onCreate fills the form from the intent extras, and
 * commit posts the same form values plus the address id to the update endpoint. The worker's
 * result goes to the parent's handler as message 11. finish is overridden so that every way of
 * closing reopens the address list with type "1".
 */
package com.renrorio.xgmtmj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 修改收货地址：添加地址的表单和检查，填入要修改的地址（extras name, tel, area, info, id），
 * 提交为该地址 id 的修改。地址列表在打开本页时已关闭，所以本页关闭时重新打开地址列表。
 */
public class UpdateAddressActivity extends AddAddressActivity {

	/**
	 * 要修改的地址 id
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first so the parent's views exist before they are filled here.
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		id = in.getStringExtra("id");
		page_title.setText(getString(R.string.account_update_address_title));
		add_address_name.setText(in.getStringExtra("name"));
		add_address_tel.setText(in.getStringExtra("tel"));
		add_address_area.setText(in.getStringExtra("area"));
		add_address_info.setText(in.getStringExtra("info"));
	}

	/**
	 * 与添加相同的表单值，再加上地址 id，发到修改地址接口；结果由父类的 handler 处理
	 */
	@Override
	void commit() {
		canclick = false;
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("id", id);
				pram.put("province", province);
				pram.put("city", city);
				pram.put("area", area);
				pram.put("contact", name);
				pram.put("address", info);
				pram.put("tel", tel);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.updateAddress_url)), pram);
				// callback is reset before parsing, so an empty or unparsable reply sends null
				// rather than the previous result.
				callback = null;
				try {
					if (res != null && !"".equals(res)) {
						callback = Utils.analyCheck(res);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = Message.obtain();
				msg.obj = callback;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 保存成功或返回时都回到地址列表
	 */
	@Override
	public void finish() {
		// Because finish itself is overridden, the back path and the parent's success path both
		// reopen the list before this screen closes.
		Intent it = new Intent(this, MyAddressActivity.class);
		it.putExtra("type", "1");
		startActivity(it);
		super.finish();
	}
}
