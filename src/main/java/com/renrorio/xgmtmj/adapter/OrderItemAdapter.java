/*
 * Binds a list of Order rows to order item views, showing name, count, price and an icon loaded
 * through the supplied ImageLoader, and sets up one action button per row. The button's label and
 * look come from the adapter-wide pay, delivery and used flags together with each order's own pay,
 * used and comment flags. A tap either opens a confirm-receipt dialog or starts
 * SendCommentActivity with the item's gid and infoId. Confirming posts to the server on a pool
 * thread, which hands the result code back through a main-thread Handler that broadcasts
 * "gain_success", shows a toast and refreshes the list when the code is "0".
 */
package com.renrorio.xgmtmj.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.activity.SendCommentActivity;
import com.renrorio.xgmtmj.beans.MakeOrder;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.utils.AnimateFirstDisplayListener;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OrderItemAdapter  extends BaseAdapter{
	
	List<Order> orderlist;
	LayoutInflater inflater;
	public List<MakeOrder> makeOrderlist = new ArrayList<MakeOrder>();
	Context con;
	/**
	 * Adapter-wide flags; the code only ever compares them with "1", so any other value, including
	 * null, counts as not set.
	 */
	String delivery,pay,used;
	String orderId="";
	String  res;
	int clickPosition;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	/**
	 * A Handler built with the no-argument constructor runs on the Looper of the thread that
	 * creates the adapter, so the adapter must be built on the main thread for the toasts and the
	 * refresh to work.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// del sends "" when the reply could not be parsed, which lands in the failure branch
			// below.
			String code = (String) msg.obj;
			switch (msg.what) {
			// 110 is the what value set in del; any other value is ignored.
			case 110:
				if ("0".equals(code)) {
					Intent intent= new Intent("gain_success");
					con.sendBroadcast(intent);
					Toast.makeText(con, "确认成功", Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
				}else {
					Toast.makeText(con, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};	
	public OrderItemAdapter(Context con, List<Order> orderlist, String pay,
			String used, String delivery, String orderId,ImageLoader imageloader,DisplayImageOptions options) {
		super();
		this.orderlist = orderlist;
		inflater = LayoutInflater.from(con);
		this.pay = pay;
		this.used = used;
		this.con = con;
		this.delivery = delivery;
		this.orderId = orderId;
		this.imageloader=imageloader;
		this.options=options;
	};
	@Override
	public int getCount() {
		return orderlist.size();
	}
	@Override
	public Object getItem(int position) {
		return orderlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		// Rows are inflated once and their child views cached in a ViewHolder tag, so a recycled
		// view only needs rebinding.
		if (convertView==null) {
			h=new ViewHolder();
			convertView=inflater.inflate(R.layout.myorder_no_item, null);
			h.goods_price=(TextView) convertView.findViewById(R.id.goods_price);
			h.goods_count=(TextView) convertView.findViewById(R.id.goods_count);
			h.goods_name=(TextView) convertView.findViewById(R.id.goods_name);
			h.go_comment= (TextView) convertView.findViewById(R.id.go_comment);
			h.goods_image_view_id = (ImageView) convertView.findViewById(R.id.goods_image_view_id);
			h.yes_comment = (TextView) convertView.findViewById(R.id.yes_comment);
			convertView.setTag(h);
		}else{
			h=(ViewHolder) convertView.getTag();
		}
		if (orderlist!=null&&orderlist.size()!=0) {
			// Null or empty fields skip setText, so a recycled row keeps the text it showed for
			// its previous position.
			if (orderlist.get(position).getGoodsName()!=null&&!"".equals(orderlist.get(position).getGoodsName())) {
				h.goods_name.setText(orderlist.get(position).getGoodsName());
			}
			if (orderlist.get(position).getCount()!=null&&!"".equals(orderlist.get(position).getCount())) {
				h.goods_count.setText("x"+orderlist.get(position).getCount());
			}
			if (orderlist.get(position).getPrice()!=null&&!"".equals(orderlist.get(position).getPrice())) {
				h.goods_price.setText(orderlist.get(position).getPrice());
			}
			String imageUrl =orderlist.get(position).getIcon();
			imageloader.displayImage(imageUrl, h.goods_image_view_id, options,new AnimateFirstDisplayListener());
			// The action button appears only when the adapter-wide pay flag is "1"; otherwise it
			// is hidden for every row.
			if("1".equals(pay)){
				Log.v("msg", "do pay");
				// With a null or empty delivery flag the button's label and visibility are left
				// exactly as the recycled view had them.
				if (delivery!=null&&!"".equals(delivery)) {
					if ("1".equals(delivery)) {
						h.go_comment.setVisibility(View.VISIBLE);
						h.go_comment.setText("确认收货");
					}else {
						h.go_comment.setVisibility(View.VISIBLE);
						h.go_comment.setText("未发货");
						h.go_comment.setBackgroundResource(com.renrorio.xgmtmj.R.drawable.comment_goods_graybtn);
					}
					// When the order itself is both paid and used, the delivery-based label is
					// replaced by the comment button, which turns gray once the order's comment
					// flag is "1".
					if ("1".equals(orderlist.get(position).getPay())&&"1".equals(orderlist.get(position).getUsed())) {
						h.go_comment.setText("去评论");
						h.go_comment.setBackgroundResource(com.renrorio.xgmtmj.R.drawable.comment_goods_btn);
						if ("1".equals(orderlist.get(position).getUsed())) {
							if ("1".equals(orderlist.get(position).getComment())) {
								h.go_comment.setText("已评论");
								h.go_comment.setBackgroundResource(com.renrorio.xgmtmj.R.drawable.comment_goods_graybtn);
								h.go_comment.setClickable(false);
								h.go_comment.setVisibility(View.VISIBLE);
							}else {
								h.go_comment.setVisibility(View.VISIBLE);
							}
						}else {
							h.go_comment.setVisibility(View.VISIBLE);
						}
					}
				}
			}else{
				Log.v("msg", "no pay");
				h.go_comment.setVisibility(View.GONE);
			}
		}
		
		// The listener is set again on every bind so the captured position matches the row now
		// shown; setting a listener also makes the view clickable again, so the comment checks
		// inside onClick are what keep a commented order from reacting.
		h.go_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delivery!=null&&!"".equals(delivery)) {
					// The two branches test opposite values of the adapter-wide used flag, so at
					// most one of them runs per tap.
					if ("1".equals(delivery)&&!"1".equals(used)&&!"1".equals(orderlist.get(position).getComment())) {
						loginAlertDialog(position);
					}
					if ("1".equals(used)&&!"1".equals(orderlist.get(position).getComment())) {
						Intent it = new Intent();
						it.putExtra("gid", orderlist.get(position).getGid());
						it.putExtra("infoId", orderlist.get(position).getInfoId());
						it.setClass(con, SendCommentActivity.class);
						con.startActivity(it);
					}
				}
			}
		});	
		return convertView;
	}
	/**
	 * Only the positive button calls del; cancelling just closes the dialog.
	 */
	public void loginAlertDialog(final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setMessage(con.getString(R.string.dia_Confirmreceipt));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				del(pos);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Shared pool singleton, taken once when the adapter is created.
	 */
	ThreadPoolManager manager=ThreadPoolManager.getInstance();
	/**
	 * The request sends the platform id, the stored user's id and the adapter-wide orderId, so
	 * every row posts the same order id; pos is used only for the log line and clickPosition.
	 */
	private void del(final int pos) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", con.getString(R.string.platform_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(con).getId());
				pram.put("orderId", orderId);
				Log.d("msg", "orderNum=====>"+orderlist.get(pos).getOrderNum());
				// Blocking network call, which is why it runs on a pool thread rather than the
				// main thread.
				res = httpUtil.doPost(con.getString(R.string.ip)
						+ con.getString(R.string.Confirmreceipt_url), pram);
				Log.i("msg", "x=====>"+res);
				// Stays "" if parsing throws, which the handler reports as a failure.
				String code = "";
				try {
					code = Utils.analygetCode(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				clickPosition=pos;
				// Message.obtain reuses a pooled Message instead of allocating one for each reply.
				Message msg = Message.obtain();
				msg.obj = code;
				msg.what = 110;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Holds the child views looked up once per inflated row.
	 */
	class ViewHolder{
		TextView goods_name;
		TextView goods_price;
		TextView goods_count;
		ImageView goods_image_view_id;
		TextView go_comment;
		TextView goods_class;
		TextView yes_comment;
		}
}
