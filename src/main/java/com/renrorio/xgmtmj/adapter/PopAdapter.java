/*
 * Binds ClassBeans category entries to popup rows that show each entry's name and count, highlight
 * the one row whose index equals selectedPosition, and show an arrow for entries that have a
 * subclass. Callers pick the highlighted row through setSelectedPosition and must refresh the list
 * themselves, because the setter does not call notifyDataSetChanged.
 */
package com.renrorio.xgmtmj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.beans.ClassBeans;

import java.util.List;

public class PopAdapter extends BaseAdapter {
	private List<ClassBeans> listTem;
	private Context mContext;
	/**
	 * -1 matches no position, so no row is highlighted until a selection is set.
	 */
	private int selectedPosition = -1;
	
	public PopAdapter(Context mContext, List<ClassBeans> listTem) {
		this.mContext = mContext;
		this.listTem = listTem;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return (listTem == null ? 0 : listTem.size());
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
			convertView = View.inflate(mContext, R.layout.subclass_popitem, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_id);
			viewHolder.countText = (TextView) convertView.findViewById(R.id.count_id);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.colorlayout);
			viewHolder.menu_arrow = (ImageView) convertView.findViewById(R.id.menu_arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameText.setText(listTem.get(position).getName());
		viewHolder.countText.setText(String.valueOf(listTem.get(position).getCount()));
		// Background resource 0 clears the highlight, so a recycled view that was selected does
		// not keep its color.
		if (selectedPosition == position) {
			viewHolder.relativeLayout.setBackgroundResource(R.color.subclass_bg);
		} else {
			viewHolder.relativeLayout.setBackgroundResource(0);
		}
		if (listTem.size()>0) {
			// Any non-null subclass value shows the arrow; the visibility is set on both paths so
			// recycled rows stay correct.
			if (listTem.get(position).getSubclass()!=null) {
				viewHolder.menu_arrow.setVisibility(View.VISIBLE);
			}else {
				viewHolder.menu_arrow.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	class ViewHolder {
		private TextView nameText;
		private TextView countText;
		private RelativeLayout relativeLayout;
		private ImageView menu_arrow;
	}
}
