/*
 * Collects a delivery address, a receiver name and a phone number, and checks that each is
 * non-blank in that order. It then posts them with the user's id, token and the app's current city
 * id to the add-address endpoint. On a "200" reply it returns result code 100 to its caller and
 * finishes. If the server's message is the login prompt, it clears the stored login and opens
 * LoginActivity before also toasting that message. A progress dialog covers each request, and
 * isDestroy keeps late callbacks away from it once the screen is destroyed.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.TakerInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.Tools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity implements View.OnClickListener
{
	/**
	 * Rebuilt on each valid save click with five TakerInfo objects, each holding the same entered
	 * address, name and phone.
	 */
	private ArrayList<TakerInfo> mTakerInfoList;
	private EditText mTt_takerphone;
	private EditText mEt_takername;
	private EditText mEt_detailaddress;
	private Button mBtnAddressSave;
	private ImageView mImgTitle;
	private LinearLayout mLLtop;
	private TextView mTxtTitle;
	private boolean isDestroy = false; // 标记当前Activity是否已经destroy.
	public CustomProgressDialog progressDialog; // 圆形进度条对话框。

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
		initView();
	}

	private void initView()
	{
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		mBtnAddressSave = (Button) findViewById(R.id.address_save);
		mEt_detailaddress = (EditText) findViewById(R.id.et_detail_address);
		mEt_takername = (EditText) findViewById(R.id.et_takername);
		mTt_takerphone = (EditText) findViewById(R.id.et_takerphone);

		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("新增收货地址管理");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		mTt_takerphone.setInputType(InputType.TYPE_CLASS_PHONE);// 只显示电话号码键盘
		mLLtop.setOnClickListener(this);
		mBtnAddressSave.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		isDestroy = true;
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.address_save:
			
			
			String takeraddress = mEt_detailaddress.getText().toString()
					.trim();
			
			 final String takername = mEt_takername.getText().toString().trim();
			 final String takerphone = mTt_takerphone.getText().toString().trim();
			
			// Checks run in the order address, name, phone. The first blank field gets a toast and
			// focus, and break leaves the switch, so later fields go unchecked and nothing is
			// sent.
			if (takeraddress == null || takeraddress.trim().length() == 0|| "".equals(takeraddress.trim())) {
				Toast.makeText(this, "详细地址不能为空，请重新输入", Toast.LENGTH_SHORT)
						.show();
				mEt_detailaddress.setFocusable(true);		
				mEt_detailaddress.setFocusableInTouchMode(true);
				mEt_detailaddress.requestFocus();
				mEt_detailaddress.requestFocusFromTouch();
				break;
			} 
			
			if (takername == null || takername.trim().length() == 0
					|| "".equals(takername.trim())) {
				Toast.makeText(this, "收货人姓名不能为空，请重新输入", Toast.LENGTH_SHORT)
						.show();
				mEt_takername.setFocusable(true);			
				mEt_takername.setFocusableInTouchMode(true);
				mEt_takername.requestFocus();
				mEt_takername.requestFocusFromTouch();
				break;

			}

			if (takerphone == null || takerphone.trim().length() == 0
					|| "".equals(takerphone.trim()))
			{
				Toast.makeText(this, "收货人联系电话不能为空，请重新输入", Toast.LENGTH_SHORT)
						.show();
				mTt_takerphone.setFocusable(true);			
				mTt_takerphone.setFocusableInTouchMode(true);
				mTt_takerphone.requestFocus();
				mTt_takerphone.requestFocusFromTouch();
				break;

			}
			if (takerphone != null && takerphone != "") {
			int phonelengh = takerphone.length();
			}
			
            // Both values come from the application's current user info. After updateExitInfo has
            // run they are blank.
            final String user_id = MyApplication.getInstance().getUserinfo().getUser_id();
			final String token = MyApplication.getInstance().getUserinfo().getToken();
			
			
			// 联网获取添加地址数据
			if (Tools.isConnectingToInternet(this)) {
				// The city sent is MyApplication.cityId as it stands at click time; it is not a
				// field on this form.
				getAddaddressData(user_id,token,takername,MyApplication.cityId,takeraddress,takerphone);
			} else {
				Tools.toast(this, "网络不可用！");
			}
			
			// This runs after the connectivity branch, so the list is rebuilt on every valid save
			// whether or not the request went out.
			mTakerInfoList = new ArrayList<TakerInfo>();
			for (int i = 0; i < 5; i++)
			{
				TakerInfo takerinfo = new TakerInfo();
				takerinfo.setTakername(takername);
				takerinfo.setTakerphone(takerphone);
				takerinfo.setTakeraddress(takeraddress);
				mTakerInfoList.add(takerinfo);
			}

			break;

		case R.id.login_city_top_layout:

			finish();

			break;

		default:
			break;
		}

	}
	/**
	 * Shows the progress dialog, then posts the six values as form parameters to add_address.json.
	 * While the activity is alive, the dialog is dismissed on failure and on each server reply
	 * that parses.
	 */
	private void getAddaddressData(String user_id,String token,String name,final String city_id,String address,String mobile){
		this.showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		final AjaxParams params = new AjaxParams();
		params.put("user_id",user_id);
		params.put("token", token);
		params.put("name", name);
		params.put("city_id", city_id);
		params.put("address", address);
		params.put("mobile", mobile);
		
		if (!isDestroy) {
		fh.post(getResources().getString(R.string.baseUrl)+ "/api/user/add_address.json", params, new AjaxCallBack<Object>() {
			public void onStart() {
				super.onStart();
			};
			
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (!isDestroy) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "加载数据失败",
							Toast.LENGTH_SHORT).show();
				}
			};
			
			public void onSuccess(Object responseBody) {
				super.onSuccess(responseBody);
				try {
					JSONObject jsonobject = new JSONObject(responseBody
							.toString());
					if (jsonobject.getString("code").equals("200"))
					{
						// Only the dismissal depends on isDestroy; setResult and finish run either
						// way.
						if (!isDestroy) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
						Intent intent = new Intent();
						intent.setClass(AddAddressActivity.this, MyAddressActivity.class);
						// Result code 100 goes back to the caller once the address is saved.
						setResult(100, intent);
						finish();
					} else {
						if (!isDestroy) {
					          // The login-prompt message means the stored session was refused, so
					          // the local login data is cleared and LoginActivity is started while
					          // this activity stays open beneath it. Execution then continues
					          // below, so the server message is toasted as well.
					          if(jsonobject.getString("message").equals("请登录")){
					        	  
					        		updateExitInfo();//清除SharedPreferences
									
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}	
									Toast.makeText(AddAddressActivity.this, "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
									
									Intent intent = new Intent(AddAddressActivity.this,LoginActivity.class);
									startActivity(intent);
					          }
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(getApplicationContext(),
									jsonobject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A parse failure is only logged to the stack trace, and no toast is shown.
					e.printStackTrace();
				}
			};
		});
		}
	}
		  
		   
	
	/**
	 * Cancels any previous dialog before creating and showing a new one, so only one progress
	 * dialog is on screen at a time.
	 */
	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}

		progressDialog = new CustomProgressDialog(this, getResources()
				.getString(resID));
		progressDialog.show();
	}	
	/**
	 * Matches an eleven-digit string whose first three digits are 130–139, 150, 151, 153, 156–159,
	 * 180, 182, 183 or 185–189, followed by exactly eight digits. For example, "13812345678"
	 * matches, while "15412345678" fails because 154 falls in none of the prefix groups.
	 */
	public boolean isMobileNO(String phone){
		Pattern p = Pattern.compile("^(13[0-9]|15[01]|153|15[6-9]|180|18[23]|18[5-9])\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}
	/* 清除SharedPreferences */
	protected void updateExitInfo() {
		// Marks the app as logged out and installs a UserInfo with a blank id and token. It then
		// writes those blank values and isLogin "false" to the app preferences, so the stored copy
		// matches the in-memory one.
		MyApplication.isLogin = false;

		UserInfo info = new UserInfo();
		info.setUser_id("");
		info.setToken("");
		MyApplication.getInstance().setUserinfo(info);

		SharedPreferences spf = getApplicationContext().getSharedPreferences(
				"52bianli", MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("user_id", MyApplication.getInstance().getUserinfo()
				.getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo()
				.getToken());
		editor.putString("isLogin", "false");
		editor.commit();
		
       // Sets the same SConfig account flag that AccountNicenameActivity sets after a successful
       // rename.
       SConfig.MyAccountActivity_type = "1";
	}
}
