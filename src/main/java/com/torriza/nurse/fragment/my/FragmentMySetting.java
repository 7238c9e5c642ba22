/*
 * Settings screen for the "my" section: it inflates its layout once, persists the message switch
 * to preferences, and routes taps to child fragments in R.id.my_layout, to the login activity or
 * to a logout request. The logout button's label is the state shared by the methods: onResume sets
 * it from the login status, onClick reads it to choose between login and logout, and
 * requestListener changes it after a successful logout. The button is disabled while the logout
 * request is pending and re-enabled when the request succeeds or fails.
 */
package com.torriza.nurse.fragment.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.torriza.nurse.Constant;
import com.torriza.nurse.LoginActivity;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.authorize.PckLogout;
import com.torriza.nurse.util.PreferenceUtil;
import com.torriza.nurse.widget.compoundbuttonview.CheckSwitchButton;
import com.easemob.EMCallBack;
import com.mylib.fragment.FragmentUtil;
import com.mylib.log.SysPrint;
import com.mylib.util.ToastUtils;

import org.simple.eventbus.EventBus;

public class FragmentMySetting extends MyBaseFragment implements
		View.OnClickListener {

	private View view;
	private FragmentTransaction transaction;
	private CheckSwitchButton switchButton;
	private Button btnLogout;
	/**
	 * Holds the handle returned by HttpUtil.post for the latest logout request.
	 */
	private LoadControler loadControler = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SysPrint.out("dzb account home onCreateView");
		// The view is built once and kept, so coming back to this fragment reuses the same widgets
		// and listeners; the else branch detaches it from its old parent because Android refuses
		// to add a view that already has one.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_setting, container,
					false);
			btnLogout = (Button) view.findViewById(R.id.btn_logout);
			btnLogout.setOnClickListener(this);
			switchButton = (CheckSwitchButton) view.findViewById(R.id.sw_news);
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					PreferenceUtil.saveBoolean(mActivity,
							"setting_receive_message", arg1);
				}
			});
			// The listener is registered before the stored value is applied, so restoring the
			// state also calls it and writes the same value back; the value defaults to false when
			// the key has never been saved.
			switchButton
					.setChecked(PreferenceUtil
							.getBoolean(
									mActivity,
									"setting_receive_message",
									false));
			view.findViewById(R.id.item_news).setOnClickListener(this);
			view.findViewById(R.id.item_change_pwd).setOnClickListener(this);
			view.findViewById(R.id.item_feedback).setOnClickListener(this);
			view.findViewById(R.id.item_about).setOnClickListener(this);
			
			// These rows are hidden and get no click listener here, so the item_ip, item_im and
			// item_clear branches in onClick are not reached from this screen as laid out.
			view.findViewById(R.id.item_ip).setVisibility(View.GONE);
			view.findViewById(R.id.item_im).setVisibility(View.GONE);
			
			view.findViewById(R.id.item_clear).setVisibility(View.GONE);
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This label is what onClick compares against R.string.login, so it decides whether a tap
		// logs in or logs out.
		if(MyApplication.hasLoginWithNull()){
			btnLogout.setText(R.string.logout);
		}else{
			btnLogout.setText(R.string.login);
		}
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			SysPrint.out("Fragment activity is null");
			return;
		}
		hideBottomView();
		mActivity.setTitle(R.string.setting);
		setLeftIsBack();
		mActivity.setRightVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Stays null for branches that act in place, so only the navigation cases reach
		// turnToFragment below.
		Class<? extends Fragment> fragmentClass = null;
		switch (v.getId()) {
		case R.id.item_change_pwd:
			if(MyApplication.hasLogin(mActivity)){
				fragmentClass = FragmentChangePwd.class;
			}			
			break;
		case R.id.item_feedback:
			fragmentClass = FragmentFeedback.class;
			break;
		case R.id.item_about:
			fragmentClass = FragmentMyAbout.class;
			break;
		case R.id.item_ip:
			fragmentClass = FragmentMyServiceIp.class;
			break;
		case R.id.item_clear:
			//清理本地缓存
			SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getActivity());
			// commit() writes synchronously; removing the two version keys makes the next reader
			// find them absent.
			SharedPreferences.Editor editor=sp.edit();
			editor.remove("version_city");
			editor.remove("version_hospital");
			editor.commit();
			break;
		case R.id.item_im:
			if(!MyApplication.hasLoginWithNull()){
				ToastUtils.showText(getActivity(), "未登录", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btn_logout:
			// Decides by the displayed text: if onResume showed the login label (no account), the
			// tap opens LoginActivity; otherwise it sends the logout request.
			if(getString(R.string.login).equals(btnLogout.getText().toString())){
				startActivity(new Intent(mActivity, LoginActivity.class));
			}else{
				//退出
				PckLogout pck = new PckLogout();
				loadControler = HttpUtil.post(getActivity(), pck.getUrl(),
						pck.toJson(), requestListener, Constant.HTTP_ACTION_LOGOUT);
				// Blocks a second logout request until requestListener re-enables the button.
				btnLogout.setEnabled(false);
			}
			break;
		}

		if (null != fragmentClass) {
			FragmentUtil.turnToFragment(mFragmentManager, fragmentClass, null,
					R.id.my_layout, null);
		}
	}

	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
		@Override
		public void onRequest() {
		}

		@Override
		public void onSuccess(String jsString, String serverUrl, int actionId,
				Object object) {

			// Re-enabled first so the button works again whatever the action id or response
			// content.
			btnLogout.setEnabled(true);
			switch (actionId) {
			case Constant.HTTP_ACTION_LOGOUT:
				// Only an OK response clears the local session: the label, the account, the stored
				// "LoginMM" value and the IM login, with events posted so other screens update; a
				// failed response leaves the label as it was, so the next tap retries the logout.
				if(HttpUtil.isResponseOK(mActivity, jsString)){
					btnLogout.setText(R.string.login);
					MyApplication.setAccount(null);
					EventBus.getDefault().post("", "home_main_tag_logout");
					EventBus.getDefault().post("", "tag_notice_my_hide");
					PreferenceUtil.saveString(getActivity(), "LoginMM", "");
					MyApplication.getInstance().logout(false,new EMCallBack() {
										
										@Override
										public void onSuccess() {
										}
										
										@Override
										public void onProgress(int arg0, String arg1) {
										}
										@Override
										public void onError(int arg0, String arg1) {
									}
								}) ;
					
					EventBus.getDefault().post("登出", "tag_status");
					back();
				}
				break;
			}
		}

		@Override
		public void onError(String errorString, String serverUrl, int actionId,
				Object object) {
			// On a network error only the button is restored; the label is unchanged, so the user
			// can tap again to retry.
			btnLogout.setEnabled(true);
		}
	};
}
