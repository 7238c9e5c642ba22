/*
 * Shows the About screen from a view inflated once and cached: it displays the installed version
 * name, and its four clickable entries route to this fragment's onClick, which dials the hotline
 * or opens the welcome, service agreement or privacy agreement screen.
 */
package com.torriza.nurse.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torriza.nurse.AgreePrivateActivity;
import com.torriza.nurse.AgreeServiceActivity;
import com.torriza.nurse.R;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.welcome.WelcomeActivity;
import com.mylib.log.SysPrint;
import com.mylib.util.PackageUtil;
import com.mylib.util.PhoneNumberUtil;

/**
 * 类说明:我的关于
 */

public class FragmentMyAbout extends MyBaseFragment implements View.OnClickListener{
	private View view;

	public FragmentMyAbout() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Listeners and the version text are set only when the view is first inflated; later calls
		// just detach the cached view from its old parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_about, container,
					false);
			view.findViewById(R.id.tv_agree_private).setOnClickListener(this);
			view.findViewById(R.id.tv_agree_service).setOnClickListener(this);
			view.findViewById(R.id.item_welcome).setOnClickListener(this);
			view.findViewById(R.id.tv_hotline).setOnClickListener(this);
			TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
			// The version name comes from the package info of mActivity, so the text matches the
			// installed build.
			tv_version.setText(PackageUtil.getVersionName(mActivity));
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			SysPrint.out("Fragment activity is null");
		} else {
			hideBottomView();
			mActivity.setTitle(R.string.about);
			setLeftIsBack();
			mActivity.setRightVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_hotline:
			// The number dialled is the hot_line string resource.
			PhoneNumberUtil.call(mActivity, getString(R.string.hot_line));
			break;
		case R.id.item_welcome:
			startActivity(new Intent(mActivity,WelcomeActivity.class));
			break;
		case R.id.tv_agree_service:
			startActivity(new Intent(mActivity, AgreeServiceActivity.class));
			break;
		case R.id.tv_agree_private:
			startActivity(new Intent(mActivity, AgreePrivateActivity.class));
			break;
		default:
			break;
		}
	}
}
