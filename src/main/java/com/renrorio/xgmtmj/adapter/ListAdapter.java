package com.renrorio.xgmtmj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.activity.CityActivity;

import java.util.Map;

/**
 * City list of CityActivity. keys are the sorted pinyin initials of the cities (a repeated key
 * carries its index, e.g. "sz3"); map gives the city name of each key. A row shows the upper-case
 * first letter above the name when that letter differs from the row before.
 */
public class ListAdapter extends BaseAdapter {
	private Context mContext;
	private String[] keys;
	private CityActivity activity;
	private Map<String, String> map;

	public ListAdapter(Context mContext, String[] keys, CityActivity activity, Map<String, String> map) {
		this.mContext = mContext;
		this.keys = keys;
		this.activity = activity;
		this.map = map;
	}

	@Override
	public int getCount() {
		return (keys == null ? 0 : keys.length);
	}

	@Override
	public Object getItem(int position) {
		// Returns the city name for the row, not the key.
		return map.get(keys[position]);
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
			// Inflates with the activity when there is one, otherwise with the given context.
			convertView = View.inflate(activity != null ? activity : mContext, R.layout.item_city_list, null);
			viewHolder.alpha = (TextView) convertView.findViewById(R.id.city_alpha);
			viewHolder.name = (TextView) convertView.findViewById(R.id.city_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(map.get(keys[position]));
		String letter = firstLetter(position);
		// The first row always shows its letter. Keys are compared by first letter in upper case,
		// so "bj" and "Bz" share one header "B".
		if (position == 0 || !letter.equals(firstLetter(position - 1))) {
			viewHolder.alpha.setVisibility(View.VISIBLE);
			viewHolder.alpha.setText(letter);
		} else {
			viewHolder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	private String firstLetter(int position) {
		String key = keys[position];
		// A null or empty key gives "", so such rows share one empty header instead of failing in
		// substring.
		if (key == null || key.length() == 0) {
			return "";
		}
		return key.substring(0, 1).toUpperCase();
	}

	class ViewHolder {
		private TextView alpha;
		private TextView name;
	}
}
