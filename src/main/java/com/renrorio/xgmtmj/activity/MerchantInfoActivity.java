/*
 * Shows one merchant's detail screen, keyed by the "merchant_id" intent extra that getIntentData
 * reads before init. When a network is present, onCreate queues three requests on the
 * ThreadPoolManager: merchant info, images and goods list. Each worker parses its reply into a
 * field and posts it to the handler under its own code (1000, 11, 13), and the handler fills the
 * views on the main thread. The collect button toggles a favourite through collect() and
 * deleteCollect(), whose replies come back as codes 12 and 14. Those cases update the shared
 * collect flag that the button reads on its next tap.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.CommentListAdapter;
import com.renrorio.xgmtmj.adapter.GoodsListAdapter;
import com.renrorio.xgmtmj.adapter.MypageAdapter;
import com.renrorio.xgmtmj.beans.Comment;
import com.renrorio.xgmtmj.beans.GoodsListBean;
import com.renrorio.xgmtmj.beans.ImgBean;
import com.renrorio.xgmtmj.beans.MerchantInfoBean;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.utils.AnimateFirstDisplayListener;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.ImageUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.SysUtils;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;
import com.renrorio.xgmtmj.view.CusGroupListView;
import com.renrorio.xgmtmj.view.CustomProgressDialog;
import com.renrorio.xgmtmj.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 商铺详情页面
 */
