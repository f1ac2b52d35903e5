/*
 * The form checks the time and phone and sends a user who is not logged in to LoginActivity.
 * Otherwise it posts the name, phone, address, note and time, together with the category, to
 * add_service_order. The progress dialog from showProgress is dismissed by whichever callback
 * runs, and both callbacks skip UI work once isDestroy is set. A 请登录 reply clears the stored login
 * and opens LoginActivity; a 200 reply finishes the screen.
 */
package com.cyvaza.srs.main.jz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.DateTimerPickerDialog;
import com.cyvaza.srs.tools.Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家政预约下单界面
 * The booking form for the service category handed in as "title" (catname) and "type" (catid).
 * IndexXyActivity (洗衣) and IndexYsActivity (广告印刷) use this same form.
 */
public class IndexJzActivity extends Activity implements View.OnClickListener{
	private ImageView imageView ;
	private TextView textTitle ;
	private View login_city_top_layout;
	private TextView textChooseTime ;
	private EditText editName ;
	private EditText editPhone ;
	private EditText editAddress ;
	private EditText editRemarks ;
	private Button btnSubmit ;
	/**
	 * Set in onDestroy and read before posting and in both callbacks.
	 */
	private boolean isDestroy = false ;
	/**
	 * Replaced by each showProgress call, and the callbacks dismiss whichever dialog is current.
	 */
	public CustomProgressDialog progressDialog ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jz_cjdd_sy) ;
		textTitle = (TextView)findViewById(R.id.login_title_top) ;
		// The same extra is later sent as the order title, so the header and the request carry the
		// same text.
		textTitle.setText(getIntent().getStringExtra("title")) ;
		textTitle.setVisibility(View.VISIBLE) ;
		imageView = (ImageView)findViewById(R.id.login_city_top) ;
		imageView.setImageResource(R.drawable.left_arrow);
		imageView.setVisibility(View.VISIBLE) ;
		login_city_top_layout = (View)findViewById(R.id.login_city_top_layout) ;
		login_city_top_layout.setOnClickListener(this);
		textChooseTime = (TextView)findViewById(R.id.textchoosetime) ;
		textChooseTime.setOnClickListener(this);
		editName = (EditText)findViewById(R.id.jz_edit_name) ;
		editPhone = (EditText)findViewById(R.id.jz_edit_phone) ;
		editAddress = (EditText)findViewById(R.id.jz_edit_address) ;
		editRemarks = (EditText)findViewById(R.id.jz_edit_remarks) ;
		btnSubmit = (Button)findViewById(R.id.jz_submit_orders) ;
		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true ;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			finish();
			break;

		case R.id.textchoosetime:
			DateTimerPickerDialog dialog = new DateTimerPickerDialog(this, System.currentTimeMillis()) ;
			dialog.setOnDateTimeSetListener(new DateTimerPickerDialog.OnDateTimeSetListener() {
				public void OnDateTimeSet(AlertDialog dialog, long date, String data, String time) {
					// Only the label is updated; submit reads the time back from this text, and no
					// separate field holds it.
					textChooseTime.setText(data + " " + time) ;
				}
			}) ;
			dialog.show();
			break;

		case R.id.jz_submit_orders:
			// Trimmed so that a blank label counts as no time chosen.
			String service_time = textChooseTime.getText().toString().trim() ;
			String telephone = editPhone.getText().toString().trim() ;
			// The time is checked before the phone; name, address and remarks may be empty.
			if(service_time.length() == 0){
				Toast.makeText(this, "请选择服务时间", Toast.LENGTH_SHORT).show();
				break;
			}
			if(telephone.length() == 0){
				Toast.makeText(this, "联系电话不能为空，请重新输入", Toast.LENGTH_SHORT).show();
				editPhone.requestFocus();
				break;
			}
			// 判断是否登陆
			if(!MyApplication.isLogin){
				Intent intent = new Intent(this, LoginActivity.class) ;
				startActivity(intent);
			}else if(Tools.isConnectingToInternet(this)){
				addServiceOrder(editName.getText().toString().trim(), telephone,
						editAddress.getText().toString().trim(), editRemarks.getText().toString().trim(), service_time) ;
			}else{
				Tools.toast(this, "网络不可用！");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 提交服务订单
	 */
	private void addServiceOrder(String contactname, String telephone, String address, String usernote, String service_time) {
		showProgress(R.string.dialog_msg, true) ;
		FinalHttp fh = new FinalHttp() ;
		AjaxParams params = new AjaxParams() ;
		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id()) ;
		params.put("token", MyApplication.getInstance().getUserinfo().getToken()) ;
		// type and title are read from the launching intent at submit time, which ties the order
		// to the category this screen was opened for.
		params.put("type", getIntent().getStringExtra("type")) ;
		params.put("title", getIntent().getStringExtra("title")) ;
		params.put("contactname", contactname) ;
		params.put("telephone", telephone) ;
		params.put("address", address) ;
		params.put("usernote", usernote) ;
		params.put("service_time", service_time) ;
		// No request is sent once the activity is destroyed.
		if(!isDestroy)
		fh.post(getResources().getString(R.string.baseUrl) + "/api/order/add_service_order.json", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if(!isDestroy){
					// progressDialog is non-null here because showProgress ran before the post.
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(isDestroy){
					return ;
				}
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				try {
					JSONObject object = new JSONObject(t.toString()) ;
					if(object.getString("code").equals("200")){
						Toast.makeText(getApplicationContext(), "预约成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						// 判断是否被挤下线
						if(object.getString("message").equals("请登录")){
							updateExitInfo();
							Toast.makeText(IndexJzActivity.this, "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(IndexJzActivity.this, LoginActivity.class) ;
							startActivity(intent);
						}
						// Runs for every non-200 code, so a 请登录 reply shows the server message as
						// well as the re-login toast.
						Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks code or message, leaves the screen
					// as it is with the dialog already dismissed.
					e.printStackTrace();
				}
			}

		}) ;
	}

	public void showProgress(int resID, boolean canBack) {
		// Cancels the previous dialog so repeated submits do not leave older ones on screen.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this, getResources().getString(
				resID));
		progressDialog.show();
	}

	/*
	 * 退出登录，清除本地保存的账号信息
	 */
	protected void updateExitInfo() {
		MyApplication.isLogin = false;
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		MyApplication.getInstance().setUserinfo(userinfo);

		SharedPreferences spf = getApplicationContext().getSharedPreferences("52bianli", MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Reads back the user that was just set, so the stored id and token become empty strings.
		editor.putString("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo().getToken());
		// isLogin is stored as the text "false", not as a boolean.
		editor.putString("isLogin", "false");
		editor.commit();
		SConfig.MyAccountActivity_type="1";
	}
}
