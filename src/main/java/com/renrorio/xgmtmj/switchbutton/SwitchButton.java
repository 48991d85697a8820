/*
 * A toggle switch drawn entirely in onDraw, with no images. Clicking flips the checked state
 * through CompoundButton. The setChecked override requests a redraw, so each change repaints the
 * track colour and knob position. Size defaults to 52 by 30 dp unless the layout sets it.
 */
package com.renrorio.xgmtmj.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态；打开时绿色底、圆钮在右，关闭时灰色底、圆钮在左
 */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Forces onDraw to run again so the new state shows at once.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// The default size is scaled by screen density; at density 2.0 it is 104 by 60 px.
		// resolveSize lets an exact or smaller layout size win.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// A corner radius of half the height makes both ends of the track semicircles.
		float r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(isChecked() ? Color.parseColor("#4CD964") : Color.parseColor("#C8C8C8"));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob is inset by 10% of the height. At h=60: r=30, pad=6, knob radius 24, centred at
		// x=30 when off and x=w-30 when on.
		float pad = h * 0.1f;
		canvas.drawCircle(isChecked() ? w - r : r, r, r - pad, paint);
	}
}
