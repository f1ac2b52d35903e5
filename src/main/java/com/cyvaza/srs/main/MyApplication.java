/*
 * Holds process-wide state for the app in static fields and on the single application instance.
 * onCreate records the instance for getInstance, creates the Baidu location client with a listener
 * that writes each fix into the static lng and lat, and sets up a geofence client and the vibrator
 * service. Screens read and set the login flag, the network flag, the city defaults and the
 * current UserInfo here.
 */
package com.cyvaza.srs.main;

import android.app.Application;
import android.app.Service;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.LogUtil;

public class MyApplication extends Application {

	private static boolean isNetConnected = false;
	public Vibrator mVibrator;
	public TextView trigger, exit;
	public static MyApplication mDemoApp;
	public static final String mStrKey = "";
	public boolean m_bKeyRight = true; // 鉴权结果
	public static Boolean login_type = false; // 登录方式
	// 默认显示上海市
	public static String cityName = "上海市";
	public static String cityId = "3";

	public static boolean showBMapLogo;

	public MyLocationListener mMyLocationListener;
	public String mLocationResult;
	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	/**
	 * Default coordinates, used until the first location fix replaces them.
	 */
	public static double lng = 121.41458;
	public static double lat = 31.237103;

	public static boolean isLogin = false; // 用戶是否已登录
	public static int result = 0;
	public UserInfo userinfo;

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	/**
	 * LogoActivity sets this to true when a connection is found; no shown code sets it back to
	 * false.
	 */
	public static boolean isNetConnected() {
		return isNetConnected;
	}

	public static void setNetConnected(boolean isNetConnected) {
		MyApplication.isNetConnected = isNetConnected;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.getInstance().debug("application的onCreate");
		// getInstance returns null until this line has run.
		mDemoApp = this;
		mLocationClient = new LocationClient(getApplicationContext());// 声明LocationClient类
		mMyLocationListener = new MyLocationListener();// 定义监听
		Log.i("------>", "地图回调方法");

		mLocationClient.registerLocationListener(mMyLocationListener);// 注册监听
		mGeofenceClient = new GeofenceClient(getApplicationContext());

		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);

	}

	/**
	 * 获取当前app
	 */
	public static MyApplication getInstance() {
		return mDemoApp;
	}

	public void logMsg(String str) {
		try {
			if (mLocationResult != null)
				mLocationResult.equals(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取经纬度的监听
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites the shared coordinates, so readers see the most recent one.
			lng = location.getLongitude();
			lat = location.getLatitude();
			Log.i("------>", "坐标:" + lng + ".." + lat);
		}
	}

}
