/*
 * Shows one store's goods list and its store-details tab, chosen by the "store_id" intent extra,
 * and lets the user filter goods by menu, page through them and collect the store. onCreate wires
 * the views and starts three independent POSTs: goods (getListviewData), store details
 * (getSellerDetailInfo) and menu names (getMenuList). Goods accumulate in list and are rebound to
 * a fresh HDFoodDetailsAdapter after each response; details reach the views through checkHandler
 * messages. The two tab buttons swap linshop and linjieshao, and the details tab also checks the
 * collection state. isDestroy, set in onDestroy, keeps new requests and failure-callback UI work
 * from running after the activity is gone.
 */
package com.cyvaza.srs.hd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.GoodsMenuAdapter;
import com.cyvaza.srs.bean.SellerDetailsInfo;
import com.cyvaza.srs.bean.SellerGoodsDetailsInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.main.cywm.FoodDetails;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header, tabs and collect icon, and as the XListView
 * listener for load-more paging.
 */
public class ShangJiaActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	private View back_top_layout, rl_login_menu_top;//返回按钮,弹出框里面
	private TextView textView_title;//标题
	private ImageView imgleftarrow;//左箭头

	private ImageView cywm_shoucan;//收藏
	private ImageView seller_detail_img;//餐厅介绍图标
	private TextView seller_detail_name;//餐厅名称
	private RatingBar cywm_ctjs__star;//星级评分
	
	private TextView seller_detail_starnumber;//评分数量
	private TextView seller_detail_score;//评分
	private TextView seller_detail_deliverytime;//配送时间
	private TextView seller_detail_deliveryprice;//起配费用
	private TextView seller_detail_postage;//配送区域
	private TextView seller_detail_description;//餐厅描述
	private TextView seller_detail_businesshours;//营业时间
	private TextView seller_detail_address;//餐厅地址
	
	private Button btnshops,btndpjs;//菜单,餐厅介绍
	private XListView listView;
	private LinearLayout linshop,linjieshao;//菜单,餐厅介绍界面
	private FinalBitmap finalBitmap;
	public CustomProgressDialog progressDialog;

	private GoodsMenuAdapter goodsMenuAdapter;
	private HDFoodDetailsAdapter foodDetailsAdapter;
	private PopupWindow popupWindow;//菜单
	private ListView popu_listview;//菜单弹框列表界面

	/**
	 * Message codes that getSellerDetailInfo sends to checkHandler for a parsed store and for a
	 * non-200 reply.
	 */
	public static final int QUERY_DETAILS_RESULT = 200;
	public static final int QUERY_DETAILS_ERROR = 201;
	
	private SellerDetailsInfo sellerDetail;
	/**
	 * Goods rows shared with the list adapter; pages append to it and choosing a menu clears it
	 * first.
	 */
	private List<SellerGoodsDetailsInfo> list = new ArrayList<SellerGoodsDetailsInfo>();
	/**
	 * Menu names, one map per menu under "menu_name", filled by getMenuList and read by the popup
	 * adapter and its click handler.
	 */
	private List<Map<String, String>> list_menu = new ArrayList<Map<String,String>>();
	private SellerGoodsDetailsInfo goodsDetailInfo;
	
	/**
	 * The first load counts as page 1, so the first load-more asks for page 2; total_page comes
	 * from each goods response.
	 */
	private int total_page_i =1,total_page;//当前页数,总页数
	private Handler mHandler;
	private boolean isDestroy=false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flag read by the request methods and failure callbacks so they skip work once the
		// activity is destroyed.
		isDestroy = true;
	}

	/**
	 * Hold the code and message of the latest add-collection (map) and is-collected (ismap)
	 * replies.
	 */
	private HashMap<String,String> map;
	private HashMap<String,String> ismap;

	private View buy_now_rl;//立即购买布局
	private Intent intent=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cywm_details_list);

		back_top_layout = findViewById(R.id.login_city_top_layout);
		back_top_layout.setOnClickListener(this);
		//顶部布局
		rl_login_menu_top = findViewById(R.id.rl_login_menu_top);
		rl_login_menu_top.setOnClickListener(this);
		// The header's right-hand button gets the select drawable and opens the menu popup via
		// rl_login_menu_top.
		findViewById(R.id.login_menu_top).setBackgroundResource(R.drawable.select);
		findViewById(R.id.login_menu_top).setVisibility(View.VISIBLE);
		textView_title = (TextView) findViewById(R.id.login_title_top);
		textView_title.setVisibility(View.VISIBLE);
		imgleftarrow=(ImageView)findViewById(R.id.login_city_top);
		imgleftarrow.setVisibility(View.VISIBLE);

		cywm_shoucan = (ImageView) findViewById(R.id.cywm_ctjs_shoucangimg);
		cywm_shoucan.setOnClickListener(this);
		//切换餐厅、介绍
		btnshops = (Button) findViewById(R.id.cywm_btnshop);
		btnshops.setOnClickListener(this);
		btndpjs = (Button) findViewById(R.id.cywm_btnjieshao);
		btndpjs.setOnClickListener(this);

		//餐厅菜单布局
		linshop = (LinearLayout) findViewById(R.id.cywm_linear_menu);
		//餐厅介绍菜单布局
		linjieshao = (LinearLayout) findViewById(R.id.cywm_linear_ctjs);

		seller_detail_img = (ImageView) findViewById(R.id.seller_detail_img);//餐厅图标
		seller_detail_name = (TextView) findViewById(R.id.seller_detail_name);
		cywm_ctjs__star = (RatingBar) findViewById(R.id.cywm_ctjs__star);//星级评分
		
		seller_detail_starnumber = (TextView) findViewById(R.id.seller_detail_starnumber);//评分数量
		seller_detail_score = (TextView) findViewById(R.id.seller_detail_score);//评分
		seller_detail_deliverytime = (TextView) findViewById(R.id.seller_detail_deliverytime);//配送时间
		seller_detail_deliveryprice = (TextView) findViewById(R.id.seller_detail_deliveryprice);//起配费用
		seller_detail_postage = (TextView) findViewById(R.id.seller_detail_postage);//配送区域
		seller_detail_description = (TextView) findViewById(R.id.seller_detail_description);//餐厅描述
		seller_detail_businesshours = (TextView) findViewById(R.id.seller_detail_businesshours);//营业时间
		seller_detail_address = (TextView) findViewById(R.id.seller_detail_address);//餐厅地址
		
		//菜单列表
		listView = (XListView) findViewById(R.id.cywm_menu_list);
		// Paging is by pulling up for more; pull-to-refresh is off, which is why onRefresh has no
		// body.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		
		//子项选择处理
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not a goods row, so position p maps to list index p-1: tapping
				// position 3 opens list.get(2).
				if(position>0){
					Intent intent = new Intent();
					intent.setClass(ShangJiaActivity.this, FoodDetails.class);
					intent.putExtra("id", list.get(position-1).getId());
					intent.putExtra("title", list.get(position-1).getTitle());
					// Every row is created with number "0", so FoodDetails receives "1" for it
					// instead; any other count is passed through unchanged.
					if(list.get(position-1).getNumber().equals("0")){
						intent.putExtra("number", "1");
					}else{
						intent.putExtra("number", list.get(position-1).getNumber());
					}
					startActivity(intent);

				}
			}
		});

		//阻止listview滑动回弹
		listView.setOverScrollMode(XListView.OVER_SCROLL_NEVER);

		if (list != null) {
			list.clear();
		}
		// An empty name and empty page mark the first, unfiltered load, which shows the progress
		// dialog and sets a new adapter.
		getListviewData(getIntent().getStringExtra("store_id"), "","");

		getSellerDetailInfo(getIntent().getStringExtra("store_id"));
		getMenuList();

		//立即购买
		buy_now_rl=findViewById(R.id.buy_now_rl);

	}

	/**
	 * 通过餐厅id获取餐厅内列表数
	 */
	private void getListviewData(String id, String name, final String pages) {
		// Only first and menu-filtered loads (pages "") show the progress dialog; load-more pages
		// do not.
		if(pages.equals("")){
			showProgress(R.string.dialog_msg, true);
		}
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("store_id", id);
		params.put("menu_name", name);
		// Menu-filtered requests carry no page parameter, while the first load sends page as an
		// empty string.
		if(name.equals("")){
			params.put("page", pages);
		}
		if(!isDestroy){
			fh.post(getResources().getString(R.string.baseUrl)+ "/api/content/get_lists.json", params,new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(!isDestroy){
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(ShangJiaActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("活动列表数据", "" + t);
					try {
						JSONObject object = new JSONObject(t.toString());
						if (object.getString("code").equals("200")) {
							JSONObject data_obj=object.getJSONObject("data");
							// Stored for onLoadMore, which stops paging once total_page_i reaches
							// this value.
							total_page=Integer.valueOf(data_obj.getString("total_page"));
							// Size before appending, used below to scroll to the first new row:
							// with 10 rows loaded and 10 more arriving, the list jumps to position
							// 10.
							int position=list.size();
							JSONArray list_array=data_obj.getJSONArray("list");
							for (int i = 0; i < list_array.length(); i++) {
								JSONObject list_obj=list_array.getJSONObject(i);
								JSONObject list_image=list_obj.getJSONObject("image");
								goodsDetailInfo=new SellerGoodsDetailsInfo();
								goodsDetailInfo.setId(list_obj.getString("id"));
								goodsDetailInfo.setCatid(list_obj.getString("catid"));
								goodsDetailInfo.setTitle(list_obj.getString("title"));
								goodsDetailInfo.setMoney(list_obj.getString("money"));
								// Every goods row starts at count "0" here; the item click above
								// relies on this value.
								goodsDetailInfo.setNumber("0");
								goodsDetailInfo.setImg_path(list_image.getString("img_path"));
								goodsDetailInfo.setThumb_path(list_image.getString("thumb_path"));
								list.add(goodsDetailInfo);
							}
							// Still empty after appending means the store returned no goods at
							// all, so load-more is switched off.
							if(list.size()==0){
								Toast.makeText(ShangJiaActivity.this, "请重新加载", Toast.LENGTH_LONG).show();
								listView.setPullLoadEnable(false);
							}
							// A single page leaves nothing to load, so pulling up is disabled.
							if(total_page==1){
								listView.setPullLoadEnable(false);
							}

							// Both branches build a new adapter over the same list; only the
							// paging branch also restores the scroll position to the newly
							// appended rows.
							if(pages.equals("")){
								foodDetailsAdapter = new HDFoodDetailsAdapter(ShangJiaActivity.this, list,buy_now_rl,listView);
								listView.setAdapter(foodDetailsAdapter);
							}else{
								foodDetailsAdapter = new HDFoodDetailsAdapter(ShangJiaActivity.this, list,buy_now_rl,listView);
								foodDetailsAdapter.notifyDataSetChanged();
								listView.setAdapter(foodDetailsAdapter);
								if(position!=0){
									listView.setSelection(position);
									foodDetailsAdapter.notifyDataSetInvalidated();
								}
							}

							// The dialog exists here only if showProgress ran earlier, since this
							// method creates it only for pages "".
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} else {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(ShangJiaActivity.this, "请重新加载", Toast.LENGTH_SHORT).show();;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * When SConfig.hdfk_type is 1 a custom dialog is shown once and the flag is reset to 0, so
	 * returning to the screen does not show it again; other nonzero values show nothing and stay
	 * set.
	 */
	protected void onResume() {
		super.onResume();
		//hdfk_type 为 1 时弹出提示框
		if(SConfig.hdfk_type!=0){
			//自定义弹出框
			if(SConfig.hdfk_type==1){
				//自定义弹出框
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog,(ViewGroup) findViewById(R.id.dialog));

				final AlertDialog dialog=new AlertDialog.Builder(this).setView(layout).show();
				Button btn=(Button) layout.findViewById(R.id.dialog_btn);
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


	public void onClick(View v) {
		switch (v.getId()) {

		//返回
		case R.id.login_city_top_layout:
			finish();
			// Resets the global SConfig.add_price_buy counter on leaving the store.
			SConfig.add_price_buy=0;//价格归零
			break;
		//切换列表
		case R.id.cywm_btnshop:
			// Menu tab: hides the buy bar, re-enables the menu popup button disabled by the
			// details tab, and swaps the two button backgrounds.
			buy_now_rl.setVisibility(View.GONE);
			rl_login_menu_top.setEnabled(true);
			linshop.setVisibility(View.VISIBLE);
			linjieshao.setVisibility(View.GONE);
			btnshops.setBackgroundResource(R.drawable.cywm_xq_info);
			btnshops.setText("菜  单");
			btndpjs.setBackgroundResource(R.drawable.cywm_xq_infogray);
			btndpjs.setText("餐厅介绍");
			break;
		case R.id.cywm_btnjieshao:
			// The details tab asks whether this store is collected, and the progress dialog shown
			// here is dismissed by that request's callbacks.
			getCywmShopIsSave();
			buy_now_rl.setVisibility(View.GONE);
			// The menu popup only filters goods, so it is disabled while the details tab is
			// visible.
			rl_login_menu_top.setEnabled(false);
			showProgress(R.string.dialog_msg, true);
			linjieshao.setVisibility(View.VISIBLE);

			linshop.setVisibility(View.GONE);
			btnshops.setBackgroundResource(R.drawable.cywm_xq_infogray);
			btnshops.setText("菜  单");
			btndpjs.setBackgroundResource(R.drawable.cywm_xq_info);
			btndpjs.setText("餐厅介绍");
			break;
		//菜单弹窗
		case R.id.rl_login_menu_top:
			// A new popup is built on every tap, so it always reflects the current list_menu
			// contents.
			initPopupWindowView();
			popupWindow.showAsDropDown(v, 0, 5);
			break;
		//点击收藏	
		case R.id.cywm_ctjs_shoucangimg://收藏
			getCywmSave();
			break;
		default:
			break;

		}
	}

	/**
	 * 菜单弹窗：选中一个菜单后只列出该菜单的商品
	 */
	private void initPopupWindowView() {
		View customView = LayoutInflater.from(this).inflate(R.layout.cywm_menu_listview, null);
		// Popup size is a fraction of the screen: on a 1080x1920 screen it is 360 wide and 768
		// high.
		popupWindow = new PopupWindow(customView, SConfig.screen_width * 1 / 3, SConfig.screen_height * 2 / 5);
		popupWindow.setFocusable(true);
		// A background drawable with outside touch enabled lets a tap outside the popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popu_listview = (ListView) customView.findViewById(R.id.cywm_menu_listview);
		goodsMenuAdapter = new GoodsMenuAdapter(this, list_menu);
		popu_listview.setAdapter(goodsMenuAdapter);
		popu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears goods and resets the buy total and bar before fetching only the chosen
				// menu's goods, with a fresh adapter and progress dialog.
				list.clear();
				SConfig.add_price_buy=0;
				buy_now_rl.setVisibility(View.GONE);
				// Load-more asks for pages of the whole menu, so a menu's list has none.
				listView.setPullLoadEnable(false);
				getListviewData(getIntent().getStringExtra("store_id"), list_menu.get(position).get("menu_name"), "");
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 通过餐厅id获取菜单列表
	 */
	private void getMenuList() {
		// Appends each menu_name to list_menu; a non-200 code or a failed request leaves the list
		// as it is, so the popup can be empty.
		AjaxParams params = new AjaxParams();
		params.put("store_id", getIntent().getStringExtra("store_id"));
		new FinalHttp().post(getResources().getString(R.string.baseUrl) + "/api/content/get_menu.json", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject object = new JSONObject(t.toString());
					if (object.getString("code").equals("200")) {
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("menu_name", array.getJSONObject(i).getString("menu_name"));
							list_menu.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 通过餐厅id获取餐厅信息
	 */
	private void getSellerDetailInfo(String id) {
		// Parses the store's fields into sellerDetail and hands display to checkHandler with
		// QUERY_DETAILS_RESULT; any non-200 code sends QUERY_DETAILS_ERROR instead.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("store_id", id);
		if(!isDestroy){
			fh.post(getResources().getString(R.string.baseUrl)+"/api/content/get_store_details.json", params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(!isDestroy){
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(ShangJiaActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject obj = new JSONObject(t.toString());
						if (obj.getString("code").equals("200")) {
							JSONObject info_obj=obj.getJSONObject("data");
							JSONObject info_img=info_obj.getJSONObject("image");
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
							// 餐厅信息页面数据处理线程
							checkHandler.sendEmptyMessage(QUERY_DETAILS_RESULT);

						} else {
							// The error path still creates sellerDetail with score "0", so the
							// field is set even when the details request fails.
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
	 * 餐厅信息结果处理
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		// checkHandler is created as the activity is constructed, and each message's handleMessage
		// runs on that thread's looper.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_DETAILS_RESULT:
				/*
				 * 餐厅信息数据处理显示
				 */
				textView_title.setText(sellerDetail.getName());
				finalBitmap = FinalBitmap.create(ShangJiaActivity.this);
				finalBitmap.display(seller_detail_img,sellerDetail.getThumb_path());
				// The score string becomes the star rating directly: "4.5" fills four and a half
				// stars.
				cywm_ctjs__star.setRating(Float.valueOf(sellerDetail.getScore()));
				seller_detail_name.setText(sellerDetail.getName());
				seller_detail_starnumber.setText("("+sellerDetail.getScore_number()+")");
				seller_detail_score.setText(sellerDetail.getScore());
				seller_detail_deliverytime.setText(sellerDetail.getDelivery_time());
				// Integer division drops the remainder: a delivery_price of "2050" shows as 20.
				int delivery_price = Integer.valueOf(sellerDetail.getDelivery_price())/100;
				seller_detail_deliveryprice.setText(delivery_price+"");
				seller_detail_postage.setText(sellerDetail.getPostage());
				seller_detail_description.setText("　　"+sellerDetail.getDescription());
				seller_detail_businesshours.setText(sellerDetail.getBusiness_hours());
				seller_detail_address.setText(sellerDetail.getAddress());

				// This dismisses whichever dialog showProgress created last, which may belong to
				// another request.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case QUERY_DETAILS_ERROR:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(ShangJiaActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
			return true;
		}
	});

	/*
	 * 自定义进度条
	 */
	public void showProgress(int resID, boolean canBack) {
		// Cancels any earlier dialog before creating a new one, so only the latest dialog stays
		// open.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(ShangJiaActivity.this,getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}


	
	/**
	 * 获取收藏餐厅信息
	 */
	private void getCywmShopIsSave() {
		// Sends the logged-in user's id and token to ask whether this store is in the user's
		// collection.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token",MyApplication.getInstance().getUserinfo().getToken());
		params.put("store_id", getIntent().getStringExtra("store_id"));
		if(!isDestroy){
			fh.post(getResources().getString(R.string.baseUrl)+"/api/user/if_collection.json", params,
					new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(!isDestroy){
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject object = new JSONObject(t.toString());
						// A 200 reply shows the collected icon; the dialog is dismissed on every
						// reply branch and on failure.
						if (object.getString("code").equals("200")) {
							ismap = new HashMap<String, String>();
							ismap.put("code", object.getString("code"));
							ismap.put("message", object.getString("message"));
							if (ismap.get("code").equals("200")) {
								cywm_shoucan.setBackgroundResource(R.drawable.shoucang_select);
							} else if (ismap.get("code").equals("400")) {
								cywm_shoucan.setBackgroundResource(R.drawable.shoucang);
							}
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} else if (object.getString("message").equals("请登录")) {
							updateExitInfo();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							};
							Toast.makeText(ShangJiaActivity.this,"登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ShangJiaActivity.this,LoginActivity.class);
							startActivity(intent);
						} else {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							};
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * 收藏餐厅
	 */
	private void getCywmSave() {
		// Without a login the user is sent to LoginActivity and no request is made.
		if (!MyApplication.isLogin) {
			Intent intent = new Intent(ShangJiaActivity.this,LoginActivity.class);
			startActivity(intent);
		} else if (MyApplication.isLogin) {
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
			params.put("token",MyApplication.getInstance().getUserinfo().getToken());
			params.put("store_id", getIntent().getStringExtra("store_id"));
			if(!isDestroy){
			fh.post(getResources().getString(R.string.baseUrl)+"/api/user/add_collection.json",
					params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(!isDestroy){
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject object = new JSONObject(t.toString());
						// On success the icon switches to the collected state and the server's
						// message is shown as a toast.
						if (object.getString("code").equals("200")) {
							map = new HashMap<String, String>();
							map.put("code", object.getString("code"));
							map.put("message", object.getString("message"));
							if (map.get("code").equals("200")) {
								cywm_shoucan.setBackgroundResource(R.drawable.shoucang_select);
								Toast.makeText(ShangJiaActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
							}
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} else if (object.getString("message").equals("请登录")) {
							updateExitInfo();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							};
							Toast.makeText(ShangJiaActivity.this,"登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ShangJiaActivity.this,LoginActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			}
		}
	}

	/*
	 * 停止刷新和加载，并更新刷新时间
	 */
	private void onLoad() {
		// Called right after the next page's request is queued, so the footer stops before the
		// response arrives.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * Pull-to-refresh is turned off in onCreate, so this listener method has no work.
	 */
	public void onRefresh() {
	}

	public void onLoadMore() {
		// The counter moves first, then is checked: with total_page 3, pulls ask for pages 2 and
		// 3, and a pull after page 3 finds 4 > 3 and does nothing.
		total_page_i++;
		if(total_page_i<=total_page){//判断当前页数是否小于或等于总页数
			// The fetch runs after a 2000 ms delay on mHandler, and reaching the last page turns
			// pull-to-load off.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					getListviewData(getIntent().getStringExtra("store_id"), "", String.valueOf(total_page_i));
					onLoad();
					if(total_page_i==total_page){//判断当前页数是否为最后一页
						Log.i("-----1", total_page_i+"====11"+total_page);
						listView.setPullLoadEnable(false);//是，不允许上拉加载
						Log.i("-----1", total_page_i+"====22"+total_page);
					}
				}
			}, 2000);

		}
	}

	/*
	 * 退出登录后更新全局参数
	 */
	protected void updateExitInfo() {
		// Replaces the global user with empty id and token, mirrors them and isLogin "false" into
		// the "52bianli" preferences, and sets SConfig.MyAccountActivity_type to "1".
		MyApplication.isLogin = false;
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		MyApplication.getInstance().setUserinfo(userinfo);
		// 本地信息更新
		SharedPreferences spf = getApplication().getSharedPreferences("52bianli", MODE_PRIVATE);

		SharedPreferences.Editor editor = spf.edit();
		editor.putString("user_id",MyApplication.getInstance().getUserinfo().getUser_id());
		editor.putString("token",MyApplication.getInstance().getUserinfo().getToken());
		editor.putString("isLogin", "false");
		// commit writes the preferences synchronously, so they are saved before the caller opens
		// LoginActivity.
		editor.commit();
		SConfig.MyAccountActivity_type="1";
	}

}
