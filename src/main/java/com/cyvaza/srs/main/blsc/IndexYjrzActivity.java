/*
 * Shows a goods list screen: onCreate inflates the layout, makes the header title and icon
 * visible, opens BlsccommomItemActivity on any item tap, then fills the list field and binds it
 * through BlscCommonGoodsAdapter. Tapping the header area closes the screen.
 */
package com.cyvaza.srs.main.blsc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.BlscCommonGoodsAdapter;
import com.cyvaza.srs.bean.SellerGoodsDetailsInfo;

import java.util.ArrayList;
import java.util.List;

public class IndexYjrzActivity extends Activity implements View.OnClickListener {
	private View yjrz_top_layout;
	private TextView textTitle;
	private ImageView imageView;
	private ListView listView;
	private BlscCommonGoodsAdapter blscCommonGoodsAdapter;
	private List<SellerGoodsDetailsInfo> list=new ArrayList<SellerGoodsDetailsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blsc_common_goods_listview);
		// init must run after setContentView, because findViewById only finds views in the
		// inflated layout.
		init();
		listView=(ListView) findViewById(R.id.blsc_list_info);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				// Every tap sends the same "xxsp" extra value, whatever position was tapped.
				intent.putExtra("xxsp",
						"yjrz");
				intent.setClass(getApplicationContext(),
						BlsccommomItemActivity.class);
				startActivity(intent);
			}
		});
		if (list.size()>0) {
			list.clear();
		}
		getListviewData();
		// The adapter is given this same list object, so later changes to list need the adapter
		// told of them.
		blscCommonGoodsAdapter=new BlscCommonGoodsAdapter(IndexYjrzActivity.this, list);
		listView.setAdapter(blscCommonGoodsAdapter);
	}

	/**
	 * 初始化控件
	 */
	private void init() {

		textTitle = (TextView) findViewById(R.id.login_title_top);
		textTitle.setText("烟酒日杂");
		textTitle.setVisibility(View.VISIBLE);
		imageView = (ImageView) findViewById(R.id.login_city_top);
		imageView.setVisibility(View.VISIBLE);
		yjrz_top_layout = findViewById(R.id.login_city_top_layout);
		yjrz_top_layout.setOnClickListener(this);
	}


	private void getListviewData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the header layout registers this listener, so other ids fall through to the empty
		// default.
		case R.id.login_city_top_layout:
			IndexYjrzActivity.this.finish();
			break;

		default:
			break;
		}

	}

}
