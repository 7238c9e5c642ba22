/*
 * Shows a companion-service application form, checks the ID card number, mobile number and name in
 * that order, and posts them with the sex read from the ID card. Only one request is in flight at
 * a time: submitting disables the button, and the shared requestListener enables it again when the
 * HTTP reply or error arrives. The button also follows the agreement checkbox. A successful reply
 * closes the screen. Results passed back to the activity are copied into the image cache under a
 * time-stamped name and shown in the icon view.
 */
package com.torriza.nurse;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.authorize.PckApply;
import com.mylib.log.SysPrint;
import com.mylib.util.FileUtil;
import com.mylib.util.IdcardInfoExtractor;
import com.mylib.util.IdcardValidator;
import com.mylib.util.ImageUtil;
import com.mylib.util.PhoneNumberUtil;
import com.mylib.util.StringUtil;
import com.mylib.util.ToastUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class RegisterActivity extends MyBaseActivity implements View.OnClickListener {

	// 电话号码
	private EditText phoneET;
	private EditText nameET;
	private EditText identityET;
	private EditText nurseET;
	private EditText workET;
	private CheckBox agreeCB;
	private Button btnSubmit;
	// 加载控制器
	private LoadControler loadControler = null;
	private ImageView icon;

	/**
	 * Runs initTitle on every resume, so the title text and back handler are set again each time
	 * the screen returns.
	 */
	protected void onResume() {
		super.onResume();
		initTitle();
	}

	@Override
	protected void onCreateView() {
		super.onCreateView();
		setContent(R.layout.activity_register);
		phoneET = (EditText) findViewById(R.id.et_reg_mobile);
		nameET = (EditText) findViewById(R.id.et_name);
		identityET = (EditText) findViewById(R.id.et_identity_num);
		nurseET = (EditText) findViewById(R.id.et_nurse_num);
		workET = (EditText) findViewById(R.id.et_work_num);
		icon = (ImageView) findViewById(R.id.icon);
		
		
		agreeCB = (CheckBox) findViewById(R.id.ck_agree);
		// Submitting is possible only while the agreement box is checked; unchecking it disables
		// the button again.
		agreeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					btnSubmit.setEnabled(true);
				} else {
					btnSubmit.setEnabled(false);
				}				
			}
		});
		btnSubmit = (Button) findViewById(R.id.btn_reg_ok);
		btnSubmit.setOnClickListener(this);
		
	}

	private void initTitle() {
		setTitle("陪诊申请");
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg_ok:
			// Checks run only when a connection is available. Each failed check marks its field
			// with an error and breaks out of the switch, so nothing is sent.
			if (HttpUtil.isConnectWithDialog(RegisterActivity.this)) {
				String name = nameET.getText().toString().trim();
				String phone = phoneET.getText().toString().trim();
				String identity = identityET.getText().toString().trim();
				String nurseId = nurseET.getText().toString().trim();
				String workId = workET.getText().toString().trim();
				IdcardValidator iv = new IdcardValidator();
				if (!iv.isValidatedAllIdcard(identity)) {
					identityET.setError("请输入合法身份证号");
					break;
				}
				if (!PhoneNumberUtil.isMobileNum(phone)) {
					phoneET.setError("请输入合法的手机号");
					break;
				}
				// This guarantees at least two characters, so charAt(0) below cannot go out of
				// range.
				if ("".equals(name)||name.length()<2||name.length()>20) {
					nameET.setError("姓名长度不合法");
					break;
				}
				if (StringUtil.isNumeric(name.charAt(0))) {
					nameET.setError("用户名不能以数字开头");
					break;
				}
				PckApply apply = new PckApply();
				apply.name = name;
				apply.phone = phone;
				apply.nurseIdentify = nurseId;
				apply.identify = identity;
				// Sex comes from the ID card, not from the form. A gender other than the two
				// matched strings leaves apply.sex as PckApply sets it.
				IdcardInfoExtractor iie = new IdcardInfoExtractor(identity);
				String sex = iie.getGender();
				if ("男".equals(sex)) {
					apply.sex = Constant.SEX_MAN;
				} else if ("女".equals(sex)) {
					apply.sex = Constant.SEX_FEMAL;
				}
				apply.workIdentify = workId;
				// The tag routes the reply to the matching case in requestListener. The button is
				// disabled until onSuccess or onError enables it, which blocks duplicate
				// submissions.
				loadControler = HttpUtil.post(this, apply.getUrl(),apply.toJson(), requestListener, Constant.HTTP_ACTION_REGISTER);
				btnSubmit.setEnabled(false);
			}
			break;
		}
	}
	
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		public void onRequest() {
		}

		// Both callbacks hide the progress bar and enable the button before looking at the tag. On
		// success, the activity finishes only when HttpUtil accepts the response; otherwise it
		// stays open so the form can be sent again.
		public void onSuccess(String response, String url, int tag,
				Object obj) {
			SysPrint.out("dzb response:" + response);
			hideProgressBar();
			btnSubmit.setEnabled(true);
			switch (tag) {
			case Constant.HTTP_ACTION_REGISTER:
				if(HttpUtil.isResponseOK(RegisterActivity.this, response)){
					ToastUtils.showText(RegisterActivity.this, "提交成功", Toast.LENGTH_LONG, true);					
					finish();
				}else{
					ToastUtils.showText(RegisterActivity.this, "提交失败", Toast.LENGTH_LONG, true);
				}				
				break;
			default:
				break;
			}
		}

		public void onError(String errorMsg, String url, int tag,
				Object obj) {
			SysPrint.out("dzb errorMsg:" + errorMsg);
			hideProgressBar();
			btnSubmit.setEnabled(true);
			switch (tag) {
			case Constant.HTTP_ACTION_REGISTER:
				ToastUtils.showText(RegisterActivity.this, "提交失败："+errorMsg, Toast.LENGTH_LONG, true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The hardware back key and the title's back button both lead to handleBack.
	 */
	public void onBackPressed() {
		handleBack();
	}
	
	private void handleBack(){
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and handleImageData only sees RESULT_OK data.
		if (resultCode == RESULT_OK) {
			handleImageData(requestCode, data);
		}
	}
	
	
	public void handleImageData(int requestCode, Intent data) {
		String filePath = null;
		Bitmap bitmap = null;
		// Names the cached copy by the current time in the yyyyMMdd_HHmmss pattern, to the second.
		String mCurrentDateTime = "" + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
		// Every break CHECK leaves the whole labeled block, so the icon is left unchanged after a
		// failed step.
		CHECK:{
			switch (requestCode) {
			// Moves the fixed camera temp file into the cache under the time-stamped name and then
			// deletes the temp file. External storage must be mounted first.
			case 3000:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					ToastUtils.showText(this, "SD卡未加载", Toast.LENGTH_LONG, true);
					break CHECK;
				}
				filePath = Constant.CACHE_IMG_PATH + mCurrentDateTime + ".jpg";
				FileUtil.copyFile(Constant.CAMERA_TEMP_FILE, filePath);
				FileUtil.deleteFile(Constant.CAMERA_TEMP_FILE);
				
				// A null bitmap leaves the current icon in place.
				bitmap = ImageUtil.computeImageSize(filePath);
				if (null != bitmap) {
					icon.setImageBitmap(bitmap);
				}
				break;
			// Resolves the picked content Uri to a file path and copies that file into the cache.
			case 3001:
				if (data == null) {
					break CHECK;
				}
				Uri originalUri = data.getData();// 获取照片的原始地址
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				// A null projection returns all columns, so the DATA column is looked up by name.
				// A missing column gives index -1 and an empty cursor gives no row; either way the
				// path is null.
				Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
				if (cursor == null) {
					ToastUtils.showText(this, "获取图片失败", Toast.LENGTH_LONG, true);
					break CHECK;
				}
				boolean hasRow = cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
				String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (picturePath == null) {
					ToastUtils.showText(this, "获取图片失败", Toast.LENGTH_LONG, true);
					break CHECK;
				}
				File file = new File(picturePath);
				if (!file.exists()) {
					ToastUtils.showText(this, "该图片已不存在", Toast.LENGTH_LONG, true);
					break CHECK;
				}
				// Keeps the source extension: for "a.png", the copy is named with the time stamp
				// followed by ".png"; a name without one gives the time stamp alone.
				String name = file.getName();
				filePath = Constant.CACHE_IMG_PATH + mCurrentDateTime + name.substring(name.contains(".") ? name.lastIndexOf(".") : name.length());
				FileUtil.copyFile(picturePath, filePath);
				
				bitmap = ImageUtil.computeImageSize(filePath);
				if (null != bitmap) {
					icon.setImageBitmap(bitmap);
				}
				break;
			}
		}		
	}
}
