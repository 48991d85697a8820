/*
 * Runs one search for the name and type passed in, then lists the mixed results. Tapping a result
 * opens its goods, shop or information screen. onCreate checks the network, shows the dialog and
 * starts search on the thread pool. The worker always answers with message 300, and the handler
 * builds a new adapter from the results and closes the dialog. Without a network, message 101 only
 * shows a toast.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.SearchListAdapter;
import com.renrorio.xgmtmj.beans.SearchList;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 搜索结果页面：按名称搜索商品、商铺和资讯（extras name 搜索内容，type 搜索种类，"0"为全部）。
 */
@SuppressLint("HandlerLeak")
public class SearchActivity extends StsActivity {

	private TextView title;
	private ImageView backImage;
	private ListView listView;
	private SearchListAdapter adapter;
	/**
	 * Replaced by every result. The click listener checks positions against this list, not against
	 * the adapter.
	 */
	private List<SearchList> searchLists = new ArrayList<SearchList>();
	private String name;
	private String type;

	/**
	 * 300 search results, 101 no network.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A null list, from no reply or a JSON error, is treated as empty and shows the
			// no-data toast.
			case 300:
				List<SearchList> list = (List<SearchList>) msg.obj;
				searchLists = (list == null ? new ArrayList<SearchList>() : list);
				adapter = new SearchListAdapter(SearchActivity.this, searchLists, listItemOptions);
				listView.setAdapter(adapter);
				if (searchLists.size() == 0) {
					showToast(getString(R.string.not_aboat_hint_data));
				}
				stopProgressDialog();
				break;
			// Sent only from onCreate when offline. No dialog was started on that path, so none is
			// closed here.
			case 101:
				showToast(getString(R.string.net_work_not_use));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
		init();
		// The dialog is shown before the task is queued, so it is up before message 300 can close
		// it.
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			search();
		} else {
			handler.sendEmptyMessage(101);
		}
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		listView = (ListView) findViewById(R.id.search_listView);
		title.setText(getString(R.string.browse_search_title));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The listener field is initialised when the object is constructed, before onCreate calls
		// init, so it is never null here.
		listView.setOnItemClickListener(listOnItemClickListener);
	}

	/**
	 * A result opens the screen of its kind: 1 goods, 2 shop, 3 information.
	 */
	private AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores positions beyond the current list and null entries.
			if (position >= searchLists.size() || searchLists.get(position) == null) {
				return;
			}
			SearchList item = searchLists.get(position);
			Intent in = new Intent();
			// Only types "1", "2" and "3" navigate. Any other type returns without opening a
			// screen.
			if ("1".equals(item.getType())) {
				in.setClass(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("goods_id", item.getId());
				in.putExtra("type", "1");
			} else if ("2".equals(item.getType())) {
				in.setClass(getApplicationContext(), MerchantInfoActivity.class);
				in.putExtra("merchant_id", item.getId());
			} else if ("3".equals(item.getType())) {
				in.setClass(getApplicationContext(), InformationInfoActivity.class);
				in.putExtra("information_id", item.getId());
			} else {
				return;
			}
			startActivity(in);
		}
	};

	/**
	 * 搜索
	 */
	private void search() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// Missing extras are sent as an empty name and type "0".
				pram.put("name", name == null ? "" : name);
				pram.put("type", type == null ? "0" : type);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.search_url)), pram);
				Log.v("return", "search:" + res);
				// Stays null when the reply is empty or fails to parse. Message 300 is still sent,
				// so the dialog always closes.
				List<SearchList> list = null;
				if (res != null && !"".equals(res)) {
					try {
						list = Utils.analySearchList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 300;
				handler.sendMessage(msg);
			}
		});
	}
}
