/*
 * Settings screen that sends taps to version info, usage help, update checking, back navigation,
 * cache clearing and logout. Cache clearing is a chain: the click deletes the first
 * external-storage directory and posts message 1. checkHandler then deletes the second directory
 * and posts 2, deletes the third and posts 3, and message 3 dismisses the progress dialog and
 * shows a toast. Logout posts user_id to the logout endpoint; on code "200" the handler's
 * QUERY_RESULT case calls updateExitInfo, which clears the in-memory and stored login state and
 * finishes the screen. isDestroy, set in onDestroy, stops network callbacks from touching the UI
 * after teardown.
 */
package com.cyvaza.srs.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.UpdateManager;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 **/
@SuppressLint("HandlerLeak")
public class MySettingActivity extends Activity implements View.OnClickListener {
	/**使用帮助图片*/
	private ImageView mImgUse;
	/**检查更新图片*/
	private ImageView mImgCheckChange;
	/**版本信息图片*/
	private ImageView mImgVersion;
	
	/**退出按钮*/
	private Button mBtnExit;
	/**顶部界面跳转*/
	private LinearLayout mLLtop;
	
	/**控件布局*/
	private RelativeLayout mRLcheckchange;
	private RelativeLayout mRLuse;
	private RelativeLayout mRLversion;
	private RelativeLayout mrl_clean;
	
	/**文字*/
	private TextView mTxtTitle;
	/**图片*/
	private ImageView mImgTitle;
	
	/**当前版本*/
	private String appVersion;
	/**
	 * Filled by getCheckChange from the installed package info and only logged there.
	 */
	private int currentVersionCode;
	
	/**
	 * A new instance is created on every update check and kept here.
	 */
	private UpdateManager updateManager;
	
