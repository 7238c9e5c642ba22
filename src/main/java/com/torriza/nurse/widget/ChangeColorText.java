/*
 * Draws a tab icon and its label, each as two stacked layers: a plain one and a copy in the
 * highlight colour, whose alphas add up to 255 so setIconAlpha cross-fades between them. The icon,
 * colour, text and text size come from XML attributes in the constructor. onMeasure places the
 * icon square above the text, and onDraw paints both layers.
 */
package com.torriza.nurse.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.torriza.nurse.R;

/**
 * A bottom-tab indicator: an icon over a text. setIconAlpha(1) shows both in the highlight colour,
 * setIconAlpha(0) in their plain look; values between blend the two.
 */
public class ChangeColorText extends View {

	private static final int PLAIN_TEXT_COLOR = 0xFF888888;

	private int color = 0xFF2BA5E0;
	private Bitmap iconBitmap;
	private String text = "";
	private float alpha = 0f;

	private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect iconRect = new Rect();
	private Rect textBound = new Rect();

	public ChangeColorText(Context context) {
		this(context, null);
	}

	public ChangeColorText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChangeColorText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 12sp converted to pixels is the text size used when the attribute is missing.
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorText);
		Drawable icon = a.getDrawable(R.styleable.ChangeColorText_icon);
		if (icon != null) {
			iconBitmap = toBitmap(icon);
		}
		color = a.getColor(R.styleable.ChangeColorText_color, color);
		String t = a.getString(R.styleable.ChangeColorText_text);
		if (t != null) {
			text = t;
		}
		textSize = a.getDimensionPixelSize(R.styleable.ChangeColorText_textSize, textSize);
		a.recycle();

		textPaint.setTextSize(textSize);
		// The text bounds are measured once here; onMeasure and onDraw use them to place the
		// label.
		textPaint.getTextBounds(text, 0, text.length(), textBound);
		// SRC_IN keeps only the icon's opaque shape and fills it with the highlight colour, giving
		// the tinted copy.
		tintPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		setClickable(true);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size is rendered at 48 by 48 pixels.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
				- textBound.height();
		// The icon is the largest square that fits inside the padding and above the text. For
		// example, a 120 by 100 view with no padding and 20 px of text gives side 80, left 20 and
		// top 0, so the icon fills (20,0)-(100,80) and the text baseline in onDraw is 100.
		int side = Math.max(0, Math.min(width, height));
		int left = getMeasuredWidth() / 2 - side / 2;
		int top = (getMeasuredHeight() - textBound.height()) / 2 - side / 2;
		iconRect.set(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// ceil makes any alpha above 0 show some highlight; for example 0.5 gives 128 for the
		// tinted layers and 127 for the plain ones.
		int highlightAlpha = (int) Math.ceil(255 * alpha);
		if (iconBitmap != null) {
			iconPaint.setAlpha(255 - highlightAlpha);
			canvas.drawBitmap(iconBitmap, null, iconRect, iconPaint);
			tintPaint.setAlpha(highlightAlpha);
			canvas.drawBitmap(iconBitmap, null, iconRect, tintPaint);
		}
		float x = getMeasuredWidth() / 2f - textBound.width() / 2f;
		float y = iconRect.bottom + textBound.height();
		textPaint.setColor(PLAIN_TEXT_COLOR);
		textPaint.setAlpha(255 - highlightAlpha);
		canvas.drawText(text, x, y, textPaint);
		textPaint.setColor(color);
		textPaint.setAlpha(highlightAlpha);
		canvas.drawText(text, x, y, textPaint);
	}

	/** 0 plain, 1 highlighted. */
	public void setIconAlpha(float alpha) {
		this.alpha = alpha;
		invalidate();
	}
}
