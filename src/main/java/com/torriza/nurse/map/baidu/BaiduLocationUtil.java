/*
 * Wraps the Baidu LocationClient in a lazily created singleton. initLocationOption builds the
 * client, registers the inner listener and sets its options; start and stop then switch the client
 * on or off only when its state differs. Each fix updates the base class's coordinates and address
 * parts and saves latitude and longitude to preferences. It then notifies the registered
 * finished-listeners, or stops the client when that list is empty. start and stop dereference
 * mLocClient, so initLocationOption must run before them.
 */
package com.torriza.nurse.map.baidu;

import com.torriza.nurse.MyApplication;
import com.torriza.nurse.map.BaseLocUtil;
import com.torriza.nurse.util.PreferenceUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

/**
 * 获取定位
 */
public class BaiduLocationUtil extends BaseLocUtil {

	private static BaiduLocationUtil instance = null;

	private LocationClient mLocClient = null;
	private MyLocationListenner myListener = null;

	/**
	 * The instance is created on first call with mLocClient still null, so getInstance alone does
	 * not make start usable.
	 */
	public static BaiduLocationUtil getInstance() {
		if (instance == null) {
			instance = new BaiduLocationUtil();
		}
		return instance;
	}

	@Override
	public void start() {
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	@Override
	public void stop() {
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}

	@Override
	public void initLocationOption() {

		myListener = new MyLocationListenner();
		mLocClient = new LocationClient(MyApplication.getInstance());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// The scan span is in milliseconds, so the client reports a fix about every five seconds
		// until stopped.
		option.setScanSpan(5000);
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null){
				return ;
			}
			setLatitude(location.getLatitude());
			setLongitude(location.getLongitude());
			setStreet(location.getStreet());
			String mProvince = location.getProvince();
			// The character is removed only when it appears after index 0, and replace drops every
			// occurrence: "广东省" becomes "广东", while a value that is just "省" is kept as is.
			if (mProvince != null && mProvince.lastIndexOf("省") > 0) {
				mProvince = mProvince.replace("省", "");
			}
			setProvince(mProvince);

			String mCity = location.getCity();
			if (mCity != null && mCity.lastIndexOf("市") > 0) {
				mCity = mCity.replace("市", "");
			}
			setCity(mCity);

			String mDistrict = location.getDistrict();
			if (mDistrict != null && mDistrict.lastIndexOf("区") > 0) {
				mDistrict = mDistrict.replace("区", "");
			}
			setDistrict(mDistrict);

			// 保存到偏好设置文件
			PreferenceUtil.saveString(MyApplication.getInstance(),
					"location_lat", location.getLatitude() + "");
			PreferenceUtil.saveString(MyApplication.getInstance(),
					"location_lng", location.getLongitude() + "");

			if (locFinishedListeners != null && locFinishedListeners.size() > 0) {
				try {
					// Iterating a copy lets a listener unregister itself inside onLocFinished
					// without breaking the loop; an exception from one listener is printed and
					// skips the listeners after it.
					for (LocFinishedListener locFinishedListener : new ArrayList<>(locFinishedListeners)) {
						locFinishedListener.onLocFinished();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (locFinishedListeners.size() == 0){
				// With no one waiting for a fix, the client is stopped so the five-second updates
				// end.
				stop();
			}


		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
