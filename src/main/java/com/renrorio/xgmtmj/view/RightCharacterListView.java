/*
 * Draws the strings in b top to bottom, each in an equal-height slot. A touch maps its Y position
 * to a slot index that is kept in choose. The listener is called and the view redrawn only when
 * the slot changes. Lifting or cancelling the touch clears the selection, and setB replaces the
 * strings and resets it.
 */
package com.renrorio.xgmtmj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引：从上到下画出字母，手指按住或滑过时报告所在的字母
 */
public class RightCharacterListView extends View {

	/**
	 * Starts empty: nothing is drawn and touches go to the default View handling until setB
	 * supplies letters.
	 */
	private String[] b = {};
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public RightCharacterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setB(String[] b) {
		this.b = b == null ? new String[0] : b;
		choose = -1;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (b.length == 0) {
			return;
		}
		if (choose != -1) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		// With 27 letters in 540 pixels each slot is 20 pixels tall, and the text size is the
		// smaller of 16 pixels and 14dp.
		float singleHeight = (float) getHeight() / b.length;
		paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().density));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#FF6600") : Color.parseColor("#515151"));
			paint.setFakeBoldText(i == choose);
			canvas.drawText(b[i], getWidth() / 2f, singleHeight * i + singleHeight / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (b.length == 0) {
			return super.onTouchEvent(event);
		}
		// Slot index is y divided by height, times the count. At y=105 in a 540-pixel view with 27
		// letters that gives 5. The clamp makes a finger dragged above or below the view report
		// the first or last letter.
		int c = (int) (event.getY() / getHeight() * b.length);
		c = Math.max(0, Math.min(b.length - 1, c));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (c != choose) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		// Returning true for every action keeps the following move and up events coming to this
		// view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
