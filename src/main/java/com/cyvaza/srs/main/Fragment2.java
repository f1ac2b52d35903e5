/*
 * Shows a paged list of activities fetched from the server in one of two categories, picked with
 * two toggle buttons. A resume or a button tap clears the shared list and requests page one.
 * XListView's load-more callback asks for later pages after a delay. Each response is parsed into
 * ActiveShopInfo objects appended to the same list, and a new ActivityAdapter is set over it;
 * catid_show, total_page_i and total_page carry the paging state between request and callback.
 * Tapping a row opens BusessActivity with that item's fields.
 */
package com.cyvaza.srs.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.ActivityAdapter;
import com.cyvaza.srs.bean.ActiveShopInfo;
import com.cyvaza.srs.hd.BusessActivity;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.Tools;
import com.cyvaza.srs.tools.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment2 extends Fragment implements View.OnClickListener,View.OnTouchListener,XListView.IXListViewListener{
	private ActivityAdapter adapter = null;
	private TextView title;
	private Button btnBusses;
	public CustomProgressDialog progressDialog;
	private XListView listView;
	private List<ActiveShopInfo> list = new ArrayList<ActiveShopInfo>();
	private Button btnCities ;
	private Handler mHandler;
	/**
	 * Sent as the "catid" request parameter: catid_shangjia feeds the btnbusses list and
	 * catid_city the btncities list.
	 */
	private String catid_shangjia = "44";
	private String catid_city = "45";
	private String catid_show;//正在显示的列表
	/**
	 * Page number last requested; a fresh load resets it to 1 and onLoadMore increments it, while
	 * total_page comes from each response.
	 */
	private int total_page_i = 1;
	private int total_page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment2, container, false);
		title=(TextView) v.findViewById(R.id.login_title_top);
		title.setText("活动");
		title.setVisibility(View.VISIBLE);
		listView=(XListView) v.findViewById(R.id.listActivity);
		// Only load-more is switched on, since onRefresh does nothing.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if(position>0){
					Intent intent = new Intent();
					intent.setClass(getActivity(), BusessActivity.class);
					// Subtracting one maps the row back to its list index past the header, so
					// position 3 opens list item 2.
					intent.putExtra("title", list.get(position-1).getTitle());
					intent.putExtra("store_id", list.get(position-1).getStore_id());
					intent.putExtra("description", list.get(position-1).getDescription());
					intent.putExtra("img_path", list.get(position-1).getImg_path());
					intent.putExtra("url", list.get(position-1).getUrl());
					getActivity().startActivity(intent);
				}
			}
		});
		btnBusses = (Button)v.findViewById(R.id.btnbusses);
		btnBusses.setOnClickListener(this);
		btnCities = (Button)v.findViewById(R.id.btncities);
		btnCities.setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//获取商家活动数据
	@Override
	public void onResume() {
		super.onResume();
		// The list is cleared before the request because onSuccess only appends, so without
		// clearing a reload would duplicate every item.
		if(Tools.isConnectingToInternet(getActivity())) {
			if(list.size()>0){
				list.clear();
			}
			// The swapped backgrounds mark the merchant category as the one shown; onClick does
			// the same for whichever button was pressed.
			btnCities.setBackgroundResource(R.drawable.cywm_xq_infogray);
			btnBusses.setBackgroundResource(R.drawable.cywm_xq_info);
			getListviewData(catid_shangjia, "");
		}else{
			Tools.toast(getActivity(), "网络不可用！");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnbusses:
			if(list.size()>0){
				list.clear();
			}
			btnCities.setBackgroundResource(R.drawable.cywm_xq_infogray);
			btnBusses.setBackgroundResource(R.drawable.cywm_xq_info);
			btnCities.setText("城市活动");
			btnBusses.setText("商家活动");
			if(Tools.isConnectingToInternet(getActivity())) {
			getListviewData(catid_shangjia, "");
			}else{
				Tools.toast(getActivity(), "网络不可用！");
			}
			break;
		case R.id.btncities:
			if(list.size()>0){
				list.clear();
			}
			btnCities.setBackgroundResource(R.drawable.cywm_xq_info);
			btnBusses.setBackgroundResource(R.drawable.cywm_xq_infogray);
			btnCities.setText("城市活动");
			btnBusses.setText("商家活动");
			if(Tools.isConnectingToInternet(getActivity())) {
			getListviewData(catid_city, "");
			}else{
				Tools.toast(getActivity(), "网络不可用！");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every load goes through here: fresh loads pass an empty page, and onLoadMore passes the page
	 * number as a string.
	 */
	private void getListviewData(String catid,String page) {
		this.catid_show = catid;
		// an empty page means a fresh load: page 1 with the footer on, and the progress dialog
		if(page.equals("")){
			this.total_page_i = 1;
			listView.setPullLoadEnable(true);
			showProgress(R.string.dialog_msg, true);
		}
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("catid", catid);
		params.put("page", page);
		// isDestroy stops a request from being posted once onDestroy has run.
		if(!isDestroy) {
		fh.post(getResources().getString(R.string.baseUrl)+"/api/common/active_lists.json", params, new AjaxCallBack<Object>()  {

			@Override
			public void onStart() {
				 super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (!isDestroy) {
				// progressDialog is only created by showProgress on a fresh load, so a failed
				// load-more dismisses the one left from the last fresh load if it still shows.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
			}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject object = new JSONObject(t.toString());
					if (object.getString("code").equals("200")) {
						JSONObject active = object.getJSONObject("data");
						total_page = Integer.valueOf(active.getString("total_page"));
						JSONArray active_array = active.getJSONArray("list");	
						// A missing key in any item throws JSONException, which ends the loop and
						// skips the adapter update; items already added stay in the list.
						for (int i = 0; i < active_array.length(); i++) {
							JSONObject active_obj = active_array.getJSONObject(i);
							JSONObject active_image = active_obj.getJSONObject("image");
							ActiveShopInfo activeShop = new ActiveShopInfo();
							activeShop.setId(active_obj.getString("id"));
							activeShop.setCatid(active_obj.getString("catid"));
							activeShop.setStore_id(active_obj.getString("store_id"));
							activeShop.setTitle(active_obj.getString("title"));
							activeShop.setDatatime(active_obj.getString("date"));
							activeShop.setDescription(active_obj.getString("description"));
							activeShop.setUrl(active_obj.getString("url"));
							activeShop.setImg_path(active_image.getString("img_path"));
							activeShop.setThumb_path(active_image.getString("thumb_path"));
							list.add(activeShop);
						}
					
						// Load-more is turned off when nothing arrived or the server reports a
						// single page.
						if(list.size()==0){
							listView.setPullLoadEnable(false);
						}
						if(total_page==1){
							listView.setPullLoadEnable(false);
						}
						// The adapter is rebuilt over the whole accumulated list on each success,
						// so appended pages appear together with earlier ones.
						adapter = new ActivityAdapter(getActivity(), list);
						listView.setAdapter(adapter);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// A code other than "200" shows the server's "message" field and leaves
						// the list unchanged.
						Toast.makeText(getActivity(), object.getString("message"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		}
	}

	private boolean isDestroy = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checked before posting a request and in onFailure, so late callbacks do not show a toast
		// for a destroyed fragment.
		isDestroy = true;
	}

	/** 自定义progress Dialog */
	public void showProgress(int resID, boolean canBack) {
		// The previous dialog is cancelled first so at most one progress dialog stays on screen.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(getActivity(),
				getResources().getString(resID));

		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the fragment's root view (attached in
		// onViewCreated), so touches there do not pass through to views behind the fragment.
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnTouchListener(this);

	}
	/**
	 * Ends XListView's refresh and load-more states; it is called right after the request is
	 * posted, not when the response arrives.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Incrementing before the check means that with total_page 3 the calls request pages 2 and
		// 3, and a later call raises it to 4 and does nothing.
		total_page_i ++;
		if(total_page_i<=total_page){
		// The runnable runs two seconds later and reads total_page_i at that moment.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getListviewData(catid_show, String.valueOf(total_page_i));
				onLoad();
				// Once the last page has been requested the footer is disabled, so no further
				// load-more fires.
				if(total_page_i == total_page){
					listView.setPullLoadEnable(false);
				}
			}
		}, 2000);
		}
	}
	
	
}
