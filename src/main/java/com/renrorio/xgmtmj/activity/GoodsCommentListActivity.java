/*
 * Shows the comment list for either a product or a merchant, chosen by which extra the launching
 * Intent carries. onCreate reads the extras, finds the views, and then either loads the data or
 * shows the no-network panel. fillData posts on the thread pool, parses the reply into comments
 * and sends message 1000. The handler then sets a new adapter or shows a no-data toast, and closes
 * the dialog either way. The refresh button retries the load, or, when still offline, sends
 * message 0, which closes the dialog 500 ms later.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.CommentListAdapter;
import com.renrorio.xgmtmj.beans.Comment;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 
 *    商品评论列表Activity  
 *  
 */
public class GoodsCommentListActivity extends StsActivity{
	
	private TextView title;                                                                                                //页面标题
	private ImageView backImage;                                                                                           //返回键
	private ListView listView;
	private CommentListAdapter goodsCommentAdapter;
	/**
	 * Written on the worker thread. When a load fails to parse, it keeps its earlier value, which
	 * is null at first or the previous list on a retry, and that value is posted.
	 */
	private List<Comment> comments;
	private String goods_id;                                                                                               //商品id
	/**
	 * If both extras are present, merchant_id is read second, so type ends as "1"; with neither,
	 * type stays null and no type_id is sent.
	 */
	String type;                                                                                                           //评论类型：1商家，2商品
	private String merchant_id;
	
	RelativeLayout show_noNetwork;                                                                                         //无网络提示页面
	TextView update_data;                                                                                                  //更新数据按钮
	
	ThreadPoolManager manager;
	
	@Override
	protected void onResume() {
		super.onResume();
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.goods_comment_list);
		// getData has to run before fillData, because the worker task reads type, goods_id and
		// merchant_id.
		getData();
		init();
		if(isNetworkConnected(getApplicationContext())){
			show_noNetwork.setVisibility(View.GONE);
			// The dialog started here is closed by the handler's case 1000.
			startProgressDialog();
			fillData();
		}else{
			show_noNetwork.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取传递过来的参数，商品id等
	 */
	private void getData(){
		Intent it = getIntent();
		if(it.hasExtra("goods_id")){
			goods_id = it.getExtras().getString("goods_id");
			type = "2";
		}
		if(it.hasExtra("merchant_id")){
			merchant_id = it.getExtras().getString("merchant_id");
			type = "1";
		}
	}
	/**
	 * 初始化
	 */
	private void init(){
		title = (TextView)findViewById(R.id.page_title);
		backImage = (ImageView)findViewById(R.id.back_img_id);
		listView = (ListView)findViewById(R.id.goods_comment_listView);
		show_noNetwork = (RelativeLayout)findViewById(R.id.show_noNetwork);
		update_data = (TextView)findViewById(R.id.update_data);
		setEvent();
	}
	/**
	 * 开启事件
	 */
	private void setEvent(){
		title.setText(getResources().getString(R.string.goods_comment));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		update_data.setOnClickListener(updateOnClickListener);
	}
	/**
	 * http 调用服务器接口，获取服务器数据
	 */
	private void fillData(){
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("type",type);
				// Only "1" and "2" add type_id; any other type posts just the platform, business
				// and type fields.
				if("1".equals(type)){
					pram.put("type_id",merchant_id);
				}else if("2".equals(type)){
					pram.put("type_id",goods_id);
				}
				for(Map.Entry<String, String> ent:pram.entrySet()){
					Log.v("postMap",ent.getKey()+"-->"+ent.getValue());
				}
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.comment_list_url)), pram);
				if(res != null){
					try{
						if(!"".equals(res)){
							comments = Utils.analyCommentList(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = comments;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}
	
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The dialog opens before the network check, so the offline branch needs message 0 to
			// close it.
			startProgressDialog();
			if(isNetworkConnected(getApplicationContext())){
				show_noNetwork.setVisibility(View.GONE);
				fillData();
			}else{
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){                                                                               //主线程中的handle
		public void handleMessage(Message message) {
			switch(message.what){
			case 0:
				// The dialog closes from a TimerTask 500 ms after the message, not at once.
				new Timer().schedule(new TimerTask() {
					
					@Override
					public void run() {
						stopProgressDialog();
					}
				},500);
				break;
			case 1000:
				// The cast is unchecked; the object is whatever fillData stored in comments,
				// possibly null.
				comments = (List<Comment>)message.obj;
				if(comments != null && comments.size() != 0){
					// A new adapter is built on each successful load and replaces the old one;
					// imageloader and headIconOptions are passed in with the list.
					goodsCommentAdapter = new CommentListAdapter(GoodsCommentListActivity.this, comments,imageloader,headIconOptions);
					listView.setAdapter(goodsCommentAdapter);
				}else{
					// Both a null list and an empty list end here.
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
			}
		};
	};

}
