/*
 * Starts a location client when the application object is created and keeps the latest fix as text
 * that getData returns. onCreate stores the instance for getApplication, creates the client,
 * registers the inner listener, applies the options and starts it. The listener overwrites the
 * shared mData on every non-null result. After a usable latitude it stops the client; otherwise it
 * reapplies the options and restarts it.
 */
package com.belvira.game.texas;

import android.os.Process;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fy.game.exframework.ExApplication;

import org.cocos2dx.javascript.AppActivity;

public class Application extends ExApplication {

	/**
	 * Set in onCreate, so this is null until the process has created this application.
	 */
	private static Application app = null;
	
	/**
	 * Returns "latitude|longitude|city" from the last callback, or an empty string before any
	 * result arrives.
	 */
	public String getData() {
		return mData;
	}

	private String mData = new String();

	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public TextView mTv;
	public Vibrator mVibrator01;

	public static String TAG = "LocTestDemo";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "android: Application onCreate... pid=" + Process.myPid());

		app=this;
		mData = ""; // 默认值

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		
		setLocationOption();

		mLocationClient.start();
	}

	public static Application getApplication() {
		return app;
	}

	/**
	 * 实现定位回调
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null) {
				// Written before the success check, so even a failed fix replaces the earlier
				// value.
				mData = location.getLatitude() + "|" + location.getLongitude() + "|" + location.getCity();
				// 检查是否定位成功
				if (location.getLatitude() != Double.MIN_VALUE){
					// 已经获取到位置信息，停止定位
					mLocationClient.stop();
				} else {
					// 没有获取到位置信息，继续定位
					setLocationOption();
					mLocationClient.start();
				}
				
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				if (AppActivity.getActivity() != null) {
					Log.d(TAG, "android: fygame.setLocation" + " pid = " + Process.myPid());
				} else {
					// 不需要了，关闭定位
					mLocationClient.stop();
				}
			}
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}
	}

	private void setLocationOption() {

		LocationClientOption option = new LocationClientOption();
		// 设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 返回的定位结果是百度经纬度
		option.setCoorType("bd09ll");
		// 设置发起定位请求的间隔时间为10分钟
		int span = 1000 * 60 * 10;
		// 1000 * 60 * 10 = 600000 ms between requests while the client keeps running.
		option.setScanSpan(span);
		// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}
}
