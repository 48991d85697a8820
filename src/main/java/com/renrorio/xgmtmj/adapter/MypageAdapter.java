package com.renrorio.xgmtmj.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of a ViewPager made from ready views (banner and picture pagers).
 */
public class MypageAdapter extends PagerAdapter {
	private ArrayList<View> viewlist;

	public MypageAdapter(ArrayList<View> viewlist) {
		this.viewlist = viewlist;
	}

	@Override
	public int getCount() {
		return (viewlist == null ? 0 : viewlist.size());
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the view itself, so the match is by identity.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewlist.get(position);
		// A page view can still sit in the pager from an earlier pass; it is added only once.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view. It stays in viewlist and can be added again.
		container.removeView((View) object);
	}
}
