/*
 * Posts a product review: the screen shows the item title from the launching intent and lets the
 * user pick a star rating and write text. On submit it sends user_id and token from the user info
 * held by MyApplication, the intent's "id", the score and the content to add_comment.json. A
 * non-empty comment is needed before anything is sent. Callbacks check isDestroy before toasting;
 * a "200" code toasts success and closes the screen, and any other code toasts a fixed failure
 * message.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.main.MyApplication;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 商品评论***/
public class GoodsAppriseActivity extends Activity implements View.OnClickListener 
{
	private ImageView mImgTitle;
	private LinearLayout mLLtop;
	private TextView mTxtTitle, mTxtShopname;
	private EditText met_content;
	private Button mBtnSubmitApprise;
	private RatingBar mrb;
	/**
	 * Set in onDestroy so late callbacks skip toasts and finish().
	 */
	private boolean isDestroy = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsapprise);
		initView();
		
	}

	private void initView()
	{
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		mTxtShopname = (TextView) findViewById(R.id.txt_goods);
		// The whole title bar acts as the back button.
		mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
		mBtnSubmitApprise = (Button) findViewById(R.id.btn_submitapprise);
		met_content = (EditText) findViewById(R.id.txt_ordergoods1);
		mrb = (RatingBar) findViewById(R.id.ratingbar);
		
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("商品评价");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		mTxtShopname.setText(getIntent().getStringExtra("title"));
		mLLtop.setOnClickListener(this);
		mBtnSubmitApprise.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		isDestroy = true;
	}
	@Override
	public void onClick(View v) 
	{
	
		switch(v.getId())
		{
			case R.id.login_city_top_layout:
				finish();
				break;
			case R.id.btn_submitapprise:
				// The text is trimmed only for the empty check; the untrimmed text is what gets
				// sent.
				String str = met_content.getText().toString();
				if(str == null || str.trim().length() == 0 || ("").equals(str.trim()))
				{
					Toast.makeText(this, "评论内容不能为空，请重新输入", Toast.LENGTH_SHORT).show();
					met_content.setFocusable(true);
					met_content.setFocusableInTouchMode(true);
					met_content.requestFocus();
					met_content.requestFocusFromTouch();
				}else
				{
					// The rating float becomes text, so 4 stars sends "4.0" and 3.5 stars sends
					// "3.5". The screen finishes once the comment is taken.
					getAddCommentData(String.valueOf(mrb.getRating()), str);
				}
				break;
		}
	}
	
	/** 新增商品评论的接口*/
	private void getAddCommentData(String score, String content)
	{
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// user_id and token are read from MyApplication's user info, so this screen expects a
		// signed-in user.
		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token", MyApplication.getInstance().getUserinfo().getToken());
		// The item id comes from the "id" extra of the launching intent.
		params.put("id", getIntent().getStringExtra("id"));
		params.put("score", score);
		params.put("content", content);
		if (!isDestroy)
		{
			fh.post(getResources().getString(R.string.baseUrl)+ "/api/appraise/add_comment.json", params,new AjaxCallBack<Object>()
			{
				public void onStart() 
				{
					super.onStart();
				}

				public void onFailure(Throwable t, String strMsg) 
				{
					super.onFailure(t, strMsg);
					if (!isDestroy) 
					{
						Toast.makeText(getApplicationContext(),
								"加载数据失败", Toast.LENGTH_SHORT).show();
					}
						
				}

				public void onSuccess(Object t) 
				{
					super.onSuccess(t);
					try 
					{
						JSONObject jsonobject = new JSONObject(t.toString());
						// Any code other than "200" gives a fixed failure toast rather than the
						// server's message.
						if (jsonobject.getString("code").equals("200")) 
						{
							if (!isDestroy)
							{
								Toast.makeText(getApplicationContext(),"评论成功", Toast.LENGTH_SHORT).show();
								finish();
							}
								
						}
						else
						{
							if (!isDestroy)
							{
								Toast.makeText(getApplicationContext(),"评论失败，请检查网络状态", Toast.LENGTH_SHORT).show();
							}
						}
					}
					catch (JSONException e)
					{
						// A reply that is not valid JSON is only printed, and the screen stays
						// open.
						e.printStackTrace();
					}
				}
			});
    	}
	}
}
