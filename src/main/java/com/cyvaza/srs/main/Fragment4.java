/*
 * Shows the personal-center tab: a login row when MyApplication.isLogin is false, otherwise the
 * account menu with head image, nickname and points. Nickname and points are first read from the
 * "share_nickname" preferences, and the head image from a PNG cached under external storage.
 * getPersoninfoData posts user_id and token to the user info API and saves the new nickname and
 * points. checkHandler then starts a background avatar download and, through QUERY_TX_down or
 * QUERY_TX_NONE, updates the labels and closes the progress dialog on the handler's thread. Menu
 * clicks open activities, and the login-gated entries send logged-out users to LoginActivity.
 */
package com.cyvaza.srs.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.ImageDownloader;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.capture.CaptureActivity;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.my.FeedbackActivity;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.my.MyAboutusActivity;
import com.cyvaza.srs.my.MyAccountActivity;
import com.cyvaza.srs.my.MyAddressActivity;
import com.cyvaza.srs.my.MyCollectActivity;
import com.cyvaza.srs.my.MyOrderActivity;
import com.cyvaza.srs.my.MySettingActivity;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class Fragment4 extends Fragment implements View.OnClickListener {
	/**
	 * Codes for checkHandler: QUERY_TX starts the avatar download, QUERY_TX_down shows the
	 * downloaded head plus nickname and points, and QUERY_TX_NONE shows nickname and points only.
	 */
	public static final int QUERY_RESULT = 200;
	public static final int QUERY_ERROR = 201;
	public static final int QUERY_TX = 202;
	public static final int QUERY_TX_down = 203;
	public static final int QUERY_TX_NONE = 204;
	/**
	 * Subdirectory under the external storage root where the head PNG is cached.
	 */
	private static final String CACHE = "/52TX";
	private TextView mTxtFeedback;
	private ImageView mImgMenu,left_down_sanj ;
	private TextView mTxtOrder; // 订单
	private TextView mTxtCollect; // 收藏
	private TextView mTxtAccount; // 账户
	private TextView mTxtSetting;
	private TextView mTxtAddress;
	private TextView mTxtAboutus;
	private TextView mTxtShare;
	private View ll_login;
	private LinearLayout mLLtop ,mLL, mLL_login;
	private RelativeLayout mRL_login;
	private TextView mTxtLogin, mTxtNicename, mTxtNicename_data, mTxtCredit, mTxtCredit_data;
	public CustomProgressDialog progressDialog;
	private UserInfo userinfo = null;
	/**
	 * Set in onDestroy; request callbacks check it before they touch the dialog, getActivity or
	 * checkHandler.
	 */
	private boolean isDestroy = false;
	private ImageDownloader mDownloader;
	private ImageView mImgHead;
	private String user_id;
	private String token;
	private FinalBitmap finalBitmap;
	/**
	 * Built when the fragment is constructed: external storage root plus "/52TX", with no trailing
	 * separator. The cached head image is root + "/52TX" + "/user_id=4252test.png", the file
	 * savePic writes.
	 */
	private String filePath = getSDPath() + CACHE;
	/**
	 * The download thread writes this before it sends QUERY_TX_down, and the handler reads it for
	 * that message to set the head image.
	 */
	private Bitmap bitmap;
	AssetManager assetManager = null;

	/**
	 * initView must run before initData, because initData changes the visibility of mRL_login and
	 * mLL, which initView looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		ShareSDK.initSDK(getActivity());
		View view = inflater.inflate(R.layout.fragment4, container, false);
		initView(view);
		initData();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	/**
	 * Reloads profile data only when SConfig.MyAccountActivity_type is "1". After a logged-in
	 * reload the flag is reset to "0", so later resumes skip the request until something sets it
	 * to "1" again. The logged-out branch leaves the flag at "1" and clears the head to white on
	 * every such resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (SConfig.MyAccountActivity_type.equals("1")) {
			if (MyApplication.isLogin == true) {
				user_id = MyApplication.getInstance().getUserinfo().getUser_id();
				token = MyApplication.getInstance().getUserinfo().getToken();
				getPersoninfoData(user_id, token); // 头像 昵称 积分
				mRL_login.setVisibility(View.GONE);
				mLL.setVisibility(View.VISIBLE);
				SConfig.MyAccountActivity_type = "0";
			} else {
				mImgHead.setImageResource(R.color.white);
				mRL_login.setVisibility(View.VISIBLE);
				mLL.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * When logged in, profile data is requested only if no cached head PNG exists for this user,
	 * so a returning user keeps the nickname and points that initView read from preferences. When
	 * logged out, the menu is hidden and LoginActivity opens at once.
	 */
	private void initData() {
		if (MyApplication.isLogin == true) {
			user_id = MyApplication.getInstance().getUserinfo().getUser_id();
			token = MyApplication.getInstance().getUserinfo().getToken();
			// Same name that savePic writes; for user id "7" this is filePath +
			// "/user_id=752test.png".
			File file = new File(filePath + "/user_id=" + MyApplication.getInstance().getUserinfo().getUser_id()	+ "52test.png");
			if (file.exists() == false) {
				getPersoninfoData(user_id, token); // 头像 昵称 积分
			}
			mRL_login.setVisibility(View.GONE);
			mLL.setVisibility(View.VISIBLE);
		} else {
			mRL_login.setVisibility(View.VISIBLE);
			mLL.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Looks up the views, fills the header from the cache and wires the click handlers. Menu
	 * entries share onClick, while share and the login row have their own listeners.
	 */
	private void initView(View view) {
		mTxtFeedback = (TextView) view.findViewById(R.id.login_city_name);
		left_down_sanj = (ImageView)view.findViewById(R.id.login_city_top);
		mLLtop = (LinearLayout)view.findViewById(R.id.login_city_top_layout);
		mImgMenu = (ImageView) view.findViewById(R.id.login_menu_top);
		mImgHead = (ImageView) view.findViewById(R.id.img_head);
		ll_login = view.findViewById(R.id.ll_login);
		if (MyApplication.isLogin == true) {
			File file = new File(filePath + "/user_id=" + MyApplication.getInstance().getUserinfo().getUser_id()	+ "52test.png");
			if (file.exists() == true) {// 文件存在，就直接加载
				Bitmap bitmap = ImageUtil.getResizedBitmap(filePath + "/user_id="+ MyApplication.getInstance().getUserinfo().getUser_id()	+ "52test.png", 160);
				// A null result leaves the head image defined by the layout.
				if(bitmap != null){
					mImgHead.setImageBitmap(bitmap);
				}
			} 
		}
		mLL = (LinearLayout) view.findViewById(R.id.ll);
		mLL_login = (LinearLayout) view.findViewById(R.id.ll_login);
		mRL_login = (RelativeLayout) view.findViewById(R.id.rl_login);
		mTxtLogin = (TextView) view.findViewById(R.id.txt_login);
		mTxtNicename = (TextView) view.findViewById(R.id.my_nickname);
		mTxtNicename_data = (TextView) view.findViewById(R.id.my_nickname_data);
		mTxtCredit = (TextView) view.findViewById(R.id.my_credit);
		mTxtCredit_data = (TextView) view.findViewById(R.id.my_credit_data);
		// These values come from the last successful profile request; if none has been saved, both
		// labels show empty text.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("share_nickname", Activity.MODE_PRIVATE);
		mTxtNicename_data.setText(sharedPreferences.getString("nichen", ""));
		mTxtCredit_data.setText(sharedPreferences.getString("jifen", ""));
		// Shown here unconditionally; initData and onResume then hide it for logged-out users.
		mLL.setVisibility(View.VISIBLE);
		mTxtFeedback.setVisibility(View.VISIBLE);
		mImgMenu.setVisibility(View.VISIBLE);
		// Removes any compound drawables, so the top-left label shows only its text.
		mTxtFeedback.setCompoundDrawables(null, null, null, null);
		mTxtFeedback.setText("反馈");
		left_down_sanj.setVisibility(View.GONE);
		mImgMenu.setImageResource(R.drawable.sweep);
		mTxtOrder = (TextView) view.findViewById(R.id.my_order);
		mTxtCollect = (TextView) view.findViewById(R.id.my_collect);
		mTxtAccount = (TextView) view.findViewById(R.id.my_account);
		mTxtSetting = (TextView) view.findViewById(R.id.my_setting);
		mTxtAddress = (TextView) view.findViewById(R.id.my_address);
		mTxtAboutus = (TextView) view.findViewById(R.id.my_aboutus);
		mTxtShare = (TextView) view.findViewById(R.id.my_share);
		mTxtOrder.setOnClickListener(this);
		mTxtCollect.setOnClickListener(this);
		mTxtAccount.setOnClickListener(this);
		mTxtSetting.setOnClickListener(this);
		mTxtAddress.setOnClickListener(this);
		mTxtAboutus.setOnClickListener(this);
		mImgMenu.setOnClickListener(this);
		// Sharing is offered only to logged-in users; anyone else is sent to LoginActivity.
		mTxtShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (MyApplication.isLogin == true) {
					showShare();
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		mLLtop.setOnClickListener(this);
		
		// Acts only when logged out, starting LoginActivity with request code 101; a click while
		// logged in does nothing.
		mLL_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.isLogin == false) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 101);
				}
			}
		});
	}

	/**
	 * Builds one intent per click and starts it after the switch. Scan, settings and about open
	 * without login, while the other entries fall back to LoginActivity when logged out.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			if (MyApplication.isLogin == true) {
				intent.setClass(getActivity(), FeedbackActivity.class);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.login_menu_top: // 扫一扫
			intent.setClass(getActivity(), CaptureActivity.class);
			break;
		case R.id.my_order: // 订单
			if (MyApplication.isLogin == true) {
				intent.setClass(getActivity(), MyOrderActivity.class);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.my_collect: // 收藏
			if (MyApplication.isLogin == true) {
				intent.setClass(getActivity(), MyCollectActivity.class);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.my_account: // 账号
			if (MyApplication.isLogin == true) {
				// Opening the account screen resets the flag to "0", so onResume reloads only
				// after something sets it back to "1".
				SConfig.MyAccountActivity_type = "0";
				intent.setClass(getActivity(), MyAccountActivity.class);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.my_address: // 地址
			if (MyApplication.isLogin == true) {
				intent.setClass(getActivity(), MyAddressActivity.class);
				intent.putExtra("Fragment4", "Fragment4");
				
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.my_setting: // 设置
			intent.setClass(getActivity(), MySettingActivity.class);
			break;
		case R.id.my_aboutus: // 关于
			intent.setClass(getActivity(), MyAboutusActivity.class);
			break;
		}
		startActivity(intent);
	}

	/**
	 * 分享
	 */
	private void showShare() {
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();  
		// title标题
		oks.setTitle("52便利");   
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.pgyer.com/8Vbn");
		// text是分享文本
		oks.setText(getString(R.string.my_aboutus_content));
		// imagePath是图片的本地路径
		oks.setImagePath(Environment.getExternalStorageDirectory() + "/52bianli/update/test.png");
		// url
		oks.setUrl("http://www.pgyer.com/8Vbn");
		// comment是对这条分享的评论
		oks.setComment(getString(R.string.my_aboutus_content));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));   
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.pgyer.com/8Vbn");
		// 启动分享GUI   
		oks.show(getActivity());
	}
	
	/**
	 * Shows the progress dialog, then posts user_id and token to the base URL plus
	 * "/api/user/info.json". On a "200" response the data goes to checkHandler as QUERY_TX, which
	 * ends with the labels set and the dialog closed.
	 */
	public void getPersoninfoData(String user_id, final String token) {
		showProgress(R.string.dialog_msg, true); // 加载数据---提示框
		final FinalHttp fh = new FinalHttp(); // 第一步
		AjaxParams params = new AjaxParams(); // 第二步
		params.put("user_id", user_id);
		params.put("token", token);
		if (isDestroy == false) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/user/info.json", params, new AjaxCallBack<Object>() { // 第三步
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// The fragment may be gone by the time the response arrives, so nothing is
					// shown after onDestroy.
					if (isDestroy == false) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss(); // 加载数据---取消提示框
						}
						Toast.makeText(getActivity(),"加载数据失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject jsonobject = new JSONObject(t.toString());
						String code = jsonobject.getString("code");
						// getString turns a numeric code into text, so both 200 and "200" take
						// this branch.
						if (code.equals("200")) {// 加载数据成功
							JSONObject data = jsonobject.getJSONObject("data");
							userinfo = new UserInfo();
							userinfo.setNicename(data.getString("nickname")); // 昵称
							userinfo.setPoint(data.getString("point")); // 积分
							// Nickname and points are saved before the avatar step, so the next
							// initView shows them even if the download fails.
							SharedPreferences mySharedPreferences = MyApplication.getInstance().getSharedPreferences("share_nickname", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = mySharedPreferences.edit();
							editor.putString("nichen",data.getString("nickname")); // 存储昵称
							editor.putString("jifen", data.getString("point")); // 存储积分
							editor.commit();
							userinfo.setAvater(data.getString("avater")); // 用户头像
							if (isDestroy == false) {
								// userinfo is assigned before this message is sent, because the
								// download thread and the later messages read it.
								checkHandler.sendEmptyMessage(QUERY_TX);
							}
						} else {// 加载数据失败
							if (isDestroy == false) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss(); // 加载数据---取消提示框
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
	}

	private void getLogoutData(final String user_id) {
		showProgress(R.string.dialog_msg, true); // 加载数据---提示框
		final FinalHttp fh = new FinalHttp(); // 第一步
		AjaxParams params = new AjaxParams(); // 第二步
		params.put("user_id", user_id);
		if (isDestroy == false) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/user/logout.json", params, new AjaxCallBack<Object>() { // 第三步
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (isDestroy == false) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss(); // 加载数据---取消提示框
						}
						Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject jsonobject = new JSONObject(t.toString());
						String code = jsonobject.getString("code");
						if (code.equals("200")) {// 加载数据成功
							if (isDestroy == false) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss(); // 加载数据---取消提示框
								}
								checkHandler.sendEmptyMessage(QUERY_RESULT);
							}
						} else {// 加载数据失败
							if (isDestroy == false) {
								if (isDestroy == false) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss(); // 加载数据---取消提示框
									}
									Toast.makeText(getActivity(),jsonobject.getString("message"),Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Created with the looper of the thread that constructs the fragment, so messages sent from
	 * the download thread are handled there, where the views can be updated.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_ERROR: // 查询失败
				if (progressDialog.isShowing()) {
					progressDialog.dismiss(); // 加载数据---取消提示框
				}
				break;
			case QUERY_TX: // 更新头像-----头像地址可用则下载并保存，否则只更新昵称和积分
				// The avatar check and the download are network calls, which Android does not
				// allow on the main thread.
				new Thread() {
					public void run() {
						try {
							// Turns any remaining backslash-slash pairs into slashes before the
							// URL is checked and opened; for example, "a\/b.png" becomes
							// "a/b.png".
							boolean isimg = checkURL(userinfo.getAvater().replace("\\/", "/"));
							if(isimg == true){
								URL url = new URL(userinfo.getAvater().replace("\\/", "/"));
								InputStream is = url.openStream();
								// If the bytes are not an image, decodeStream gives null. savePic
								// then throws a NullPointerException, and the catch below sends
								// QUERY_TX_NONE.
								bitmap = BitmapFactory.decodeStream(is);
								// Uses the same file name that initView and initData look for, so
								// the next launch loads this image and skips the request.
								savePic(bitmap,"user_id="+ MyApplication.getInstance().getUserinfo().getUser_id()+ "52test.png");
								checkHandler.sendEmptyMessage(QUERY_TX_down);
								is.close();
							}else{
								checkHandler.sendEmptyMessage(QUERY_TX_NONE);
							}
							
						} catch (Exception e2) {
							e2.printStackTrace();
							// Nickname and points are still shown and the dialog closed.
							checkHandler.sendEmptyMessage(QUERY_TX_NONE);
						}
					}
				}.start();
				break;
			// Runs on the handler's thread after bitmap has been assigned; sets the labels and the
			// head image, then closes the dialog.
			case QUERY_TX_down:
				Log.i("QUERY_TX_down","执行");
				mTxtNicename_data.setText(userinfo.getNicename()); // 昵称
				mTxtCredit_data.setText(userinfo.getPoint()); // 积分
				mImgHead.setImageBitmap(bitmap); // 设置头像
				if (progressDialog.isShowing()) {
					progressDialog.dismiss(); // 加载数据---取消提示框
				}
				break;
			// Reached when the avatar URL does not answer HTTP 200 or the download throws; the
			// head keeps its current image.
			case QUERY_TX_NONE:
				Log.i("QUERY_TX_NONE","执行");
				if (progressDialog.isShowing()) {
					progressDialog.dismiss(); // 加载数据---取消提示框
				}
				mTxtNicename_data.setText(userinfo.getNicename()); // 昵称
				mTxtCredit_data.setText(userinfo.getPoint()); // 积分
				break;
			}
			// Returning true marks every message as handled here.
			return true;
		}
	});

	/**
	 * Cancels any earlier dialog before making a new one, so at most one of these dialogs shows at
	 * a time; touches outside it do not close it.
	 */
	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(getActivity(), getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Writes the bitmap as a PNG into the cache directory, replacing any file with that name. Open
	 * and write errors are printed and swallowed, so the caller carries on as if the file were
	 * saved.
	 */
	public void savePic(Bitmap b, String strFileName) {
		String path = isExistsFilePath();
		File file = new File(path, strFileName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (null != fos) {
				// PNG is lossless, so Android ignores the quality value 90.
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When storage is not mounted, sdDir stays null and String.valueOf returns the text "null", so
	 * filePath becomes the relative path "null/52TX".
	 */
	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		} else {
			Log.e("ERROR", "没有内存卡");
		}
		return String.valueOf(sdDir);
	}

	/**
	 * Recomputes filePath in case the storage state has changed, and creates the whole directory
	 * chain with mkdirs when it is missing.
	 */
	private String isExistsFilePath() {
		filePath = getSDPath() + CACHE;
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}

	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}
	
	/**
	 * Opens a separate GET connection and returns true only for response code 200; other codes,
	 * malformed URLs and I/O errors all give false. It blocks on the network, so it is called from
	 * the download thread.
	 */
	public boolean checkURL(final String url) {
		HttpURLConnection conn;
		boolean value = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK)) {  
			      value = true;  
			} else {  
				value = false;  
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
	    return value;
	}
}
