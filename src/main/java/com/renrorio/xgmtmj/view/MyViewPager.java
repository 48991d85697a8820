package com.renrorio.xgmtmj.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for the banners inside a ScrollView: while a finger is on it, the parents may not
 * take the touch away, so a sideways swipe turns the page instead of scrolling the screen.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			// Renewed on every event, because ACTION_DOWN clears the parent's disallow flag each
			// time a new touch starts.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
