/*
 * Builds a message-list row in code rather than from XML. The constructor creates the icon, time,
 * title, subtitle and badge views and places them with RelativeLayout rules that refer to
 * generated ids. It then reads src and text from the layout attributes. Callers fill the row
 * afterwards through the setters, and the badge stays hidden until setBadgeText or
 * setBadgeVisibility shows it.
 */
package com.mylib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A row of a message list: icon, title, time, the latest message as subtitle, and a badge with the
 * unread count. The icon is android:src and the title android:text in the layout.
 */
public class MessageItemView extends RelativeLayout {

	private TextView tvTitle;
	private TextView tvSubTitle;
	private TextView tvTime;
	private TextView tvBadge;

	public MessageItemView(Context context) {
		this(context, null);
	}

	public MessageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 10dp padding also serves as the gap between the icon and the text columns.
		int pad = dp(10);
		setPadding(pad, pad, pad, pad);
		setBackgroundColor(Color.WHITE);
		setClickable(true);

		ImageView icon = new ImageView(context);
		// The icon needs an id because the title, subtitle and badge rules all refer to it.
		icon.setId(View.generateViewId());
		LayoutParams lp = new LayoutParams(dp(44), dp(44));
		lp.addRule(CENTER_VERTICAL);
		addView(icon, lp);

		// The time view is created before the title so that its id is already set when the title's
		// LEFT_OF rule reads it.
		tvTime = new TextView(context);
		tvTime.setId(View.generateViewId());
		tvTime.setTextColor(0xFF999999);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(ALIGN_PARENT_TOP);
		addView(tvTime, lp);

		tvTitle = new TextView(context);
		tvTitle.setId(View.generateViewId());
		tvTitle.setTextColor(0xFF333333);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvTitle.setSingleLine(true);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RIGHT_OF, icon.getId());
		// Placing the title LEFT_OF the time keeps a long single-line title from running under the
		// time at the right edge.
		lp.addRule(LEFT_OF, tvTime.getId());
		lp.leftMargin = pad;
		addView(tvTitle, lp);

		// No id is set here, because no other view's rule refers to the subtitle.
		tvSubTitle = new TextView(context);
		tvSubTitle.setTextColor(0xFF888888);
		tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tvSubTitle.setSingleLine(true);
		tvSubTitle.setEllipsize(TextUtils.TruncateAt.END);
		// The subtitle fills the width to the right of the icon and ends in an ellipsis when it is
		// too long.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RIGHT_OF, icon.getId());
		lp.addRule(BELOW, tvTitle.getId());
		lp.leftMargin = pad;
		lp.topMargin = dp(4);
		addView(tvSubTitle, lp);

		tvBadge = new TextView(context);
		tvBadge.setTextColor(Color.WHITE);
		tvBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		tvBadge.setGravity(Gravity.CENTER);
		tvBadge.setMinWidth(dp(18));
		tvBadge.setPadding(dp(4), 0, dp(4), 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFE53935);
		// The radius is half the 18dp height, so a one-digit badge at its 18dp minimum width is a
		// circle and longer counts form a pill.
		bg.setCornerRadius(dp(9));
		tvBadge.setBackgroundDrawable(bg);
		tvBadge.setVisibility(View.GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(18));
		// The badge is aligned to the icon's top-right corner, so it overlaps the icon.
		lp.addRule(ALIGN_RIGHT, icon.getId());
		lp.addRule(ALIGN_TOP, icon.getId());
		addView(tvBadge, lp);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					new int[] { android.R.attr.src, android.R.attr.text });
			Drawable d = a.getDrawable(0);
			if (d != null) {
				icon.setImageDrawable(d);
			}
			CharSequence title = a.getText(1);
			if (title != null) {
				tvTitle.setText(title);
			}
			// recycle hands the array back to be reused, so it must not be read after this line.
			a.recycle();
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: at density 1.5, dp(10) is 10 * 1.5 + 0.5 = 15.5, which the
		// cast makes 15.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setSubTitle(String text) {
		tvSubTitle.setText(text);
	}

	public void setTime(String text) {
		tvTime.setText(text);
	}

	/** Shows the badge with this text. */
	public void setBadgeText(String text) {
		tvBadge.setText(text);
		// Any text shows the badge, even an empty string; setBadgeVisibility(View.GONE) hides it
		// again.
		tvBadge.setVisibility(View.VISIBLE);
	}

	public void setBadgeVisibility(int visibility) {
		tvBadge.setVisibility(visibility);
	}
}
