package com.torriza.nurse.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.torriza.nurse.LoginActivity;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.util.PreferenceUtil;
import com.mylib.log.SysPrint;

import org.simple.eventbus.EventBus;

public class FragmentMyServiceIp extends MyBaseFragment {

	private View view;
	private CheckBox cbIpTestInner, cbIpTest, cbIp;
	private EditText etIpTestInner, etIpTest, etIp;
	private Button btnOk;


	/**
	 * Values stored under HTTP_URL_ROOT_TYPE and matched in the switch below.
	 */
	public static final int SERVICE_TYPE_TEST_INNER = 0;
	public static final int SERVICE_TYPE_TEST = 1;
	public static final int SERVICE_TYPE_ONLINE = 2;

	private String oldIpStr = "";

	/**
	 * Used only for the delayed back-stack pop; its messages are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		SysPrint.out("dzb account home onCreateView");
		if (view == null) {
			oldIpStr = PreferenceUtil.getString(mActivity, "http_url_root", "http://www.server.example");
			// The field shows the address without the prefix, which OK adds back when saving.
			oldIpStr = oldIpStr.replace("http://", "");
			int type = PreferenceUtil.getInt(mActivity, "HTTP_URL_ROOT_TYPE", SERVICE_TYPE_ONLINE);

			view = inflater.inflate(R.layout.fragment_service_set, container,
					false);

			cbIpTestInner = (CheckBox) view.findViewById(R.id.ck_ip_test_inner);
			cbIpTest = (CheckBox) view.findViewById(R.id.ck_ip_test);
			cbIp = (CheckBox) view.findViewById(R.id.ck_ip);

			etIpTestInner = (EditText) view.findViewById(R.id.et_ip_test_inner);
			etIpTest = (EditText) view.findViewById(R.id.et_ip_test);
			etIp = (EditText) view.findViewById(R.id.et_ip);

			btnOk = (Button) view.findViewById(R.id.btn_ok);

			// A saved type outside 0–2 leaves all boxes unchecked and all fields empty.
			switch (type) {
				case SERVICE_TYPE_TEST_INNER: {
					cbIpTestInner.setChecked(true);
					cbIp.setChecked(false);
					cbIpTest.setChecked(false);

					etIpTestInner.setText(oldIpStr);
					break;
				}
				case SERVICE_TYPE_TEST: {
					cbIpTest.setChecked(true);
					cbIpTestInner.setChecked(false);
					cbIp.setChecked(false);

					etIpTest.setText(oldIpStr);
					break;
				}

				case SERVICE_TYPE_ONLINE: {
					cbIp.setChecked(true);
					cbIpTestInner.setChecked(false);
					cbIpTest.setChecked(false);

					etIp.setText(oldIpStr);
					break;
				}
			}

			// Unchecking another box fires its listener with false, which does nothing, so the
			// listeners do not loop.
			cbIpTestInner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cbIp.setChecked(false);
						cbIpTest.setChecked(false);
					}
				}
			});

			cbIpTest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cbIpTestInner.setChecked(false);
						cbIp.setChecked(false);
					}
				}
			});

			cbIp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cbIpTestInner.setChecked(false);
						cbIpTest.setChecked(false);
					}
				}
			});

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String curStr = "";
					// With no box checked the address is empty, and an empty address is not saved.
					int type = SERVICE_TYPE_ONLINE;
					// If more than one box were checked, the first in this order wins: online,
					// test, inner test.
					if (cbIp.isChecked()) {
						curStr = etIp.getText().toString().trim();
					} else if (cbIpTest.isChecked()) {
						type = SERVICE_TYPE_TEST;
						curStr = etIpTest.getText().toString().trim();
					} else if (cbIpTestInner.isChecked()) {
						type = SERVICE_TYPE_TEST_INNER;
						curStr = etIpTestInner.getText().toString().trim();
					}

					// Only the address text is compared, so choosing another type with the same
					// text, or giving no address, just goes back without saving.
					if (curStr.equals(oldIpStr) || curStr.length() == 0) {
						back();
					} else {
						// Type and address are saved before the account is cleared and the login
						// screen is started.
						PreferenceUtil.saveInt(mActivity, "HTTP_URL_ROOT_TYPE", type);
						PreferenceUtil.saveString(mActivity, "http_url_root", "http://" + curStr);

						//清除登录用户信息
						MyApplication.setAccount(null);

						//发送通知，切换样式
						EventBus.getDefault().post("", "home_main_tag_logout");

						startActivity(new Intent(mActivity, LoginActivity.class));

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Runs 100 ms after the login screen is started. POP_BACK_STACK_INCLUSIVE
								// pops FragmentMySetting as well.
								mFragmentManager.popBackStackImmediate(FragmentMySetting.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}
						}, 100);
					}
				}
			});
		} else {
			// The cached view is reused and only detached from its old parent, so the fields keep
			// what was typed.
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			SysPrint.out("Fragment activity is null");
			return;
		}

		hideBottomView();
		mActivity.setTitle("服务器地址设置");
		setLeftIsBack();
		// INVISIBLE hides the right title view but keeps its space in the title bar.
		mActivity.setRightVisibility(View.INVISIBLE);
	}
}
