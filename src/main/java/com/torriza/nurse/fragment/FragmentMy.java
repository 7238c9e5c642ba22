/*
 * "My" tab. It gives the tab base FragmentMyMain as the first fragment, fragment_my as the layout
 * to inflate, and my_layout as the view that holds child fragments.
 */
package com.torriza.nurse.fragment;

import android.support.v4.app.Fragment;

import com.torriza.nurse.R;
import com.torriza.nurse.fragment.my.FragmentMyMain;
import com.mylib.fragment.FragmentTab;

public class FragmentMy extends MyFragmentTab {

	@Override
	public Class<? extends Fragment> getRootFragment() {
		return FragmentMyMain.class;
	}

	@Override
	public int getContainerViewResource() {
		return R.layout.fragment_my;
	}

	@Override
	public int getContainerViewId() {
		return R.id.my_layout;
	}

	@Override
	public FragmentTab getFragment() {
		return this;
	}

}
