/*
 * Order tab. It gives the tab base FragmentOrderMain as the first fragment, fragment_order as the
 * layout to inflate, and order_layout as the view that holds child fragments.
 */
package com.torriza.nurse.fragment;

import android.support.v4.app.Fragment;

import com.torriza.nurse.R;
import com.torriza.nurse.fragment.order.FragmentOrderMain;
import com.mylib.fragment.FragmentTab;

public class FragmentOrder extends MyFragmentTab {

	@Override
	public Class<? extends Fragment> getRootFragment() {
		return FragmentOrderMain.class;
	}

	@Override
	public int getContainerViewResource() {
		return R.layout.fragment_order;
	}

	@Override
	public int getContainerViewId() {
		return R.id.order_layout;
	}

	@Override
	public FragmentTab getFragment() {
		return this;
	}

}
