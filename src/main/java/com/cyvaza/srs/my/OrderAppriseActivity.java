/*
 * Screen that lists the goods of one order so that each item can be rated. The order number comes
 * from the launching intent's "trade_sn" extra. onCreate starts an asynchronous request before
 * binding views. Its success callback fills orderappriseDetail_list, shows the store name and
 * rebinds the list. Tapping a row opens GoodsAppriseActivity with that row's id and title. The
 * adapter, the callback and the item click all share orderappriseDetail_list, so list positions
 * map straight onto rows.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.OrderappriseDetail;
import com.cyvaza.srs.bean.OrderappriseInfo;
import com.cyvaza.srs.main.MyApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单的评价的查询界面
 */
public class OrderAppriseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ImageView mImgTitle;
	private LinearLayout mLLtop;
	private TextView mTxtTitle;
	
	private TextView mTxtShopsname;
	
	private OrderappriseInfo mOrderappriseInfo;
	
	private ListView mListView;
	
	private boolean isDestroy = false;
	
	//数据
	private OrderappriseDetail orderappriseDetail;
	/**
	 * The adapter holds this same list object rather than a copy, so a row's position is also its
	 * index here.
	 */
	private List<OrderappriseDetail> orderappriseDetail_list = new ArrayList<OrderappriseDetail>();
	
	ArrayList<OrderappriseInfo> mOrderappriseInfoList = new ArrayList<OrderappriseInfo>();
	
	//订单评价适配器
	private OrderAppriseAdapter madpter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderapprise);
		// The request is asynchronous, so its callback uses views that initView has already bound,
		// even though initView runs second.
		initData();
		initView();
	}
	
	private void initData() {
		getOrderCommentData();
	}
	
	private void initView() {
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		mTxtShopsname = (TextView) findViewById(R.id.txt_shopsname);
		
		mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
		
		mListView = (ListView) findViewById(R.id.listview_orderapprise);
		
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		
		mTxtTitle.setText("订单评价");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		
		mLLtop.setOnClickListener(this);
		
		mListView.setOnItemClickListener(this);
		
		//订单评价列表
		madpter = new OrderAppriseAdapter(this, orderappriseDetail_list);
		mListView.setAdapter(madpter);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout://返回按钮
			finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), GoodsAppriseActivity.class);
		// Both extras come from the same list entry, for example position 1 gives the second
		// goods_info item.
		intent.putExtra("id", orderappriseDetail_list.get(position).getId());
		intent.putExtra("title", orderappriseDetail_list.get(position).getTitle());
		startActivity(intent);
	}
	
	/**
	 * 查询订单评价接口
		参数：user_id， token,trade_sn(订单号)
	 */
	private void getOrderCommentData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// User id and token are read from the in-memory user; after logout they are empty strings.
		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token", MyApplication.getInstance().getUserinfo().getToken());
		
		params.put("trade_sn", getIntent().getStringExtra("trade_sn"));
		
		// The destroyed check is made before posting and again when an error is shown.
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/order/order_comment_lists.json", params, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						Toast.makeText(getApplicationContext(), "加载数据失败",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						Log.i("--12-3--1-3-13-1-", t.toString());
						JSONObject jsonobject = new JSONObject(t.toString());
						
						// Code "200" is compared as a string. A missing key throws JSONException,
						// which is only printed.
						if (jsonobject.getString("code").equals("200")) {

							JSONObject object_obj = jsonobject.getJSONObject("data");
							mOrderappriseInfo = new OrderappriseInfo();
							mOrderappriseInfo.setStore_name(object_obj.getString("store_name"));
							
							JSONArray object_array  = object_obj.getJSONArray("goods_info");
							
							// Each goods_info entry becomes one row. The list is appended to and
							// never cleared, so two entries give two rows.
							for (int i = 0; i < object_array.length(); i++) {
								JSONObject object = object_array.getJSONObject(i);
								
								orderappriseDetail = new OrderappriseDetail();
								
								orderappriseDetail.setId(object.getString("id"));
								orderappriseDetail.setTitle(object.getString("title"));
								
								orderappriseDetail_list.add(orderappriseDetail);
							}
							// Passes the same list reference that the adapter displays.
							mOrderappriseInfo.setList(orderappriseDetail_list);
							
							mTxtShopsname.setText(mOrderappriseInfo.getStore_name());
							
							//订单评价列表
							madpter = new OrderAppriseAdapter(OrderAppriseActivity.this, orderappriseDetail_list);
							mListView.setAdapter(madpter);
							madpter.notifyDataSetChanged();
						}else {
							// The server's message is shown only while the screen is alive, but it
							// is always logged.
							if (!isDestroy) {
								Toast.makeText(getApplicationContext(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
							}
							Log.i("----->>", "----" + jsonobject.getString("message"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * 订单评价的适配器
	 */
	class OrderAppriseAdapter extends BaseAdapter{
		private List<OrderappriseDetail> OrderappriseDetailist;
		private Context mContext;
		
		/**
		 * Keeps the caller's list by reference, so entries added later appear after
		 * notifyDataSetChanged.
		 */
		private OrderAppriseAdapter(Context mContext,
				List<OrderappriseDetail> list) {
			this.mContext = mContext;
			this.OrderappriseDetailist = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (OrderappriseDetailist != null ? OrderappriseDetailist.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return (OrderappriseDetailist != null ? OrderappriseDetailist
			.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			// The row id is its position, not the goods id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated only when nothing can be recycled. The holder is kept in the
			// view's tag so each rebind skips findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_orderapprise_item, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.txt_title);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(OrderappriseDetailist.get(position).getTitle());
			
			return convertView;
		}
	}

	/**
	 * Caches the title view of one row.
	 */
	private class ViewHolder {
		private TextView title;
	}
}
