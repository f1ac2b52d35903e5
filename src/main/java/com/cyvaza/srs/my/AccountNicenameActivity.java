/*
 * Lets a logged-in user change their nickname. The save button trims the input and rejects a blank
 * value, then posts the user id, token and new name to the change-name endpoint. A "200" reply
 * stores the name locally, sets the shared SConfig account flag and closes the screen, while other
 * replies show the server's message. The title-bar back area just finishes the activity. isDestroy
 * guards the dialog and toast work done in the callbacks.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.CustomProgressDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountNicenameActivity extends Activity implements View.OnClickListener
{

	private ImageView mImgTitle;
	private LinearLayout mLLtop;
	private TextView mTxtTitle;
	private Button mBtnSave;
	private EditText mEtNicename;
	private boolean isDestroy = false; // 标记当前Activity是否已经destroy.
	public CustomProgressDialog progressDialog; // 圆形进度条对话框。
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountnicename);
		initView();

	}

	private void initView()
	{
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		mEtNicename = (EditText) findViewById(R.id.et_account_nicename);
		mBtnSave = (Button) findViewById(R.id.btn_save);

		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("修改昵称");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		
		mLLtop.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_save:
			// The user id and token are taken from the application-wide user info, and both are
			// sent with the rename request.
			String user_id = MyApplication.getInstance().getUserinfo()
					.getUser_id();
			String token = MyApplication.getInstance().getUserinfo().getToken();
			final String name =  mEtNicename.getText().toString().trim();
			
			// Because of the trim above, an all-space entry such as "   " has zero length here and
			// is rejected. Focus returns to the field and no request is sent.
			if (name == null || name.trim().length() == 0 || "".equals(name.trim())) {
				Toast.makeText(this, "昵称不能为空，请重新输入", Toast.LENGTH_SHORT).show();
				mEtNicename.setFocusable(true);		
				mEtNicename.setFocusableInTouchMode(true);
				mEtNicename.requestFocus();
				mEtNicename.requestFocusFromTouch();
				break;
			}

			// The screen closes once the server has taken the name.
			getUpdateNameData(user_id, token, name);
			break;
		case R.id.login_city_top_layout:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}


/**
 * Shows the progress dialog, then posts user_id, token and name as form parameters. The name is
 * final so that the success callback can save it.
 */
private void getUpdateNameData(String user_id,String token,final String name){
	this.showProgress(R.string.dialog_msg, true);
	FinalHttp fh = new FinalHttp();
	final AjaxParams params = new AjaxParams();
	params.put("user_id",user_id);
	params.put("token", token);
	params.put("name", name);
	if (!isDestroy) {
	fh.post(getResources().getString(R.string.baseUrl)+ "/api/user/change_name.json", params, new AjaxCallBack<Object>() {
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
				if (jsonobject.getString("code").equals("200")) {
					if (!isDestroy) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();	
					}
					}
					
					// The new name is stored under key "nichen" in the "share_nickname"
					// preferences. commit writes it synchronously before the flag is set and the
					// activity finishes.
					SharedPreferences mySharedPreferences = getSharedPreferences("share_nickname",  
							   Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("nichen", name);
					editor.commit();
					
					// Sets the shared SConfig account flag to "1", the same value that
					// AddAddressActivity's logout path sets.
					SConfig.MyAccountActivity_type = "1";
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					if (!isDestroy) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(),
								jsonobject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				// A reply that cannot be parsed only prints its stack trace, and no toast is
				// shown.
				e.printStackTrace();
			}
		};
	});
	}
}

/**
 * Replaces any existing dialog with a new one showing the given string resource. Cancelling the
 * old one first keeps two dialogs from stacking.
 */
public void showProgress(int resID, boolean canBack) {
	if (progressDialog != null) {
		progressDialog.cancel();
	}

	progressDialog = new CustomProgressDialog(this, getResources()
			.getString(resID));
	progressDialog.show();
}

}
