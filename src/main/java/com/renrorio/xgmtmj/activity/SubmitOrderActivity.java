/*
 * Shows the order-confirmation screen for the items held in Constant.cacheOrderlist, lets the user
 * choose a delivery address or self-pickup, checks a phone number and posts the order. Network
 * calls run as ThreadPoolManager tasks that post their results to the handler as message 11
 * (default address) or 12 (submit result), so views are only touched on the main thread. Two
 * broadcast receivers change the displayed total and rebuild the list adapter. The static
 * totalPrice and addressList fields and Constant.cacheOrderlist are shared beyond this instance.
 * After a successful submit the cart rows are deleted and immediate payment through PayUtil is
 * offered.
 */
package com.renrorio.xgmtmj.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.SubmitOrderAdapter;
import com.renrorio.xgmtmj.beans.Address;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.beans.PayBean;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.db.ShopcarSqliteHelper;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.PayUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends StsActivity implements View.OnClickListener{
	ListView submitorder_lv_id;
	ImageView back_img_id;
	TextView page_title;
	TextView submitorder_totalprice;
	LinearLayout pay;
	RelativeLayout add_address;
	RelativeLayout show_address;
	/**
	 * Static, so it outlives this instance; getIntentData sets it only when the "totalPrice" extra
	 * is present, and the "submitorder_update" receiver adds to it.
	 */
	static Double totalPrice;
	String callback;
	String out_trade_no;
	String ida;
	EditText tel;
	/**
	 * Static and written both by the worker task in getDefAddress and by the handler, which reads
	 * the first entry as the default address.
	 */
	static List<Address> addressList ;
	ThreadPoolManager manager;
	List<Order> list = new ArrayList<Order>();//订单列表
	SubmitOrderAdapter adapter;
	/**
	 * Order lines built by setJS; the handler replaces it with an empty array after each submit
	 * response, so a retry does not send lines twice.
	 */
	JSONArray js = new JSONArray();
	/**
	 * Remarks keyed by merchant e_uid; a repeated setJS overwrites the same keys, so it is not
	 * reset between submits.
	 */
	JSONObject remarkjs = new JSONObject();
	String result ;
	String usertel = "";
	PayBean payBean = null;
	double yunfei = 0;//邮费
	/**
	 * 是否从购物车提交
	 */
	String fromCart;
	String info;//展示的地址信息
	TextView address_info;
	String id;
	Order backOrder;
	TextView show_postage;
	/**
	 * 配货方式
	 *  1为配送，2为自取
	 */
	String claim;
	String address = "";
	/**
	 * Reacts to "submitorder_update" with type "1" by adding the money and freight extras to the
	 * total. Example: yunfei 5, totalPrice 25, money 10, freight 3 give yunfei 8 and a total of
	 * 38, shown with "(含邮费：8.0)".
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("submitorder_update")) {
				String type = intent.getStringExtra("type");
				if("1".equals(type)){
					String tempprice = intent.getStringExtra("money");
					// The "money" and "freight" extras must parse as doubles or this throws. Both
					// are added to the running static total, and the freight change to yunfei.
					double freight = Double.parseDouble(intent.getStringExtra("freight"));
					yunfei = subTwoNum(yunfei + freight);
					totalPrice = totalPrice + Double.parseDouble(String.valueOf(tempprice)) + freight;
					if(yunfei !=0){
						submitorder_totalprice.setText(subTwoNum( totalPrice)+"(含邮费："+yunfei+")");
					}else {
						submitorder_totalprice.setText(""+ subTwoNum(totalPrice));
					}
				
				}else if("2".equals(type)){
				}
			}
		}
	};
	/**
	 * On "update_cart" rebuilds the adapter over the same list object so the rows redraw with
	 * current data.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("update_cart")) {
				String type = intent.getStringExtra("type"); 
				adapter = new SubmitOrderAdapter(SubmitOrderActivity.this, list , imageloader,listItemOptions);
				
				submitorder_lv_id.setAdapter(adapter);
			}
		}
	};
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * messages from worker tasks are handled there.
	 */
	Handler handler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 11:
				// The request asked for def=1, so the first returned address is shown and its id
				// kept for submission; an empty or null list shows the add-address row instead.
				addressList = (ArrayList<Address>)msg.obj;
				if(addressList != null && addressList.size() > 0){
					info = ""+addressList.get(0).getContact()+"   "+addressList.get(0).getTel()+"   "+addressList.get(0).getArea()+"   "+addressList.get(0).getAddress();
					address_info.setText(""+info);
					id = addressList.get(0).getId();
					add_address.setVisibility(View.GONE);
					show_address.setVisibility(View.VISIBLE);
				}else{
					add_address.setVisibility(View.VISIBLE);
					show_address.setVisibility(View.GONE);
				}
				// Closes the progress dialog in both branches.
				stopProgressDialog();
				break;
			case 12:
				// Re-enables the button that submitOrderInfo disabled, whatever the outcome.
				pay.setEnabled(true);
				js = new JSONArray();
				// backOrder is null when the response was empty or failed to parse; then only the
				// button is re-enabled.
				if(!"".equals(backOrder) && backOrder!= null){
					// State "1" deletes the cart rows listed in Constant.cacheDeletelist for the
					// current user and, when online with an order number and amount, offers
					// payment; "10" deletes the rows and closes the screen; "2", "3" and any other
					// state only show a failure toast.
					if("1".equals(backOrder.getState())){
						showToast(getString(R.string.do_succeed));
						ShopcarSqliteHelper.getInstance(SubmitOrderActivity.this).deleteOrderItem(Constant.cacheDeletelist, SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
						if (isNetworkConnected(getApplicationContext())) {
							//提交成功并且有订单号&&金额
							if(!"".equals(backOrder.getTotalPrice()) && !"".equals(backOrder.getOrderNum())){
								// The payment title comes from the response name, falling back to
								// the first cached order's name; with neither, payBean keeps its
								// previous value.
								if(!"".equals(backOrder.getName()) && backOrder.getName() != null){
									payBean = new PayBean(backOrder.getName(),
											backOrder.getTotalPrice(),
											backOrder.getOrderNum());
								}else if(Constant.cacheOrderlist.size() != 0){
									payBean = new PayBean(Constant.cacheOrderlist.get(0).getName(),
											backOrder.getTotalPrice(),
											backOrder.getOrderNum());
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(SubmitOrderActivity.this);
								builder.setMessage("订单提交成功，是否立即支付？");
								builder.setPositiveButton("马上支付", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// A null payBean means no title was found, so payment is
										// not started.
										if(payBean != null){
											new PayUtil(SubmitOrderActivity.this,payBean).zhiFuBaoPay();//支付
										}else{
											showToast("参数错误");
										}
										
										dialog.dismiss();
									}
								});
								builder.setNegativeButton("稍后支付", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
								
							}else{
								showToast(getString(R.string.order_wrong));
							}
							
						}else{
							showToast(getString(R.string.net_work_not_use));
						}
					}else if("2".equals(backOrder.getState())){
						showToast(getString(R.string.do_fial));
					}else if("3".equals(backOrder.getState())){
						showToast(getString(R.string.do_nonum_fial));
					}else if("10".equals(backOrder.getState())){
						showToast(getString(R.string.do_dingdanchenggong));
						//删除数据库中的购物车数据
						ShopcarSqliteHelper.getInstance(SubmitOrderActivity.this).deleteOrderItem(Constant.cacheDeletelist, SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
						finish();
					}else{
						showToast(getString(R.string.do_fial));
					}
				}
				break;
				default:
					break;
			}
		}
	};
	/**
	 * 列表点击事件
	 */
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pontion, long rowId) {
			Intent intent = new Intent(SubmitOrderActivity.this,GoodsInfoActivity.class);
			if (isNetworkConnected(getApplicationContext())) {
				// Guards against a click position past the end of the list.
				if(list != null && list.size()>pontion ){
					intent.putExtra("goods_id", list.get(pontion).getId());
					startActivity(intent);
				}
			}else{
				showToast(getString(R.string.net_work_not_use));
			}
		}
		
	};

	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * getIntentData runs before findViewById because the views read totalPrice and claim; views
	 * must exist before setEvent fills them and before listeners are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_submitorder);
		getIntentData();		
		findViewById();
		setEvent();
		registerBoradcastReceiver();
		initlistener();
	}

	/**
	 * Both receivers are registered here and unregistered in onDestroy.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("submitorder_update");
		// 注册广播
		registerAppReceiver(this, mBroadcastReceiver, myIntentFilter);
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction("update_cart");
	registerAppReceiver(this, broadcastReceiver, intentFilter);
	}

	
	
	
	
	private void initlistener() {
		back_img_id.setOnClickListener(this);
		pay.setOnClickListener(this);
		add_address.setOnClickListener(this);
		show_address.setOnClickListener(this);
	}

	private void findViewById() {
		submitorder_lv_id = (ListView) findViewById(R.id.submitorder_lv_id);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		submitorder_totalprice = (TextView) findViewById(R.id.totalPrice);
		pay = (LinearLayout) findViewById(R.id.pay);
		add_address = (RelativeLayout) findViewById(R.id.add_address);
		show_address = (RelativeLayout) findViewById(R.id.show_address);

		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.submitorder_title);
		address_info = (TextView) findViewById(R.id.address_info);
		// This first label is replaced straight away by showTotalPrice in setEvent.
		submitorder_totalprice.setText(""+subTwoNum(totalPrice));
		show_postage = (TextView) findViewById(R.id.show_postage);
		
		tel = (EditText) findViewById(R.id.tel);
	}

	private void setEvent() {
		// Prefills the phone field from the stored user; onClick later reads the field again, so
		// edits take effect.
		usertel = SharePerfenceUtil.getUserInfo(getApplicationContext()).getTel();
		if(!"".equals(usertel) && usertel != null){
			tel.setText(usertel);
		}else{
			tel.setText("");
		}
		showTotalPrice();	
		// Shares the Constant.cacheOrderlist object itself rather than a copy; the adapter is only
		// built when it holds items.
		list = Constant.cacheOrderlist;
		if(list != null && list.size() > 0){
			adapter = new SubmitOrderAdapter(this, list , imageloader,listItemOptions);
			submitorder_lv_id.setAdapter(adapter);
		}
	}

	/**
	 * 获取默认地址
	 */
	private void getDefAddress() {
		// manager is null after onDestroy, so a late call does nothing.
		if(manager != null){
			manager.addTask(new Runnable() {
				
				@SuppressWarnings("static-access")
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("def", "1");
					pram.put("uid",SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					String res = httpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.getAddressList_url), pram);
					// On an empty response or parse failure addressList keeps the empty list set
					// by onResume, so the handler shows the add-address row.
					if (res != null && !"".equals(res)) {
						try {
							addressList = Utils.analyAddress(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = addressList;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty id means an address is already known, from the intent or the address picker;
		// "2" (pickup) hides both address rows. Without an id the default address is fetched.
		if(!"".equals(id) && id != null){
			if("2".equals(claim)){
				add_address.setVisibility(View.GONE);
				show_address.setVisibility(View.GONE);
			}else{
				add_address.setVisibility(View.GONE);
				show_address.setVisibility(View.VISIBLE);
				address_info.setText(""+info);
			}
		}else{
			addressList = new ArrayList<Address>();
			getDefAddress();
		}
	}

	
	/**
	 * Flattens each cached order's nested item list into js entries of e_uid, gid and number, and
	 * stores each order's remark under its e_uid.
	 */
	private void setJS(){
		List<Order> orderlist = Constant.cacheOrderlist;
		for(int i = 0;i<orderlist.size();i++){
			List<Order>  itemOrderlist= orderlist.get(i).getOrderList();
			if(itemOrderlist.size()>0){
				for (int j = 0; j < itemOrderlist.size(); j++) {
					JSONObject jso = new JSONObject();
					 Double.valueOf(Double.parseDouble(itemOrderlist.get(j).getPrice().toString()));
					try {
						jso.put("e_uid", itemOrderlist.get(j).getE_uid());
						jso.put("gid", itemOrderlist.get(j).getGid());
						jso.put("number", itemOrderlist.get(j).getCount());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					js.put(jso);
				}
			}
			if(orderlist.get(i)!= null && orderlist.get(i).getE_uid() != null &&  orderlist.get(i).getRemark() != null){
				try {
					remarkjs.put(orderlist.get(i).getE_uid(), orderlist.get(i).getRemark());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 提交订单
	 */
	private void submitOrderInfo() {
		// Stops a second tap from submitting again until message 12 arrives.
		pay.setEnabled(false);
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid",SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				if(remarkjs.length() > 0){
					pram .put("remark",remarkjs.toString());
				}
				pram.put("fromCart", fromCart);
				pram.put("orderInfo",  js.toString());
				// The local claim value "1" is sent as "2" together with the address id; any other
				// value, including null, is sent as "1" without an address.
				if("1".equals(claim)){
					pram.put("claim", "2");
					pram.put("address",  id);
				}else{
					pram.put("claim", "1");
				}
				pram.put("tel", usertel);
				String res = httpUtil.doPost(getString(R.string.ip)
						+ getString(R.string.submitOrder_url), pram);
				// Cleared before parsing so a failed request does not report the previous result.
				backOrder = null;
				if (res != null && !"".equals(res)) {
						try {
							backOrder = Utils.analySubmitOrder(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
				Message msg = Message.obtain();
				msg.obj = backOrder;
				msg.what = 12;
				handler.sendMessage(msg);
				}
		});
	}
	
	/**
	 * Each field is set only when its extra exists, so missing extras leave earlier values, which
	 * matters for the static totalPrice.
	 */
	private void getIntentData() {
		Intent in = getIntent();
		if(in.hasExtra("id")){
			id = getIntent().getStringExtra("id");
		}
		if(in.hasExtra("totalPrice")) {
			totalPrice = getIntent().getDoubleExtra("totalPrice",0) ;
		}
		if(in.hasExtra("info")){
			info = getIntent().getStringExtra("info");
		}
		if(in.hasExtra("fromCart")){
			fromCart = getIntent().getStringExtra("fromCart");
		}
		if(in.hasExtra("claim")){
			claim = getIntent().getStringExtra("claim");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBoradcastReceiver; the MyShopCarActivity static flags are reset when
		// this screen closes.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(broadcastReceiver);
		MyShopCarActivity.flag = false;
		MyShopCarActivity.isSelect = false;
		MyShopCarActivity.isAllSelect = false;
		manager = null;
	}

	private void showTotalPrice() {
		// This local variable hides the static totalPrice, so this method only updates the label
		// and leaves the field unchanged. Example: items 20.0 and freight 5.0 display as 25.0
		// followed by "(含邮费：5.0)".
		double totalPrice = 0;
		// A null or empty order total is skipped, but a non-numeric one throws; a non-numeric
		// freight is caught and skipped. yunfei is added to, not reset, so it also carries any
		// earlier value.
		for (int i = 0; i < Constant.cacheOrderlist.size(); i++) {
			if (Constant.cacheOrderlist.get(i) != null && Constant.cacheOrderlist.get(i).getTotalPrice() != null && !"".equals(Constant.cacheOrderlist.get(i).getTotalPrice())) {
				totalPrice += Double.parseDouble(Constant.cacheOrderlist.get(i).getTotalPrice());
			}
			if(Constant.cacheOrderlist.get(i)!= null && Constant.cacheOrderlist.get(i).getFreight() != null){
				try {
					yunfei += Double.valueOf(Constant.cacheOrderlist.get(i).getFreight());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		if(yunfei != 0){
			submitorder_totalprice.setText(""+subTwoNum(totalPrice + yunfei)+"(含邮费："+yunfei+")");
		}else{
			submitorder_totalprice.setText(""+subTwoNum(totalPrice));
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.add_address://跳转到选择地址页面
		case R.id.show_address:
			// Writes the list back before opening the address picker with request code 100; the
			// picker answers through onActivityResult.
			Constant.cacheOrderlist = list;
			it.setClass(getApplicationContext(), MyAddressActivity.class);
			startActivityForResult(it, 100);
			break;
		// Order of checks: a non-empty phone, then the 11-digit pattern, then either pickup (claim
		// "2") or an address whose text is not the "添加地址" placeholder and whose id is non-empty.
		case R.id.pay:
			usertel = tel.getText().toString();
			if(!TextUtils.isEmpty(tel.getText())){
				
				// This matches 11 digits starting with 1 and then 3 to 9; for example,
				// 13812345678 matches. The pattern is anchored at both ends, so find() only
				// succeeds on a whole-string match.
				Pattern p = Pattern.compile(
				             "^[1][3-9]\\d{9}$");
				Matcher matcher = p.matcher(usertel);
				if(matcher.find()){
					if (claim != null && "2".equals(claim)) {//配货方式为自取
						setJS();
						submitOrderInfo();
					} else if (!TextUtils.isEmpty(address_info.getText())
							&& !address_info.getText().toString()
									.equals("添加地址") && id != null
							&& !id.equals("")) {
						
						setJS();
						submitOrderInfo();
					} else {
						showToast("请填写收货地址");
					}
				}else{
					showToast(getString(R.string.tel_wrong));
				}
			}else{
				showToast("请填写手机号码");
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * The request code is not checked. Result 600 brings a new address id and text, with a
	 * non-empty Constant.address taking precedence over the text; 601 clears id so the following
	 * onResume fetches the default address again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 600) {
			if (data != null) {
				if (data.hasExtra("id")) {
					id = data.getStringExtra("id");
				}
				if (data.hasExtra("info")) {
					info = data.getStringExtra("info");
					if (address_info != null) {				
						if(!"".equals(Constant.address)){
							info =Constant.address;
						}
						address_info.setText(""+info);
					}
				}
			}
		}else if (resultCode == 601) {
			id = "";// 将id重新设置为空，地址执行加载数据库默认地址
		}
	}
}
