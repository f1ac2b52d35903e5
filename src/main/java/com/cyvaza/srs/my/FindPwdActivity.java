/*
 * Runs a password-reset screen where the user enters a phone number, a new password twice and an
 * SMS verification code, and sends them to two server endpoints. Each click in onClick reads all
 * four fields, then either asks send_verify.json for a code and starts a 60-second TimeCount that
 * locks the code button, or checks the fields in order and posts to rember.json while a progress
 * dialog shows. Both requests and their callbacks check isDestroy, which onDestroy sets, before
 * touching the UI. Responses are JSON where the "code" string "200" means success and other codes
 * carry a "message".
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.tools.CustomProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 找回密码页面* */
public class FindPwdActivity extends Activity implements View.OnClickListener 
{	
	private ImageView mImgTitle;
	private LinearLayout mLLtop;
	private TextView mTxtTitle;
	private EditText mEtPhone, mEtSetpwd, mEtComfirmpwd, mEtCode;
	private Button mBtnSubmit, mBtnGetcode;
	/**
	 * Filled from the inputs on every click; msg keeps the last error message returned by the
	 * reset request.
	 */
	private String verify, mobile,password, password2, msg;
	/**
	 * Set in onDestroy; the HTTP callbacks check it so a finished screen gets no toasts or dialog
	 * changes.
	 */
	private boolean isDestroy = false;
	/**
	 * Sent as the "type" parameter with both the code request and the reset request.
	 */
	public static final String REGISTER_SUCCESS_TYPE = "1";
	/**
	 * Created by showProgress for the reset request, so it stays null until the first submit that
	 * passes every check.
	 */
	public CustomProgressDialog progressDialog;
	/**
	 * Built once in initView and restarted on each code request.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		initView();
	
	}
	
	private void initView()
	{	
				
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		mEtPhone = (EditText) findViewById(R.id.et_findpwd_phone);
		mEtSetpwd = (EditText) findViewById(R.id.et_findpwd_resetpwd);
		mEtComfirmpwd = (EditText) findViewById(R.id.et_findpwd_confirmpwd);
		mEtCode = (EditText) findViewById(R.id.et_findpwd_code);
		mBtnSubmit = (Button) findViewById(R.id.btn_findpwd_submit);
		mBtnGetcode = (Button) findViewById(R.id.btn_findpwd_getcode);
	
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("找回密码");
		mImgTitle.setImageResource(R.drawable.left_arrow);
	 
		mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		
		// The whole title bar, not only the arrow image, acts as the back button.
		mLLtop.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
        mBtnGetcode.setText("获取验证码");
        mBtnGetcode.setOnClickListener(this);
		
		 // 60 000 ms in total with a tick every 1 000 ms, so the button counts down about one
		 // second per tick.
		 time = new TimeCount(60000, 1000);//构造CountDownTimer对象
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		isDestroy = true;
	}
	@Override
	public void onClick(View v) 
	{
		// All four fields are read before the switch, so each branch sees the current text; trim()
		// makes input of only spaces count as empty.
		mobile = mEtPhone.getText().toString().trim();
		password = mEtSetpwd.getText().toString().trim();
		password2 = mEtComfirmpwd.getText().toString().trim();
		verify = mEtCode.getText().toString().trim();
		
		switch(v.getId())
		{
			case R.id.login_city_top_layout:
				finish();
				break;
			case R.id.btn_findpwd_getcode:
				// A code request needs the phone and both password fields filled, but it does not
				// check the phone format or that the passwords match.
				if(mobile == null || mobile.trim().length() == 0 || ("").equals(mobile.trim())
						|| password == null || password.trim().length() == 0 || ("").equals(password.trim())
						|| password2 == null || password2.trim().length() == 0 || ("").equals(password2.trim()))
				{
					Toast.makeText(getApplicationContext(), "手机号或密码不能为空", Toast.LENGTH_SHORT).show();
				}else
				{
					getCode(mobile, REGISTER_SUCCESS_TYPE);
					Toast.makeText(getApplicationContext(), "获取中，请稍后", Toast.LENGTH_SHORT).show();
					// The countdown starts at once, without waiting for the reply, so the button
					// stays locked for the full time even if the request fails.
					time.start();//开始计时
				}
				break;
			case R.id.btn_findpwd_submit:
				// Checks run in this order and stop at the first failure: empty phone, bad phone
				// format, empty password, empty confirmation, mismatch, empty code.
				if(mobile == null || mobile.trim().length() == 0 || ("").equals(mobile.trim()))
				{
					Toast.makeText(this, "手机号不能为空，请重新输入", Toast.LENGTH_SHORT).show();
					mEtPhone.setFocusable(true);
					mEtPhone.setFocusableInTouchMode(true);
					mEtPhone.requestFocus();
					mEtPhone.requestFocusFromTouch();
				}else if (mobile != null && mobile != "" && mobile.length() > 0 && isMobileNO(mobile) == false)
				{                  
					// The format test is isMobileNO, so "13812345678" passes and "12812345678"
					// fails.
					Toast.makeText(this, "手机号格式不正确，请重新输入",
							Toast.LENGTH_SHORT).show();
				}else if(password == null || password.trim().length() == 0 || ("").equals(password.trim()))
				{
					Toast.makeText(this, "密码不能能为空，请重新输入", Toast.LENGTH_SHORT).show();
					mEtSetpwd.setFocusable(true);
					mEtSetpwd.setFocusableInTouchMode(true);
					mEtSetpwd.requestFocus();
					mEtSetpwd.requestFocusFromTouch();
				}else if(password2 == null || password2.trim().length() == 0 || ("").equals(password2.trim()))
				{
					Toast.makeText(this, "确认密码不能能为空，请重新输入", Toast.LENGTH_SHORT).show();
					mEtComfirmpwd.setFocusable(true);
					mEtComfirmpwd.setFocusableInTouchMode(true);
					mEtComfirmpwd.requestFocus();
					mEtComfirmpwd.requestFocusFromTouch();
				}else if(!password.equals(password2))
				{
					// Both values were trimmed when read, so "abc " and "abc" count as equal here.
					Toast.makeText(this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
					mEtComfirmpwd.requestFocus();
				}else if(verify == null || verify.trim().length() == 0 || ("").equals(verify.trim()))
				{
					Toast.makeText(this, "验证码不能能为空，请重新输入", Toast.LENGTH_SHORT).show();
					mEtCode.setFocusable(true);
					mEtCode.setFocusableInTouchMode(true);
					mEtCode.requestFocus();
					mEtCode.requestFocusFromTouch();
				}else
				{
					// The login screen opens and this one finishes once the server has accepted the
					// reset.
					getResetPwdData(mobile,password,verify,REGISTER_SUCCESS_TYPE);
				}
				break;
		}
		
	}
	
	/** 获取验证码接口 */
	private void getCode(String mobile, String type) 
	{
		// Each call builds a new FinalHttp client; the post runs asynchronously and one of the
		// callbacks below fires later.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);
		params.put("type", type);
		if (!isDestroy)
		{
			fh.post(getResources().getString(R.string.baseUrl)
					+ "/api/user/send_verify.json", params,
					new AjaxCallBack<Object>() 
					{
						public void onStart() 
						{
							super.onStart();
						}

						public void onFailure(Throwable t, String strMsg) 
						{
							super.onFailure(t, strMsg);
							if (!isDestroy) 
							{
								// The dialog is only created by the reset request, so it may be
								// null when a code request fails.
								if (progressDialog != null && progressDialog.isShowing())
								{
									progressDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(),
										"加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}

						public void onSuccess(Object t) 
						{
							super.onSuccess(t);
							try 
							{
								JSONObject jsonobject = new JSONObject(
										t.toString());
								// A "200" reply shows nothing, which leaves the countdown as the
								// only feedback; any other code toasts the server message and
								// writes it to the log.
								if (!jsonobject.getString("code").equals("200")) 
								{
									if (!isDestroy) 
									{
										Toast.makeText(getApplicationContext(),
												jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
									}
									Log.i("----->>", "----"
											+ jsonobject.getString("message"));
								}
							} 
							catch (JSONException e) 
							{
								// A reply that is not valid JSON is only printed, so the user sees
								// no message.
								e.printStackTrace();
							}
						}
					});
		}
	}
	/** 找回密码的接口 */
	private void getResetPwdData(String mobile,String new_password, String verify,String type) 
	{
		// The dialog is shown before the request is built and is dismissed in the failure handler
		// and in both branches of the response handler.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);
		params.put("new_password", new_password);
		params.put("verify", verify);
		params.put("type", type);
		if (!isDestroy) {
			// The new password is sent under "new_password" and the code under "verify", together
			// with the phone number and type.
			fh.post(getResources().getString(R.string.baseUrl)
					+ "/api/user/rember.json", params,
					new AjaxCallBack<Object>() {
						public void onStart() {
							super.onStart();
						}

						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(),
										"加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}

						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject jsonobject = new JSONObject(
										t.toString());
								// On "200" the login screen opens. Any other code shows the
								// server's message, which is also kept in msg.
								if (jsonobject.getString("code").equals("200")) {
									if (!isDestroy && progressDialog.isShowing()) 
									{
											progressDialog.dismiss();
									}
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), LoginActivity.class);
									startActivity(intent);
									// The toast uses the application context, so it still shows
									// after finish() closes this screen.
									Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
									finish();

								} else {
									// Kept in the msg field as well as toasted.
									msg = jsonobject.getString("message");
									if (!isDestroy) {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										Toast.makeText(getApplicationContext(),
												msg, Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								// On unparseable JSON the progress dialog is left showing.
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	 /**
	  * Cancels any earlier dialog before creating a new one from the string resource, so repeated
	  * submits do not stack dialogs.
	  */
	 public void showProgress(int resID, boolean canBack) 
	 {
	        if (progressDialog != null)
	        {
	            progressDialog.cancel();
	        }
	        progressDialog = new CustomProgressDialog(this, getResources().getString(resID));
	        progressDialog.show();
	 }
	    
	 /** 判断手机号的正则表达式 */
       public boolean isMobileNO(String phone) 
       {
    	   // Needs exactly 11 digits: a 1, then a digit 3–9, then nine more; matches() tests the
    	   // whole string, so the 12-digit "138123456789" fails.
    	   Pattern p = Pattern.compile("[1][3-9]\\d{9}");  
    	   Matcher m = p.matcher(phone);  
    	   return m.matches();  
       }
	    
	  /* 定义一个倒计时的内部类 */
	 class TimeCount extends CountDownTimer {     
	        /**
	         * onTick locks the code button and shows the whole seconds left, and onFinish relabels
	         * and unlocks it.
	         */
	        public TimeCount(long millisInFuture, long countDownInterval)
	        {
	            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
	        }     
	        @Override    
	        public void onFinish() 
	        {//计时完毕时触发    
	        	 mBtnGetcode.setText("重新验证");
	        	 mBtnGetcode.setClickable(true);    
	        }     
	        @Override    
	        public void onTick(long millisUntilFinished)
	        {
	        	 mBtnGetcode.setClickable(false);
	        	 // Integer division drops the fraction, so 45 700 ms left shows as 45.
	        	 mBtnGetcode.setText("获取中（" + millisUntilFinished / 1000 + "秒）");//倒计时期间按钮不可点击    
	        }
	 }
}
