/*
 * Shows a password-change form. When OK is tapped, it checks the network, validates three trimmed
 * fields, hashes the old and new passwords with Encrypt.encryptToMD5 and posts them through
 * HttpUtil. While the request is in flight the OK button is relabelled and disabled.
 * requestListener restores the button on both success and error through enableOkBtn, and it leaves
 * the screen only when HttpUtil.isResponseOK accepts the reply. The inflated view is kept between
 * onCreateView calls, so field contents and listeners survive re-creation.
 */
package com.torriza.nurse.fragment.my;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.torriza.nurse.Constant;
import com.torriza.nurse.R;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.authorize.PckChangePwd;
import com.mylib.log.SysPrint;
import com.mylib.security.Encrypt;

import java.security.NoSuchAlgorithmException;

public class FragmentChangePwd extends MyBaseFragment implements OnClickListener {
	private View view;
	private EditText etOldPwd, etNewPwd, etNewPwdConfirm;
	private Button btnOK;
	private InputMethodManager imm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused; on later calls it is first detached from its old
		// parent, because a View can be attached to only one parent at a time.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_change_pwd, container, false);

			initView();
		} else {
			removeFromParent(view);
		}

		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			SysPrint.out("Fragment activity is null");
			return;
		}

		hideBottomView();
		mActivity.setTitle("密码修改");
		setLeftIsBack();

		mActivity.setRightVisibility(View.GONE);
	}

	private void initView() {
		etOldPwd = (EditText) view.findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText) view.findViewById(R.id.et_new_pwd);
		etNewPwdConfirm = (EditText) view.findViewById(R.id.et_new_pwd_confirm);
		btnOK = (Button) view.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (!HttpUtil.isConnectWithDialog(getActivity()))
				return;

			String oldPwd = etOldPwd.getText().toString().trim();
			String newPwd = etNewPwd.getText().toString().trim();
			String newPwd2 = etNewPwdConfirm.getText().toString().trim();

			// Checks run top to bottom and only the first empty or mismatched field gets an error;
			// break leaves the switch, so nothing is sent.
			if ("".equals(oldPwd)) {
				etOldPwd.setError("请输入旧密码");
				break;
			}

			if ("".equals(newPwd)) {
				etNewPwd.setError("请输入新密码");
				break;
			}

			if ("".equals(newPwd2)) {
				etNewPwdConfirm.setError("请输入确认新密码");
				break;
			}

			// Both values are already trimmed, so "abc " and "abc" count as equal here and the
			// trimmed value is what gets hashed.
			if (!newPwd.equals(newPwd2)) {
				etNewPwdConfirm.setError("两次输入的新密码不一致");
				break;
			}

			imm.hideSoftInputFromWindow(etNewPwdConfirm.getWindowToken(), 0);

			// Disabling the button blocks repeat submissions until enableOkBtn runs from one of
			// the listener callbacks.
			btnOK.setText("正在提交...");
			btnOK.setEnabled(false);

			PckChangePwd pck = new PckChangePwd();
			try {
				pck.old = Encrypt.encryptToMD5(oldPwd);
				pck.newPwd = Encrypt.encryptToMD5(newPwd);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			// The action id is handed back to onSuccess, which only reacts to
			// HTTP_ACTION_CHANGE_PWD.
			HttpUtil.post(mActivity, pck.getUrl(), pck.toJson(), requestListener, Constant.HTTP_ACTION_CHANGE_PWD);
			break;

		default:
			break;
		}
	}

	private RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onSuccess(String response, String url, int actionId, Object obj) {
			enableOkBtn();

			switch (actionId) {

			case Constant.HTTP_ACTION_CHANGE_PWD:
				if (HttpUtil.isResponseOK(mActivity, response)) {
					back();
				}
				break;

			}
		}

		@Override
		public void onRequest() {
		}

		@Override
		public void onError(String errorMsg, String url, int actionId, Object obj) {
			enableOkBtn();
		}
	};

	/**
	 * Shared by both listener outcomes so the button always returns to its normal label and state,
	 * and any progress bar is hidden.
	 */
	private void enableOkBtn() {
		btnOK.setText(R.string.btn_OK);
		btnOK.setEnabled(true);
		mActivity.hideProgressBar();
	}
}
