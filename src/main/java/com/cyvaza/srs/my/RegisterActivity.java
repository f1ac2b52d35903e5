/*
 * Runs account sign-up: the user enters a phone number, a password twice and an SMS verification
 * code, and the screen checks them locally before posting them to the server. The get-code button
 * posts the phone number to the send_verify endpoint and starts the 60-second TimeCount, which
 * locks the button and shows the seconds left. Submit runs its checks in a fixed order and stops
 * at the first failure with a toast. If all checks pass, getRegisterData shows the shared
 * progressDialog, posts the form, stores the returned user id and token in MyApplication, and
 * opens LoginActivity. The isDestroy flag, set in onDestroy, keeps late network callbacks from
 * touching the dead UI.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.CustomProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	
	private ImageView mImgTitle;
	private TextView mTxtTitle;
	
	private EditText mEtPhone;
	private EditText mEtSetpwd;
	private EditText mEtComfirmpwd;
	private EditText mEtCode;
	private Button   mBtnGetcode;
	private Button   mBtnSubmit;
	private TextView mTxtRegister_clause;
	private LinearLayout mLLtop;
	/**
	 * Built once in initView and restarted from onClick after each accepted get-code tap.
	 */
	private TimeCount time;
	/**
	 * Set to true in onDestroy. The request methods read it before posting, and the callbacks read
	 * it before showing toasts or dismissing the dialog.
	 */
	private boolean isDestroy = false;
	private String msg;
	
	/**
	 * These hold the trimmed text of the four fields, re-read at the start of every onClick so
	 * each branch works on current input.
	 */
	private String mobile;
	private String password;
	private String password2;
	private String verify;
	
	/**
	 * Sent as the "type" parameter to both the send_verify and the register endpoint.
	 */
	public static final String REGISTER_SUCCESS_TYPE = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	
	private void initView(){
		mImgTitle        = (ImageView)findViewById(R.id.login_city_top);
		mTxtTitle        = (TextView) findViewById(R.id.login_title_top);
		mTxtRegister_clause = (TextView)findViewById(R.id.txt_register_clause);
		mEtPhone         = (EditText) findViewById(R.id.et_register_phone);
		mEtSetpwd        = (EditText) findViewById(R.id.et_register_resetpwd);
		mEtComfirmpwd    = (EditText) findViewById(R.id.et_register_confirmpwd);
		mEtCode          = (EditText) findViewById(R.id.et_register_code);
		mBtnSubmit       = (Button)   findViewById(R.id.btn_register);
		mBtnGetcode      = (Button)   findViewById(R.id.btn_register_getcode);
		mLLtop           = (LinearLayout)findViewById(R.id.login_city_top_layout);
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("注册");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		// Brings up the phone keypad only; the number's format is still checked by isMobileNO on
		// submit.
		mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		mLLtop.setOnClickListener(this);
		mTxtRegister_clause.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mBtnGetcode.setText("获取验证码");
		mBtnGetcode.setOnClickListener(this);
		// 60000 ms in total with a tick every 1000 ms; the timer is only created here and starts
		// when a code is requested.
		time = new TimeCount(60000, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}
	
	@Override
	public void onClick(View v) {
		// The fields are read on every click, including back and clause taps, whose branches do
		// not use them.
		mobile   = mEtPhone.getText().toString().trim();
        password = mEtSetpwd.getText().toString().trim();
		password2= mEtComfirmpwd.getText().toString().trim();
		verify   = mEtCode.getText().toString().trim();
		
		switch (v.getId()) {
//		点击返回按钮
		case R.id.login_city_top_layout:
			finish();//直接往后走
			break;
//		点击注册协议
		case R.id.txt_register_clause:
			Intent intent = new Intent();
			intent.setClass(this, UseTkxyActivity.class);
			startActivity(intent);
			break; 
//		点击提交信息
		case R.id.btn_register:
			// Values are already trimmed, so whitespace-only input counts as empty; each failed
			// check focuses its field and breaks out of the switch, skipping the later checks.
			if(mobile == null || mobile.trim().length() == 0 || "".equals(mobile.trim())){
				Toast.makeText(this, "手机号不能为空，请重新输入", Toast.LENGTH_SHORT).show();
				mEtPhone.setFocusable(true);
				mEtPhone.setFocusableInTouchMode(true);
				mEtPhone.requestFocus();
				mEtPhone.requestFocusFromTouch();
				break;
			}else{
				//手机号不为空时，检测手机号输入是否正确
				if(mobile != null && mobile != "" && mobile.length() > 0 && !isMobileNO(mobile)){
					Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if(password == null || password.trim().length() == 0 || "".equals(password.trim())){
				Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
				mEtSetpwd.setFocusable(true);
				mEtSetpwd.setFocusableInTouchMode(true);
				mEtSetpwd.requestFocus();
				mEtSetpwd.requestFocusFromTouch();
				break;
			}
			if(password2 == null || password2.trim().length() == 0 || "".equals(password2.trim())){
				Toast.makeText(this, "确认密码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
				mEtComfirmpwd.setFocusable(true);
				mEtComfirmpwd.setFocusableInTouchMode(true);
				mEtComfirmpwd.requestFocus();
				mEtComfirmpwd.requestFocusFromTouch();
				break;
			}
			// Both passwords are non-empty by this point; on a mismatch the confirm field is
			// focused and neither field is cleared.
			if(!password.equals(password2)){
				Toast.makeText(this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				mEtComfirmpwd.requestFocus();
				break;
			}
			if(verify == null || verify.trim().length() == 0 || "".equals(verify.trim())){
				Toast.makeText(this, "验证码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
				mEtCode.setFocusable(true);
				mEtCode.setFocusableInTouchMode(true);
				mEtCode.requestFocus();
				mEtCode.requestFocusFromTouch();
				break;
			}
			// Only the first password field is sent; the second has matched it.
			getRegisterData(mobile, password, verify, REGISTER_SUCCESS_TYPE);
			break;
//		点击获取验证码
		case R.id.btn_register_getcode:
			// Only emptiness of the phone number and both passwords is checked here; the phone
			// format, password match and code are left to the submit branch.
			if (mobile==null||mobile.trim().length()==0||"".equals(mobile.trim())||password==null||password.trim().length()==0||"".equals(password.trim())||
					password2==null||password2.trim().length()==0||"".equals(password2.trim())) {
				Toast.makeText(getApplicationContext(), "手机号或密码不能为空", Toast.LENGTH_SHORT).show();
			}else {
				getCode(mobile, REGISTER_SUCCESS_TYPE);
				Toast.makeText(getApplicationContext(), "获取中，请稍后", Toast.LENGTH_SHORT).show();
				// The countdown starts as soon as the request is queued, not when it answers, so
				// the button stays locked for the full minute even if the request fails.
				time.start();
			}
			break;
		default:
			break;
		}
	}
	
	
//	定义倒计时的方法
	//TimeCount定义了倒计时的功能，millisInFuture设定倒计时多长时间，countDownInterval 表示减少时间的步长间隔，前后均用毫秒表示
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		//重写onTick方法来表示减少到零前每次减少时间时的动作
		@Override
		public void onTick(long millisUntilFinished) {
			// Re-applied on every tick. The seconds come from integer division, so 42300 ms left
			// shows as 42.
			mBtnGetcode.setClickable(false);
			mBtnGetcode.setText("获取中（" + millisUntilFinished / 1000 + "秒）");
		}
		//重写onFinish方法来表示减少到零时所做的动作
		@Override
		public void onFinish() {
			// Unlocks the button so another code can be requested.
			mBtnGetcode.setText("重新验证");
			mBtnGetcode.setClickable(true);
		}
		
	}
/**
 *	网络请求区
 */
	private void getCode(String mobile, String type) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);
		params.put("type", type);
		if(!isDestroy){
			// When the activity is already destroyed, no request is sent at all.
			finalHttp.post(getResources().getString(R.string.baseUrl)+"/api/user/send_verify.json", params, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(!isDestroy){
						if(!isDestroy){
							if(progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "接口访问失败", Toast.LENGTH_SHORT).show();
						}
						Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						// A body that is not JSON, or that lacks "code" or "message", throws
						// JSONException, which is only printed.
						JSONObject json = new JSONObject(t.toString());
						if(json.getString("code").equals("200")){
						}else{
							if(!isDestroy)
								Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Posts mobile, password, verify and type to baseUrl + /api/user/register.json. The progress
	 * dialog is opened first so that the success and failure callbacks can dismiss it.
	 */
	private void getRegisterData(String mobile, String password, String verify, String type){
		showProgress(R.string.dialog_msg, true);
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("verify", verify);
		params.put("type", type);
		if(!isDestroy){
			finalHttp.post(getResources().getString(R.string.baseUrl)+"/api/user/register.json", params, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();
					
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(!isDestroy){
						if(progressDialog.isShowing())
							progressDialog.dismiss();
						Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject json = new JSONObject(t.toString());
						// On code "200" the returned user_id and token become the app-wide
						// UserInfo before the message is checked.
						if(json.getString("code").equals("200")){
							JSONObject data = json.getJSONObject("data");
							UserInfo userinfo = new UserInfo();
							userinfo.setUser_id(data.getString("user_id"));
							userinfo.setToken(data.getString("token"));
							MyApplication.getInstance().setUserinfo(userinfo);
							if(!isDestroy && progressDialog.isShowing())
								progressDialog.dismiss();
							msg=json.getString("message");
							// LoginActivity is opened only when the message equals this exact
							// success text; any other message with code 200 just dismisses the
							// dialog and leaves the user here without a toast.
							if(msg.equals("注册成功")){
//								注册成功后跳转到登录界面
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), LoginActivity.class);
								startActivity(intent);
								finish();
							}
						}else{
							// For a non-200 code, the dialog is closed and the server's message is
							// shown as the explanation.
							if(!isDestroy){
								if(progressDialog.isShowing())
									progressDialog.dismiss();
								msg=json.getString("message");
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	} 
	
	/**
	 * Shared between showProgress and the register callbacks; it stays null until showProgress
	 * first runs.
	 */
	public CustomProgressDialog	progressDialog;
/**
 * Cancels any dialog opened earlier by this method before showing a new one with the given string
 * resource; canBack is not read.
 */
public	void showProgress(int resID, boolean canBack) {
	if (progressDialog != null){
		progressDialog.cancel();
	}
	 progressDialog = new CustomProgressDialog(this, 
			 getResources().getString(resID));
	progressDialog.show();
}

/**
 * 判断手机格式是否正确
 * @param phone 电话号码
 * @return 如果符合返回true，否则返回false
 */
public boolean isMobileNO(String phone) {

	Pattern p = Pattern.compile("[1][3-9]\\d{9}");//验证手机号
	Matcher m = p.matcher(phone);
	return m.matches();

}
}
