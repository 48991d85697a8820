/*
 * Tab screen that pairs a category list with the goods of the selected category. onCreate queues
 * getClassList, whose result comes back as message 21. The handler picks the starting index,
 * honouring a one-shot home-grid choice, installs the category adapter and calls getGoodsData for
 * that index. Each goods reply carries its category index in arg1, and message 13 is applied only
 * while that index is still selectedIndex, so the latest tap wins over slower earlier replies. The
 * queued tasks get classId and position as captured finals instead of reading the fields.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.GoodsListAdapter;
import com.renrorio.xgmtmj.adapter.PopAdapter;
import com.renrorio.xgmtmj.beans.ClassBeans;
import com.renrorio.xgmtmj.beans.GoodsListBean;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 分类页面（标签2）：左边是商品分类，右边是选中分类的商品。由首页分类表格进入时选中
 * Constant.categoryindex 指定的分类。
 */
@SuppressLint("HandlerLeak")
public class GoodsClassActivity extends StsActivity {

	private TextView title;
	private ListView classListView;
	private ListView goodsListView;
	private TextView noData;
	private PopAdapter popAdapter;
	private GoodsListAdapter goodsAdapter;
	/** 分类列表，第一项为“全部” */
	private List<ClassBeans> classList = new ArrayList<ClassBeans>();
	/** 右边显示的商品 */
	private List<GoodsListBean> goodsList = new ArrayList<GoodsListBean>();
	/** 当前选中的分类位置 */
	private int selectedIndex = 0;

	/**
	 * 21 categories loaded, 13 goods of the category at arg1 loaded, 101 no network.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 21:
				// msg.obj is null when doPost returned null, the body was empty or parsing threw;
				// such a reply takes the toast branch below.
				classList = (List<ClassBeans>) msg.obj;
				if (classList == null || classList.size() == 0) {
					classList = new ArrayList<ClassBeans>();
					showToast(getString(R.string.not_hint_data));
					stopProgressDialog();
					break;
				}
				// Coming from the home grid selects the category it picked; the flag is used once.
				selectedIndex = 0;
				if (Constant.fromhome) {
					// An out-of-range index, for example 7 with five categories, falls back to 0
					// but still clears the flag below.
					if (Constant.categoryindex >= 0 && Constant.categoryindex < classList.size()) {
						selectedIndex = Constant.categoryindex;
					}
					Constant.fromhome = false;
				}
				popAdapter = new PopAdapter(GoodsClassActivity.this, classList);
				popAdapter.setSelectedPosition(selectedIndex);
				classListView.setAdapter(popAdapter);
				// Brings the chosen row into view, which matters when the home grid picked a
				// category far down the list.
				classListView.setSelection(selectedIndex);
				getGoodsData(selectedIndex);
				break;
			case 13:
				// A reply for a category that is no longer selected is dropped.
				if (msg.arg1 != selectedIndex) {
					break;
				}
				goodsList = (List<GoodsListBean>) msg.obj;
				// Null here means the request or parse failed; it is shown as an empty list with
				// the no-data label rather than as an error toast.
				if (goodsList == null) {
					goodsList = new ArrayList<GoodsListBean>();
				}
				goodsAdapter = new GoodsListAdapter(GoodsClassActivity.this, goodsList, imageloader, listItemOptions, false);
				goodsListView.setAdapter(goodsAdapter);
				noData.setVisibility(goodsList.size() == 0 ? View.VISIBLE : View.GONE);
				stopProgressDialog();
				break;
			case 101:
				showToast(getString(R.string.net_work_not_use));
				stopProgressDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_class);
		init();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getClassList();
		} else {
			handler.sendEmptyMessage(101);
		}
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		classListView = (ListView) findViewById(R.id.class_listView);
		goodsListView = (ListView) findViewById(R.id.class_goods_listView);
		noData = (TextView) findViewById(R.id.class_no_data);
		title.setText(getString(R.string.browse_class_title));
		// A tab screen has no back button.
		findViewById(R.id.browse_back_layout).setVisibility(View.GONE);
		classListView.setOnItemClickListener(classOnItemClickListener);
		goodsListView.setOnItemClickListener(goodsOnItemClickListener);
	}

	private AdapterView.OnItemClickListener classOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions past the end of classList are ignored, so getGoodsData never indexes
			// beyond the list.
			if (position >= classList.size()) {
				return;
			}
			// Set before the request, so a late reply for the previously chosen category fails the
			// handler's arg1 check and is dropped.
			selectedIndex = position;
			popAdapter.setSelectedPosition(position);
			popAdapter.notifyDataSetChanged();
			if (isNetworkConnected(getApplicationContext())) {
				startProgressDialog();
				getGoodsData(position);
			} else {
				handler.sendEmptyMessage(101);
			}
		}
	};

	private AdapterView.OnItemClickListener goodsOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < goodsList.size() && goodsList.get(position) != null) {
				Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsList.get(position).getId());
				// An empty goods type falls back to "1" for the detail page.
				in.putExtra("type", TextUtils.isEmpty(goodsList.get(position).getType()) ? "1" : goodsList.get(position).getType());
				startActivity(in);
			}
		}
	};

	/**
	 * 获取商品分类
	 */
	private void getClassList() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// Uses the chosen target city's name when one is stored and non-empty, otherwise
				// the default city string.
				if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
						&& !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName())) {
					pram.put("city", SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName());
				} else {
					pram.put("city", getString(R.string.uses_city));
				}
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getGoodsMultilevelClassification_url)), pram);
				// Stays null on a null reply, an empty body or a JSONException; the handler turns
				// null into the no-data toast.
				List<ClassBeans> list = null;
				if (res != null && !"".equals(res)) {
					try {
						list = Utils.analygetInforClassList(res, "getGoodsMultilevelClassification");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 21;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 获取某个分类的商品，分类id为空时为全部商品
	 */
	private void getGoodsData(final int position) {
		// Read on the calling thread before queuing, so the task never touches classList, which
		// the handler may replace meanwhile; a null id is sent as the empty id.
		final String classId = classList.get(position).getId() == null ? "" : classList.get(position).getId();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("class_id", classId);
				pram.put("type", "1");
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_list_url)), pram);
				Log.v("print", "class goods:" + res);
				List<GoodsListBean> list = null;
				// A body of digits only ("0") means the category holds no goods.
				if (res != null && !"".equals(res)) {
					// Trimmed first, so a digits-only body with surrounding whitespace still
					// counts as an empty category and skips JSON parsing.
					if (TextUtils.isDigitsOnly(res.trim())) {
						list = new ArrayList<GoodsListBean>();
					} else {
						try {
							list = Utils.analyGoodsList(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 13;
				// Tags the reply with the category it was requested for, so the handler can drop
				// it if the user has moved on.
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Like the other tab screens, back asks whether to leave the app.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
