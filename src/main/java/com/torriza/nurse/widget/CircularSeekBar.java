/*
 * Draws a grey full ring and, over it, a coloured arc whose sweep grows with the progress. Both
 * are sized in onSizeChanged and repainted when setProgress changes the value.
 */
package com.torriza.nurse.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle whose arc fills in, clockwise from the top, as the progress goes from 0 to 1800 (the
 * seconds of TimerOrder0's 30-minute countdown).
 */
public class CircularSeekBar extends View {

	private static final int MAX = 1800;

	private int progress = 0;
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF circleBounds = new RectF();

	public CircularSeekBar(Context context) {
		this(context, null);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float strokeWidth = 5 * getResources().getDisplayMetrics().density;
		circlePaint.setColor(0xFFDDDDDD);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(0xFF2BA5E0);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Taking the stroke width off the side keeps half the stroke inside the view on each edge;
		// for example, 200 by 300 at stroke 10 gives bounds (5,55)-(195,245).
		float side = Math.min(w, h) - circlePaint.getStrokeWidth();
		circleBounds.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawArc(circleBounds, 270, 360, false, circlePaint);
		// Start angle 270 is the top; for example, progress 450 sweeps 90 degrees, a quarter
		// circle.
		canvas.drawArc(circleBounds, 270, 360f * progress / MAX, false, progressPaint);
	}

	/** Values above 1800 show a full circle. */
	public void setProgress(int progress) {
		// Negative values clamp to 0, an empty arc.
		this.progress = Math.max(0, Math.min(progress, MAX));
		invalidate();
	}
}
