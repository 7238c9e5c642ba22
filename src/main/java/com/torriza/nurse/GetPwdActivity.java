/*
 * Resets a forgotten password in two steps that are shown by toggling two layouts. Step one takes
 * the phone number and requests an SMS code, which starts a 60-second countdown on the request
 * label. Next stores the phone and code in pckFind and switches to step two without contacting the
 * server. Commit checks the new password, writes its MD5 into pckFind and posts it.
 * requestListener routes replies by action id and finishes the screen on success. Back and the
 * title's left button both return from step two to step one before leaving.
 */
package com.torriza.nurse;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.authorize.PckAuthcodeFindPwd;
import com.torriza.nurse.net.pck.authorize.PckFindPwd;
import com.torriza.nurse.util.PreferenceUtil;
import com.mylib.log.SysPrint;
import com.mylib.security.Encrypt;
import com.mylib.util.CommonUtil;
import com.mylib.util.ToastUtils;

import java.security.NoSuchAlgorithmException;

public class GetPwdActivity extends MyBaseActivity implements View.OnClickListener {

	private EditText etCode, etPhone, etNewpwd, etConfirmpwd;
	private TextView tvGetCode;
	private Button btnNext,btnCommit;
	private View view1, view2;
	/**
	 * Created once in onCreateView and cancelled in onDestroy so no tick touches the label after
	 * the screen is gone.
	 */
	private CountTimer timer;
	/**
	 * Only assigned by Next, which is also the only caller of showView2, so commit always finds it
	 * filled with phone and code.
	 */
	private PckFindPwd pckFind;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the title bar setup is reapplied whenever the screen returns to
		// the foreground.
		initTitle();
	}

	@Override
	protected void onCreateView() {
		super.onCreateView();
		setContent(R.layout.activity_get_pwd);
		view1 = findViewById(R.id.step_1_layout);
		view2 = findViewById(R.id.step_2_layout);
		etPhone = (EditText) findViewById(R.id.et_phone);
		tvGetCode = (TextView) findViewById(R.id.bt_get_code);
		tvGetCode.setOnClickListener(this);
		etCode = (EditText) findViewById(R.id.et_code);
		btnNext = (Button) findViewById(R.id.bt_next);
		btnNext.setOnClickListener(this);
		// Prefills the phone with the value stored under "LoginAccount", or leaves it empty.
		etPhone.setText(PreferenceUtil.getString(this,"LoginAccount",""));

		etNewpwd = (EditText) findViewById(R.id.et_new_pwd);
		etConfirmpwd = (EditText) findViewById(R.id.et_confirm_pwd);
		btnCommit = (Button) findViewById(R.id.bt_commit);
		btnCommit.setOnClickListener(this);
		// 60-second countdown with one tick per second.
		timer = new CountTimer(60 * 1000, 1000);
	}

	private void initTitle() {
		setTitle("密码重置");
		setLeftIsBack();
		setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		setRightVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_get_code:
				if ("".equals(etPhone.getText().toString())) {
					etPhone.setError("请输入手机号码");
				} else {
					// The countdown starts before the request is sent and is never stopped by a
					// reply, so the label stays locked for the full minute even if the request
					// fails.
					timer.start();
					PckAuthcodeFindPwd pck = new PckAuthcodeFindPwd();
					pck.phone = etPhone.getText().toString().trim();
					HttpUtil.post(this, pck.getUrl(),pck.toJson(), requestListener,Constant.HTTP_ACTION_AUTHCODE);
				}
				break;
			case R.id.bt_next:
				try {
					String phone = etPhone.getText().toString().trim();
					String code = etCode.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
						etPhone.setError("请输入手机号码");
						return;
					}
					if (TextUtils.isEmpty(code)) {
						etCode.setError("请输入验证码");
						return;
					}

					// A fresh packet is built on each Next, so going back and changing the phone
					// or code replaces the earlier values.
					pckFind = new PckFindPwd();
					pckFind.phone = phone;
					pckFind.authcode = code;
					showView2();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.bt_commit:
				String pwd = etNewpwd.getText().toString().trim();
				if (TextUtils.isEmpty(pwd)) {
					etNewpwd.setError("请输入新登录密码");
					return;
				}
				String cpwd = etConfirmpwd.getText().toString().trim();
				if (TextUtils.isEmpty(cpwd)) {
					etConfirmpwd.setError("请再次输入新登录密码");
					return;
				}
				if (!pwd.equals(cpwd)) {
					ToastUtils.showText(GetPwdActivity.this, "密码不一致", Toast.LENGTH_LONG, true);
					return;
				}
				// Runs after the match check on the trimmed text, so a matching five-character
				// entry still stops here with a dialog.
				if (pwd.length()<6) {
					CommonUtil.showDialog(this, "密码长度最少为6位");
					return;
				}
				try {
					// Only the MD5 digest is sent; if MD5 is unavailable, no request goes out and
					// the button stays enabled.
					pckFind.newPwd = Encrypt.encryptToMD5(pwd);
					HttpUtil.post(this, pckFind.getUrl(),pckFind.toJson(), requestListener,Constant.HTTP_ACTION_FIND_PWD);
					// Disabled until either callback calls resetBtnCommit, so a second tap cannot
					// post twice.
					btnCommit.setEnabled(false);
					btnCommit.setText("提交中...");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	private void handleBack() {
		// Step one visible means there is nothing to go back to, so the screen closes.
		if (view1.getVisibility() == View.VISIBLE) {
			finish();
		} else{
			showView1();
		}
	}
	private void showView1() {
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.GONE);
	}
	private void showView2() {
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.VISIBLE);
	}

	/**
	 * Each tick makes the label unclickable and shows the seconds left; onFinish makes it
	 * clickable again.
	 */
	class CountTimer extends CountDownTimer {

		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tvGetCode.setClickable(true);
			tvGetCode.setText("重新获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tvGetCode.setClickable(false);
			// Integer division truncates, so 59800 ms left shows as 59.
			tvGetCode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
	
	private void resetBtnCommit() {
		btnCommit.setEnabled(true);
		btnCommit.setText("确定");
	}
	
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onRequest() {

		}

		@Override
		public void onSuccess(String response, String url, int actionId,
                              Object obj) {
			hideProgressBar();
			switch (actionId) {
			case Constant.HTTP_ACTION_FIND_PWD:// 找回密码
				resetBtnCommit();
				// Only a response that isResponseOK accepts closes the screen; on failure the user
				// stays on step two.
				if (HttpUtil.isResponseOK(GetPwdActivity.this, response)) {
					ToastUtils.showText(GetPwdActivity.this, "操作成功",Toast.LENGTH_LONG, true);
					finish();
				} else {
					Toast.makeText(GetPwdActivity.this, "操作失败", Toast.LENGTH_LONG).show();
				}
				break;
			case Constant.HTTP_ACTION_AUTHCODE:// 验证码
				// The boolean result is ignored here.
				HttpUtil.isResponseOK(GetPwdActivity.this, response);
				break;

			default:
				break;
			}
		}

		@Override
		public void onError(String errorMsg, String url, int actionId,
                            Object obj) {
			// Only FIND_PWD errors are shown to the user; other actions' errors are just logged.
			SysPrint.out("dzb errorMsg:"+errorMsg);
			hideProgressBar();
			switch (actionId) {
			case Constant.HTTP_ACTION_FIND_PWD:// 找回密码
				resetBtnCommit();
				ToastUtils.showText(GetPwdActivity.this, "操作失败："+errorMsg,Toast.LENGTH_LONG, true);
				break;
			default:
				break;
			}
		}};
}
