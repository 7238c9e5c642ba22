/*
 * Inflates view_spinner into itself and makes the whole row clickable. Clicks are passed on to the
 * OnChangeListener unless nameOnly is set. The arrow is driven from outside: spinnerShow and
 * spinnerHide swap its drawable as the caller's choice list opens and closes. showNameOnly and
 * showAll switch both the arrow and the passing on of clicks.
 */
package com.mylib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriza.nurse.R;

/**
 * A name with a drop-down arrow. A tap tells the OnChangeListener, which opens the choices; with
 * showNameOnly() there is nothing to choose and taps do nothing.
 */
public class MySpinner extends LinearLayout implements View.OnClickListener {

	public interface OnChangeListener {
		public void onClick(View v);
	}

	private TextView tvName;
	private ImageView imgArrow;
	private OnChangeListener onChangeListener;
	/**
	 * While true, clicks are swallowed. Only showNameOnly sets it and only showAll clears it.
	 */
	private boolean nameOnly = false;

	public MySpinner(Context context) {
		super(context);
		init();
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// attachToRoot is true, so the inflated children sit directly under this layout and the
		// findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_spinner, this, true);
		tvName = (TextView) findViewById(R.id.spinner_name);
		imgArrow = (ImageView) findViewById(R.id.spinner_img);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!nameOnly && onChangeListener != null) {
			// Passes this spinner, which is v here because the click listener is set only on this
			// view.
			onChangeListener.onClick(this);
		}
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}

	public void setName(String name) {
		tvName.setText(name);
	}

	public String getName() {
		// Returns the shown text, which is an empty string when no name was set.
		return tvName.getText().toString();
	}

	/** Only the name: no arrow, nothing to choose. */
	public void showNameOnly() {
		nameOnly = true;
		imgArrow.setVisibility(View.GONE);
	}

	/** Name and arrow: a tap opens the choices. */
	public void showAll() {
		nameOnly = false;
		imgArrow.setVisibility(View.VISIBLE);
	}

	/** The choices are open: the arrow points up. */
	public void spinnerShow() {
		imgArrow.setImageResource(R.drawable.arrow_up);
	}

	/** The choices are closed: the arrow points down. */
	public void spinnerHide() {
		imgArrow.setImageResource(R.drawable.arrow_down);
	}
}
