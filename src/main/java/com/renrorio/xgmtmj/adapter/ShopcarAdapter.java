/*
 * Shows shopping cart groups, each Order with a name, a total price and a nested CusGroupListView
 * of its sub-orders bound through ShopcarItemAdapter. Price changes arrive as "shopcar_update"
 * broadcasts carrying a money delta and a tag naming the group position. The next bind of that
 * position adds the delta to the shown total, rounds it to two decimals, writes it to the Order
 * and to ShopcarSqliteHelper, and resets tag to "-1". "shopcar_del" broadcasts remove a group by
 * index and rebind the nested list. The constructor registers both receivers, and the owner must
 * call unregisterBoradcastReceiver when done with the adapter.
 */
package com.renrorio.xgmtmj.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.activity.GoodsInfoActivity;
import com.renrorio.xgmtmj.activity.StsActivity;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.db.ShopcarSqliteHelper;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.view.CusGroupListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class ShopcarAdapter extends BaseAdapter {

	Context context;
	List<Order> list;
	/**
	 * Holds the holder of whichever row getView bound last; setListViewHeight and the delete
	 * receiver act on that row.
	 */
	ViewHold h = null;
	/**
	 * Scratch value shared by every bind, not kept per row.
	 */
	Double total = 0.00;
	Double freight = 0.00;
	String allSelect;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	String tempprice;
	String tempFreight;
	/**
	 * "-1" means no update is pending; otherwise it is the position, as a decimal string, whose
	 * total must absorb tempprice.
	 */
	String tag = "-1";
	/**
	 * Set through changeSelectedPosition and read by the delete receiver to choose which group's
	 * sub-orders to rebind.
	 */
	int pos = -1;
	ShopcarItemAdapter adapter;

	public ShopcarAdapter(Context context, List<Order> list, String allSelect,ImageLoader imageloader,DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.allSelect = allSelect;
		registerBoradcastReceiver();
		this.imageloader=imageloader;
		this.options=options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void changeSelectedPosition(int pos) {
		this.pos = pos;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shopcar, null);
			h = new ViewHold();
			h.item_name = (TextView) convertView.findViewById(R.id.item_name);
			h.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
			h.listView = (CusGroupListView) convertView.findViewById(R.id.shopcar_listView);
			h.text_showAll = (TextView) convertView.findViewById(R.id.text_showAll);
			convertView.setTag(h);
		} else {
			h = (ViewHold) convertView.getTag();
		}
		// The position is stored as a string tag so it can be compared directly with the tag
		// string from the broadcast.
		h.totalPrice.setTag(position + "");
		if (tag.equals(h.totalPrice.getTag())) {
			// Works from the displayed text, so that text must hold a plain number. Example: shown
			// "10.0", tempprice "-3.5", giving 6.5, which is shown as "6.5" and saved.
			total = Double.parseDouble(h.totalPrice.getText().toString());
			total += Double.parseDouble(tempprice);
			h.totalPrice.setText(subTwoNum(total) + "");

			Order o = list.get(position);
			o.setTotalPrice(subTwoNum(total) + "");
			int update = ShopcarSqliteHelper.getInstance(context).changeOrder(o,SharePerfenceUtil.getUserInfo(context).getId());
			// Reset before the checks below so they take the normal path, and so only one row
			// applies the delta.
			tag = "-1";
			if (update > 0) {
				showToast(context.getString(R.string.do_succeed));
			} else {
				showToast(context.getString(R.string.do_fial));
			}
		}

		if (list.get(position).getOrderList() != null			&& list.get(position).getOrderList().size() != 0) {
			if (list.get(position).getName() != null) {
				h.item_name.setText(list.get(position).getName());
			}
			// While an update is pending for another row, rows bound in the meantime skip
			// reloading their total and rebuilding their nested adapter.
			if (list.get(position).getTotalPrice() != null && "-1".equals(tag)) {
				total = Double.parseDouble(list.get(position).getTotalPrice());
				h.totalPrice.setText(subTwoNum(total) + "");

				Order o1 = list.get(position);
				o1.setTotalPrice(subTwoNum(total) + "");
				ShopcarSqliteHelper.getInstance(context).changeOrder(o1,SharePerfenceUtil.getUserInfo(context).getId());
			}
			if (list.get(position).getOrderList() != null && list.get(position).getOrderList().size() != 0) {
				if ("-1".equals(tag)) {
					// Each normal bind creates a new nested adapter, passing the group position as
					// a string, then sizes the nested list to fit all its rows.
					adapter = new ShopcarItemAdapter(context,list.get(position).getOrderList(),(position)+"",allSelect,imageloader,options);
					h.listView.setAdapter(adapter);
					setListViewHeight();
				}
			}
		}
		h.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pontion,long arg3) {
				Intent intent = new Intent(context,GoodsInfoActivity.class);
				if (list != null && list.size() > position) {
					intent.putExtra("type", "1");intent.putExtra("goods_id", list.get(position).getOrderList().get(pontion).getGid());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Adds up the measured height of every nested row plus the dividers between them and 3 extra
	 * pixels. Example: three rows of 100 px with 1 px dividers give 300 + 2 + 3 = 305.
	 */
	public void setListViewHeight() {
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, h.listView);
				// measure(0, 0) measures with UNSPECIFIED specs, so each row reports its natural
				// height.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = h.listView.getLayoutParams();
			params.height = totalHeight + (h.listView.getDividerHeight() * (adapter.getCount() - 1))+3;
			h.listView.setLayoutParams(params);
		}
	}

	class ViewHold {
		TextView item_name;
		TextView totalPrice;
		CusGroupListView listView;
		TextView text_showAll;
	}

	/**
	 * 数据更改
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, android.content.Intent intent) {
			String action = intent.getAction();
			if (action.equals("shopcar_update")) {
				String type = intent.getStringExtra("type");
				// Only type "1" is handled; storing the delta and the tag and then refreshing is
				// what triggers the update path in getView.
				if ("1".equals(type)) {
					tempprice = intent.getStringExtra("money");
					tag = intent.getStringExtra("tag");
					tempFreight = intent.getStringExtra("freight");
					notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * 数据删除更改
	 */
	private BroadcastReceiver delBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, android.content.Intent intent) {
			String action = intent.getAction();
			if (action.equals("shopcar_del")) {
				String id = intent.getStringExtra("id");
				if (list != null && list.size() > 0) {
					// The id extra is a group index parsed as an int, so a non-numeric id throws;
					// remove(int) removes by index, not by value.
					list.remove(Integer.parseInt(id));
					adapter = new ShopcarItemAdapter(context,list.get(pos).getOrderList(),null,allSelect,imageloader,options);
					h.listView.setAdapter(adapter);
				} else {
					showToast(context.getString(R.string.not_hint_data));
				}
			}
		}
	};

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("shopcar_update");

		IntentFilter delIntentFilter = new IntentFilter();
		delIntentFilter.addAction("shopcar_del");
		StsActivity.registerAppReceiver(context, mBroadcastReceiver, myIntentFilter);
		StsActivity.registerAppReceiver(context, delBroadcastReceiver, delIntentFilter);
	}

	/**
	 * 注销广播
	 */
	public void unregisterBoradcastReceiver() {
		context.unregisterReceiver(mBroadcastReceiver);
		context.unregisterReceiver(delBroadcastReceiver);
	}

	/**
	 * 两位小数
	 */
	public Double subTwoNum(Double num) {
		// Going through the double's string form, for example 2.345 becomes "2.345", keeps the
		// decimal value as printed, and HALF_UP then rounds it to 2.35.
		return new BigDecimal(num + "").setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Long toast used for the save and delete results.
	 */
	public void showToast(String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
