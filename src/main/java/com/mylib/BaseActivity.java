package com.mylib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.nurse.R;

/**
 * Base of the screens: a title bar (left icon and name, title, progress, right name and icon) over
 * a content container that the screen fills with setContent(layoutId) in onCreateView().
 */
public class BaseActivity extends FragmentActivity {

	/** Consulted by back before the default handling. */
	public interface OnBackPressedListener {
		public void onBackPressed();
	}

	private View layoutLeft;
	private ImageView leftIcon;
	private TextView leftName;
	private TextView tvTitle;
	private View titleProgressBar;
	private View layoutRight;
	private TextView rightName;
	private ViewGroup layoutContent;

	private BroadcastReceiver receiver;
	private OnBackPressedListener onBackPressedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		layoutLeft = findViewById(R.id.layout_left);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftName = (TextView) findViewById(R.id.left_name);
		tvTitle = (TextView) findViewById(R.id.title);
		titleProgressBar = findViewById(R.id.title_progressbar);
		layoutRight = findViewById(R.id.layout_right);
		rightName = (TextView) findViewById(R.id.right_name);
		layoutContent = (ViewGroup) findViewById(R.id.layout_content);
		tvTitle.setText(getTitle());
		onCreateView();
	}

	/** The screen builds its content here. */
	protected void onCreateView() {
	}

	/** Shows the layout in the content container, under the title bar. */
	public void setContent(int layoutId) {
		layoutContent.removeAllViews();
		LayoutInflater.from(this).inflate(layoutId, layoutContent, true);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	/** The left button shows the back arrow and goes back. */
	public void setLeftIsBack() {
		layoutLeft.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.btn_back_selector);
		leftIcon.setVisibility(View.VISIBLE);
		leftName.setVisibility(View.VISIBLE);
		layoutLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void setLeftIcon(int resId) {
		layoutLeft.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(resId);
		leftIcon.setVisibility(View.VISIBLE);
	}

	public void setLeftVisibility(int visibility) {
		layoutLeft.setVisibility(visibility);
	}

	public void setLeftIconVisibility(int visibility) {
		leftIcon.setVisibility(visibility);
	}

	public void setOnLeftClickListener(View.OnClickListener listener) {
		layoutLeft.setOnClickListener(listener);
	}

	/** Shows the right button with this name. */
	public void setRightName(String name) {
		rightName.setText(name);
		rightName.setVisibility(View.VISIBLE);
		layoutRight.setVisibility(View.VISIBLE);
	}

	public void setRightVisibility(int visibility) {
		layoutRight.setVisibility(visibility);
	}

	public void setOnRightClickListener(View.OnClickListener listener) {
		layoutRight.setOnClickListener(listener);
	}

	public void showProgressBar() {
		titleProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		titleProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Broadcasts of these actions reach handleReceiver until the screen is destroyed. A second
	 * call replaces the first.
	 */
	protected void registerReceiver(String[] actions) {
		unregisterReceiver();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleReceiver(context, intent);
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	protected void handleReceiver(Context context, Intent intent) {
	}

	private void unregisterReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		onBackPressedListener = listener;
	}

	public OnBackPressedListener getOnBackPressedListener() {
		return onBackPressedListener;
	}

	@Override
	public void onBackPressed() {
		if (onBackPressedListener != null) {
			onBackPressedListener.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}
}
