/*
 * Shows the signed-in user's collected items of the kind named by the type extra, and opens a
 * goods detail page when a row is tapped. Each onResume queues getCollectList if the network is
 * up. The task posts the parsed list to the handler as message 11, or message 12 when doPost
 * returned nothing. On message 11 the handler replaces goodsList, builds a new adapter and toggles
 * the empty label. The item-click listener reads the same goodsList by position.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.GoodsListAdapter;
import com.renrorio.xgmtmj.beans.GoodsListBean;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的收藏：用户收藏的商品（extras type "2" 商品收藏，title 页面标题），点击打开商品详情
 */
public class CollectListActivity extends StsActivity {

	ImageView back_img_id;
	TextView page_title;
	ListView collect_listView;
	TextView show_noData;
	GoodsListAdapter adapter;
	List<GoodsListBean> goodsList = new ArrayList<GoodsListBean>();
	/**
	 * Defaults to "2" when the starting intent has no type extra, and is sent unchanged as the
	 * type parameter of the list request.
	 */
	String type = "2";
	String title = "";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				// The list is replaced, not merged, so the click listener indexes exactly the rows
				// the new adapter was built from.
				goodsList = (List<GoodsListBean>) msg.obj;
				adapter = new GoodsListAdapter(CollectListActivity.this, goodsList, imageloader, listItemOptions, false);
				collect_listView.setAdapter(adapter);
				// An empty body or one that fails to parse arrives here as an empty list, so the
				// no-data label shows instead of an error toast.
				show_noData.setVisibility(goodsList.size() > 0 ? View.GONE : View.VISIBLE);
				stopProgressDialog();
			} else if (msg.what == 12) {
				// 没有收到服务器的回复
				stopProgressDialog();
				showToast(getString(R.string.account_request_fail));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_list);
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		collect_listView = (ListView) findViewById(R.id.collect_listView);
		show_noData = (TextView) findViewById(R.id.show_noData);
		page_title.setText(title);
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		collect_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps outside the current list are ignored; for example, position 3 with two
				// goods does nothing.
				if (goodsList != null && goodsList.size() > position) {
					Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
					in.putExtra("goods_id", goodsList.get(position).getId());
					// Detail pages opened from this list always get type "1", whatever the
					// collected item's own type is.
					in.putExtra("type", "1");
					startActivity(in);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新读取，商品详情里取消的收藏不再显示
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getCollectList();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void getCollectList() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("type", type);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.collect_list_url)), pram);
				// Only a null reply from doPost counts as failure and is reported as message 12;
				// an empty body is not an error and leads to an empty list below.
				if (res == null) {
					handler.sendEmptyMessage(12);
					return;
				}
				// Created before the try, so a JSONException leaves it empty rather than null, and
				// the handler can call size() on it.
				List<GoodsListBean> list = new ArrayList<GoodsListBean>();
				if (!"".equals(res)) {
					try {
						list = Utils.analyGoodsList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}
}
