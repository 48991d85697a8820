/*
 * Lays out the submit-order page as one block per seller Order, each listing that seller's
 * getOrderList goods. The goods rows reuse item_shopcar_goods with the checkbox hidden. Goods rows
 * are rebuilt on every bind, while each block and its remark TextWatcher are reused through the
 * ViewHolder. The watcher writes typed text into whichever seller the holder's position currently
 * names. Plus/minus taps call changeCount, which edits the goods and seller Orders in place,
 * refreshes the count and seller total views, and sends a type "1" submitorder_update with money
 * and freight deltas.
 */
package com.renrorio.xgmtmj.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

/**
 * 提交订单页：每个商家一块（商家名、商品、备注）。备注写入该商家 Order 的 remark；
 * 数量改变时发送 submitorder_update 广播（type "1"，money 为价格变化，freight 为运费变化）。
 */
public class SubmitOrderAdapter extends BaseAdapter {

	Context context;
	List<Order> list;
	LayoutInflater inflater;
	private ImageLoader imageloader;
	private DisplayImageOptions options;

	public SubmitOrderAdapter(Context context, List<Order> list, ImageLoader imageloader,
			DisplayImageOptions options) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the TextWatcher and click listeners can capture the holder and read
		// its current fields at event time.
		final ViewHolder h;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_submit_order, null);
			h = new ViewHolder();
			h.seller_name = (TextView) convertView.findViewById(R.id.submit_seller_name);
			h.goods_layout = (LinearLayout) convertView.findViewById(R.id.submit_goods_layout);
			h.seller_total = (TextView) convertView.findViewById(R.id.submit_seller_total);
			h.remark = (EditText) convertView.findViewById(R.id.submit_remark);
			// 备注随输入写入当前这一块对应的商家
			h.remark.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The range check ignores edits while position is -1 during rebinding, and
					// also when the list has become shorter than the stored position.
					if (h.position >= 0 && h.position < list.size()) {
						list.get(h.position).setRemark(s.toString());
					}
				}
			});
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		final Order seller = list.get(position);
		// setText below fires afterTextChanged. Position is therefore cleared before it and
		// restored only after it, so loading this seller's remark is not copied into the seller
		// the recycled block showed before.
		h.position = -1;
		h.remark.setText(seller.getRemark() == null ? "" : seller.getRemark());
		h.position = position;
		h.seller_name.setText(seller.getName());
		h.seller_total.setText(seller.getTotalPrice());
		// Goods rows are cleared and inflated again on every bind, because each seller can have a
		// different number of goods.
		h.goods_layout.removeAllViews();
		if (seller.getOrderList() != null) {
			for (final Order goods : seller.getOrderList()) {
				// Inflating with the parent but attachToRoot false keeps the row's XML layout
				// params; the row is attached by the addView call below.
				View item = inflater.inflate(R.layout.item_shopcar_goods, h.goods_layout, false);
				item.findViewById(R.id.goods_select).setVisibility(View.GONE);
				((TextView) item.findViewById(R.id.goods_name)).setText(goods.getGoodsName());
				((TextView) item.findViewById(R.id.goods_price)).setText("￥" + goods.getPrice());
				final TextView count = (TextView) item.findViewById(R.id.goods_count);
				count.setText(goods.getCount());
				imageloader.displayImage(goods.getIcon(), (ImageView) item.findViewById(R.id.goods_img),
						options, new AnimateFirstDisplayListener());
				item.findViewById(R.id.goods_minus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each listener captures this seller, this goods item, its count view and
						// the block's total view, so a tap updates only this row and its block.
						changeCount(seller, goods, -1, count, h.seller_total);
					}
				});
				item.findViewById(R.id.goods_plus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeCount(seller, goods, 1, count, h.seller_total);
					}
				});
				h.goods_layout.addView(item);
			}
		}
		return convertView;
	}

	/**
	 * 数量加减：最少为 1；改动该商家的合计并通知提交订单页改总价
	 */
	private void changeCount(Order seller, Order goods, int change, TextView countView, TextView totalView) {
		int count;
		double price;
		BigDecimal unitFreight;
		try {
			// If the count, price or freight is missing or unparsable, the tap does nothing at
			// all.
			count = Integer.parseInt(goods.getCount());
			price = Double.parseDouble(goods.getPrice());
			// Unit freight is rounded to two places with HALF_UP. For example, freight "10" over
			// count 3 gives 3.33; a plus tap then stores "13.32" and sends a freight delta of
			// "3.33".
			unitFreight = new BigDecimal(goods.getFreight()).divide(new BigDecimal(count), 2, BigDecimal.ROUND_HALF_UP);
		} catch (NumberFormatException | NullPointerException e) {
			return;
		}
		// The count stays at least 1: a minus tap at count 1 changes nothing and sends nothing.
		if (count + change < 1) {
			return;
		}
		goods.setCount(String.valueOf(count + change));
		countView.setText(goods.getCount());
		// The money delta is unit price times change as a double; price "9.9" with a minus tap
		// gives -9.9.
		double money = price * change;
		// 运费按件计：这一行的运费与商家的运费随数量一起改
		BigDecimal freight = unitFreight.multiply(new BigDecimal(change));
		goods.setFreight(unitFreight.multiply(new BigDecimal(count + change)).toString());
		try {
			// The seller's freight and total sit in their own try block. An unparsable seller
			// value skips only these updates, while the goods change and the broadcast still go
			// out.
			seller.setFreight(new BigDecimal(seller.getFreight()).add(freight).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			seller.setTotalPrice(new BigDecimal(seller.getTotalPrice()).add(new BigDecimal(String.valueOf(money)))
					.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			totalView.setText(seller.getTotalPrice());
		} catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("submitorder_update");
		intent.putExtra("type", "1");
		intent.putExtra("money", String.valueOf(money));
		// The freight delta keeps scale 2 from the unit freight, so it is sent as text such as
		// "3.33" or "-3.33".
		intent.putExtra("freight", freight.toString());
		context.sendBroadcast(intent);
	}

	class ViewHolder {
		/**
		 * 这一块对应的商家位置，绑定数据时为 -1，避免回填备注时写错商家
		 */
		int position = -1;
		TextView seller_name;
		LinearLayout goods_layout;
		TextView seller_total;
		EditText remark;
	}
}
