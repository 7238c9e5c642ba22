package com.mylib.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mylib.BaseActivity;

/**
 * A tab that keeps a stack of screens in the container getContainerViewId() of its layout
 * getContainerViewResource(), starting with getRootFragment(). The screens are turned in
 * getChildFragmentManager().
 */
public abstract class FragmentTab extends Fragment {

	public abstract Class<? extends Fragment> getRootFragment();

	public abstract int getContainerViewResource();

	public abstract int getContainerViewId();

	public abstract FragmentTab getFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getContainerViewResource(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager manager = getChildFragmentManager();
		if (manager.findFragmentById(getContainerViewId()) == null) {
			Fragment root;
			try {
				root = getRootFragment().newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			manager.beginTransaction().add(getContainerViewId(), root).commit();
		}
	}

	/** The screen on top of the stack. */
	private Fragment getTopFragment() {
		return getChildFragmentManager().findFragmentById(getContainerViewId());
	}

	/**
	 * Goes back one screen: the activity's OnBackPressedListener if one is set, otherwise the top
	 * screen's back(). Returns false at the root screen.
	 */
	public boolean back() {
		FragmentManager manager = getChildFragmentManager();
		if (manager.getBackStackEntryCount() == 0) {
			return false;
		}
		Activity activity = getActivity();
		if (activity instanceof BaseActivity
				&& ((BaseActivity) activity).getOnBackPressedListener() != null) {
			((BaseActivity) activity).getOnBackPressedListener().onBackPressed();
			return true;
		}
		Fragment top = getTopFragment();
		if (top instanceof BaseFragment) {
			return ((BaseFragment) top).back();
		}
		return manager.popBackStackImmediate();
	}

	/** Pops every screen above the root. */
	public void toHomeFragment() {
		FragmentManager manager = getChildFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/** Lets the top screen set the title bar, as when the tab is shown. */
	public void setTitle() {
		Activity activity = getActivity();
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).setOnBackPressedListener(null);
		}
		Fragment top = getTopFragment();
		if (top instanceof BaseFragment) {
			((BaseFragment) top).initTitle();
		}
	}
}
