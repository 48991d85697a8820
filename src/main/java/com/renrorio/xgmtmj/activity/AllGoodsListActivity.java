/*
 * Shows one merchant's goods in a pull-to-refresh list that loads from a server one page at a
 * time. getGoodsData posts the merchant id and page number on a background task and passes the
 * parsed beans to the handler. In the handler, message 1 replaces the list and the adapter, and
 * message 2 appends to the shared goodsListBeans. onRefresh and onLoadMore set offset before each
 * request, and each handled message closes the progress dialog and both list indicators. Tapping a
 * row opens GoodsInfoActivity for that goods id.
 */
package com.renrorio.xgmtmj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.GoodsListAdapter;
import com.renrorio.xgmtmj.beans.GoodsListBean;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.Utils;
import com.renrorio.xgmtmj.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 商品列表
 */
public class AllGoodsListActivity extends StsActivity implements XListView.IXListViewListener {
	private ImageView back_img;
	
	private List<GoodsListBean> goodsListBeans; // 当前显示商品列表
	private XListView all_goods_listView;

	/**
	 * Page number sent as now_page. It starts at 1, onRefresh resets it and onLoadMore advances
	 * it, so two load-mores after the first load request pages 2 and 3.
	 */
	private int offset = 1;
	private String merchant_id = "";
	/**
	 * Number of items asked for per page, sent as page_num.
	 */
	private int pageNum = 10;
	private GoodsListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.all_goods_show);
		// The merchant whose goods are listed, sent as e_uid with every request.
		merchant_id = this.getIntent().getStringExtra("merchant_id");
		initView();
		startProgressDialog();
		// Code 1 makes this first page replace any list when it arrives.
		getGoodsData(1);
	}
	
	private void initView() {
		all_goods_listView = (XListView) findViewById(R.id.all_goods_listView);
		TextView title = (TextView) findViewById(R.id.page_title);
		title.setText(getString(R.string.all_goods));
		
		back_img = (ImageView) findViewById(R.id.back_img_id);
		back_img.setImageResource(R.drawable.back);
		back_img.setVisibility(View.VISIBLE);
   		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.search_img_id).setVisibility(View.GONE);
		all_goods_listView.setPullLoadEnable(true);
		all_goods_listView.setXListViewListener(this);
		findViewById(R.id.back_img_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		all_goods_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(goodsListBeans.get(position) != null) {
					Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
					in.putExtra("goods_id", goodsListBeans.get(position).getId());
					in.putExtra("type", "1"); 
					startActivity(in);
				}
			}
		});
	}
	
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A refresh result replaces the whole list and gets a new adapter, so pages loaded
				// earlier are dropped.
				goodsListBeans = (List<GoodsListBean>) msg.obj;
				if (goodsListBeans != null) {
					adapter = new GoodsListAdapter(AllGoodsListActivity.this, goodsListBeans, imageloader, listItemOptions,false);
					all_goods_listView.setAdapter(adapter);
				}
				break;

			case 2:
				List<GoodsListBean> tempList = (List<GoodsListBean>) msg.obj;
				if (tempList != null) {
					// Appends the next page to the same list object the adapter already holds, so
					// a notify is enough to show it.
					goodsListBeans.addAll(tempList);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;

			case 101:
				showToast(getString(R.string.net_work_not_use));
				break;
			case 102:
				showToast(getString(R.string.no_data));
				break;

			default:
				break;
			}
			// Runs for every code, errors included, so the spinner and the pull indicators stop
			// after each reply.
			stopProgressDialog();
			onLoadFinish();
		};
	};
	
	/**
	 * refresh becomes the message code of a successful reply: 1 for a first or refreshed page, 2
	 * for a page to append.
	 */
	private void getGoodsData(final int refresh) {
		if(isNetworkConnected(getApplicationContext())) {
			final int page = offset;
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> currentMap = new HashMap<String, String>();
					currentMap.put("platform_id", getString(R.string.platform_id));
	    			currentMap.put("business_id", getString(R.string.business_id));
	    			currentMap.put("e_uid", merchant_id);
	    			currentMap.put("type", "1");
					// The page is the offset when the task was queued.
					currentMap.put("now_page", String.valueOf(page));
					currentMap.put("page_num", String.valueOf(pageNum));
					String goodsUrl = AllGoodsListActivity.this.getString(R.string.ip)
							.concat(AllGoodsListActivity.this.getString(R.string.goods_list_url));
					String t = httpUtil.doPost(goodsUrl, currentMap);
					Log.i("Tag", "t" + t);
					// A failed request, a response made only of digits (a status code rather than
					// JSON) and one that does not parse are reported as no data.
					if (t != null && !TextUtils.isDigitsOnly(t)) {
						try {
							Message msg = handler.obtainMessage();
							msg.obj = Utils.analyGoodsList(t);
							msg.what = refresh;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(102);
						}
					} else {
						handler.sendEmptyMessage(102);
					}
				}
			});
		} else {
			// With no network, code 101 is posted at once and no request is queued, so the handler
			// still closes the indicators.
			handler.sendEmptyMessage(101);
		}		
	}

	@Override
	public void onRefresh() {
		offset = 1;
		getGoodsData(1);
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page before the request, because the task reads offset when it is
		// queued.
		offset ++;
		getGoodsData(2);  // 拉出刷新
	}
	
	private void onLoadFinish() {
		all_goods_listView.stopRefresh();
		all_goods_listView.stopLoadMore();
	}
}