@SuppressLint("HandlerLeak") public class MerchantInfoActivity extends StsActivity{
	String merchantId;
	ImageView back_img_id;
	CusGroupListView listView;
	RelativeLayout layout_merchant_name,layout_merchant_web1,layout_merchant_web2;
	RelativeLayout layout_merchant_tel;
	List<GoodsListBean> goodsListBeans;
	MerchantInfoBean merchantInfoBeans;
	ThreadPoolManager manager;
	ImageView merchant_collect;
	public CustomProgressDialog dialog;
	GoodsListAdapter adapter;
	String callback,collect,delcallback;
	TextView update_data,page_title,merchant_name,merchant_address,merchant_tel,merchant_note;
	RelativeLayout show_noNetwork;
	WebView merchant_info_intro;
	LinearLayout show_img_layout;
	MyViewPager goods_viewpager;
	ImageView show_more_img;
	ViewGroup group;
	boolean isShowAll;
	CusGroupListView goods_comment_listView;
	TextView show_nocomment;
	private CommentListAdapter goodsCommentAdapter;
	private List<Comment> comments = new ArrayList<Comment>();
	RelativeLayout layout_allcomment;
	List<ImgBean> imgBeans;
	LinearLayout merchant_note_layout;
	private LinearLayout all_goods_layout;
	/**
	 * The one place where worker results reach the views. It is created in a field initializer, so
	 * it is bound to the activity's main thread, and every view change below runs there. Codes:
	 * 1000 merchant info, 11 images, 0 offline refresh, 12 collect reply, 14 delete reply, 13
	 * goods list.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				// getNetData only overwrites the field when a reply parses, so a failed refresh
				// posts and repaints the previous merchant info rather than null.
				merchantInfoBeans=(MerchantInfoBean) msg.obj;
				if(merchantInfoBeans!=null&&!"".equals(merchantInfoBeans)){
					
					showText();
				}else{
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
			case 11:
				imgBeans=(List<ImgBean>) msg.obj;
				// A null list means the request or the parse failed on the first load, and an
				// empty list means there are no images. Both fall back to a single placeholder
				// page with no dots.
				if(imgBeans==null||imgBeans.size()==0){
					setNoImg();
				}else{
					// A single image needs no page indicator, so the dot group is hidden, but the
					// pager and dots are still built.
					if(imgBeans.size()==1)
						group.setVisibility(View.GONE);
					else
						group.setVisibility(View.VISIBLE);
					// Pages are built before the dots, but onPageSelected reads dotViews, so
					// setPoint must have run before the user can swipe; both calls happen in this
					// same handler pass, so that holds.
					initviewpage();
					setPoint();
				}
				break;
			case 0:
				// Code 0 is only sent when a manual refresh finds no network. The dialog stays up
				// for 500 ms so the user sees the attempt; the timer thread then calls
				// stopProgressDialog and ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			case 12:
				// The reply code was reset to null in the worker before parsing, so a failed
				// request lands in the final else branch.
				callback=(String) msg.obj;
				if("1".equals(callback)){
					showToast(getString(R.string.collect_successd));
					collect="1";
					merchant_collect.setBackgroundResource(R.drawable.collect1);
				}else if("2".equals(callback)){
					deleteCollect();
				}else{
					showToast(getString(R.string.collect_fial));
				}
				stopProgressDialog();
				break;
			case 14:
				delcallback=(String) msg.obj;
				if("1".equals(delcallback)){
					showToast(getString(R.string.cancelcollect_successd));
					// Any value other than "1" makes the collect listener call collect() on the
					// next tap, so "2" turns the button back into an add action.
					collect="2";
					merchant_collect.setBackgroundResource(R.drawable.collect2);
				}else{
					showToast(getString(R.string.cancelcollect_fial));
				}
				stopProgressDialog();
				break;
			case 13:
				// A null list from a failed request or parse hides the whole goods section rather
				// than showing an empty list.
				if(goodsListBeans==null||"".equals(goodsListBeans)){
					all_goods_layout.setVisibility(View.GONE);
				}else{
					adapter=new GoodsListAdapter(getApplicationContext(), goodsListBeans, imageloader, listItemOptions, false);
					listView.setAdapter(adapter);
				}
				stopProgressDialog();
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Repaints from the cached merchantInfoBeans without a new request. If the stored flag is
		// set before the first reply arrives, the field is still null and showText only shows its
		// toast.
		if(SharePerfenceUtil.getListUpdate(getApplicationContext())){
			showText();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_info);
		manager=ThreadPoolManager.getInstance();
		getIntentData();
		init();
		// Online, the three requests run in parallel and may return in any order. Each handler
		// case updates only its own part of the screen, so the order does not matter. Offline, the
		// no-network panel with its refresh control is shown, and location, phone and collect are
		// disabled until a refresh finds a network.
		if (isNetworkConnected(getApplicationContext())) {
			
			show_noNetwork.setVisibility(View.GONE);
			layout_merchant_name.setEnabled(true);
			layout_merchant_tel.setEnabled(true);
			merchant_collect.setEnabled(true);
			startProgressDialog();
			getNetData();
			getImgData();
			getGoodsData();
		}else {
			show_noNetwork.setVisibility(View.VISIBLE);
			layout_merchant_name.setEnabled(false);
			layout_merchant_tel.setEnabled(false);
			merchant_collect.setEnabled(false);
		}
		
	
		
	}

	TextView goodsinfo_show_count;
	ImageView[] dotViews;
	ImageView dotView;

	// 设置显示小圆点
	private void setPoint() {
		// There is one dot per image, and the first is marked selected because the pager starts on
		// page 0. Both arrays are sized from imgBeans.size(), so dot i matches page i.
		dotViews = new ImageView[imgBeans.size()];
		for (int i = 0; i < imgBeans.size(); i++) {
			dotView = new ImageView(this);
			dotView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The 10-pixel padding on each side sets the gap between dots.
			dotView.setPadding(10, 0, 10, 0);
			dotViews[i] = dotView;

			if (i == 0) {
				dotViews[i].setImageResource(R.drawable.img_point_yes);
			} else {
				dotViews[i].setImageResource(R.drawable.img_point_no);
			}
			group.addView(dotViews[i]);
		}
	}

	ArrayList<View> viewlist;
	// 设置要显示的View
	private void initviewpage() {
		viewlist = new ArrayList<View>();
		for (int i = 0; i < imgBeans.size(); i++) {
			// The tag holds the cache path built from the directory plus the md5 of the image URL.
			// The loader itself is given the raw URL.
			String path = Constant.IMG_CACHE_PATH+ ImageUtil.md5(imgBeans.get(i).getPath());
			ImageView view = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// CENTER shows the image at its own size without stretching, unlike the FIT_XY
			// placeholder in setNoImg.
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setLayoutParams(layout);
			view.setTag(path);
			imageloader.displayImage(
					imgBeans.get(i).getPath(), view,
					detailsOptions,
					new AnimateFirstDisplayListener());
			viewlist.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
		// 设置viewpage改变监听事件
		goods_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Marks the dot at the selected index and resets every other dot. dotViews must
			// already hold one dot per page, or indexing by arg0 would fail.
			public void onPageSelected(int arg0) {
				for (int i = 0; i < dotViews.length; i++) {
					dotViews[arg0].setImageResource(R.drawable.img_point_yes);
					if (arg0 != i) {
						dotViews[i].setImageResource(R.drawable.img_point_no);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	
	private void getIntentData() {
			// Without the extra, merchantId stays null and is put as null into every request map
			// and every intent built from it.
			if (getIntent().hasExtra("merchant_id")) {
				merchantId = getIntent().getStringExtra("merchant_id");
			}
		}
	
	/**
	 * The views must be looked up here before setEvent attaches listeners to them. onCreate also
	 * calls this before its network branch enables or disables them.
	 */
	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		merchant_name = (TextView) findViewById(R.id.merchant_name);
		merchant_address = (TextView) findViewById(R.id.merchant_address);
		merchant_tel = (TextView) findViewById(R.id.merchant_tel);
		merchant_collect=(ImageView) findViewById(R.id.search_img_id);
		listView = (CusGroupListView) findViewById(R.id.goods_listView);
		layout_merchant_name =(RelativeLayout) findViewById(R.id.merchant_location);
		layout_merchant_web1 =(RelativeLayout) findViewById(R.id.merchant_web1);
		layout_merchant_web2 =(RelativeLayout) findViewById(R.id.merchant_web2);
		layout_merchant_tel =(RelativeLayout) findViewById(R.id.merchant_tel_icon);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		merchant_info_intro = (WebView) findViewById(R.id.merchant_info_intro);
		
