/*
 * Shows a one-page ViewPager holding a blank full-size ImageView, with one indicator dot, and
 * moves on to MainActivity when the user touches it. isLast starts true, and a page change sets it
 * again only when page 0 is selected. With a single page, every touch-down therefore starts
 * MainActivity. This activity does not finish itself when it does so.
 */
package com.renrorio.xgmtmj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.MypageAdapter;

import java.util.ArrayList;

public class AdActivity extends StsActivity implements GestureDetector.OnGestureListener{
	ArrayList<View> viewlist;
	ViewPager ad_viewpager_id;
	/**
	 * True while the shown page is page 0, which is the only and so the last page.
	 */
	boolean isLast = true;
	ImageView[] dotViews;
	ViewGroup group;
	int total;
	ImageView ajump;
	RelativeLayout jump;
	/**
	 * The detector reports to this activity's gesture callbacks below.
	 */
	private GestureDetector gestureDetector = new GestureDetector(this);
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		jump = (RelativeLayout) findViewById(R.id.layout_jump);
		ad_viewpager_id = (ViewPager) findViewById(R.id.ad_viewpager_id);
		initviewpage();
		// setPoint runs after the pager is built but before any touch can arrive, so dotViews
		// exists before onPageSelected reads it.
		setPoint();
		ad_viewpager_id.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag =false;
				// A touch on the last page starts MainActivity once, on its down event; a swipe
				// is such a touch too.
				if(isLast && event.getAction() == MotionEvent.ACTION_DOWN){
					startActivity(new Intent(AdActivity.this,MainActivity.class));
					flag = gestureDetector.onTouchEvent(event);
				}
				return flag;
			}
		});
	}
	
	private void setPoint(){
		// One dot per page. onPageSelected indexes dotViews by page position, so adding pages
		// without adding dots would overrun this array.
		dotViews = new ImageView[1];
		for(int i = 0; i<1; i++){
			// Each dot is built in the shared dotView field and then stored in the array. It gets
			// 8 px of right padding as spacing.
			dotView = new ImageView(this);
			dotView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			dotView.setPadding(0, 0, 8, 0);
			dotViews[i] = dotView;
			if(i==0){
				dotViews[i].setImageResource(R.drawable.home_img_point_yes);
			}else{
				dotViews[i].setImageResource(R.drawable.home_img_point_no);
			}
			group.addView(dotViews[i]);
		}
	}
	ImageView dotView;
	private void initviewpage() {
		viewlist = new ArrayList<View>();
		// The loop builds one page. The image views get no picture here.
		for (int i = 0; i <1; i++) {
			ImageView view = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(layout);
			viewlist.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		ad_viewpager_id.setAdapter(adapter);
		ad_viewpager_id.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				
				// The selected dot gets the "yes" image and every other dot gets the "no" image.
				for(int i = 0; i<dotViews.length;i++){
					dotViews[arg0].setImageResource(R.drawable.home_img_point_yes);
					if(arg0!=i){
						dotViews[i].setImageResource(R.drawable.home_img_point_no);
					}
				}
				// Selecting page 0 re-enables the jump on touch, and any other page disables it.
				if (arg0 == 0) {
					isLast = true;
					total = arg0;
				} else {
					isLast = false;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true makes the touch listener consume the down event that starts MainActivity.
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward fling of more than 40 px on the last page opens MainActivity; a rightward one
		// is reported as unhandled. The touch listener hands the detector only down events, so no
		// fling is reported now.
		if(e1.getX()-e2.getX() > 40 && isLast){
			startActivity(new Intent(AdActivity.this,MainActivity.class));
		}else if(e2.getX() - e1.getX() > 40){
			return false;
		}
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
