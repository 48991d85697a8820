/*
 * Binds SearchList results to search rows, and for result types "1", "2" and "3" shows the goods
 * layout with name, content and an image. Images go through the shared ImageLoader singleton using
 * the options passed in. Each bind first cancels the row's pending image load and puts a
 * placeholder in place, so a recycled row never shows a picture that belongs to another result.
 */
package com.renrorio.xgmtmj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.beans.SearchList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {
		private Context mContext;
		private List<SearchList> searchList;
		private DisplayImageOptions options;
		/**
		 * The list must be non-null, because getCount calls size on it directly.
		 */
		public SearchListAdapter(Context context, List<SearchList> searchList,DisplayImageOptions options) {
			mContext = context;
			this.searchList = searchList;
			this.options=options;
		}

		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.search_list_item,null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.search_content);
				viewHolder.search_goods_content =(TextView) convertView.findViewById(R.id.search_goods_content);
				viewHolder.search_goods_icon =(ImageView) convertView.findViewById(R.id.search_goods_image_view_id);
				viewHolder.search_goods_name =(TextView) convertView.findViewById(R.id.search_goods_name);
				viewHolder.search_layout1 =(LinearLayout) convertView.findViewById(R.id.search_other);
				viewHolder.search_layout2 =(RelativeLayout) convertView.findViewById(R.id.search_goods_Rlayout);
				viewHolder.tip =(TextView) convertView.findViewById(R.id.search_content_tip);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Cancelling first stops an older load that is still running for a recycled view from
			// replacing this row's image after it arrives.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.search_goods_icon);
			viewHolder.search_goods_icon.setImageResource(R.drawable.nopicture);
			// String.contains here asks whether the type is a substring of "1", so a type of "1"
			// matches; a null type throws. A type outside these branches keeps whatever layout
			// visibility and text the view already had, with only the placeholder image reset.
			if ("1".contains(searchList.get(position).getType())) {
				viewHolder.search_layout1.setVisibility(LinearLayout.GONE);
				viewHolder.search_layout2.setVisibility(RelativeLayout.VISIBLE);
				// getName and getGoods_content must be non-null, since toString is called on them.
				viewHolder.search_goods_name.setText(searchList.get(position).getName().toString());
				viewHolder.search_goods_content.setText(searchList.get(position).getGoods_content().toString());
				// The image is loaded only for a non-empty URL; otherwise the placeholder set
				// above stays.
				if (!TextUtils.isEmpty(searchList.get(position).getGoods_image())) {
					ImageLoader.getInstance().displayImage(searchList.get(position).getGoods_image().toString(), viewHolder.search_goods_icon, options);
				}
			}else if ("2".contains(searchList.get(position).getType())) {
				viewHolder.search_layout1.setVisibility(LinearLayout.GONE);
				viewHolder.search_layout2.setVisibility(RelativeLayout.VISIBLE);
				viewHolder.search_goods_name.setText(searchList.get(position).getName().toString());
				viewHolder.search_goods_content.setText(searchList.get(position).getGoods_content().toString());
				if (!TextUtils.isEmpty(searchList.get(position).getGoods_image())) {
					ImageLoader.getInstance().displayImage(searchList.get(position).getGoods_image().toString(), viewHolder.search_goods_icon, options);
				}
			}else if ("3".contains(searchList.get(position).getType())) {
				viewHolder.search_layout1.setVisibility(LinearLayout.GONE);
				viewHolder.search_layout2.setVisibility(RelativeLayout.VISIBLE);
				viewHolder.search_goods_name.setText(searchList.get(position).getName().toString());
				viewHolder.search_goods_content.setText(searchList.get(position).getGoods_content().toString());
				if (!TextUtils.isEmpty(searchList.get(position).getGoods_image())) {
					ImageLoader.getInstance().displayImage(searchList.get(position).getGoods_image().toString(), viewHolder.search_goods_icon, options);
				}
			}
			return convertView;
		}

		/**
		 * Holds the child views looked up once per inflated row.
		 */
		class ViewHolder {
			private TextView tip;
			private TextView name;
			private TextView search_goods_name;
			private TextView search_goods_content;
			private ImageView search_goods_icon;
			RelativeLayout search_layout2;
			LinearLayout search_layout1;
			
		}
	}
