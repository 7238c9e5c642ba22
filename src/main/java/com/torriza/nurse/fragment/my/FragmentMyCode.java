/*
 * Shows the user's two referral QR codes with their counts. The WeChat code is loaded as an image
 * from a URL built from the account ticket. The app code is generated on a worker thread from the
 * account uid with the launcher icon as a logo, then posted to the UI thread. The save buttons
 * write whichever bitmap is currently displayed to the gallery under a folder on external storage.
 * The generated bitmap is kept in a field and recycled in onDestroy.
 */
package com.torriza.nurse.fragment.my;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.mylib.log.SysPrint;
import com.mylib.util.BitmapUtil;
import com.mylib.util.ZXingUtil;

public class FragmentMyCode extends MyBaseFragment implements View.OnClickListener{
	/**
	 * Pixel size of the generated app QR code.
	 */
	private static int QR_WIDTH = 320, QR_HEIGHT = 320;
	private View view;
	private TextView tvNumWx;
	private TextView tvNumApp;
	private ImageView imgWX;
	private ImageView imgApp;
	/**
	 * The account's ticket is appended to form the full image URL.
	 */
	private static String URL_WX_QRCODE = "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=";
	private Button btnSaveWX;
	private Button btnSaveApp;
	/**
	 * Written by the worker thread in createImage, read on the UI thread to display it, and
	 * recycled in onDestroy.
	 */
	private Bitmap bitmap;
	public FragmentMyCode() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_code, container,
					false);
			initView();
		} else {
			removeFromParent(view);
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycled only once; the field is then nulled so the recycled bitmap is not used again.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}
	@Override
	public void initTitle() {
		if (mActivity == null) {
			SysPrint.out("Fragment activity is null");
		} else {
			hideBottomView();
			mActivity.setTitle("我的推荐码");
			setLeftIsBack();
			mActivity.setRightVisibility(View.GONE);
		}
	}

	private void initView() {
		tvNumWx = (TextView) view.findViewById(R.id.tv_num_wx);
		tvNumApp = (TextView) view.findViewById(R.id.tv_num_app);
		imgWX = (ImageView) view.findViewById(R.id.img_wx);
		imgApp = (ImageView) view.findViewById(R.id.img_app);
		btnSaveWX = (Button) view.findViewById(R.id.btn_save_wx);
		btnSaveApp = (Button) view.findViewById(R.id.btn_save_app);
		btnSaveWX.setOnClickListener(this);
		btnSaveApp.setOnClickListener(this);
		// Counts are wrapped in full-width parentheses, e.g. a wchatnum of 5 shows as （5）.
		tvNumWx.setText("（"+MyApplication.getAccount().wchatnum+"）");
		tvNumApp.setText("（"+MyApplication.getAccount().appnum+"）");
		// QR generation runs off the main thread; the WeChat image load starts right after without
		// waiting for it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				createImage();
			}
		}).start();
		MyApplication.displayImage(URL_WX_QRCODE+MyApplication.getAccount().ticket, imgWX);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_wx:
			// Saves whatever bitmap the WeChat ImageView currently holds, under the name
			// qrcode_wx.
			BitmapUtil.saveImageToGallery(getActivity(), ((BitmapDrawable)imgWX.getDrawable()).getBitmap(), "qrcode_wx", Environment.getExternalStorageDirectory() + "/axpz", false);
			break;
		case R.id.btn_save_app:
			// the app code is generated in the background and may not be shown yet
			if (imgApp.getDrawable() instanceof BitmapDrawable) {
				BitmapUtil.saveImageToGallery(getActivity(), ((BitmapDrawable)imgApp.getDrawable()).getBitmap(), "qrcode_app", Environment.getExternalStorageDirectory() + "/axpz", false);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * With no account it returns before drawing anything. The encoded text is "2" followed by the
	 * uid, so uid 123 gives "2123". The decoded launcher icon is copied as a mutable ARGB_8888
	 * bitmap before being used as the logo. The result reaches the ImageView through
	 * runOnUiThread, because views may only be touched on the main thread. Any exception is
	 * printed and leaves imgApp without the app code.
	 */
	private void createImage(){
		try {
			if(MyApplication.getAccount() == null){
				return;
			}
			Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher).copy(Bitmap.Config.ARGB_8888, true);
			bitmap = ZXingUtil.createLogoQRCode("2"+MyApplication.getAccount().uid, QR_WIDTH, QR_HEIGHT, true, logo);
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					imgApp.setImageBitmap(bitmap);	
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} 
		}
}
