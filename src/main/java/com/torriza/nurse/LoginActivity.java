/*
 * Login screen for a mobile-number account. onCreateView binds the views and refills the saved
 * account. A login click validates the input, hashes the password with MD5, disables the button
 * and posts the request, passing the hash as extra. The listener re-enables the button for any
 * reply. On a parsed account it stores the account in MyApplication and preferences, posts
 * EventBus tags, calls imLogin and finishes.
 */
package com.torriza.nurse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.torriza.nurse.entity.EAccount;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.authorize.PckLogin;
import com.torriza.nurse.util.GetPublicData;
import com.torriza.nurse.util.PreferenceUtil;
import com.mylib.log.SysPrint;
import com.mylib.security.Encrypt;
import com.mylib.util.ParseJson;
import com.mylib.util.PhoneNumberUtil;
import com.mylib.util.ToastUtils;

import java.security.NoSuchAlgorithmException;

import org.simple.eventbus.EventBus;

public class LoginActivity extends MyBaseActivity implements OnClickListener {

	private EditText name;// 账号
	private EditText pwd;// 密码
	private Button btnLogin;
	private InputMethodManager imm;

	private EAccount account;

	private LoadControler loadControler = null;
	/*************** 返回监听器 *******************/
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onRequest() {
		}

		@Override
		public void onSuccess(String data, String url, int actionId, Object extra) {
			// The button is restored for every reply, including rejected or unparsable ones, so
			// the user can retry.
			enableLoginBtn();
			switch (actionId) {
			case Constant.HTTP_ACTION_LOGIN:// 登录
				if (HttpUtil.isResponseOK(LoginActivity.this, data)) {
					account = ParseJson.json2Object(data, EAccount.class);
					// The screen closes only when the account parses; otherwise it stays open with
					// the button enabled.
					if (account != null) {
						MyApplication.setAccount(account);
						SysPrint.out("qlt save cookie");

						PreferenceUtil.saveString(LoginActivity.this,
								"LoginAccount", account.phone);
						PreferenceUtil.saveString(LoginActivity.this,
								"LoginPhone", account.phone);
						// extra is login.passwd, handed to HttpUtil.post in onClick, so the MD5
						// value is stored here, not the typed text.
						PreferenceUtil.saveString(LoginActivity.this,
								"LoginMM", (String) extra);
						PreferenceUtil.saveString(LoginActivity.this, "Cookie",
								account.cookie);
						GetPublicData.getFreeTime("home_main_free_calendar");

						// Other screens learn of the login through these tag strings; only
						// "tag_status" carries a non-empty payload.
						EventBus.getDefault().post("",
								"FragmentOrderMain_tag_load_hospital");
						EventBus.getDefault().post("", "home_main_tag_login");
						EventBus.getDefault().post("登录", "tag_status");
						GetPublicData.imLogin();
						finish();
					}
				}
				break;
			}
		};

		@Override
		public void onError(String error, String url, int actionId, Object extra) {
			enableLoginBtn();
			ToastUtils.showText(LoginActivity.this, "网络繁忙，请稍后重试", Toast.LENGTH_SHORT, true);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		initTitle();
	}

	protected void onCreateView() {
		super.onCreateView();
		setContent(R.layout.activity_login);
		name = (EditText) findViewById(R.id.et_name);
		pwd = (EditText) findViewById(R.id.et_pass);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		findViewById(R.id.tv_forget_pass).setOnClickListener(this);
		findViewById(R.id.tv_reg).setOnClickListener(this);
		name.setText(PreferenceUtil.getString(this, "LoginAccount", ""));
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Listens for the action package name plus ".inited"; handleReceiver here only delegates
		// to the base class.
		registerReceiver(new String[] { getPackageName() + ".inited" });

	}

	private void initTitle() {
		setTitle("登录");
		setLeftIsBack();
		setOnLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		setRightVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if (HttpUtil.isConnectWithDialog(this)) {
				// Spaces are removed anywhere in the account, so "138 0013 8000" becomes
				// "13800138000" before the phone check.
				String name = this.name.getText().toString().trim()
						.replaceAll(" ", "");
				String pwd = this.pwd.getText().toString().trim();
				// Checks run in order (empty account, empty password, phone format); the first
				// failure sets an error and sends no request.
				if ("".equals(name.trim())) {
					this.name.setError("请输入账号");
					break;
				}
				if ("".equals(pwd.trim())) {
					this.pwd.setError("请输入密码");
					break;
				}
				if (!PhoneNumberUtil.isMobileNum(name)) {
					this.name.setError("请输入正确的手机号");
					break;
				}
				imm.hideSoftInputFromWindow(this.pwd.getWindowToken(), 0);
				PckLogin login = new PckLogin();
				login.name = name;
				try {
					login.passwd = Encrypt.encryptToMD5(pwd);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				btnLogin.setText("正在登录...");
				// The button stays disabled until enableLoginBtn runs in the listener, so repeated
				// taps cannot post a second request.
				btnLogin.setEnabled(false);
				loadControler = HttpUtil.post(this, login.getUrl(),
						login.toJson(), requestListener, Constant.HTTP_ACTION_LOGIN,
						login.passwd);
			}
			break;
		case R.id.tv_forget_pass:
			startActivity(new Intent(this, GetPwdActivity.class));
			break;
		case R.id.tv_reg:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	private void enableLoginBtn() {
		btnLogin.setText("登录");
		btnLogin.setEnabled(true);
		// The base class's progress bar is also hidden with the button reset.
		hideProgressBar();
	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
	}
}
