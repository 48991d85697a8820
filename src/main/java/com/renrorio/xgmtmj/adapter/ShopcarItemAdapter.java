/*
 * Shows one seller's goods inside the shopping cart and turns checkbox and plus/minus taps into
 * shared state and broadcasts. Selection lives in the static MyShopCarActivity.selectList, not in
 * the adapter. Each bind reads the checkbox state from that list, and each checkbox click updates
 * it before sending a type "2" shopcar_update. A plus or minus tap goes to changeCount. That
 * method edits the Order in place, scales the row's freight with the new count, saves the order
 * through ShopcarSqliteHelper under the logged-in user's id, redraws the rows and broadcasts the
 * price and freight deltas.
 */
package com.renrorio.xgmtmj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.activity.MyShopCarActivity;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.db.ShopcarSqliteHelper;
import com.renrorio.xgmtmj.utils.AnimateFirstDisplayListener;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

/**
 * 购物车中一个商家的商品列表：选择框、图片、名称、价格、数量（- / +）。
 * 选中的商品记在 MyShopCarActivity.selectList，选择改变时发送
 * shopcar_update（type "2"，tag 商家位置）给购物车页面。数量改变时保存到购物车数据库，并发送
 * shopcar_update（type "1"，money 为价格变化，tag 为商家位置，freight 为运费变化）。
 */
public class ShopcarItemAdapter extends BaseAdapter {

	Context context;
	List<Order> list;
	LayoutInflater inflater;
	/**
	 * 商家在购物车列表中的位置
	 */
	String sellerPosition;
	private ImageLoader imageloader;
	private DisplayImageOptions options;

	/**
	 * allSelect "1" 为全选：这时 MyShopCarActivity 已把所有商品放进 selectList，列表重建后也保持
	 * 用户之后的改动，所以选择框只看 selectList。
	 */
	public ShopcarItemAdapter(Context context, List<Order> list, String sellerPosition, String allSelect,
			ImageLoader imageloader, DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.sellerPosition = sellerPosition;
		this.imageloader = imageloader;
		this.options = options;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shopcar_goods, null);
			h = new ViewHolder();
			h.goods_select = (CheckBox) convertView.findViewById(R.id.goods_select);
			h.goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
			h.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			h.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			h.goods_count = (TextView) convertView.findViewById(R.id.goods_count);
			h.goods_minus = (TextView) convertView.findViewById(R.id.goods_minus);
			h.goods_plus = (TextView) convertView.findViewById(R.id.goods_plus);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		final Order order = list.get(position);
		h.goods_name.setText(order.getGoodsName());
		h.goods_price.setText("￥" + order.getPrice());
		h.goods_count.setText(order.getCount());
		imageloader.displayImage(order.getIcon(), h.goods_img, options, new AnimateFirstDisplayListener());
		// The checked state is recomputed from selectList on every bind, because a recycled row
		// may still show the check of another order.
		h.goods_select.setChecked(MyShopCarActivity.selectList.contains(order));
		// Listeners are replaced on every bind so that the captured final order belongs to this
		// position, not to the row the view was first built for.
		h.goods_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled when onClick runs, so isChecked is the new
				// state; the contains check keeps an order from being added twice.
				if (((CheckBox) v).isChecked()) {
					if (!MyShopCarActivity.selectList.contains(order)) {
						MyShopCarActivity.selectList.add(order);
					}
				} else {
					MyShopCarActivity.selectList.remove(order);
				}
				Intent intent = new Intent("shopcar_update");
				intent.putExtra("type", "2");
				intent.putExtra("tag", sellerPosition + "");
				context.sendBroadcast(intent);
			}
		});
		h.goods_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(order, -1);
			}
		});
		h.goods_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(order, 1);
			}
		});
		return convertView;
	}

	/**
	 * 数量加减：最少为 1。保存后通知商家合计与购物车页面
	 */
	private void changeCount(Order order, int change) {
		int count = parseCount(order.getCount());
		// The count never drops below 1: at count 1 a minus tap returns before anything is saved,
		// redrawn or broadcast.
		if (count + change < 1) {
			return;
		}
		// 商品的运费（postage）是这一行的运费，即单件运费 × 数量，随数量一起改
		double unitFreight = parsePrice(order.getFreight()) / count;
		order.setCount(String.valueOf(count + change));
		order.setFreight(twoNum(unitFreight * (count + change)));
		// The changed order is saved before the redraw and broadcast, so the cart page reacts to a
		// state that has already been written.
		ShopcarSqliteHelper.getInstance(context).changeOrderItem(order,
				SharePerfenceUtil.getUserInfo(context).getId());
		notifyDataSetChanged();
		Intent intent = new Intent("shopcar_update");
		intent.putExtra("type", "1");
		// The money delta is unit price times change; price "12.5" with a minus tap sends "-12.5".
		// An unparsable price sends "0.0".
		intent.putExtra("money", String.valueOf(parsePrice(order.getPrice()) * change));
		intent.putExtra("tag", sellerPosition + "");
		intent.putExtra("freight", twoNum(unitFreight * change));
		context.sendBroadcast(intent);
	}

	private String twoNum(double num) {
		// String.valueOf is used first so that BigDecimal gets the short decimal text and not the
		// binary value of the double. With HALF_UP, 2.675 becomes "2.68", whereas new
		// BigDecimal(2.675) would round to "2.67".
		return new BigDecimal(String.valueOf(num)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	private int parseCount(String count) {
		try {
			// Integer.parseInt throws NumberFormatException for null as well as for bad text, so
			// either case counts as one item.
			return Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private double parsePrice(String price) {
		try {
			return Double.parseDouble(price);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	class ViewHolder {
		CheckBox goods_select;
		ImageView goods_img;
		TextView goods_name;
		TextView goods_price;
		TextView goods_count;
		TextView goods_minus;
		TextView goods_plus;
	}
}
