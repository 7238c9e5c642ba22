/*
 * Home tab. It gives the tab base FragmentHomeMain as the first fragment, fragment_home as the
 * layout to inflate, and home_layout as the view that holds child fragments.
 */
package com.torriza.nurse.fragment;

import android.support.v4.app.Fragment;

import com.torriza.nurse.R;
import com.torriza.nurse.fragment.home.FragmentHomeMain;
import com.mylib.fragment.FragmentTab;

public class FragmentHome extends MyFragmentTab {

	@Override
	public Class<? extends Fragment> getRootFragment() {
		return FragmentHomeMain.class;
	}

	@Override
	public int getContainerViewResource() {
		return R.layout.fragment_home;
	}

	@Override
	public int getContainerViewId() {
		return R.id.home_layout;
	}

	@Override
	public FragmentTab getFragment() {
		return this;
	}

}
