/*
 * Takes over all drawing from CheckBox, because onDraw never calls super, so no label or button
 * drawable appears. onMeasure proposes a default size, and onDraw repaints from isChecked() on
 * every call, reusing one Paint and one RectF.
 */
package com.torriza.nurse.widget.compoundbuttonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox drawn as a switch: a track, coloured when checked, with the knob at its right end
 * when checked and at its left end when not. A tap toggles it as any CheckBox.
 */
public class CheckSwitchButton extends CheckBox {

	private static final int COLOR_ON = 0xFF2BA5E0;
	private static final int COLOR_OFF = 0xFFCCCCCC;
	private static final int COLOR_KNOB = 0xFFFFFFFF;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public CheckSwitchButton(Context context) {
		super(context);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		// Asks for 52×30 dp. resolveSize keeps this within an AT_MOST limit and gives way to an
		// EXACTLY size from the parent.
		setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec),
				resolveSize((int) (30 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float dp = getResources().getDisplayMetrics().density;
		// The track keeps a 1.7:1 ratio and is centred in the given size. In a 100×30 view, h =
		// min(30, 58.8) = 30, w = 51 and left = 24.5.
		float h = Math.min(getHeight(), getWidth() / 1.7f);
		float w = h * 1.7f;
		float left = (getWidth() - w) / 2;
		float top = (getHeight() - h) / 2;
		track.set(left, top, left + w, top + h);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		// The knob's radius is 2 dp less than half the track height, which leaves a rim of track
		// colour around it.
		float r = h / 2 - 2 * dp;
		// The knob's centre sits h/2 in from the chosen end, so it lines up with the rounded cap.
		float cx = isChecked() ? track.right - h / 2 : track.left + h / 2;
		paint.setColor(COLOR_KNOB);
		canvas.drawCircle(cx, track.centerY(), r, paint);
	}
}
