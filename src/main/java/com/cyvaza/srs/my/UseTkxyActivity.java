/*
 * Shows the terms-of-use and agreement page, opened from the register screen's clause link; it
 * sets the top bar to a back arrow with the title 使用条款和协议, and tapping the bar finishes the
 * activity.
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
 * 使用条款和协议
 */
public class UseTkxyActivity extends Activity implements View.OnClickListener {
	
	private ImageView mImgTitle;
	private TextView mTxtTitle;
	private LinearLayout mLLtop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usetkxy);
		initView();
	}
	
	private void initView(){
		mImgTitle  = (ImageView)findViewById(R.id.login_city_top);
		mTxtTitle  = (TextView) findViewById(R.id.login_title_top);
		mLLtop     = (LinearLayout)findViewById(R.id.login_city_top_layout);
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("使用条款和协议");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		// The whole bar layout is the back target, so tapping its title also closes the page.
		mLLtop.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout://点击返回按钮
			finish();//直接往后走
			break;

		default:
			break;
		}
	}

}
