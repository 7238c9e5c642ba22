/*
 * Shared fragment base that passes bottom-bar, progress-bar and progress-dialog requests to the
 * host activity. Each request goes through only when the host is the matching type, so other hosts
 * ignore it. It also points the title's left button at back() and holds an optional data-refresh
 * listener.
 */
package com.torriza.nurse.fragment;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torriza.nurse.MainActivity;
import com.torriza.nurse.MyBaseActivity;
import com.mylib.BaseActivity;
import com.mylib.fragment.BaseFragment;

public class MyBaseFragment extends BaseFragment{
	protected FragmentTransaction transaction;
	protected OnDataRefreshListener dataRefreshListener;
	
	public interface OnDataRefreshListener {
		public void refreshData();
	}
	
	public void setOnDataRefreshListener(OnDataRefreshListener dataRefreshListener) {
		this.dataRefreshListener = dataRefreshListener;
	}
	
	public void showBottomView() {
		// This checks mActivity, while the dialog methods below check getActivity(), so the two
		// families can react differently if those fields differ.
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).showBottomView();
		}
	}

	public void hideBottomView() {
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).hideBottomView();
		}
	}
	
	public void showProgressBar() {
		if (mActivity instanceof BaseActivity) {
			mActivity.showProgressBar();
		}
	}
	
	public void dismissProgressBar() {
		if (mActivity instanceof BaseActivity) {
			mActivity.hideProgressBar();
		}
	}
	
	public void showProgressDialog() {
		if (getActivity() instanceof MyBaseActivity) {
			((MyBaseActivity) getActivity()).showDialog();
		}
	}
	
	public void showProgressDialog(String msg) {
		if (getActivity() instanceof MyBaseActivity) {
			((MyBaseActivity) getActivity()).showDialog(msg, false);
		}
	}
	public void dismissProgressDialog() {
		if (getActivity() instanceof MyBaseActivity) {
			((MyBaseActivity) getActivity()).dismissDialog();
		}
	}
	/**
	 * 将左按钮设置为返回功能
	 */
	public void setLeftIsBack() {
		mActivity.setLeftIsBack();
		// This replaces whatever left-click listener the activity had, so tapping the left button
		// pops this fragment.
		mActivity.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyBaseFragment.this.back();
			}
		});
	}
	
	@Override
	public boolean back() {
		return super.back();
	}
	
	/**
	 * The fragment is popped first, and then the bottom bar is set for the screen that now shows.
	 * The boolean returned by super.back() is dropped.
	 */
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
