/*
 * Shows one order's details, fetched by the "orderId" extra of the launching intent, and lets the
 * user pay, open the seller's page, dial the seller or open an item's goods page. onCreate binds
 * the views and, when a network is present, queues getOrderInfo on the shared thread pool. That
 * pool task posts the parsed order list to handler as message 11, and the handler fills the screen
 * through showText on the main thread. The list and order fields are shared by this flow and by
 * the click handlers, and every click path that reads order first checks that it is loaded.
 */
package com.renrorio.xgmtmj.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.OrderItemAdapter;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.beans.PayBean;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.PayUtil;
import com.renrorio.xgmtmj.utils.StringUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderInfoActivity extends StsActivity implements View.OnClickListener{

    ListView order_listView;
    OrderItemAdapter adapter;
    //标题
    ImageView back_img_id;
    TextView page_title;
    //收货人,手机,地址
    TextView username;
    //默认收货地址
    TextView address_info;
    Order backOrder;
    //付款
    LinearLayout pay;
    //商品合计
    TextView submitorder_totalprice;
    RelativeLayout show_address;
    Double totalPrice;
    /**
     * The background task replaces this after a successful parse, and the handler assigns it again
     * from the message. It starts empty, so any address check made before loading sees no orders.
     */
    List<Order> list = new ArrayList<Order>();
    ThreadPoolManager manager;
    String id;
    String orderId;
    /**
     * Holds the first entry of list once message 11 arrives and stays null until then. The item
     * click, pay, merchant and phone paths check it before use.
     */
    Order order;
    //订单号：
    TextView order_number;
    TextView order_time;//成交日期
    TextView order_remark;
    TextView order_gongsi;
    TextView order_kuaidi;
    JSONArray js = new JSONArray();
    TextView show_postage;
    RelativeLayout show_noNetwork;
    TextView update_data;
    LinearLayout order_merchant;
    TextView item_name;//卖家 
    //联系方式
    LinearLayout order_tel;
    String info;
    String callback;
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
		// Views must be bound before setEvent and the network branch touch them. setEvent runs
		// while list is still empty, so the address block always starts hidden and only showText
		// can reveal it.
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.order_info);
		getIntentData();
		findViewById();
		setEvent();
		if(isNetworkConnected(getApplicationContext())){
			startProgressDialog();
			// Pay starts enabled only when a network is present. Without one, the retry panel
			// shows, no fetch is queued and the progress dialog is never started.
			show_noNetwork.setVisibility(View.GONE);
			pay.setEnabled(true);
			getOrderInfo();
		}else{
			show_noNetwork.setVisibility(View.VISIBLE);
			pay.setEnabled(false);
		}
		initlistener();
	}
		/**
		 * 判断是否显示地址
		 */
		private Boolean isShowAddress(){
			// Returns true as soon as any loaded order has nature "1". An empty list gives false.
			Boolean result = false;
			for(int i =0;i<list.size();i++){
				if("1".equals(list.get(i).getNature())){
					result = true;
					break;
				}else{
					result=false;
				}
			}
			return result;	
		}
		private void initlistener(){
			back_img_id.setOnClickListener(this);
			pay.setOnClickListener(this);
			show_address.setOnClickListener(this);
			order_merchant.setOnClickListener(this);
			order_tel.setOnClickListener(this);
		}
		private void findViewById(){
			order_listView = (ListView) findViewById(R.id.order_listView);
			back_img_id = (ImageView)findViewById(R.id.back_img_id);
			page_title = (TextView)findViewById(R.id.page_title);
			submitorder_totalprice = (TextView)findViewById(R.id.totalPrice);
			pay = (LinearLayout)findViewById(R.id.pay);
			show_address = (RelativeLayout)findViewById(R.id.show_address);
			back_img_id.setVisibility(View.VISIBLE);
			page_title.setVisibility(View.VISIBLE);
			page_title.setText(R.string.order_info_title);
			address_info =(TextView)findViewById(R.id.address_info);
			item_name = (TextView)findViewById(R.id.item_name);
			order_number = (TextView)findViewById(R.id.order_number);
			order_time = (TextView)findViewById(R.id.order_time);
			username =(TextView) findViewById(R.id.order_username);
			order_merchant = (LinearLayout)findViewById(R.id.order_merchant);
			order_tel = (LinearLayout)findViewById(R.id.order_tel);
			show_postage = (TextView)findViewById(R.id.show_postage);
			show_noNetwork = (RelativeLayout)findViewById(R.id.show_noNetwork);
			update_data =(TextView)findViewById(R.id.update_data);
			order_remark = (TextView)findViewById(R.id.order_remark);
			order_gongsi = (TextView)findViewById(R.id.wuliugongsi);
			order_kuaidi =(TextView)findViewById(R.id.kuaididanhao);
		}
		private void setEvent(){
			order_listView.setOnItemClickListener(listViewOnItemClickListener);
            if(isShowAddress()){
            	show_address.setVisibility(View.VISIBLE);
            	}else {
            	show_address.setVisibility(View.GONE);
			}	
		}
		 //商品详情
		    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int pontion, long id) {
		            // The position is checked against the item list size, so a tap made before
		            // loading, or on a row past the end, does nothing when online.
		            Intent intent = new Intent(OrderInfoActivity.this, GoodsInfoActivity.class);
		            if(isNetworkConnected(getApplicationContext())){
		            	if(order != null && order.getOrderList() != null && order.getOrderList().size()>pontion){
		            		intent.putExtra("type", "1");
		            		intent.putExtra("goods_id", order.getOrderList().get(pontion).getGid());
	            		   startActivity(intent);
						}
		            }else{
		            	showToast(getString(R.string.net_work_not_use));
		            }
		        }
		    };
		    //订单详情
		    private void getOrderInfo(){
		    	// Once onDestroy clears manager, no new fetch is queued.
		    	if(manager != null){
		    		manager.addTask(new Runnable() {
		    			@SuppressWarnings("unchecked")
						public void run() {
		    				HttpUtil httpUtil = new HttpUtil();
		    				Map<String, String> pram = new HashMap<String, String>();	
		    				pram.put("platform_id",getString(R.string.platform_id));
		    				pram.put("business_id",getString(R.string.business_id));
		    				// orderId is null when the intent had no extra, and the concatenation
		    				// then sends the text "null".
		    				pram.put("orderId",orderId+"");
		    				String res = httpUtil.doPost(getString(R.string.ip)+getString(R.string.getOrderInfo_url), pram);
		    				Log.i("wowo", "b"+res);
		    				// On an empty reply or a parse error, list keeps its earlier contents.
		    				// Message 11 is still sent, so the handler closes the progress dialog
		    				// either way.
		    				if(res ==null ||"".equals(res)){
		    				}else{
		    					try {
		    						list = Utils.analygetOrderList(res, "getOrderInfo");
		    					} catch (JSONException e) {
		    						e.printStackTrace();
		    					}
		    				}
		    				Message msg = Message.obtain();
		    				// msg.obj carries the same list object that the handler then assigns
		    				// back to the list field.
		    				msg.obj = list;
		    				msg.what = 11;
		    				handler.sendMessage(msg);
		    			}
		    		});
		    	}
		    }
	private void getIntentData(){
			if(getIntent().hasExtra("orderId")){
				orderId = getIntent().getStringExtra("orderId");
			}
			
		}
		private void showText(){
			// Runs only after message 11 yields an order with at least one item, so order and its
			// item list are non-null here.
			adapter = new OrderItemAdapter(OrderInfoActivity.this,order.getOrderList(),order.getPay(),order.getUsed(),order.getDelivery(),order.getOrderId(),imageloader,listItemOptions);
			order_listView.setAdapter(adapter);
			submitorder_totalprice.setText(order.getTotalPrice()+"");
			order_number.setText("订单号:"+order.getOrderNum());
			item_name.setText("卖家:"+order.getName());
			order_time.setText("成交日期:"+StringUtil.pareData(order.getTime()));
			username.setText("收货人信息："+order.getAddress());
			 //有订单备注且不为空时显示
			 if(!"".equals(order.getRemark()) && order.getRemark()!= null){
				 order_remark.setVisibility(View.VISIBLE);
				 order_remark.setText("备注:"+order.getRemark());
			 }else{
				 order_remark.setVisibility(View.GONE);
			 }
			 //有物流公司且不为空时显示
			 if(!"".equals(order.getWuliu()) && order.getWuliu() != null){
				 order_gongsi.setVisibility(View.VISIBLE);
				 order_gongsi.setText("物流公司："+order.getWuliu());
			 }else{
				 order_gongsi.setVisibility(View.GONE); 
			 }
			 //有运货单号且不为空时显示
			 if(!"".equals(order.getKuaidi())&& order.getKuaidi() != null){
				 order_kuaidi.setVisibility(View.VISIBLE);
				 order_kuaidi.setText("快递单号："+order.getKuaidi());
			 }else{
				 order_kuaidi.setVisibility(View.GONE); 
			 }
			// When claim is null or empty, show_postage keeps whatever visibility the layout gave
			// it. With claim "2" and freight "12.5" the text reads "(运费: ￥12.5)", while freight
			// "0", "0.00" or "null" hides it.
			if(order.getClaim() != null && !"".equals(order.getClaim())){
				if("2".equals(order.getClaim())){
					 show_postage.setVisibility(View.VISIBLE);
					   if("0.00".equals(order.getFreight()) || "0".equals(order.getFreight()) || "null".equals(order.getFreight())){
						   show_postage.setVisibility(View.GONE);
					   }else {
						   show_postage.setText("(运费: ￥"+order.getFreight()+")");
		            }
				}else{
					show_postage.setVisibility(View.GONE);
				}
			   }
			 // Claim "1" shows the address block. Its text is set only when the address is neither
			 // empty nor "null"; otherwise address_info keeps its previous text.
			 if("1".equals(order.getClaim())){
				 show_address.setVisibility(View.VISIBLE);
				 if(!"".equals(order.getAddress())&& !"null".equals(order.getAddress())){
					 //获取收件人所有信息
		             address_info.setText(order.getAddress());	 
				} 
			   }else{
				   show_address.setVisibility(View.GONE);
			   }
			Log.d("msg", "order===>>"+order.getPay());
			// A pay value of "1" hides the pay button, and any other value, null included, shows
			// it.
			if("1".equals(order.getPay())){
				pay.setVisibility(View.GONE);
			}else{
				pay.setVisibility(View.VISIBLE);
			}
		}
		//data process
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:// Network is not available
					// Closes the progress dialog half a second later from a Timer task instead of
					// at once.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							stopProgressDialog();
						}
					}, 500);
					break;
				//订单详情结果
				case 11:
					// Takes the list posted by the fetch task, of which only the first order is
					// shown.
					list = (ArrayList<Order>) msg.obj;
					if(list != null && list.size() >0){
						order = list.get(0);
						if(order.getOrderList() != null && order.getOrderList().size()>0){
							showText();
						}
					}else{
						 show_address.setVisibility(View.GONE);
					}
					stopProgressDialog();
				// Execution continues here from case 11, so stopProgressDialog runs a second time
				// after loading.
				case 12:
					if(!"".equals(backOrder) && backOrder != null){
						if("1".equals(backOrder.getState())){
							 showToast(getString(R.string.do_succeed));
						 }else {
							 showToast(getString(R.string.do_fial));	
						}
					}
					stopProgressDialog();
					break;
				}
			}
		};
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Clearing manager stops later getOrderInfo calls from queuing work. A task that is
			// already queued still runs and posts to handler.
			manager = null;
		}
		@Override
		public void onClick(View v) {
			// A single Intent is shared by the cases that start an activity by class.
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.update_data:// 重新加载
				startProgressDialog();
				if (isNetworkConnected(getApplicationContext())) {
					show_noNetwork.setVisibility(View.GONE);
					pay.setEnabled(true);
					getOrderInfo();
				} else {
					show_noNetwork.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(0);
					pay.setEnabled(false);
				}
				break;
		    case R.id.back_img_id:
		    	finish();
		    	break;
		    case R.id.add_address:
		    	//无地址添加
		    	Constant.cacheOrderlist = list;
		    	it.setClass(getApplicationContext(), MyAddressActivity.class);
				startActivity(it);
				finish();
				break;
		    //付款
		    case R.id.pay:
		    	// An order must have loaded, and its name, total price and order number must all be
		    	// non-empty before a PayBean is built.
		    	if(order != null && !"".equals(order.getName())&& !"".equals(order.getTotalPrice())&& !"".equals(order.getOrderNum())){
			    	PayBean payBean = new PayBean(order.getName(),order.getTotalPrice(),order.getOrderNum());
			    	// Only the exact strings "0.00", "0.0", "0" and "" count as a zero price here. Any
			    	// other text goes on to payment.
			    	if(!"0.00".equals(payBean.getPrice())&&!"0.0".equals(payBean.getPrice())&&!"0".equals(payBean.getPrice())&&!"".equals(payBean.getPrice())){
			    		// A price such as "0.01" passes the check above and reaches PayUtil with
			    		// this activity as its context.
			    		PayUtil payUtil = new PayUtil(OrderInfoActivity.this, payBean);
							payUtil.zhiFuBaoPay();
			    	}else{
			    		showToast("支付金额必须为非零数");
			    	}	
		    	}else {
		    		showToast(getString(R.string.order_wrong));
				}
		    	break;
		    case R.id.order_merchant:
		    	//商家详情
		    	if(order == null){
		    		break;
		    	}
		    	// Caches the current list in Constant.cacheOrderlist before leaving. The activity
		    	// then finishes after starting the merchant page, so pressing back does not return
		    	// to this screen.
		    	Constant.cacheOrderlist = list;
		    	it.putExtra("merchant_id",order.getE_uid());//merchantId
		    	it.setClass(getApplicationContext(), MerchantInfoActivity.class);
				startActivity(it);
				finish();
				break;
		    case R.id.order_tel:
		    	//拨打电话
		    	if(order == null){
		    		break;
		    	}
		    	if(order.getTel() != null && !"".equals(order.getTel())){
		    		//进入电话界面
		    		Intent intent = new Intent(); 
		            // ACTION_DIAL opens the dialer with the number filled in, and the user still
		            // has to place the call.
		            intent.setAction(Intent.ACTION_DIAL); 
		            intent.setData(Uri.parse("tel:"+order.getTel())); 
		            startActivity(intent); 
		    	}else{
		    		showToast(getString(R.string.this_merchant_not_tel));
		    	}
		    	break;
			}
		}
	
}
