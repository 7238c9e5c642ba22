package com.mylib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil {

	/**
	 * Shows a new screen of this class in the container, in place of the one there, on the back
	 * stack so that back returns to it. The bundle becomes its arguments; tag may be null.
	 */
	public static void turnToFragment(FragmentManager manager,
			Class<? extends Fragment> fragmentClass, String tag, int containerId,
			Bundle bundle) {
		Fragment fragment;
		try {
			fragment = fragmentClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		fragment.setArguments(bundle != null ? bundle : new Bundle());
		if (tag == null) {
			tag = fragmentClass.getName();
		}
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(containerId, fragment, tag);
		transaction.addToBackStack(tag);
		transaction.commitAllowingStateLoss();
	}
}
