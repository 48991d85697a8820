/*
 * Binds a list of Order objects to item_order rows and nests an OrderItemAdapter in each row for
 * that order's items. Row taps lead to confirm dialogs: delete goes through del, receipt
 * confirmation through del1, and payment builds comma-joined goods ids and counts before
 * check_kucun asks the server about stock. Each request runs as a ThreadPoolManager task and posts
 * a Message to handler, tagged 11 (delete), 12 (no network), 15 (stock) or 110 (receipt). handler
 * then shows toasts, edits the list, starts payment, and re-enables the delete icon. The fields
 * payBean, goods_Id, goods_count, canClick and h are shared between the click paths and handler.
 */
package com.renrorio.xgmtmj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.activity.OrderInfoActivity;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.beans.PayBean;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.PayUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.SysUtils;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;
import com.renrorio.xgmtmj.view.CusGroupListView;
import com.renrorio.xgmtmj.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OrderAdapter extends BaseAdapter {

	/**
	 * The progress dialog is built once and reused for every delete, while imageloader and options
	 * are handed on to each nested OrderItemAdapter.
	 */
	public OrderAdapter(Activity context, List<Order> list,ImageLoader imageloader,DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		progressDialog = new CustomProgressDialog(context);
		progressDialog.setMessage((context.getResources()
				.getString(R.string.load_ing)));
		this.imageloader = imageloader;
		this.options = options;
	}

	/**
	 * Holder of the row most recently inflated or recycled in getView; setListViewHeight,
	 * loginAlertDialog and handler all act on this holder.
	 */
	ViewHold h = null;
	Activity context;
	List<Order> list;
	private CustomProgressDialog progressDialog;
	/**
	 * Last result string read by handler cases 11 and 15.
	 */
	String callback;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	/**
	 * Nested adapter created for the row bound last; setListViewHeight measures its rows.
	 */
	OrderItemAdapter adapter;
	/**
	 * Written by del1 on a worker thread with the raw receipt-confirmation response.
	 */
	String res;
	ThreadPoolManager manager = ThreadPoolManager.getInstance();
	/**
	 * Comma-joined gids and counts, filled by getGoods_id and getGoods_count just before
	 * check_kucun reads them.
	 */
	String goods_Id = "";
	String goods_count = "";
	/**
	 * Cleared when a confirmed delete starts and set back to true by handler after any message.
	 */
	private boolean canClick = true;
	/**
	 * Set by the pay click and read later by handler case 15, which starts payment with it once
	 * stock is confirmed.
	 */
	PayBean payBean=null;
	int pos=-1;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	/**
	 * Stores the selected position in pos and redraws the list.
	 */
	public void changeSelectedPosition(int pos){
		this.pos = pos;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row: inflate it and store the holder in its tag.
		// Otherwise the cached holder is reused, so every field below must be set again for the
		// new order.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order, null);
			h = new ViewHold();
			h.item_name = (TextView) convertView.findViewById(R.id.item_name1);
			h.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
			h.order_deleted = (ImageView) convertView
					.findViewById(R.id.order_deleted);
			h.listView = (CusGroupListView) convertView
					.findViewById(R.id.order_listView);
			h.text_pay = (TextView) convertView.findViewById(R.id.text_pay);
			h.order_number = (TextView) convertView
					.findViewById(R.id.order_number);
			h.show_postage = (TextView) convertView
					.findViewById(R.id.show_postage);
			h.pay = (LinearLayout) convertView.findViewById(R.id.pay);
			convertView.setTag(h);
		} else {
			h = (ViewHold) convertView.getTag();
		}
		if (list != null && list.size() != 0) {
			// 订单名称:
			if (list.get(position).getName() != null
					&& !("null".equals(list.get(position).getName()))) {
				h.item_name.setText(list.get(position).getName());
			} else {
				h.item_name.setText("");
			}
			// 订单金额:
			if (list.get(position).getTotalPrice() != null
					&& !("".equals(list.get(position).getTotalPrice()))) {
				h.totalPrice.setText(list.get(position).getTotalPrice());
			}
			// 订单号
			if (list.get(position).getOrderNum() != null
					&& !("".equals(list.get(position).getOrderNum()))) {
				h.order_number.setText("订单号:"
						+ list.get(position).getOrderNum());
			}
			// 订单性质
			if (list.get(position).getNature() != null
					&& !("".equals(list.get(position).getNature()))) {
				// Only nature "1" can show postage, and only when freight is not "0.00", "0" or
				// "null". For example, freight "8.00" shows "(含邮费: ￥8.00)". When nature is empty
				// the postage view keeps its previous visibility.
				if ("1".equals(list.get(position).getNature())) {// 实物
					h.show_postage.setVisibility(View.VISIBLE);// 有物流
					if (!"0.00".equals(list.get(position).getFreight())
							&& !"0".equals(list.get(position).getFreight())
							&& !"null".equals(list.get(position).getFreight())) {
						h.show_postage.setText("(含邮费: ￥"
								+ list.get(position).getFreight() + ")");
					} else {
						h.show_postage.setVisibility(View.GONE);
					}
				} else {
					h.show_postage.setVisibility(View.GONE);// 无物流
				}
				
			}
			// The pay layout is shown first and then hidden in the branches that need it, so a
			// recycled row does not keep it hidden for later orders.
			if (list.get(position).getPay() != null
					&& !"".equals(list.get(position).getPay())) {
				h.pay.setVisibility(View.VISIBLE);
				// Pay "1" with delivery "1" shows the delete icon and the receipt label, hiding
				// the pay layout once used is "1". Pay "1" with any other delivery hides the pay
				// layout. Every other non-empty pay value shows the delete icon and the pay label.
				if ("1".equals(list.get(position).getPay())) {// 已支付

					if ("1".equals(list.get(position).getDelivery())) {
						h.order_deleted.setVisibility(View.VISIBLE);// 删除
						h.text_pay.setText("确认收货");
						
						if("1".equals(list.get(position).getUsed())){// 已使用
							h.pay.setVisibility(View.GONE);
						}
					} else {
						h.pay.setVisibility(View.GONE);
					}
				} else {// 未支付
					h.order_deleted.setVisibility(View.VISIBLE);
					h.text_pay.setText("支付");
				}
			}
		}

		if (list.get(position).getOrderList() != null
				&& list.get(position).getOrderList().size() > 0) {
			// A fresh nested adapter is built on every bind and receives the order's pay, used,
			// delivery and orderId flags. The nested list is then resized to fit all of its rows.
			adapter = new OrderItemAdapter(context, list.get(position)
					.getOrderList(), list.get(position).getPay(), list.get(
					position).getUsed(), list.get(position).getDelivery(),list.get(position).getOrderId(),imageloader, options);
			h.listView.setAdapter(adapter);
			setListViewHeight();
		}

		// Listeners are attached again on every bind so the captured position matches the order
		// now shown in this recycled row. The delete dialog opens only while no delete is pending
		// and the tap is not a fast double click.
		h.order_deleted.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (canClick && !SysUtils.isFastDoubleClick()) {
						loginAlertDialog(position);
				}
			}
		});
		h.pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Delivery "1" and pay "1" open the receipt dialog, but only while used and
				// comment are both not "1". Pay "2" starts the payment path.
				if (list != null) {
					if (!"1".equals(list.get(position).getDelivery())) {
						if ("1".equals(list.get(position).getPay())) {
						}
					}
					// 实物确定收货
					if (("1".equals(list.get(position).getDelivery()))
							&& ("1".equals(list.get(position).getPay()))) {
						if(list.get(position).getDelivery()!=null&&!"".equals(list.get(position).getDelivery())){
							if("1".equals(list.get(position).getDelivery())&&!"1".equals(list.get(position).getUsed())&&!"1".equals(list.get(position).getComment())){
								loginAlertDialog1(position);
							}
						}
					}
					// 未支付-->>去支付
					if ("2".equals(list.get(position).getPay())) {
						// Name, total and order number must all be non-empty before a PayBean is
						// built; otherwise the order_wrong toast is shown.
						if(!"".equals(list.get(position).getName())&&!"".equals(list.get(position).getTotalPrice())&&!"".equals(list.get(position).getOrderNum())){
							Log.v("order", list.get(position).getName());
							payBean = new PayBean(list.get(position).getName(), list.get(position).getTotalPrice(), list.get(position).getOrderNum());
							// The price is compared as text. "0.00", "0.0" and "0" are rejected, but
							// other spellings of zero pass.
							if(!"0.00".equals(payBean.getPrice())&&!"0.0".equals(payBean.getPrice())&&!"0".equals(payBean.getPrice())&&!"".equals(payBean.getPrice())){
								// These two calls must run before check_kucun, because it reads
								// the goods_Id and goods_count fields they fill.
								getGoods_id(list.get(position).getOrderList());
								getGoods_count(list.get(position).getOrderList());
								check_kucun(goods_Id, goods_count);
								
							}else{
								showToast("支付金额必须为非零数");
							}
						}else{
							showToast(context.getString(R.string.order_wrong));
						}
						
					}
				}
			}
		});

		// Tapping any nested item opens OrderInfoActivity for the outer order; the inner index is
		// not used.
		h.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pontion,
					long arg3) {
				Intent intent = new Intent(context, OrderInfoActivity.class);
				intent.putExtra("orderId", list.get(position).getOrderId());
				context.startActivity(intent);
				Log.i("wowo", "orderId" + list.get(position).getOrderId());
			}
		});

		return convertView;
	}

	class ViewHold {
		TextView item_name;
		TextView totalPrice;
		ImageView order_deleted;
		CusGroupListView listView;
		ImageView all_order_select;
		TextView text_pay;
		TextView order_number;
		TextView show_postage;
		LinearLayout pay;
	}
	
	/**
	 * Sums the measured height of every nested row, each built through getView with no recycled
	 * view and measured with unspecified size. It then adds the dividers between rows and 3 extra
	 * pixels.
	 */
	public void setListViewHeight() {
		if(adapter!=null){
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, h.listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = h.listView.getLayoutParams();
			// For example, 3 rows of 100 px with a 2 px divider give 300 + 2*2 + 3 = 307.
			params.height = totalHeight
					+ h.listView.getDividerHeight()
					* (adapter.getCount() - 1)+3;
			h.listView.setLayoutParams(params);
		}
	}

	/**
	 * Built without a Looper argument, so it handles messages on the thread that created the
	 * adapter; worker tasks post here so that view and list changes run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11:
				// 删除
				callback = (String)msg.obj;
				if ("1".equals(callback)) {
					showToast(context.getString(R.string.del_succeed));
					// arg1 carries the position passed to del, and it is removed only if it is
					// still inside the list.
					if (list != null
							&& msg.arg1 <= list.size() - 1) {
						list.remove(msg.arg1);
					}
					notifyDataSetChanged();
				} else if ("2".equals(callback)) {
					showToast(context.getString(R.string.del_fial));
				}
				break;

			case 12:
				// 提示网络异常
				showToast(context.getResources().getString(
						R.string.net_work_not_use));
				break;

			// Only "1" starts the Alipay payment through PayUtil. A null code from a failed
			// request or parse, or any other value, shows the out-of-stock toast.
			case 15:
				// 查询库存
				callback = (String)msg.obj;
				Log.d("msg", "callback2===>>"+callback);
				if("1".equals(callback)){
					new PayUtil(context, payBean).zhiFuBaoPay();
				}else{
					showToast("库存不足，暂无法支付");
				}
				break;
				//确认收货
			case 110:
				// "0" means success. The "gain_success" broadcast tells other receivers about it
				// and the list is redrawn; any other code shows the busy toast.
				String code = (String) msg.obj;
				if("0".equals(code)){
					Intent intent =new Intent("gain_success");
					context.sendBroadcast(intent);
					Toast.makeText(context, "确认成功", Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
				}else{
					Toast.makeText(context, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			default:
				break;
			}
			// Runs after every message, including no-network and stock results, so the delete path
			// is unlocked even when no delete ran.
			canClick = true;
			progressDialog.dismiss();
			h.order_deleted.setEnabled(true);
			h.order_deleted.setClickable(true);
			h.order_deleted.setFocusable(true);
		};
	};

	/**
	 * Writes the result to goods_Id instead of returning it. goods_Id is cleared first, so the ids
	 * of an earlier order never carry over.
	 */
	protected void getGoods_id(List<Order> oList) {
		String goods_id="";
		goods_Id = "";
		if(oList!=null&&oList.size()>0){
			for(int i=0;i<oList.size();i++){
				goods_id=goods_id+oList.get(i).getGid()+",";
			}
			// This drops the trailing comma. For gids 5 and 9 the loop builds "5,9," and goods_Id
			// becomes "5,9". With an empty or null list goods_Id stays empty.
			goods_Id = goods_id.substring(0, goods_id.length() - 1);
			Log.d("msg", "goods_id==>>"+goods_Id);
		}
	}
	
	/**
	 * Uses the same item order as getGoods_id, so the nth count pairs with the nth gid. For
	 * example, counts 2 and 1 give "2,1".
	 */
	protected void getGoods_count(List<Order> oList) {
		String count="";
		goods_count = "";
		if(oList!=null&&oList.size()>0){
			for(int i=0;i<oList.size();i++){
				count=count+oList.get(i).getCount()+",";
			}
			goods_count = count.substring(0, count.length() - 1);
			Log.d("msg", "goods_count==>>"+goods_count);
		}
	}

	/**
	 * Unlike loginAlertDialog, the sure button calls del directly without showing the progress
	 * dialog or clearing canClick.
	 */
	public void delDialog(final int pos) {
		LayoutInflater inflater = null;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.del_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		LinearLayout layout_cancl = (LinearLayout) view
				.findViewById(R.id.layout_cancl);
		LinearLayout layout_sure = (LinearLayout) view
				.findViewById(R.id.layout_sure);
		TextView show_hint = (TextView) view.findViewById(R.id.show_hint);
		show_hint.setText(context.getString(R.string.dia_order));
		dialog.setContentView(view);
		layout_cancl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		layout_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				del(pos);
				dialog.cancel();
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * On confirm it shows the progress dialog, disables the delete icon of holder h and clears
	 * canClick before del runs; handler reverses all of these when the result arrives.
	 */
	public void loginAlertDialog(final int pos ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.dia_order));
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.show();
						h.order_deleted.setClickable(false);
						h.order_deleted.setEnabled(false);
						h.order_deleted.setFocusable(false);
						del(pos);
						canClick = false;
						dialog.dismiss();
					}

				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

	/**
	 * The network check runs on the calling thread. The request runs on the pool and reads list at
	 * pos there, and the reply always comes back through handler as message 11, or as 12 when
	 * there is no network.
	 */
	private void del(final int pos) {
		if (Utils.isNetworkEnable(context)) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id",
							context.getString(R.string.platform_id));
					pram.put("business_id",
							context.getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(context)
							.getId());
					pram.put("orderNum", list.get(pos).getOrderNum()+"");
					String res = httpUtil.doPost(context
							.getString(R.string.ip).concat(
									context.getString(R.string.deleteOrder_url)),
									pram);
					Log.i("wowo", "x" + res);
					// code stays null when res is null or empty or the parse fails, so the handler
					// reports no success for a delete the server did not confirm.
					String code = null;
					if (res != null) {
						try {
							if (!"".equals(res)) {
								code = Utils.analyCheck(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The row to remove travels with the message, so no other request can change it.
					Message msg = Message.obtain();
					msg.obj = code;
					msg.arg1 = pos;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		} else {
			Message msg = Message.obtain();
			msg.what = 12;
			handler.sendMessage(msg);
		}
	}
	
	//请求库存数量
	private void check_kucun(final String goodsId,final String goodsCount) {
		// Sends the comma-joined gid and count strings, which pair up by position, and reports
		// back through handler as message 15.
		if (Utils.isNetworkEnable(context)) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id",
							context.getString(R.string.platform_id));
					pram.put("business_id",
							context.getString(R.string.business_id));
					pram.put("gid", goodsId);
					pram.put("count", goodsCount);
					String res = httpUtil.doPost(context
							.getString(R.string.ip).concat(
									context.getString(R.string.kucunnum_vl)),pram);
					Log.i("wowo", "x" + res);
					// code stays null when res is null or empty or the parse fails, so the handler
					// starts no payment without a confirmed stock check.
					String code = null;
					if (res != null) {
						try {
							if (!"".equals(res)) {
								code = Utils.analyCheck_kucun(res);
						
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = code;
					msg.what = 15;
					handler.sendMessage(msg);
				}
			});
		} else {
			Message msg = Message.obtain();
			msg.what = 12;
			handler.sendMessage(msg);
		}
	}
	
	//确认收货
	public void loginAlertDialog1(final int pos ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.dia_Confirmreceipt));
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						del1(pos);
						dialog.dismiss();
					}

				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Runs with no network check. code starts as "" and stays "" if parsing throws, and handler
	 * case 110 treats anything other than "0" as a busy response.
	 */
	private void del1(final int pos) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id",
						context.getString(R.string.platform_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(context)
						.getId());
				pram.put("orderId", list.get(pos).getOrderId());
				res = httpUtil.doPost(context.getString(R.string.ip).concat(
						context.getString(R.string.Confirmreceipt_url)),
						pram);
				String code ="";
				try {
					code = Utils.analygetCode(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg =  Message.obtain();
				msg.obj = code;
				msg.what = 110;
				handler.sendMessage(msg);
			}
		});
	}

	public void showToast(String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT)
				.show();
	};
}
