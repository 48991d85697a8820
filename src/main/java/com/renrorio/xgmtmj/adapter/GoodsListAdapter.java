/*
 * Binds GoodsListBean items to rows from item_goods_list that show an image, a name and a price.
 * Rows are recycled through a ViewHolder kept in the view's tag. On each bind the name is set and
 * the price is shown with a yuan sign in front when it is present. The icon URL is handed to the
 * shared ImageLoader with the given display options.
 */
package com.renrorio.xgmtmj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.beans.GoodsListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品列表：每行一张图片、商品名称和价格。
 */
public class GoodsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<GoodsListBean> goodsList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * isHome is true for the home screen's list; the rows look the same on every list.
	 */
	public GoodsListAdapter(Context context, List<GoodsListBean> goodsList, ImageLoader imageLoader,
			DisplayImageOptions options, boolean isHome) {
		mContext = context;
		this.goodsList = goodsList;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows; getItem and getView assume a non-null list once rows exist.
		return (goodsList == null ? 0 : goodsList.size());
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_goods_list, null);
			viewHolder.goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
			viewHolder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			viewHolder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GoodsListBean goods = goodsList.get(position);
		viewHolder.goods_name.setText(goods.getName());
		// TextUtils.isEmpty is true for both null and "", so a missing price never shows as a lone
		// "￥" or "￥null"; a price of "12.5" shows as "￥12.5".
		if (!TextUtils.isEmpty(goods.getPrice())) {
			viewHolder.goods_price.setText("￥" + goods.getPrice());
		} else {
			// The text must be cleared here because a recycled row may still show the previous
			// item's price.
			viewHolder.goods_price.setText("");
		}
		imageLoader.displayImage(goods.getIcon(), viewHolder.goods_img, options);
		return convertView;
	}

	class ViewHolder {
		private ImageView goods_img;
		private TextView goods_name;
		private TextView goods_price;
	}
}
