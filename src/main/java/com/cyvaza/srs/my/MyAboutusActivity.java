/*
 * Shows a static about screen: the app name and a fixed text from string resources, under a title
 * bar whose left arrow closes the screen.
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
 * 关于我们
 */
public class MyAboutusActivity extends Activity implements View.OnClickListener {
	
	private ImageView mImgTitle;
	private TextView mTxtTitle;
	private LinearLayout mLLtop;
	private TextView mTxtAboutusTitle;
	private TextView mTxtAboutusContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initView();
	}
	
	/**
	 * The title bar uses the shared header ids login_city_top, login_title_top and
	 * login_city_top_layout; the arrow and title are made visible here and the whole left layout
	 * takes the click.
	 */
	private void initView(){
		mImgTitle = (ImageView)findViewById(R.id.login_city_top);
		mTxtTitle = (TextView)findViewById(R.id.login_title_top);
		mLLtop    = (LinearLayout)findViewById(R.id.login_city_top_layout);
		mTxtAboutusTitle = (TextView)findViewById(R.id.txt_aboutus_title);
		mTxtAboutusContent = (TextView)findViewById(R.id.txt_aboutus_content);
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("关于我们");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		mLLtop.setOnClickListener(this);
		mTxtAboutusTitle.setText(R.string.app_name);
		mTxtAboutusContent.setText(R.string.my_aboutus_content);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title-bar layout is registered with this listener, so closing the screen is the
		// only action.
		case R.id.login_city_top_layout:
			finish();//直接往后走
			break;

		default:
			break;
		}
	}

}