	/**
	 * Checked before sending a request and inside every callback, because the response can arrive
	 * after the screen is destroyed.
	 */
	private boolean isDestroy = false;
	/**
	 * Message code that checkHandler turns into a call to updateExitInfo; kept apart from the
	 * cache-clearing codes 0 to 3.
	 */
	public static final int QUERY_RESULT = 200;
	public static final int QUERY_ERROR = 201;
	public static final int QUERY_RESULT_CLEAN = 202;
	/**
	 * Created by showProgress. checkHandler cases 0 and 3 call isShowing without a null check, so
	 * cache clearing must call showProgress before it posts any message.
	 */
	public CustomProgressDialog progressDialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}
	
	/**
	 * Each cache level is deleted inside its own message, in the order one, two, three. A missing
	 * directory posts 0, which dismisses the dialog and shows a toast, but the chain is not
	 * stopped, so later levels are still cleared and message 3 still reports success.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0://文件或者文件夹不存在
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "文件或文件夹不存在", Toast.LENGTH_LONG).show();
				break;
			case 1:
				// 清除2级缓存 调用 删除方法
				File two = new File(root_sdcard + cleantwo);
				DeleteFile(two);
				checkHandler.sendEmptyMessage(2);
				break;
			case 2:
				// 清除3级缓存 调用 删除方法
				File three = new File(root_sdcard + cleanthree);
				DeleteFile(three);
				checkHandler.sendEmptyMessage(3);
				break;
			case 3://清除完毕
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "缓存已清理", Toast.LENGTH_LONG).show();
				break;
			// Posted only from getLogoutData's success callback when the server returns code
			// "200".
			case QUERY_RESULT:
				updateExitInfo();
				break;
			default:
				break;
			}

			return true;
		}
	});
	
	/**
	 * Replaces the current user with one whose id and token are empty. It writes those same empty
	 * values to the "52bianli" preferences, with "isLogin" stored as the string "false", so the
	 * next launch also sees a logged-out state. Sets SConfig.MyAccountActivity_type to "1" and
	 * finishes. It is reached through QUERY_RESULT and is also called directly when the server
	 * answers "请登录".
	 */
	protected void updateExitInfo() {
		MyApplication.isLogin = false;
		
		// 登出之后也要把内存中的用户资料销毁掉
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		MyApplication.getInstance().setUserinfo(userinfo);
		
		/**
		 * 把本地存储的登录信息设置为已经登出
		 */
		SharedPreferences spf = getSharedPreferences("52bianli",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();

		// These are read back from the blank user just installed, so both keys are written as
		// empty strings.
		editor.putString("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo().getToken());

		editor.putString("isLogin", "false");

		// commit writes synchronously, so the logged-out state is on disk before finish runs.
		editor.commit();

		 Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();

		// 标记为从退出按钮返回
		SConfig.MyAccountActivity_type = "1";

		finish();
	}

	private void initView() {
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		
		mImgVersion = (ImageView) findViewById(R.id.img_setting_version);
		mImgCheckChange = (ImageView) findViewById(R.id.img_setting_checkchange);
		mImgUse = (ImageView) findViewById(R.id.img_setting_use);
		
		mBtnExit = (Button) findViewById(R.id.setting_exit);
		
		mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
		
		mRLuse = (RelativeLayout) findViewById(R.id.rl_use);
		mRLcheckchange = (RelativeLayout) findViewById(R.id.rl_checkchange);
		mRLversion = (RelativeLayout) findViewById(R.id.rl_version);
		mrl_clean = (RelativeLayout) findViewById(R.id.rl_clean);
		
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		
		mTxtTitle.setText("系统设置");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		
		mLLtop.setOnClickListener(this);
		
		mRLuse.setOnClickListener(this);
		mRLcheckchange.setOnClickListener(this);
		mRLversion.setOnClickListener(this);
		mrl_clean.setOnClickListener(this);
		
		mImgVersion.setOnClickListener(this);
		mImgCheckChange.setOnClickListener(this);
		mImgUse.setOnClickListener(this);
		// The exit button has its own listener and is not handled in onClick.
		mBtnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getExit();
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}
	
	/**
	 * Does nothing when no user is logged in; no request is sent and no message is shown.
	 */
	protected void getExit() {
		if (MyApplication.isLogin) {
			String user_id = MyApplication.getInstance().getUserinfo().getUser_id();
			getLogoutData(user_id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_version:
			//进入版本信息
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SettingVersionInfoActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_checkchange:
			//检查更新
			getCheckChange();
			break;
			
		case R.id.rl_use:
			//使用帮助
			Intent intent1 = new Intent();
			intent1.setClass(getApplicationContext(), SettingUseHelpActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.login_city_top_layout://返回按钮
			finish();
			break;
		case R.id.rl_clean:		
			// The dialog is shown first because handler cases 0 and 3 dismiss it. Level one is
			// deleted synchronously here, and message 1 queues the remaining two levels.
			File one = new File(root_sdcard + cleanone);
			
			showProgress(R.string.dialog_clean, true);
			
			// 清除第1级缓存 调用 删除方法
			DeleteFile(one);
			checkHandler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Deletes depth first, removing children before their directory, because File.delete fails on
	 * a directory that is not empty. The results of delete are ignored. Example: for /52TX holding
	 * a/b.jpg, it deletes b.jpg, then a, then /52TX. If listFiles returns null, it deletes the
	 * directory directly.
	 */
	public void DeleteFile(File fi) {
		if (!fi.exists()) {
			checkHandler.sendEmptyMessage(0);
		} else if (fi.isFile()) {
			fi.delete();
		} else if (fi.isDirectory()) { // 如果它是一个目录
			File[] fl = fi.listFiles();
			if (fl == null || fl.length == 0) {
				fi.delete();
			} else {
				for (File f : fl) {
					DeleteFile(f);
				}
				fi.delete();
			}
		}
	}
	
	/**
	 * 检查更新
	 */
	private void getCheckChange() {
		PackageManager manmager = getPackageManager();
		// The version values are only logged. A lookup failure is printed, and the update check
		// still runs.
		try {
			//获得包信息
			PackageInfo info = manmager.getPackageInfo(getPackageName(), 0);
			appVersion = info.versionName;
			currentVersionCode = info.versionCode;
			
			Log.i("----->>", "appVersion:" + appVersion
					+ "currentVersionCode:" + currentVersionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		updateManager = new UpdateManager(this);
		updateManager.checkUpdateInfo();

	}
	
	/**
	 * 请求退出登录接口
	 */
	private void getLogoutData(String user_id) {
		// Sends only user_id, with no token. The request is not sent at all once the activity is
		// destroyed.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id);
		
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/user/logout.json", params, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					
					if (!isDestroy) {
						// Null-checked here because logout never shows a dialog; one exists only
						// if cache clearing ran earlier.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), "接口访问失败",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject jsonobject = new JSONObject(t.toString());

						// The code is compared as a string. A missing "code" or "message" key
						// throws JSONException, which the catch below reports as an access
						// failure.
						if (jsonobject.getString("code").equals("200")) {
							
							if (!isDestroy) {
								// Success is routed through checkHandler, which then calls
								// updateExitInfo.
								checkHandler.sendEmptyMessage(QUERY_RESULT);
							}

						} else {
							if (!isDestroy) {
								// This message is treated as an expired session. It clears local
								// login state, which also finishes this screen, then opens
								// LoginActivity.
								if (jsonobject.getString("message").equals("请登录")) {
									updateExitInfo();
									
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(MySettingActivity.this, "登录信息已失效，请重新登录",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(MySettingActivity.this,
											LoginActivity.class);
									startActivity(intent);
								} else {
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(MySettingActivity.this, jsonobject.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (!isDestroy) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(getApplicationContext(), "接口访问失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Any earlier progressDialog is cancelled before it is replaced.
	 */
	public void showProgress(int resID, boolean canBack) {
		// The canBack argument is not read. Touching outside the dialog never dismisses it.
		if (progressDialog != null)
			progressDialog.cancel();
		progressDialog = new CustomProgressDialog(this,
				getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	/**
	 * Computed once, when the class loads, and shared by every instance.
	 */
	public static String root_sdcard = Environment.getExternalStorageDirectory().getPath();
	
	/**
	 * Appended to root_sdcard. The three names match the three deletion steps in order.
	 */
	private String cleanone = "/52便利";
	private String cleantwo = "/52bianli";
	private String cleanthree = "/52TX";
}
