/*
 * Shows a customer-service screen where the top bar's arrow closes it and tapping the phone-number
 * text places a call to that number.
 */
package com.cyvaza.srs.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.srs.R;

/**
 * 客服页面
 * 
 */
public class IndexKfActivity  extends Activity implements View.OnClickListener{
	
	private View back_top_layout;
	private ImageView imgleftarrow;
	private TextView textTitle,text_kf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_kefu_activity);
		
		textTitle = (TextView) findViewById(R.id.login_title_top);
		textTitle.setText("客服");
		textTitle.setVisibility(View.VISIBLE);
		back_top_layout = findViewById(R.id.login_city_top_layout);
		imgleftarrow = (ImageView) findViewById(R.id.login_city_top);
		imgleftarrow.setBackgroundResource(R.drawable.left_arrow);
		imgleftarrow.setVisibility(View.VISIBLE);
		text_kf= (TextView) findViewById(R.id.index_kefu_phonenum);
		text_kf.setOnClickListener(this);
		// Both the number and the whole top-bar layout, not just its arrow, are routed to onClick.
		back_top_layout.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			finish();
			break;
		case R.id.index_kefu_phonenum:
			//点击拨打电话事件
			 	Intent m_intent = new Intent();
	            m_intent.setAction(Intent.ACTION_CALL);
	            // The dialled number is whatever text the view shows, prefixed with tel:.
	            // ACTION_CALL dials at once rather than opening the dialer, and it needs the
	            // CALL_PHONE permission.
	            m_intent.setData(Uri.parse("tel:" + text_kf.getText()));
	            startActivity(m_intent);
			break;
		default:
			break;
		}
		
	}

}
