/*
 * Shows the version-information page from its layout, with the shared top bar set to a back arrow
 * and the title 版本信息; tapping the bar finishes the activity and returns to the previous screen.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.srs.R;

/** 
 * 设置---版本信息
 */
public class SettingVersionInfoActivity extends Activity implements View.OnClickListener {
	
	private ImageView mImgTitle;
	private TextView mTxtTitle;
	private LinearLayout mLLtop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingversioninfo);
		initView();
	}
	
	private void initView(){
		mImgTitle = (ImageView)findViewById(R.id.login_city_top);
		mTxtTitle = (TextView)findViewById(R.id.login_title_top);
		mLLtop    = (LinearLayout)findViewById(R.id.login_city_top_layout);
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("版本信息");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		// The whole bar layout, not just the arrow image, is the click target for going back.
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
