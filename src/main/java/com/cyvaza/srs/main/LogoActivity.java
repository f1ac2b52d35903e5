/*
 * Splash screen that gathers device and screen data and then moves on to IndexFragment. onCreate
 * fills SConfig through getWindowInfo and starts a chain of handler messages: -1 checks the
 * network, 0 starts the home-image request and saves a bundled bitmap, and 2, about 3.2 seconds
 * later, restores the login state from shared preferences into MyApplication and opens the main
 * screen. Pressing back here ends the whole process.
 */
package com.cyvaza.srs.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.ListhomepageImg;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.LogUtil;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.tools.FileUtil;
import com.cyvaza.srs.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 欢迎页
 * 
 * 
 */
public class LogoActivity extends Activity {

	private int CurrentPostion = -1;

	private List<ListhomepageImg> listImgs = new ArrayList<ListhomepageImg>();
	private ListhomepageImg listhomepageImg;

	private LinearLayout layout;

	private Handler handler = null;
	private SharedPreferences spf;
	private String user_id,token,islogin;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.logo);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A throwaway WebView supplies the system's default user agent string for getWindowInfo.
		WebView webview = new WebView(this);
		getWindowInfo(dm, tm, webview);
		SConfig.screen_width = dm.widthPixels;
		SConfig.screen_height = dm.heightPixels;

	

		// Message codes drive the startup steps, and each case schedules the next, so the order is
		// -1, then 0, then 2.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 连接服务器失败
				case 1:
					Tools.toast(LogoActivity.this, "连接服务器失败!");
					handler.sendEmptyMessageDelayed(3, 2000);
					break;
				// 请求服务器数据
				case 0:
					LogUtil.getInstance().debug("请求服务器数据");
					getAsynHomeImg();
					Bitmap bMap = BitmapFactory.decodeResource(getResources(),
							R.drawable.icon_light_new);
					FileUtil.save(bMap, "test");
					handler.sendEmptyMessageDelayed(2, 3200);
					break;
				// 加载完成 跳转至主页
				case 2:
					// Stored values default to empty strings, and isLogin counts only when it is
					// exactly the string true.
					spf = getSharedPreferences("52bianli", Activity.MODE_PRIVATE);
					user_id=spf.getString("user_id", "");
					token=spf.getString("token", "");
					islogin=spf.getString("isLogin", "");
					if(islogin.equals("true")){
						MyApplication.isLogin = true;
					}else{
						MyApplication.isLogin = false;
					}
					UserInfo userinfo=new UserInfo();
					userinfo.setUser_id(user_id);
					userinfo.setToken(token);
					// The user id and token are put on the application singleton before the main
					// screen starts.
					MyApplication.getInstance().setUserinfo(userinfo);
					Intent intent = new Intent();
					intent.setClass(LogoActivity.this, IndexFragment.class);
					startActivity(intent);
					// Finishing removes the splash from the back stack, so pressing back on the
					// main screen does not return here.
					finish();
					break;
				// 获取更新数据失败
				case 4:

					Tools.toast(LogoActivity.this, "获取更新信息失败！");
					break;
				// 判断是否有可用网络
				case -1:
					LogUtil.getInstance().debug("判断是否有可用网络");

					// Only a positive check sets the shared flag; when there is no network a toast
					// is shown and startup still goes on to code 0.
					if (Tools.isConnectingToInternet(LogoActivity.this)) {
						MyApplication.setNetConnected(true);
					} else {
						Tools.toast(LogoActivity.this, "网络不可用！");
					}
					handler.sendEmptyMessage(0);
					break;
				default:
					break;
				}
			}
		};
		// The chain starts 100 ms after onCreate.
		handler.sendEmptyMessageDelayed(-1, 100);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Static, and writes only to SConfig fields. It reads the SIM serial, subscriber id, device id
	 * and line number from TelephonyManager, and the screen metrics from DisplayMetrics.
	 */
	public static void getWindowInfo(DisplayMetrics dm, TelephonyManager tm,
			WebView webview) {
		// 内容布局
		webview.layout(0, 0, 0, 0);
		// 初始化参数
		WebSettings settings = webview.getSettings();

		// 获取用户信息
		// ua
		SConfig.ua = settings.getUserAgentString();
		// sim序列号
		SConfig.Simimei = tm.getSimSerialNumber();
		// 获取sim卡的用户标识
		SConfig.imsi = tm.getSubscriberId();
		// 获取手机设备唯一串号
		SConfig.imei = tm.getDeviceId();

		SConfig.Phone = tm.getLine1Number();
		LogUtil.getInstance().debug("imei = " + SConfig.imei);
		LogUtil.getInstance().debug("imsi = " + SConfig.imsi);
		// The user agent gets the device id, SIM serial and subscriber id appended, separated by
		// ||.
		SConfig.ua += "||" + SConfig.imei + "||" + SConfig.Simimei + "||"
				+ SConfig.imsi;
		LogUtil.getInstance().debug("ua = " + SConfig.ua);

		// 屏幕宽度
		SConfig.screen_width = dm.widthPixels;
		// 屏幕高度
		SConfig.screen_height = dm.heightPixels;
		// 屏幕密度
		SConfig.screen_densityDpi = dm.densityDpi;
		// 缩放比例
		SConfig.screen_scaledDensity = dm.scaledDensity;
		// 屏幕高宽比
		SConfig.screen_aspectRatio = (double) dm.heightPixels
				/ (double) dm.widthPixels;
		LogUtil.getInstance().debug("屏幕宽度：" + SConfig.screen_width);
		LogUtil.getInstance().debug("屏幕高度：" + SConfig.screen_height);
		LogUtil.getInstance().debug("屏幕密度：" + SConfig.screen_densityDpi);
		LogUtil.getInstance().debug("缩放比例：" + SConfig.screen_scaledDensity);
		LogUtil.getInstance().debug("屏幕高宽比：" + SConfig.screen_aspectRatio);
		// Assumes a status bar of 25 scaled units, e.g. a scaledDensity of 3.0 gives 75 px after
		// truncation to int.
		SConfig.screen_notification_height = (int) (25.0 * SConfig.screen_scaledDensity);

		// Build.VERSION.SDK is the API level as a string, and Integer.valueOf turns it into a
		// number.
		SConfig.sdkVersion = Integer.valueOf(Build.VERSION.SDK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the splash kills the app process instead of only finishing this activity,
			// which also drops the pending startup messages.
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Sends an asynchronous GET through FinalHttp; the callbacks only defer to AjaxCallBack, so
	 * nothing is done with the reply here.
	 */
	private void getAsynHomeImg() {
		FinalHttp fh = new FinalHttp();
		fh.get(R.string.baseUrl + "common/area_lists.json",
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
					}
				});
	}
	
}
