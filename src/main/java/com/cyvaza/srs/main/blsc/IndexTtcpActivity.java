/*
 * Shows a screen of goods under a fixed title, using a plain ListView and a
 * BlscCommonGoodsAdapter. onCreate sets the layout and wires the header through init. It then
 * fills the list field through getListviewData and hands that same list instance to the adapter.
 * Tapping any row opens BlsccommomItemActivity, and tapping the top-left header area closes the
 * screen through onClick.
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

public class IndexTtcpActivity extends Activity implements View.OnClickListener {

	private View ttc_top_layout;
	private ImageView imageView;
	private TextView textTitle;
	private ListView listView;
	/**
	 * The same instance is given to the adapter in onCreate, so rows belong in this list.
	 */
	private List<SellerGoodsDetailsInfo> list = new ArrayList<SellerGoodsDetailsInfo>();

	private BlscCommonGoodsAdapter blscCommonGoodsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blsc_common_goods_listview);
		// init must run after setContentView because it looks up the header views in the inflated
		// layout.
		init();

		listView = (ListView) findViewById(R.id.blsc_list_info);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Every row sends the same fixed "xxsp" extra, and the clicked position is not
				// passed on.
				intent.putExtra("xxsp", "ttc");
				intent.setClass(getApplicationContext(), BlsccommomItemActivity.class);
				startActivity(intent);
			}
		});

		if (list.size() > 0) {
			list.clear();
		}
		getListviewData();

		blscCommonGoodsAdapter = new BlscCommonGoodsAdapter(this, list);
		listView.setAdapter(blscCommonGoodsAdapter);

	}

	private void init() {
		textTitle = (TextView) findViewById(R.id.login_title_top);
		textTitle.setText("土特产");
		textTitle.setVisibility(View.VISIBLE);
		imageView = (ImageView) findViewById(R.id.login_city_top);
		imageView.setVisibility(View.VISIBLE);
		ttc_top_layout = findViewById(R.id.login_city_top_layout);
		// Clicks on the header area go to onClick, which finishes the activity.
		ttc_top_layout.setOnClickListener(this);
	}

	private void getListviewData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			finish();
			break;
			
		}
	}

}
