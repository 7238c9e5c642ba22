package com.torriza.nurse;

import android.app.Dialog;

import com.torriza.nurse.util.DialogUtil;
import com.mylib.BaseActivity;

/**
 * Keeps one loading dialog per activity, made on first use; text and cancelability from later
 * calls are ignored once it exists.
 */
public class MyBaseActivity extends BaseActivity {
	private Dialog mDialog;

	public void dismissDialog() {
		// Skipped while finishing, so no dialog is dismissed on a dying window.
		if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
			mDialog.dismiss();
		}
	}

	public void showDialog(String tipMsg, boolean cancelAble) {
		if (!isFinishing()) {
			if (mDialog == null) {
				mDialog = DialogUtil.createLoadingDialog(MyBaseActivity.this,
						tipMsg, cancelAble);
			}
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}

	public void showDialog() {
		showDialog(null, false);
	}

	public void showDialog(boolean cancelAble) {
		showDialog(null, cancelAble);
	}

}
