package com.mylib.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.mylib.BaseActivity;

/**
 * Base of the screens shown as fragments. mFragmentManager is the manager the screen is turned in
 * (inside a FragmentTab, the tab's child manager); initTitle() runs each time the screen shows.
 */
public class BaseFragment extends Fragment {

	/** Consulted by back() before the screen is popped. */
	public interface OnBackListener {
		public void onBack();
	}

	protected BaseActivity mActivity;
	protected FragmentManager mFragmentManager;
	/** Set by a screen once it has gone back, so late replies leave the title alone. */
	protected boolean mIsBacked = false;
	private OnBackListener onBackListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseActivity) {
			mActivity = (BaseActivity) activity;
		}
		mFragmentManager = getFragmentManager();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isShowing()) {
			if (mActivity != null) {
				mActivity.setOnBackPressedListener(null);
			}
			initTitle();
		}
	}

	/** Shown: neither this screen nor the tab holding it is hidden. */
	private boolean isShowing() {
		Fragment parent = getParentFragment();
		return !isHidden() && (parent == null || !parent.isHidden());
	}

	/** Sets the title bar for this screen. */
	public void initTitle() {
	}

	/**
	 * Goes back from this screen: the OnBackListener decides if one is set, otherwise the screen is
	 * popped. Returns whether anything was done.
	 */
	public boolean back() {
		if (onBackListener != null) {
			onBackListener.onBack();
			return true;
		}
		if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 0) {
			return mFragmentManager.popBackStackImmediate();
		}
		return false;
	}

	public void setOnBackListener(OnBackListener listener) {
		onBackListener = listener;
	}

	/** Detaches a kept view from its old parent before it is shown again. */
	public void removeFromParent(View view) {
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}
}
