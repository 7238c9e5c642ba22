/*
 * Draws a ring with a centred text and, while spinning, an arc that runs round it. The constructor
 * reads colours, widths and speed from XML attributes into paints, and onSizeChanged fits the ring
 * to the view. spin() and stopSpinning() start and stop a Handler loop that moves the arc's angle
 * and redraws.
 */
package com.torriza.nurse.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.torriza.nurse.R;

/**
 * A ring with a text in its middle; while spinning, a bar runs round the ring.
 */
public class ProgressWheel extends View {

	/** True between spin() and stopSpinning(). */
	public boolean isSpinning = false;

	private String text = "";
	private int textColor = 0xFF333333;
	private int barColor = 0xFF2BA5E0;
	private int rimColor = 0xFFDDDDDD;
	private int circleColor = 0x00000000;
	private int contourColor = 0x00000000;
	private float textSize;
	private float rimWidth;
	private float barWidth;
	private float contourSize;
	private int barLength = 60;
	private int spinSpeed = 6;
	private int delayMillis = 30;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF circleBounds = new RectF();
	private float progress = 0;

	/**
	 * Bound to the looper of the thread that builds the view, where spinner then runs.
	 */
	private Handler handler = new Handler();
	/**
	 * Each tick moves the arc spinSpeed degrees, wrapped to 0-359, and reposts itself after
	 * delayMillis; the defaults 6 and 30 give a full turn every 60 ticks, about 1.8 seconds.
	 */
	private Runnable spinner = new Runnable() {

		@Override
		public void run() {
			progress = (progress + spinSpeed) % 360;
			invalidate();
			handler.postDelayed(this, delayMillis);
		}
	};

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		rimWidth = 4 * dp;
		barWidth = 4 * dp;
		contourSize = 0;
		// Without attributes the defaults above stay: 20sp text, 4dp rim and bar, and no contour.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
			String t = a.getString(R.styleable.ProgressWheel_pw_text);
			if (t != null) {
				text = t;
			}
			textColor = a.getColor(R.styleable.ProgressWheel_pw_textColor, textColor);
			textSize = a.getDimension(R.styleable.ProgressWheel_pw_textSize, textSize);
			barColor = a.getColor(R.styleable.ProgressWheel_pw_barColor, barColor);
			rimColor = a.getColor(R.styleable.ProgressWheel_pw_rimColor, rimColor);
			rimWidth = a.getDimension(R.styleable.ProgressWheel_pw_rimWidth, rimWidth);
			spinSpeed = a.getInt(R.styleable.ProgressWheel_pw_spinSpeed, spinSpeed);
			delayMillis = a.getInt(R.styleable.ProgressWheel_pw_delayMillis, delayMillis);
			circleColor = a.getColor(R.styleable.ProgressWheel_pw_circleColor, circleColor);
			barWidth = a.getDimension(R.styleable.ProgressWheel_pw_barWidth, barWidth);
			barLength = a.getDimensionPixelSize(R.styleable.ProgressWheel_pw_barLength, barLength);
			contourColor = a.getColor(R.styleable.ProgressWheel_pw_contourColor, contourColor);
			contourSize = a.getDimension(R.styleable.ProgressWheel_pw_contourSize, contourSize);
			a.recycle();
		}
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		barPaint.setColor(barColor);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		rimPaint.setColor(rimColor);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
		circlePaint.setColor(circleColor);
		contourPaint.setColor(contourColor);
		contourPaint.setStyle(Paint.Style.STROKE);
		contourPaint.setStrokeWidth(contourSize);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float side = Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom());
		float stroke = Math.max(rimWidth, barWidth);
		// The ring is the largest centred square inside the padding, pulled in by half the thicker
		// stroke so neither stroke is clipped; for example, 200 by 150 with no padding and an 8 px
		// stroke gives (29,4)-(171,146).
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - side) / 2 + stroke / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - side) / 2 + stroke / 2;
		circleBounds.set(left, top, left + side - stroke, top + side - stroke);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// circlePaint keeps the default fill style, so this fills the inside; its default colour
		// is fully transparent.
		canvas.drawArc(circleBounds, 0, 360, false, circlePaint);
		canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
		if (contourSize > 0) {
			canvas.drawArc(circleBounds, 0, 360, false, contourPaint);
		}
		if (isSpinning) {
			// Subtracting 90 starts progress 0 at the top, and the arc sweeps barLength degrees
			// from there.
			canvas.drawArc(circleBounds, progress - 90, barLength, false, barPaint);
		}
		float textWidth = textPaint.measureText(text);
		float x = getWidth() / 2f - textWidth / 2;
		// ascent is negative, so moving the baseline down by half of minus (descent + ascent)
		// centres the glyphs vertically.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, x, y, textPaint);
	}

	public void spin() {
		// The guard prevents a second post of the same runnable, which would make it tick twice as
		// often.
		if (!isSpinning) {
			isSpinning = true;
			handler.post(spinner);
		}
	}

	public void stopSpinning() {
		isSpinning = false;
		progress = 0;
		// Removing the posted runnable ends the loop, and the reset progress makes the next spin
		// start at the top.
		handler.removeCallbacks(spinner);
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}
}
