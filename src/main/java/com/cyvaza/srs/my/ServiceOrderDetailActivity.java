package com.cyvaza.srs.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.ServiceOrderdetailInfo;

import java.util.ArrayList;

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
	
	private void initData(){}
	
	/**
	 * These three ids are the shared title bar. The whole bar layout takes the back click, not
	 * just the arrow image.
	 */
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
		// Only the title bar is registered with this listener, so every other id falls through to
		// default.
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			
			finish();//直接往后走
			break;

		default:
			break;
		}
	}

}
