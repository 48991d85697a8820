/*
 * Binds ClassBeans categories to grid cells from item_home_class, each with an icon and a name.
 * The constructor reads the default display's pixel width once through the WindowManager and keeps
 * a quarter of it. Every newly inflated cell is given that fixed width, and recycled cells keep
 * the params set when they were inflated. Child views are cached in a ViewHolder tag, and icons
 * load through the shared ImageLoader.
 */
package com.renrorio.xgmtmj.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.beans.ClassBeans;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页分类表格：每格一个图标和分类名，宽为屏幕的四分之一。
 */
public class HomeClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClassBeans> classList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/** 每格的宽度（屏幕宽的四分之一） */
	private int itemWidth;

	public HomeClassAdapter(Context context, List<ClassBeans> classList, WindowManager wm, ImageLoader imageLoader,
			DisplayImageOptions options) {
		mContext = context;
		this.classList = classList;
		this.imageLoader = imageLoader;
		this.options = options;
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Integer division drops the remainder: a 1080-pixel-wide screen gives 270 per cell, and
		// so does a 1081-pixel one. The width is read only here, so it changes only when a new
		// adapter is built.
		itemWidth = metrics.widthPixels / 4;
	}

	@Override
	public int getCount() {
		// A null category list gives an empty grid.
		return (classList == null ? 0 : classList.size());
	}

	@Override
	public Object getItem(int position) {
		return classList.get(position);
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
			convertView = View.inflate(mContext, R.layout.item_home_class, null);
			// The cell is inflated with no parent, so it gets no layout params from its XML root;
			// these AbsListView params give it the quarter-screen width and a content height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.class_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.class_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ClassBeans bean = classList.get(position);
		viewHolder.name.setText(bean.getName());
		imageLoader.displayImage(bean.getIcon(), viewHolder.icon, options);
		return convertView;
	}

	class ViewHolder {
		private ImageView icon;
		private TextView name;
	}
}
