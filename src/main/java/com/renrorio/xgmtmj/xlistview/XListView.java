/*
 * Pull-to-refresh works by raising the top padding. Moves in onTouchEvent grow mPullHeight,
 * setPullHeight pushes the rows down, and dispatchDraw writes a hint in the gap. The state goes
 * NORMAL to READY once the pull passes mHeaderHeight, to REFRESHING on release, and back only
 * through stopRefresh, which the listener must call. The footer text starts one onLoadMore at a
 * time until stopLoadMore.
 */
package com.renrorio.xgmtmj.xlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;

/**
 * 下拉刷新、点击加载更多的ListView。下拉时列表整体下移，上方空出的地方写着提示文字，
 * 拉过60dp松手即调用onRefresh；加载更多是列表底部的一行（不算作列表项，不影响点击的位置）。
 */
public class XListView extends ListView {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	/** 手指移动距离与下拉距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 marks that no gesture is in progress. Up and cancel reset it, and a move that arrives
	 * without a down starts measuring from itself.
	 */
	private float mLastY = -1;
	private boolean mPulling;
	private int mPullHeight;
	/**
	 * Both the pull distance needed to refresh and the gap kept open while refreshing.
	 */
	private int mHeaderHeight;
	/**
	 * Read once, so the pull is added on top of the layout's own padding instead of building on
	 * itself.
	 */
	private int mBasePaddingTop;
	private int mState = STATE_NORMAL;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextView mFooterHint;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);
		mBasePaddingTop = getPaddingTop();
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setColor(Color.parseColor("#666666"));
		mPaint.setTextAlign(Paint.Align.CENTER);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added as non-selectable, so the footer row does not respond to list item clicks.
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 显示或隐藏底部的“查看更多”
	 */
	public void setPullLoadEnable(boolean enable) {
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Switching load-more on or off also clears any pending loading flag and restores the
		// normal footer text.
		stopLoadMore();
	}

	public void stopRefresh() {
		mState = STATE_NORMAL;
		setPullHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Taps while a load is pending are ignored until stopLoadMore clears the flag.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText(R.string.xlistview_footer_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * An empty list counts as being at the top.
	 */
	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setPullHeight(int height) {
		// Clamped at zero, so pushing back up past the start closes the gap but never makes
		// negative padding.
		mPullHeight = Math.max(0, height);
		setPadding(getPaddingLeft(), mBasePaddingTop + mPullHeight, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Only the change since the last event is applied. A 90-pixel finger move grows the
			// pull by 50 (90 / 1.8).
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once a gap is showing, moves in either direction resize it, so pushing up hides it
			// again. Returning true stops the list from scrolling at the same time.
			if (mPullHeight > 0 || (deltaY > 0 && atTop())) {
				mPulling = true;
				setPullHeight(mPullHeight + (int) (deltaY / OFFSET_RADIO));
				if (mState != STATE_REFRESHING) {
					// While refreshing, further pulling does not drop the state back to READY or
					// NORMAL.
					mState = mPullHeight > mHeaderHeight ? STATE_READY : STATE_NORMAL;
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A release past the threshold starts a refresh. Otherwise the gap collapses to zero.
			if (mState == STATE_READY) {
				mState = STATE_REFRESHING;
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
			// stopRefresh may already have run inside onRefresh
			setPullHeight(mState == STATE_REFRESHING ? mHeaderHeight : 0);
			if (mPulling) {
				// 下拉结束的抬手不算点击列表项
				mPulling = false;
				// Replaying the release as a cancel ends the list's own press tracking without
				// performing an item click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPullHeight > 0) {
			// The hint text follows the state, and it is centered vertically in the gap above the
			// first row.
			int hint = mState == STATE_REFRESHING ? R.string.xlistview_header_hint_loading
					: mState == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal;
			canvas.drawText(getResources().getString(hint), getWidth() / 2f,
					mBasePaddingTop + mPullHeight / 2f + mPaint.getTextSize() / 3, mPaint);
		}
	}

	/**
	 * 下拉刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
