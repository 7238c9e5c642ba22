/*
 * Tab-level base with a back variant that pops the tab's fragment stack and then shows or hides
 * the MainActivity bottom bar as asked.
 */
package com.torriza.nurse.fragment;

import com.torriza.nurse.MainActivity;
import com.mylib.fragment.FragmentTab;

public abstract class MyFragmentTab extends FragmentTab {
	
	@Override
	public boolean back() {
		return super.back();
	}
	
	public void back(boolean showBottomView) {
		super.back();
		if (getActivity() instanceof MainActivity) {
			if (showBottomView) {
				((MainActivity) getActivity()).showBottomView();
			} else {
				((MainActivity) getActivity()).hideBottomView();
			}
		}
	}
}
