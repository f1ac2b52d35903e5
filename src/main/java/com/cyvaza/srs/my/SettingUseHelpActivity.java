/*
 * Shows the usage-help page from its layout, with the shared top bar set to a back arrow and the
 * title 使用帮助; tapping anywhere on that bar closes the activity.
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
 * 设置---使用帮助
 */
public class SettingUseHelpActivity extends Activity implements View.OnClickListener {
	
	private ImageView mImgTitle;
	private TextView mTxtTitle;
	private LinearLayout mLLtop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingusehelp);
		initView();
	}
	
	private void initView(){
		mImgTitle = (ImageView)findViewById(R.id.login_city_top);
		mTxtTitle = (TextView)findViewById(R.id.login_title_top);
		mLLtop   =  (LinearLayout)findViewById(R.id.login_city_top_layout);
		// The arrow and the title are made visible here, so this screen does not depend on their
		// visibility in the layout.
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("使用帮助");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		mLLtop.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
//		点击返回按钮
		case R.id.login_city_top_layout:
			
			finish();//直接往后走
			break;

		default:
			break;
		}
		
	}

}
