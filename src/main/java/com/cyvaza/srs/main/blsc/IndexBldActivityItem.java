/*
 * Shows one store's goods in a paged list, a switchable store-introduction panel filled from a
 * separate details request, and a button that adds the store to the user's collection. onCreate
 * binds the views and requests the first page with an empty page string, which is what opens the
 * progress dialog. Each successful response appends to the shared list and rebuilds the adapter
 * over it, and onLoadMore asks for the next page until the reported total is reached. Details
 * arrive on a network callback and reach the views through checkHandler messages. Static flags in
 * SConfig and the login state in MyApplication are read and reset here.
 */
package com.cyvaza.srs.main.blsc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.BlscGoodsAdapter;
import com.cyvaza.srs.bean.SellerDetailsInfo;
import com.cyvaza.srs.bean.SellerGoodsDetailsInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexBldActivityItem extends Activity implements View.OnClickListener,XListView.IXListViewListener {
	private TextView textTitle;
	private ImageView imageView;
	private ImageView hfxy_sc;
	private Button btnshops,btndpjs;
	private LinearLayout linshop,linjieshao;
	private XListView listView;
	private Handler mHandler;
	/**
	 * Accumulates every loaded page in order and is never cleared after onCreate, so page n's
	 * items follow page n-1's; the item click handler indexes into it.
	 */
	private List<SellerGoodsDetailsInfo> list=new ArrayList<SellerGoodsDetailsInfo>();
	private BlscGoodsAdapter blscGoodsAdapter;
	private SellerGoodsDetailsInfo goodsDetailInfo;
	/**
	 * Created only by showProgress, which runs on the first list request from onCreate; the
	 * callbacks below call isShowing on it, so that first request must be made before any other
	 * response can arrive.
	 */
	private CustomProgressDialog progressDialog;
	private SellerDetailsInfo sellerDetail;
	private FinalBitmap finalBitmap;
	private View bld_item_top_layout;
	private ImageView seller_detail_img;
	private TextView seller_detail_name,seller_detail_starnumber,seller_detail_score,seller_detail_deliverytime,
					seller_detail_deliveryprice,seller_detail_postage,seller_detail_description,seller_detail_businesshours,seller_detail_address;
	private RatingBar ctjs__star;
	/**
	 * Holds the code and message of the most recent successful collection response.
	 */
	private HashMap<String, String> map;
	/**
	 * Set in onDestroy; no request is started once it is true, and failure callbacks then skip
	 * their dialog and toast.
	 */
	private boolean isDestroy=false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	private View buy_now_rl;
	//当前加载到的页码
	private int total_page_i=1;
	/**
	 * Message codes sent from the store details callback to checkHandler: 200 fills the
	 * introduction views, 201 shows a failure toast.
	 */
	public static final int QUERY_DETAILS_RESULT=200;
	public static final int QUERY_DETAILS_ERROR=201;
	//服务商铺详细返回的UI操作
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Runs on the thread that created the handler, the activity's main thread, so it may
			// touch views; sellerDetail must be set by getSellerDetailInfo before either message
			// is sent.
			switch (msg.what) {
				//返回成功
				case QUERY_DETAILS_RESULT:

					// A new FinalBitmap is created on each successful details message, that is on
					// each tap of the introduction tab.
					finalBitmap = FinalBitmap.create(IndexBldActivityItem.this);
					finalBitmap.display(seller_detail_img, sellerDetail.getThumb_path());
					seller_detail_name.setText(sellerDetail.getName());
					seller_detail_starnumber.setText("("+sellerDetail.getScore_number()+")");
					// score is a numeric string such as "4.5", parsed to a float for the star bar
					// and also shown as text.
					ctjs__star.setRating(Float.valueOf(sellerDetail.getScore()));
					seller_detail_score.setText(sellerDetail.getScore());
					seller_detail_deliverytime.setText(sellerDetail.getDelivery_time());
					// The delivery price arrives as a whole number of fen: 350 becomes 350000,
					// rounds to itself, integer-divides back to 350, and dividing by 100.0f shows
					// "3.5".
					int danjia=Integer.valueOf(sellerDetail.getDelivery_price());
					//价格以分为单位，换算成元
					float num=Math.round(danjia*1000)/1000/100.0f;
					seller_detail_deliveryprice.setText(num+"");
					seller_detail_postage.setText(sellerDetail.getPostage());
					// The two leading full-width spaces indent the first line of the description.
					seller_detail_description.setText("　　"+sellerDetail.getDescription());
					seller_detail_businesshours.setText(sellerDetail.getBusiness_hours());
					seller_detail_address.setText(sellerDetail.getAddress());
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				//返回失败
				case QUERY_DETAILS_ERROR:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(IndexBldActivityItem.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					break;
			}
			return true;
		}
	});
	/**
	 * Total page count from the latest list response; it stays 0 until the first response, so
	 * onLoadMore fetches nothing before then.
	 */
	private int total_page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blsc_common_index);
		init();
		seller_detail_img=(ImageView) findViewById(R.id.blsc_hfxy_thumbpath);
		seller_detail_name=(TextView) findViewById(R.id.blsc_hfxy_name);
		ctjs__star=(RatingBar) findViewById(R.id.blsc_img_hfxy_star);
		seller_detail_starnumber=(TextView) findViewById(R.id.blsc_hfxy_scorenumbe);
		seller_detail_score=(TextView) findViewById(R.id.blsc_hfxy_score);
		seller_detail_deliverytime=(TextView) findViewById(R.id.blsc_hfxy_deliverytime);
		seller_detail_deliveryprice=(TextView) findViewById(R.id.blsc_hfxy_deliveryprice);
		seller_detail_postage=(TextView) findViewById(R.id.blsc_hfxy_postage);
		seller_detail_description=(TextView) findViewById(R.id.blsc_hfxy_description);
		seller_detail_businesshours=(TextView) findViewById(R.id.blsc_hfxy_businesshours);
		seller_detail_address=(TextView) findViewById(R.id.blsc_hfxy_address);
		listView=(XListView) findViewById(R.id.blsc_list_info);
		// Only pull-up loading is used; onRefresh is left empty to match this.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
				//点击去详情页面
				if(position>0) {
					// List positions are offset by one, position 0 being no entry of list, so row
					// n opens list item n-1 in the goods detail screen.
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), BlsccommomItemActivity.class);
					intent.putExtra("id", list.get(position - 1).getId());
					intent.putExtra("title", list.get(position - 1).getTitle());
					// A quantity of "0", which is what every parsed item starts with, is sent as
					// "1" so the detail screen does not open at zero.
					if (list.get(position - 1).getNumber().equals("0")) {
						intent.putExtra("number", "1");
					} else {
						intent.putExtra("number", list.get(position - 1).getNumber());
					}
					startActivity(intent);
					overridePendingTransition(R.anim.activity_translate_in_from_right, R.anim.activity_translate_out_to_left);
				}
			}
		});
		// Passed to each new adapter, and shown or hidden by the goods tab according to
		// SConfig.add_price_buy.
		buy_now_rl = findViewById(R.id.buy_now_blsc);
		//清空集合数据
		if(list!=null)
			list.clear();
		//加载ListView列表数据
		getListviewData(getIntent().getStringExtra("store_id"),"");
		 
	};
	
	public void onResume() {
		super.onResume();
		// When another screen has set SConfig.hdfk_type to 1, a one-button dialog is shown on
		// return here and the flag is reset to 0 so it appears once; other non-zero values show
		// nothing and leave the flag unchanged.
		if(SConfig.hdfk_type!=0){
			if(SConfig.hdfk_type==1){
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog,
			  (ViewGroup)findViewById(R.id.dialog));
				final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).show();
				
				Button btn = (Button) layout.findViewById(R.id.dialog_btn);
				btn.setOnClickListener(new View.OnClickListener() {
			         @Override
			         public void onClick(View v) {
			             dialog.dismiss();
			         }
				});
				SConfig.hdfk_type=0;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the flag whenever the screen stops means the buy bar starts hidden the next
		// time the goods tab is chosen, unless the flag is set again.
		SConfig.add_price_buy=0;
	}

	//界面初始化
	private void init() {
		// Binds the title bar, tab buttons, collect icon and the two panels and routes their
		// clicks to onClick; the title text comes from the "store_name" extra.
		textTitle=(TextView) findViewById(R.id.login_title_top);
		textTitle.setText(getIntent().getStringExtra("store_name"));
		textTitle.setVisibility(View.VISIBLE);
		imageView=(ImageView) findViewById(R.id.login_city_top);
		imageView.setVisibility(View.VISIBLE);
		hfxy_sc=(ImageView) findViewById(R.id.blsc_hfxy_shoucangimg);
		hfxy_sc.setOnClickListener(this);
		btnshops=(Button) findViewById(R.id.blsc_btnshop);
		btnshops.setOnClickListener(this);
		btndpjs=(Button) findViewById(R.id.blsc_btnjieshao);
		btndpjs.setOnClickListener(this);
		
		linshop=(LinearLayout) findViewById(R.id.blsc_linear_shop);
		linjieshao=(LinearLayout) findViewById(R.id.blsc_linear_dpjs);
		bld_item_top_layout = findViewById(R.id.login_city_top_layout);
		bld_item_top_layout.setOnClickListener(this);
	}
	
	/**  获取商品信息接口数据
	 * 1、需要传入的参数：store_id 商户ID，page 页码（为空时显示加载框）.
	 */
	private void getListviewData(String store_id, final String total_page_i){
		// The page argument shadows the field of the same name: an empty string marks the first
		// load from onCreate and opens the progress dialog, while onLoadMore passes "2", "3" and
		// so on without one. The empty string is also sent as the page parameter.
		if(total_page_i.equals("")) {
			showProgress(R.string.dialog_msg, true);
		}
		final FinalHttp fh = new FinalHttp();
		
		AjaxParams params = new AjaxParams(); //请求参数    
		params.put("store_id", store_id); 
		params.put("page", total_page_i);
		
		if(!isDestroy){
			fh.post(getResources().getString(R.string.baseUrl)+"/api/content/get_lists.json", 
					params, new AjaxCallBack<Object>(){
				@Override  
				public void onFailure(Throwable t, String strMsg)  
				{  
					super.onFailure(t, strMsg);  
					if(!isDestroy){
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(IndexBldActivityItem.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				}  
				@SuppressWarnings("unchecked")  
				@Override  
				public void onSuccess(Object t)  
				{
					super.onSuccess(t);  
					try {
						// The body must have code "200"; then data.total_page updates the page
						// count, and each entry of data.list, with its nested image object,
						// becomes one goods item with quantity "0" appended to list.
						JSONObject object = new JSONObject(t.toString());
						//判断返回状态
						if (object.getString("code").equals("200")) {
							//data
							JSONObject data_obj=object.getJSONObject("data");
							IndexBldActivityItem.this.total_page = Integer.valueOf(data_obj.getString("total_page"));
							//list
							JSONArray list_array=data_obj.getJSONArray("list");
							for (int i = 0; i < list_array.length(); i++) {
								JSONObject list_obj=list_array.getJSONObject(i);
								//image
								JSONObject list_image=list_obj.getJSONObject("image");
								//java bean
								goodsDetailInfo=new SellerGoodsDetailsInfo();
								goodsDetailInfo.setId(list_obj.getString("id")); //id
								goodsDetailInfo.setCatid(list_obj.getString("catid")); //分类id
								goodsDetailInfo.setTitle(list_obj.getString("title"));  //名称
								goodsDetailInfo.setMoney(list_obj.getString("money"));  //现价
								goodsDetailInfo.setNumber("0");  //数量
								goodsDetailInfo.setImg_path(list_image.getString("img_path"));  //图片
								goodsDetailInfo.setThumb_path(list_image.getString("thumb_path"));  //缩略图
								list.add(goodsDetailInfo);
							}
							// Fires only when no page so far has returned items, since list holds
							// all pages.
							if(list.size()==0){
								Toast.makeText(IndexBldActivityItem.this, "本城市无数据", Toast.LENGTH_LONG).show();
							}
							
							
							//给ListView列表填充信息
							blscGoodsAdapter=new BlscGoodsAdapter(IndexBldActivityItem.this, list, buy_now_rl,listView);//加载适配器
							// A new adapter over the whole accumulated list replaces the previous
							// one on each page.
							listView.setAdapter(blscGoodsAdapter);
							// The last page (or a single one) offers no more pull-to-load.
							if (IndexBldActivityItem.this.total_page_i >= IndexBldActivityItem.this.total_page) {
								// Pull-up loading stays available while the page counter field is
								// below the reported total: with total_page 3 it is enabled after
								// pages 1 and 2 and disabled after page 3.
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							
							
							
						}else{
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(IndexBldActivityItem.this, "获取商品数据失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A body that is not JSON or lacks a key is only logged; no toast is shown
						// and the dialog is not dismissed here.
						e.printStackTrace();
					}
				}		        
			}); 
		}
		
	}
	
	/**
	 * 	获取商家详情 
	 * 
	 * 	商家id（store_id） 此参数为必填并返回商家相关信息（名称、评分、评分人数、送餐时间、配送价格、配送信息、店铺介绍、营业时间、地址、图片）
	 */
	private void getSellerDetailInfo(String store_id){
		
		// Fetches the store's details for the introduction panel; parsing happens in the callback
		// and the views are filled through checkHandler. No dialog is opened here, so the
		// dismissals in this path only close one left open by another request.
		final FinalHttp fh = new FinalHttp();
		
		AjaxParams params = new AjaxParams(); //请求参数    
		params.put("store_id", store_id); 
		
		if(!isDestroy){
			fh.post(getResources().getString(R.string.baseUrl)+"/api/content/get_store_details.json", 
					params, new AjaxCallBack<Object>(){
				@Override  
				public void onFailure(Throwable t, String strMsg)  
				{  
					super.onFailure(t, strMsg);  
					if(!isDestroy){
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(IndexBldActivityItem.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				}  
				@SuppressWarnings("unchecked")  
				@Override  
				public void onSuccess(Object t)  
				{
					super.onSuccess(t);  
					try {
						JSONObject obj = new JSONObject(t.toString());
						//判断返回的状态
						if(obj.getString("code").equals("200")) {
							JSONObject info_obj = obj.getJSONObject("data");
							JSONObject info_img = info_obj.getJSONObject("image");
							// Each field is read as a string from data and its nested image
							// object; a missing key throws and ends parsing before any message is
							// sent.
							sellerDetail = new SellerDetailsInfo();
							sellerDetail.setStore_id(info_obj.getString("store_id"));
							sellerDetail.setName(info_obj.getString("name "));
							sellerDetail.setScore(info_obj.getString("score"));
							sellerDetail.setScore_number(info_obj.getString("score_number"));
							sellerDetail.setDelivery_time(info_obj.getString("delivery_time"));
							sellerDetail.setDelivery_price(info_obj.getString("delivery_price"));
							sellerDetail.setPostage(info_obj.getString("postage "));
							sellerDetail.setBusiness_hours(info_obj.getString("business_hours"));
							sellerDetail.setAddress(info_obj.getString("address"));
							sellerDetail.setDescription(info_obj.getString("description"));
							sellerDetail.setImg_path(info_img.getString("img_path"));
							sellerDetail.setThumb_path(info_img.getString("thumb_path"));
							checkHandler.sendEmptyMessage(QUERY_DETAILS_RESULT);
						}else{
							// On a non-200 code a placeholder with score "0" is stored before the
							// error message is posted, so sellerDetail is not null afterwards.
							sellerDetail = new SellerDetailsInfo();
							sellerDetail.setScore("0");
							checkHandler.sendEmptyMessage(QUERY_DETAILS_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}		        
			}); 
		}
	}
	
	
	
	
	
	
	/**
	 * Handles the two tabs, the collect icon and the back area of the title bar; tab changes swap
	 * panel visibility and button backgrounds.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.blsc_btnshop:
			linshop.setVisibility(View.VISIBLE);
			// The buy bar is shown only while SConfig.add_price_buy is non-zero; on the
			// introduction tab it is always hidden.
			if(SConfig.add_price_buy==0){
				buy_now_rl.setVisibility(View.GONE);
			}else{
				buy_now_rl.setVisibility(View.VISIBLE);
			}
			linjieshao.setVisibility(View.GONE);
			btnshops.setText("商  品");
			btndpjs.setText("店铺介绍");
			btnshops.setBackgroundResource(R.drawable.cywm_xq_info);
			btndpjs.setBackgroundResource(R.drawable.cywm_xq_infogray);
			break;
		case R.id.blsc_btnjieshao:
			linjieshao.setVisibility(View.VISIBLE);
			linshop.setVisibility(View.GONE);
			buy_now_rl.setVisibility(View.GONE);
			btnshops.setText("商  品");
			btndpjs.setText("店铺介绍");
			btnshops.setBackgroundResource(R.drawable.cywm_xq_infogray);
			btndpjs.setBackgroundResource(R.drawable.cywm_xq_info);
			// Details are requested again on each tap of this tab rather than kept from an earlier
			// tap.
			getSellerDetailInfo(getIntent().getStringExtra("store_id"));
			break;
		case R.id.blsc_hfxy_shoucangimg:
			getBldSave();
			break;
		case R.id.login_city_top_layout:
			// The flag is cleared before finishing, so a later visit to the goods tab starts with
			// the buy bar hidden.
			SConfig.add_price_buy=0;
			IndexBldActivityItem.this.finish();
			break;
		}
	}
	
	
	/**
	 * 	收藏店铺
	 */
	private void getBldSave() {
		// Without a login the user is sent to LoginActivity and nothing is posted; otherwise
		// user_id, token and store_id go to the collection endpoint.
		if(!MyApplication.isLogin){
			Intent intent_person=new Intent(IndexBldActivityItem.this,LoginActivity.class);
	        startActivity(intent_person);
		}else{
			if(MyApplication.isLogin){
				final FinalHttp fh = new FinalHttp();
				
				AjaxParams params = new AjaxParams(); //请求参数    
				params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id()); 
				params.put("token", MyApplication.getInstance().getUserinfo().getToken()); 
				params.put("store_id", getIntent().getStringExtra("store_id")); 
				if(!isDestroy){
					fh.post(getResources().getString(R.string.baseUrl)+"/api/user/add_collection.json", 
							params, new AjaxCallBack<Object>(){
						@Override  
						public void onFailure(Throwable t, String strMsg)  
						{  
							super.onFailure(t, strMsg);  
							if(!isDestroy){
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						}  
						@SuppressWarnings("unchecked")  
						@Override  
						public void onSuccess(Object t)  
						{
							super.onSuccess(t);  
							try {
								JSONObject object = new JSONObject(t.toString());
								// Code "200" switches the collect icon to its selected drawable.
								if (object.getString("code").equals("200")) {
									map=new HashMap<String, String>();
			                    	map.put("code", object.getString("code"));
			                    	map.put("message", object.getString("message"));
			                    	if(map.get("code").equals("200")){
			                    		hfxy_sc.setBackgroundResource(R.drawable.shoucang_select);
			                    	}
			                    	if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}else{
									// Only the message "请登录" is acted on: the stored session is
									// cleared, a toast explains it and the login screen opens; any
									// other failure message is ignored.
									if(object.getString("message").equals("请登录")){
										updateExitInfo();
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										Toast.makeText(IndexBldActivityItem.this, "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
										Intent intent_person=new Intent(IndexBldActivityItem.this,LoginActivity.class);
								        startActivity(intent_person);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}		        
					}); 
				}
			}
		}
		
		
	}
	
	public void showProgress(int resID, boolean canBack) {
		// Any previous dialog is cancelled first, so at most one of this activity's dialogs is
		// showing.
		if (progressDialog != null)
			progressDialog.cancel();
		progressDialog = new CustomProgressDialog(this, getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	/**
	 * Ends the XListView's refresh and load-more indicators and sets its refresh time label to
	 * "刚刚".
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		//下拉刷新已禁用
	}

	@Override
	public void onLoadMore() {
		// The counter is incremented before the check, so once it passes total_page further calls
		// fetch nothing but keep counting.
		total_page_i+=1;
		if (total_page_i <= total_page) {
			// The next page is requested after a 2000 ms delay; onLoad then ends the load-more
			// indicator right after the request is sent, not when its response arrives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getListviewData(getIntent().getStringExtra("store_id"), String.valueOf(total_page_i));
					onLoad();
					// Reaching the last page disables pull-up loading here as well, before the
					// response arrives.
					if (total_page_i == total_page) {
						listView.setPullLoadEnable(false);
					}
				}
			}, 2000);
		}
	}
	
	/**
	 * 更新退出后的信息信息
	 */
	protected void updateExitInfo() {
		// Clears the login both in memory and in the "52bianli" preferences, writing empty user_id
		// and token and "false" for isLogin, so the next collect tap goes to the login screen.
		MyApplication.isLogin=false;
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		MyApplication.getInstance().setUserinfo(userinfo);
		SharedPreferences spf = getApplicationContext().getSharedPreferences("52bianli", MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo().getToken());
		editor.putString("isLogin", "false");
		editor.commit();
		SConfig.MyAccountActivity_type="1";
	}
}
