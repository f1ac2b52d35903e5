/*
 * A screen where the user types feedback, may attach a picture, and posts both to the server.
 * Tapping the picture slot opens the action sheet, and OnClick launches the camera or the album.
 * onActivityResult previews the chosen picture, saves a shrunken copy and records its path in
 * img_url. Submit checks for non-empty text, connectivity and login before getFeedbackData sends a
 * multipart POST. A success finishes the screen; a "please log in" reply clears the stored session
 * through updateExitInfo. isDestroy stops toasts and finish() from running after the activity is
 * gone.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.Path;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.FileUtil;
import com.cyvaza.srs.tools.ImageUtil;
import com.cyvaza.srs.tools.IntentCenter;
import com.cyvaza.srs.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener,
		FeedbackActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

	private ImageView mImgTitle;
	private LinearLayout mLLtop;
	private TextView mTxtTitle;
	private ImageView mImgUrl;
	private EditText mEtQuestion;
	private Button mBtnSubmit;
	/**
	 * mPath.dst is set before the camera starts so that onActivityResult can find the file the
	 * camera wrote.
	 */
	private Path mPath = new Path();
	/**
	 * Set in onDestroy. It is checked before posting and again inside each network callback, which
	 * may arrive after the activity has been destroyed.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		mImgUrl = (ImageView) findViewById(R.id.feedback_url);
		mEtQuestion = (EditText) findViewById(R.id.feedback_content);
		mEtQuestion.setFocusable(true);
		mEtQuestion.setFocusableInTouchMode(true);
		// Focus starts in the text box so typing can begin at once; the same four calls refocus it
		// after an empty submit.
		mEtQuestion.requestFocus();
		mEtQuestion.requestFocusFromTouch();
		mBtnSubmit = (Button) findViewById(R.id.feedback_submit);
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("反馈");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		mImgTitle.setOnClickListener(this);
		mLLtop.setOnClickListener(this);
		mImgUrl.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_url:
			// 显示ActionSheet
			FeedbackActionSheet.showSheet(this, this, this);
			break;

		case R.id.feedback_submit:
			String feedback = mEtQuestion.getText().toString().trim();
			// The text is already trimmed, so whitespace-only input counts as empty. It gets a
			// toast and refocus, and no request is sent.
			if (feedback == null || feedback.trim().length() == 0|| "".equals(feedback.trim())) {
				Toast.makeText(FeedbackActivity.this, "反馈内容不能为空，请重新输入", Toast.LENGTH_SHORT).show();
				mEtQuestion.setFocusable(true);
				mEtQuestion.setFocusableInTouchMode(true);
				mEtQuestion.requestFocus();
				mEtQuestion.requestFocusFromTouch();
			}
			else{
				// These are read before the login check. When not logged in, the user is sent to
				// LoginActivity, and the typed text stays on this screen.
				String user_id = MyApplication.getInstance().getUserinfo().getUser_id();
				String token = MyApplication.getInstance().getUserinfo().getToken();
				if (Tools.isConnectingToInternet(FeedbackActivity.this)) {
					// 判断是否登陆
					if (MyApplication.isLogin) {
						getFeedbackData(user_id, token, feedback, img_url);
					} else {
						Intent intent = new Intent(FeedbackActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				} else {
					Tools.toast(FeedbackActivity.this, "网络不可用！");
				}
			}
			
			break;
			
		case R.id.login_city_top_layout:
			FeedbackActivity.this.finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Toast.makeText(FeedbackActivity.this, "--取消--", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQ_CODE_ALBUM = 1;
	public static final int REQ_CODE_CAMERA = 2;

	/*
	 * 对话框按钮点击事件
	 */
	@Override
	public void OnClick(int whichBtton) {
		switch (whichBtton) {
		case 0:
			// The name is img_<current millis>.jpg under FileUtil.dir_image, so repeated shots do
			// not reuse a name.
			String imagePath = FileUtil.dir_image + "/img_"
					+ System.currentTimeMillis() + ".jpg";
			mPath.dst = imagePath;
			Uri dstUri = Uri.fromFile(new File(imagePath));
			Intent cameraIntent = IntentCenter.getCameraIntent(dstUri);
			startActivityForResult(cameraIntent, REQ_CODE_CAMERA);
			break;

		case 1:
			Intent intent = IntentCenter.getAlbumIntent();
			startActivityForResult(intent, REQ_CODE_ALBUM);
			break;

		case 2:
			Toast.makeText(FeedbackActivity.this, "您点击了取消",
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Static, computed once when the class loads from the external storage directory.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/52bianli/update/";
	/**
	 * The path without an extension. For a save named "123", img_url is SDPATH + "123", and
	 * getFeedbackData uploads SDPATH + "123.png".
	 */
	public String img_url;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled camera or album, leaves the preview
		// and img_url as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_ALBUM:
				Uri uri = data.getData();
				// Turns the album's content Uri into a file path so it can be loaded as a bitmap.
				String srcPath = ImageUtil.getAlbumImagePath(
						FeedbackActivity.this, uri);
				mPath.src = srcPath;
				mPath.dst = FileUtil.dir_image + "/img_"
						+ System.currentTimeMillis() + ".png";
				showImage(mPath.src);
				// 保存图片
				Bitmap bm = FileUtil.getSmallBitmap(mPath.src);
				String fileName = String.valueOf(System.currentTimeMillis());
				FileUtil.save(bm, fileName);
				img_url = SDPATH + fileName;
				break;

			case REQ_CODE_CAMERA:
				// The camera wrote to the mPath.dst chosen in OnClick case 0.
				showImage(mPath.dst);
				// 保存图片
				Bitmap bm_camear = FileUtil.getSmallBitmap(mPath.dst);
				String fileName_camear = String.valueOf(System
						.currentTimeMillis());
				FileUtil.save(bm_camear, fileName_camear);
				img_url = SDPATH + fileName_camear;
				break;
			}
		}
	}

	/**
	 * 显示图片
	 */
	public void showImage(String path) {
		// A null or empty path returns early and leaves the current preview.
		if (TextUtils.isEmpty(path)) {
			return;
		}

		Bitmap bitmap = ImageUtil.getResizedBitmap(path, 160);
		// A failed decode returns null and keeps the previous preview.
		if (bitmap != null) {
			mImgUrl.setImageBitmap(bitmap);

		}
	}

	/**
	 * 提交反馈数据到服务器
	 */
	private void getFeedbackData(String user_id, String token,
			String feedback, String image) {
		//提交反馈url
		String url = getResources().getString(R.string.baseUrl) + "/api/user/feedback.json";
		// 创建http对象
		FinalHttp fh = new FinalHttp();
		// 创建请求参数的封装类
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id);
		params.put("token", token);
		params.put("feedback", feedback);
		try {
			// The attachment comes from the img_url field, not from the image argument. If put
			// throws FileNotFoundException, the trace is logged and the POST goes out without an
			// "image" part.
			params.put("image", new File(img_url + ".png"));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// No request is started if the activity is already destroyed.
		if (!isDestroy) {
			fh.post(url, params, new AjaxCallBack<Object>() {
				/*
				 * 在读取网络资源前调用onStart。
				 */
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) { // 请求加载失败
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						Toast.makeText(getApplicationContext(), "加载数据失败",
								Toast.LENGTH_SHORT).show();
					}
					
				}

				@Override
				public void onSuccess(Object t) { // 请求加载成功
					super.onSuccess(t);
					try {
						// The body is parsed as JSON and "code" is compared as the string "200". A
						// body that is not JSON, or lacks "code" or "message", ends in the
						// JSONException catch with only a logged trace and no toast.
						JSONObject jsonobject = new JSONObject(t.toString());
						if (jsonobject.getString("code").equals("200")) {// 上传成功
							if (!isDestroy) {
								Toast.makeText(getApplicationContext(), "提交成功",
										Toast.LENGTH_SHORT).show();
								// The screen closes once the feedback is sent.
								mEtQuestion.setText("");
								// 关闭页面
								FeedbackActivity.this.finish();
							}
							
						} else {
							// 判断是否被挤下线
							if (!isDestroy) {
								// This exact message is treated as an expired session. Local login
								// state is cleared and LoginActivity is opened, and the server
								// message is still toasted afterwards, so two toasts appear.
								if (jsonobject.getString("message").equals("请登录")) {
									// 更新被退出登录账号的信息
									updateExitInfo();
									Toast.makeText(FeedbackActivity.this,
											"登录信息已失效，请重新登录", Toast.LENGTH_SHORT)
											.show();
									Intent intent = new Intent(FeedbackActivity.this,LoginActivity.class);
									startActivity(intent);
								}
								Toast.makeText(getApplicationContext(),
										jsonobject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/*
	 * 退出登录，清除本地保存的账号信息
	 */
	protected void updateExitInfo() {
		// Replaces the in-memory user with a blank UserInfo before writing it through to the
		// "52bianli" preferences.
		MyApplication.isLogin = false;
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		MyApplication.getInstance().setUserinfo(userinfo);

		SharedPreferences spf = getApplicationContext().getSharedPreferences("52bianli", MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();// 获取编辑器
		// The values are read back from the UserInfo just blanked, so user_id and token are stored
		// as empty strings, and isLogin is stored as the string "false", not a boolean.
		editor.putString("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo().getToken());
		editor.putString("isLogin", "false");
		// commit() writes synchronously; its boolean result is ignored here.
		editor.commit();// 提交修改
		SConfig.MyAccountActivity_type="1";

	}
}
