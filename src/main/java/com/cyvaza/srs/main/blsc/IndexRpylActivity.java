/*
 * Shows a goods list under the fixed title "乳品饮料". onCreate runs init for the header, attaches a
 * row click handler, then clears list, calls getListviewData and hands list to a
 * BlscCommonGoodsAdapter. Any row tap opens BlsccommomItemActivity with "xxsp" set to "rpyl"; the
 * header tap finishes the screen.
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

/**
 * 乳品饮料
 */
public class IndexRpylActivity extends Activity implements View.OnClickListener {
	/**
	 * Rows for the adapter, filled in onCreate before the adapter is created.
	 */
	private List<SellerGoodsDetailsInfo> list = new ArrayList<SellerGoodsDetailsInfo>();
	private BlscCommonGoodsAdapter blscCommonGoodsAdapter;
	private TextView textTitle;
	private ImageView imageView;
	private View rpyl_top_layout;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blsc_common_goods_listview);
		init();
		listView = (ListView) findViewById(R.id.blsc_list_info);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The same key is sent whichever row is tapped; position and id are left out of
				// the intent.
				intent.putExtra("xxsp", "rpyl");
				intent.setClass(getApplicationContext(),
						BlsccommomItemActivity.class);
				startActivity(intent);
			}
		});
		// Emptied before loading so the load does not append to existing rows.
		if (list.size() > 0) {
			list.clear();
		}
		getListviewData();
		// Built after the load so the adapter starts from the filled list.
		blscCommonGoodsAdapter = new BlscCommonGoodsAdapter(this, list);
		listView.setAdapter(blscCommonGoodsAdapter);
	}

	// 控件初始化
	private void init() {
		textTitle = (TextView) findViewById(R.id.login_title_top);
		textTitle.setText("乳品饮料");
		textTitle.setVisibility(View.VISIBLE);
		imageView = (ImageView) findViewById(R.id.login_city_top);
		imageView.setVisibility(View.VISIBLE);
		rpyl_top_layout = findViewById(R.id.login_city_top_layout);
		rpyl_top_layout.setOnClickListener(this);
	}

	private void getListviewData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the header finishes the screen.
		case R.id.login_city_top_layout:
			finish();
			break;
		default:
			break;
		}
	}
}