		show_img_layout=(LinearLayout) findViewById(R.id.show_img_layout);
		goods_viewpager=(MyViewPager) findViewById(R.id.merchant_viewpager);
		show_more_img=(ImageView) findViewById(R.id.show_more_img);
		group= (ViewGroup) findViewById(R.id.merchant_viewGroup);
		goods_comment_listView=(CusGroupListView) findViewById(R.id.goods_comment_listView);
		layout_allcomment=(RelativeLayout) findViewById(R.id.layout_allcomment);
		show_nocomment=(TextView) findViewById(R.id.show_nocomment);
		merchant_note=(TextView) findViewById(R.id.merchant_note);
		merchant_note_layout=(LinearLayout) findViewById(R.id.merchant_note_layout);
		all_goods_layout=(LinearLayout) findViewById(R.id.all_goods_layout);
		setEvent();
	}
	
	//显示数据
	private void showText() {
		if(merchantInfoBeans!=null){
			merchant_name.setText(merchantInfoBeans.getCompany());
			
			// An empty note hides the whole note block. Nothing later sets it visible again, so a
			// refresh that brings a note keeps it hidden.
			if(!TextUtils.isEmpty(merchantInfoBeans.getNote())){
				merchant_note.setText(merchantInfoBeans.getNote());
			}else {
				merchant_note_layout.setVisibility(View.GONE);
			}
			merchant_address.setText(merchantInfoBeans.getAddress());
			merchant_tel.setText(merchantInfoBeans.getTel());
			if(!TextUtils.isEmpty(merchantInfoBeans.getDetails())){
				merchant_info_intro.setVisibility(View.VISIBLE);
				// Prefixes every img src attribute with a fixed image host so relative paths
				// resolve. For example, src="/up/a.jpg" becomes the host followed by /up/a.jpg.
				// The HTML is loaded with a null base URL, so relative links are not resolved any
				// other way. replaceAll treats the pattern as a regex, but it contains no special
				// characters.
				merchant_info_intro.loadDataWithBaseURL(null, merchantInfoBeans.getDetails().replaceAll("img src=\"", "img src=\"http://img.server.example"),"text/html","utf-8", null);
			}
			// The collect flag comes from this reply and decides whether the next tap adds or
			// removes the favourite.
			collect=merchantInfoBeans.getCollect();
			comments=merchantInfoBeans.getCommentList();
			if(comments==null||comments.size()==0){
				show_nocomment.setVisibility(View.VISIBLE);
				layout_allcomment.setVisibility(View.GONE);
			}else{
				show_nocomment.setVisibility(View.GONE);
				layout_allcomment.setVisibility(View.VISIBLE);
				// A non-empty comment list shows the comments and the link to the full list.
				goodsCommentAdapter=new CommentListAdapter(MerchantInfoActivity.this, comments, imageloader, headIconOptions);
				goods_comment_listView.setAdapter(goodsCommentAdapter);
			}
			
			// Only "1" shows the filled icon; "2", null or any other value shows the empty one.
			if("1".equals(collect)){
				merchant_collect.setBackgroundResource(R.drawable.collect1);
			}else{
				merchant_collect.setBackgroundResource(R.drawable.collect2);
			}
		}else {
			showToast("没有商铺信息");
		}
		
	}
	
	private void setEvent() {
		page_title.setText(getString(R.string.merchant_info_title));
		layout_merchant_name.setOnClickListener(locationOnClickListener);
		layout_merchant_web1.setOnClickListener(webListener1);
		layout_merchant_web2.setOnClickListener(webListener2);
		layout_merchant_tel.setOnClickListener(telOnClickListener);
		merchant_collect.setOnClickListener(collectOnClickListener);
		listView.setOnItemClickListener(listOnItemClickListener);
		back_img_id.setOnClickListener(backOnClickListener);
		update_data.setOnClickListener(updateOnClickListener);  
		layout_allcomment.setOnClickListener(showCommentOnClickListener);
		all_goods_layout.setOnClickListener(allGoodsListener);
		
	}

	/**
	 * Builds a one-page pager with a stretched placeholder. It creates no dots and sets no page
	 * listener, which is why the no-image case skips setPoint.
	 */
	private void setNoImg() {
		viewlist = new ArrayList<View>();
		ImageView view = new ImageView(getApplicationContext());
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(layout);
		view.setImageResource(R.drawable.nopicture);
		viewlist.add(view);
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
	}
	
	/**
	 * Checks for a network before firing the VIEW intent. If no app can open the page, the
	 * startActivity exception is caught and a toast is shown instead of crashing.
	 */
	protected void openBrower(String url) {
		if (isNetworkConnected(getApplicationContext())) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent();
			intent.setData(uri);
			intent.setAction(Intent.ACTION_VIEW);
			try {
				startActivity(intent);
			} catch (Exception e) {
				showToast("暂不能进入该网站");
			}
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}
	
	/**
	 * Runs on the pool thread. If the request fails or the reply does not parse, null is posted,
	 * which code 14 reports as a failure.
	 */
	public void deleteCollect() {
		if(manager!=null){
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					// This is reached only after the collect listener's login check, either
					// directly or through a code 12 reply, so a user id is stored by then.
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					pram.put("type", "1");
					// The delete request sends the merchant under "id", while collect() sends it
					// under "type_id". Both use type "1".
					pram.put("id", merchantId);
					String res = httpUtil.doPost(getString(R.string.ip)+ getString(R.string.delete_collect_url), pram);
					// Reset before parsing so a failed request posts null instead of an earlier
					// reply code.
					delcallback = null;
					if (res != null&&!"".equals(res)) {
						try {
							delcallback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg=Message.obtain();
					msg.obj=delcallback;
					msg.what=14;
					handler.sendMessage(msg);
				}
			});
		}
	}
	/**
	 * Like deleteCollect: if the request or the parse fails, null is sent with code 12.
	 */
	private void collect() {
		
		if(manager!=null){
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					pram.put("type_id", merchantId);
					pram.put("type", "1");
					String res = httpUtil.doPost(getString(R.string.ip)+ getString(R.string.collect_url), pram);
					// Reset for the same reason as in deleteCollect: a failed request must post
					// null, not the previous code.
					callback = null;
					if (res != null&&!"".equals(res)) {
						try {
							callback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg=Message.obtain();
					msg.obj=callback;
					msg.what=12;
					handler.sendMessage(msg);
				}
			});
		}
	}
	/**
	 * The positive button opens LoginActivity on top of this screen, which stays on the back
	 * stack. The negative button only dismisses the dialog.
	 */
	public void loginAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MerchantInfoActivity.this);
		builder.setMessage("您还未登录，现在去登录吗？");
         builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it=new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(it);
			}
		});
         builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
         builder.create().show();
	}
	
	View.OnClickListener webListener1=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openBrower("http://www.shop-one.example/");
		}
	};
	
	View.OnClickListener webListener2=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openBrower("http://shop-two.example/");
		}
	};
	View.OnClickListener loginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SysUtils.loginAlertDialog(MerchantInfoActivity.this);
		}
	};
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 indexes goodsListBeans directly. This matches the adapter because the list only
			// gets an adapter once goodsListBeans is non-null.
			if (goodsListBeans.get(arg2) != null) {
				Intent in = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBeans.get(arg2).getId());
				in.putExtra("type", "1");
				startActivity(in);
			}
		}
	};
	private View.OnClickListener allGoodsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			// The id this screen was opened with, so the tap works before the merchant reply arrives.
			intent.putExtra("merchant_id",merchantId);
			intent.setClass(getApplicationContext(),AllGoodsListActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener collectOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// An empty or null stored user id means not logged in, so the user is offered login
			// instead of a request.
			String uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
			if ("".equals(uid) || uid == null) {
				loginAlertDialog();
			} else {
				// The add-or-remove choice depends on the collect flag that comes with the
				// merchant reply, so nothing is sent before that reply is loaded.
				if(merchantInfoBeans!=null){
					if("1".equals(collect)){
						deleteCollect();
					}else{
						collect();
					}
				}else{
					showToast("当前没有商铺详情，收藏失败");
				}
			}
		}
	};
	
	private View.OnClickListener telOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			if(merchantInfoBeans!=null&&!TextUtils.isEmpty(merchantInfoBeans.getTel())){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + merchantInfoBeans.getTel()));
				startActivity(intent);
			}else{
				showToast("暂时无法联系该商城");
			}
		}
	};
	
	private View.OnClickListener locationOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The coordinates string is passed as the "long_lat" extra exactly as received.
			if (merchantInfoBeans!=null&&!TextUtils.isEmpty(merchantInfoBeans.getCoordinates())) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),MerchantNavigaionActivity.class);
				intent.putExtra("long_lat",merchantInfoBeans.getCoordinates());
				startActivity(intent);
			} else {
				showToast("暂时无法定位该商城");
			}
		}
	};
	
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The dialog is shown in both branches. Online, only the merchant info is requested
			// again, not the images or goods. Offline, code 0 closes the dialog after its delay.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				layout_merchant_name.setEnabled(true);
				layout_merchant_tel.setEnabled(true);
				merchant_collect.setEnabled(true);
				getNetData();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				layout_merchant_name.setEnabled(false);
				layout_merchant_tel.setEnabled(false);
				merchant_collect.setEnabled(false);
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	private View.OnClickListener showCommentOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Uses the id from the merchant reply, not the intent extra, so this link does nothing
			// useful until that reply has loaded.
			if(merchantInfoBeans!=null&&!TextUtils.isEmpty(merchantInfoBeans.getId())){
				Intent intent=new Intent();
				intent.putExtra("merchant_id", merchantInfoBeans.getId());
				intent.setClass(getApplicationContext(), GoodsCommentListActivity.class);
				startActivity(intent);
			}else{
				showToast("暂无法查看该商铺相关评论");
			}
		}
	};
	
	/**
	 * Posts whatever imgBeans holds after the request. On the first load a failed request or parse
	 * leaves it null, which case 11 turns into the placeholder.
	 */
	private void getImgData() {
		if(manager!=null){
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("type", "1");
					pram.put("type_id", merchantId);
					String res = httpUtil.doPost(getString(R.string.ip)+ getString(R.string.get_fiel_url), pram);
					Log.i("wowo", "img"+res);
					if (res != null&&!"".equals(res)) {
						try {
							imgBeans = Utils.analyImgBean(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg=Message.obtain();
					msg.obj=imgBeans;
					msg.what=11;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	
	private void getNetData() {
		if(manager!=null){
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("id", merchantId);
					// The user id is added only when a non-empty id is stored; otherwise the
					// request carries no user.
					if (!"".equals(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId())
							&& SharePerfenceUtil.getUserInfo(getApplicationContext()).getId() != null) {
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					}
					String res = httpUtil.doPost(getString(R.string.ip)+ getString(R.string.subbranch_info_url), pram);
					try {
						Log.v("return", "res:" + res);
						if (res != null&&!"".equals(res)) {
							merchantInfoBeans = Utils.analyMerchantInfo(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg=Message.obtain();
					msg.obj=merchantInfoBeans;
					msg.what=1000;
					handler.sendMessage(msg);
				}
			});
		}
		
	}
	
	
	/**
	 * The goods list is requested with the merchant id under "e_uid" and type "1". A failed
	 * request or parse posts the field unchanged, which is null on the first load.
	 */
	private void getGoodsData() {
		if(manager!=null){
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("e_uid", merchantId);
					pram.put("type","1");
					String res = httpUtil.doPost(getString(R.string.ip)+ getString(R.string.goods_list_url), pram);
					Log.i("wowo", "t"+res);
					if (res != null&&!"".equals(res)) {
						try {
							goodsListBeans = Utils.analyGoodsList(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg=Message.obtain();
					msg.obj=goodsListBeans;
					msg.what=13;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	
	/**
	 * Clearing manager makes every later request method skip queuing, since each one tests it for
	 * null. Tasks already queued still run and post to the handler.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager=null;
	}
}
