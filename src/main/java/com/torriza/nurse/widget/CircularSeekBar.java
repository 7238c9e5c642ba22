package com.torriza.nurse.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torriza.nurse.R;

/**
 * A circle whose arc, from start_angle to end_angle, fills in as the progress goes from 0 to
 * circle_max, with a pointer at the end of the filled part.
 */
public class CircularSeekBar extends View {

	private int progress = 0;
	private int max = 100;
	private float startAngle = 270;
	private float endAngle = 270;
	private float strokeWidth;
	private float pointerRadius;

	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF circleBounds = new RectF();

	public CircularSeekBar(Context context) {
		this(context, null);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		int circleColor = 0xFFDDDDDD;
		int progressColor = 0xFF2BA5E0;
		int pointerColor = 0xFF1B85B8;
		int fillColor = 0x00000000;
		strokeWidth = 5 * dp;
		pointerRadius = 7 * dp;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSeekBar);
			progress = a.getInt(R.styleable.CircularSeekBar_progress, progress);
			max = a.getInt(R.styleable.CircularSeekBar_circle_max, max);
			startAngle = a.getFloat(R.styleable.CircularSeekBar_start_angle, startAngle);
			endAngle = a.getFloat(R.styleable.CircularSeekBar_end_angle, endAngle);
			strokeWidth = a.getFloat(R.styleable.CircularSeekBar_circle_stroke_width, 5) * dp;
			pointerRadius = a.getFloat(R.styleable.CircularSeekBar_pointer_radius, 7) * dp;
			circleColor = a.getColor(R.styleable.CircularSeekBar_circle_color, circleColor);
			progressColor = a.getColor(R.styleable.CircularSeekBar_circle_progress_color, progressColor);
			pointerColor = a.getColor(R.styleable.CircularSeekBar_pointer_color, pointerColor);
			fillColor = a.getColor(R.styleable.CircularSeekBar_circle_fill, fillColor);
			a.recycle();
		}
		circlePaint.setColor(circleColor);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setColor(fillColor);
		pointerPaint.setColor(pointerColor);
	}

	/** The whole arc in degrees. */
	private float getTotalDegrees() {
		float total = (360 + endAngle - startAngle) % 360;
		return total == 0 ? 360 : total;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float side = Math.min(w, h) - 2 * Math.max(strokeWidth / 2, pointerRadius);
		float left = (w - side) / 2;
		float top = (h - side) / 2;
		circleBounds.set(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = getTotalDegrees();
		float sweep = max > 0 ? total * progress / max : 0;
		canvas.drawArc(circleBounds, startAngle, total, false, fillPaint);
		canvas.drawArc(circleBounds, startAngle, total, false, circlePaint);
		canvas.drawArc(circleBounds, startAngle, sweep, false, progressPaint);
		double angle = Math.toRadians(startAngle + sweep);
		float cx = circleBounds.centerX() + (float) (circleBounds.width() / 2 * Math.cos(angle));
		float cy = circleBounds.centerY() + (float) (circleBounds.height() / 2 * Math.sin(angle));
		canvas.drawCircle(cx, cy, pointerRadius, pointerPaint);
	}

	/** Values above circle_max show a full circle. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}
}
