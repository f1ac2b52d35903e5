/*
 * Shows the details of one service order, whose id comes from the Intent extra "id". onCreate
 * starts the request in initData and then sets up the title bar in initView. The request sends the
 * current user id and token from MyApplication. On code "200" it fills a ServiceOrderdetailInfo
 * and copies its fields into the text views. When the server answers "请登录" (please log in),
 * updateExitInfo clears the stored login both in memory and in SharedPreferences, and the login
 * screen is opened. Both callbacks skip UI work once the activity is finishing.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.ServiceOrderdetailInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 服务订单详情 
 */
public class ServiceOrderDetailActivity extends Activity implements View.OnClickListener {
	
	private ImageView mImgTitle;
	private TextView mTxtTitle;
	private LinearLayout mLLtop;
	
	private ServiceOrderdetailInfo mServiceOrderdetailInfo;
	ArrayList<ServiceOrderdetailInfo> mServiceOrderdetailInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serviceorderdetail);
		initData();
		initView();
	}
	
	private void initData(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Both credentials come from the UserInfo held by MyApplication, so a login must have
		// stored one before this screen opens.
		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token", MyApplication.getInstance().getUserinfo().getToken());
		// The caller must put the order id in the "id" extra; it is passed to the server
		// unchanged.
		params.put("id", getIntent().getStringExtra("id"));
		fh.post(getResources().getString(R.string.baseUrl) + "/api/order/service_order_details.json", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if (!isFinishing()) {
							Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// A response arriving after finish() is dropped before any parsing or view
						// lookup.
						if (isFinishing()) {
							return;
						}
						try {
							JSONObject jsonobject = new JSONObject(t.toString());
							if (jsonobject.getString("code").equals("200")) {
								JSONObject object = jsonobject.getJSONObject("data");
								mServiceOrderdetailInfo = new ServiceOrderdetailInfo();
								mServiceOrderdetailInfo.setId(object.getString("id"));
								mServiceOrderdetailInfo.setTitle(object.getString("title"));
								mServiceOrderdetailInfo.setContactname(object.getString("contactname"));
								mServiceOrderdetailInfo.setTelephone(object.getString("telephone"));
								mServiceOrderdetailInfo.setAddress(object.getString("address"));
								mServiceOrderdetailInfo.setUsernote(object.getString("usernote"));
								mServiceOrderdetailInfo.setService_time(object.getString("service_time"));
								// addtime is expected as a numeric string, turned into a long and
								// formatted by GoodsOrderDetailActivity.getDateToString; a
								// non-numeric value throws NumberFormatException, which the
								// JSONException handler does not catch.
								mServiceOrderdetailInfo.setAddtime(GoodsOrderDetailActivity.getDateToString(Long.valueOf(object.getString("addtime"))));
								// Only "0" shows as 待服务 (awaiting service); any other status value
								// shows as 已完成 (completed).
								mServiceOrderdetailInfo.setStatus(object.getString("status").equals("0") ? "待服务" : "已完成");
								((TextView) findViewById(R.id.txt_orderno)).setText(mServiceOrderdetailInfo.getId());
								((TextView) findViewById(R.id.txt_ordertime)).setText(mServiceOrderdetailInfo.getAddtime());
								((TextView) findViewById(R.id.txt_status)).setText(mServiceOrderdetailInfo.getStatus());
								((TextView) findViewById(R.id.txt_servicetype)).setText(mServiceOrderdetailInfo.getTitle());
								((TextView) findViewById(R.id.txt_doortime)).setText(mServiceOrderdetailInfo.getService_time());
								((TextView) findViewById(R.id.txt_customername)).setText(mServiceOrderdetailInfo.getContactname());
								((TextView) findViewById(R.id.txt_customerphone)).setText(mServiceOrderdetailInfo.getTelephone());
								((TextView) findViewById(R.id.txt_customeraddress)).setText(mServiceOrderdetailInfo.getAddress());
								((TextView) findViewById(R.id.txt_usernote)).setText(mServiceOrderdetailInfo.getUsernote());
							} else if (jsonobject.getString("message").equals("请登录")) {
								// An expired session clears the stored login before the login
								// screen is started; this activity is not finished and stays
								// underneath.
								updateExitInfo();
								Toast.makeText(ServiceOrderDetailActivity.this, "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
								startActivity(new Intent(ServiceOrderDetailActivity.this, LoginActivity.class));
							} else {
								Toast.makeText(getApplicationContext(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Logs the user out in three places: it clears the MyApplication.isLogin flag, installs a
	 * UserInfo with empty id and token, and overwrites the saved user_id, token and isLogin keys
	 * in the private preferences file. Empty strings rather than null are stored, so later reads
	 * of these values still get a string.
	 */
	protected void updateExitInfo() {
		MyApplication.isLogin = false;
		UserInfo userInfo = new UserInfo();
		userInfo.setUser_id("");
		userInfo.setToken("");
		MyApplication.getInstance().setUserinfo(userInfo);
		SharedPreferences.Editor editor = getSharedPreferences("52bianli", MODE_PRIVATE).edit();
		editor.putString("user_id", "");
		editor.putString("token", "");
		editor.putString("isLogin", "false");
		// commit() writes the preferences synchronously before SConfig.MyAccountActivity_type is
		// set to "1".
		editor.commit();
		SConfig.MyAccountActivity_type = "1";
	}
	
	private void initView(){
		mImgTitle = (ImageView)findViewById(R.id.login_city_top);
		mTxtTitle = (TextView)findViewById(R.id.login_title_top);
		mLLtop    = (LinearLayout)findViewById(R.id.login_city_top_layout);
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("服务订单详情");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		mLLtop.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			
			finish();//直接往后走
			break;

		default:
			break;
		}
	}

}
