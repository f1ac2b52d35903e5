/*
 * Shows one store's goods list, its menu categories and an introduction tab, and lets the user
 * collect or uncollect the store. onCreateView requests the menu names into list_menu and the
 * first page of goods into list, which FoodDetailsAdapter renders in the XListView. onLoadMore
 * appends later pages, and a popup of menu names reloads list with one menu's goods. The
 * introduction tab asks the server whether the store is collected and fetches store details, which
 * checkHandler writes into the views. Every callback checks isDestroy, and most of them dismiss
 * progressDialog, which only showProgress creates.
 */
package com.cyvaza.srs.main.cywm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.cyvaza.srs.adapter.FoodDetailsAdapter;
import com.cyvaza.srs.adapter.GoodsMenuAdapter;
import com.cyvaza.srs.bean.SellerDetailsInfo;
import com.cyvaza.srs.bean.SellerGoodsDetailsInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.Tools;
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
 * Listens for clicks on the header, tabs and collect icon, for touches on its root view, and for
 * XListView load-more.
 */
public class CywmDetails extends Fragment implements View.OnClickListener, View.OnTouchListener, XListView.IXListViewListener {
	
	/**
	 * Rows shown by FoodDetailsAdapter. This field outlives the view, so it is cleared on each
	 * first-page load and appended to for later pages.
	 */
	private List<SellerGoodsDetailsInfo> list=new ArrayList<SellerGoodsDetailsInfo>();
	/**
	 * One map per menu with the single key "menu_name". getMenuList refills it and the popup lists
	 * it.
	 */
	private List<Map<String, String>>list_menu=new ArrayList<Map<String,String>>();
	private FinalBitmap finalBitmap;
	/**
	 * Parsed from data.total_page of every goods reply. onLoadMore compares it with
	 * total_page_i_type.
	 */
	private int total_page;				//返回的总页数    
	/**
	 * The next page number to ask for. Every successful goods reply adds one, including the first
	 * load, so after that load it is 2.
	 */
	private int total_page_i_type =1;		//页数，默认为第一页
	private Button btnshops,btndpjs;
	private LinearLayout linshop,linjieshao;
	private ImageView seller_detail_img,cywm_shoucan,imgleftarrow,imgrightmenu;
	private TextView seller_detail_name,seller_detail_starnumber,
	seller_detail_score,seller_detail_deliverytime,seller_detail_deliveryprice,
	seller_detail_postage,seller_detail_description,seller_detail_businesshours,seller_detail_address, textView_title;
	private XListView listView;
	private RatingBar cywm_ctjs__star;
	private Handler mHandler;
	/**
	 * Each holds the code and message of the last successful reply of its own collect request.
	 */
	private HashMap<String, String> map,deleteMap,ismap;
	private SellerGoodsDetailsInfo goodsDetailInfo;
	private GoodsMenuAdapter goodsMenuAdapter;
	private PopupWindow popupWindow;
	private View rl_login_menu_top;
	private ListView popu_listview;
	private SellerDetailsInfo sellerDetail;
	private View back_top_layout, buy_now_rl;
	/**
	 * 200 after the store is reported or made collected, 400 after it is reported or made
	 * uncollected. Before any reply it is 0, which the collect tap treats like 400.
	 */
	private int TAG_isDelete=0;
	private Intent intent=null;
	public CustomProgressDialog progressDialog;
	/**
	 * Set only in onDestroy. Requests are not sent, and callbacks leave the views alone, once it
	 * is true.
	 */
	private boolean isDestroy=false;
	
	/**
	 * What checkHandler receives. getSellerDetailInfo sends one of these after parsing a reply.
	 */
	public static final int QUERY_DETAILS_RESULT=200;
	public static final int QUERY_DETAILS_ERROR=201;
	/**
	 * Built when the fragment is constructed. RESULT reads sellerDetail, so sellerDetail must be
	 * filled before that message is sent.
	 */
	private Handler checkHandler=new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			case QUERY_DETAILS_RESULT:
				finalBitmap = FinalBitmap.create(getActivity());
				finalBitmap.display(seller_detail_img, sellerDetail.getThumb_path());
				// The score string is parsed as a float for the stars. Text that is not a number
				// throws NumberFormatException here.
				cywm_ctjs__star.setRating(Float.valueOf(sellerDetail.getScore()));
				seller_detail_name.setText(sellerDetail.getName());
				seller_detail_starnumber.setText("("+sellerDetail.getScore_number()+")");
				seller_detail_score.setText(sellerDetail.getScore());
				seller_detail_deliverytime.setText(sellerDetail.getDelivery_time());
				// Integer division drops the fraction, so a delivery_price of "1550" is shown as
				// 15.
				int price = Integer.valueOf(sellerDetail.getDelivery_price()) / 100;
				seller_detail_deliveryprice.setText(price + "");
				seller_detail_postage.setText(sellerDetail.getPostage());
				// The two leading full-width spaces indent the first line of the description.
				seller_detail_description.setText("　　" + sellerDetail.getDescription());
				seller_detail_businesshours.setText(sellerDetail.getBusiness_hours());
				seller_detail_address.setText(sellerDetail.getAddress());
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case QUERY_DETAILS_ERROR:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// Returning true marks every message as handled, including codes not listed in the
			// switch.
			return true;
		}
	});
	// 定义适配器
	private FoodDetailsAdapter foodDetailsAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View parentView=inflater.inflate(R.layout.cywm_details_list, container, false);
		back_top_layout=parentView.findViewById(R.id.login_city_top_layout);
		back_top_layout.setOnClickListener(this);
		rl_login_menu_top =parentView. findViewById(R.id.rl_login_menu_top);
		rl_login_menu_top.setOnClickListener(this);
		textView_title = (TextView) parentView.findViewById(R.id.login_title_top);
		// The arguments must carry "title" and "store_id". Both are read here and again in several
		// requests.
		textView_title.setText(getArguments().getString("title"));
		textView_title.setVisibility(View.VISIBLE);
		imgleftarrow = (ImageView) parentView.findViewById(R.id.login_city_top);
		imgleftarrow.setVisibility(View.VISIBLE);
		imgrightmenu = (ImageView) parentView.findViewById(R.id.login_menu_top);
		imgrightmenu.setBackgroundResource(R.drawable.select);
		imgrightmenu.setVisibility(View.VISIBLE);
		cywm_shoucan=(ImageView) parentView.findViewById(R.id.cywm_ctjs_shoucangimg);
		cywm_shoucan.setOnClickListener(this);
		btnshops=(Button) parentView.findViewById(R.id.cywm_btnshop);
		btnshops.setOnClickListener(this);
		btndpjs=(Button) parentView.findViewById(R.id.cywm_btnjieshao);
		btndpjs.setOnClickListener(this);
		linshop=(LinearLayout) parentView.findViewById(R.id.cywm_linear_menu);
		linjieshao=(LinearLayout) parentView.findViewById(R.id.cywm_linear_ctjs);
		seller_detail_img=(ImageView) parentView.findViewById(R.id.seller_detail_img);
		seller_detail_name=(TextView) parentView.findViewById(R.id.seller_detail_name);
		cywm_ctjs__star=(RatingBar) parentView.findViewById(R.id.cywm_ctjs__star);
		seller_detail_starnumber=(TextView) parentView.findViewById(R.id.seller_detail_starnumber);
		seller_detail_score=(TextView) parentView.findViewById(R.id.seller_detail_score);
		seller_detail_deliverytime=(TextView) parentView.findViewById(R.id.seller_detail_deliverytime);
		seller_detail_deliveryprice=(TextView) parentView.findViewById(R.id.seller_detail_deliveryprice);
		seller_detail_postage=(TextView) parentView.findViewById(R.id.seller_detail_postage);
		seller_detail_description=(TextView) parentView.findViewById(R.id.seller_detail_description);
		seller_detail_businesshours=(TextView) parentView.findViewById(R.id.seller_detail_businesshours);
		seller_detail_address=(TextView) parentView.findViewById(R.id.seller_detail_address);
		listView = (XListView) parentView.findViewById(R.id.cywm_menu_list);
		// 上拉，下拉设置
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		//listView项目点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Position 0 is not a row of list, so a click at position p uses list index p-1.
				if (position > 0) { 
					Intent intent = new Intent();
					intent.setClass(getActivity(), FoodDetails.class);
					intent.putExtra("id", list.get(position - 1).getId());
					intent.putExtra("title", list.get(position - 1).getTitle());
					// A row whose number is "0" is passed to FoodDetails as "1". Any other number
					// is passed on unchanged.
					if (list.get(position-1).getNumber().equals("0")) {
						intent.putExtra("number", "1");
					}else {
						intent.putExtra("number", list.get(position - 1).getNumber());
					}
					startActivity(intent);
				}
			}
		});
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		//获取弹窗菜单
		if (Tools.isConnectingToInternet(getActivity())) {
			getMenuList();
		}else {
			Tools.toast(getActivity(), "网络不可用！");
		}
		//获取菜品列表数据
		if (list!=null) {
			list.clear();
		}
		if (Tools.isConnectingToInternet(getActivity())) {
			// An empty menu name asks for the whole menu. An empty page string marks a first load,
			// which shows progress and replaces the adapter.
			getListviewData(getArguments().getString("store_id"), "","");
		}else {
			Tools.toast(getActivity(), "网络不可用！");
		}
		// The first-page callback hands buy_now_rl to the new adapter, so it has to be found
		// before that reply is handled.
		buy_now_rl = parentView.findViewById(R.id.buy_now_rl);
		return parentView;
	}
	
	//初始化弹窗菜单
	private void initPopupWindowView(){
		View customView=LayoutInflater.from(getActivity()).inflate(R.layout.cywm_menu_listview, null);
		// 创建PopupWindow实例  
		popupWindow = new PopupWindow(customView,SConfig.screen_width*1/3,SConfig.screen_height*2/5 );  
		popupWindow.setAnimationStyle(R.style.AnimationFade);  
		popu_listview=(ListView) customView.findViewById(R.id.cywm_menu_listview);
		if (list_menu.size()>0) {
			goodsMenuAdapter=new GoodsMenuAdapter(getActivity(), list_menu);
			popu_listview.setAdapter(goodsMenuAdapter);
			popu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// A fresh list has nothing picked: the total starts again at 0.
					SConfig.add_price_buy = 0;
					buy_now_rl.setVisibility(View.GONE);
					// Load-more asks for pages of the whole menu, so a menu's list has none.
					listView.setPullLoadEnable(false);
					//获取菜品列表数据
					getListviewData(getArguments().getString("store_id"), list_menu.get(position).get("menu_name"),"");
					// The adapter is set at once over the current rows. When the reply arrives,
					// the first-load branch clears list and sets a fresh adapter.
					foodDetailsAdapter=new FoodDetailsAdapter(getActivity(), list,buy_now_rl,listView);
					listView.setAdapter(foodDetailsAdapter);
					foodDetailsAdapter.notifyDataSetChanged();
					popupWindow.dismiss();
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only value 1 triggers the dialog, and it is reset to 0 so the dialog shows once. Other
		// nonzero values are left unchanged.
		if (SConfig.hdfk_type!=0) {
			if (SConfig.hdfk_type==1) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog,(ViewGroup) getActivity().findViewById(R.id.dialog));
				final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(layout).show();
				Button btn = (Button)layout.findViewById(R.id.dialog_btn);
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
	// 获取列表数据
	private void getListviewData(String store_id,String menu_name,final String total_page_i) {
		if (total_page_i.equals("")) {
			showProgress(R.string.dialog_msg, true);
		}
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("store_id", store_id);
		params.put("menu_name", menu_name);
		// The page parameter is sent only for whole-menu requests. A menu's goods are asked for
		// without paging.
		if (menu_name.equals("")) {
			params.put("page", total_page_i);
		}
		if (!isDestroy) {
			// The reply must hold code, and on "200", data.total_page and data.list, where each
			// item carries id, catid, title, money and an image object.
			fh.post(getResources().getString(R.string.baseUrl)+"/api/content/get_lists.json",params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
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
						JSONObject obj=new JSONObject(t.toString());
						if (obj.getString("code").equals("200")) {
							// Old rows are cleared only after the server answers "200", so a
							// refused first load keeps the rows already shown.
							if (total_page_i.equals("")&&list.size()>0) {
								list.clear();
							}
							JSONObject obj_data=obj.getJSONObject("data");
							total_page = Integer.valueOf(obj_data.getString("total_page"));
							int total_list=list.size();
							JSONArray array=obj_data.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj_list=array.getJSONObject(i);							
							JSONObject item_image=obj_list.getJSONObject("image");
							goodsDetailInfo=new SellerGoodsDetailsInfo();
							goodsDetailInfo.setId(obj_list.getString("id"));
							goodsDetailInfo.setCatid(obj_list.getString("catid"));
							goodsDetailInfo.setTitle(obj_list.getString("title"));
							goodsDetailInfo.setMoney(obj_list.getString("money"));
								// Every loaded row starts with number "0".
								goodsDetailInfo.setNumber("0");
							goodsDetailInfo.setImg_path(item_image.getString("img_path"));
							goodsDetailInfo.setThumb_path(item_image.getString("thumb_path"));
							list.add(goodsDetailInfo);
							}
							// If no rows remain after a reply, the user is told to reload and
							// load-more is turned off.
							if (list.size()==0&&!isDestroy) {
								Toast.makeText(getActivity(), "请重新加载", Toast.LENGTH_LONG).show();
								listView.setPullLoadEnable(false);
							}

							// A single-page result has nothing more to load, so load-more is
							// turned off.
							if (total_page == 1) {
								listView.setPullLoadEnable(false);
							}
							//刷新页面数据
							if (total_page_i.equals("")) {
								if (!isDestroy) {
									foodDetailsAdapter=new FoodDetailsAdapter(getActivity(), list,buy_now_rl,listView);
									listView.setAdapter(foodDetailsAdapter);
								}
							}else {
								if (!isDestroy) {
									// Later pages reuse the adapter set by the first load, since
									// rows were added to the same list.
									foodDetailsAdapter.notifyDataSetChanged();
								}
							}
							// For example, with total_page 3, the first load leaves this at 2.
							// Load-more then asks for page 2 and page 3, and it ends at 4.
							total_page_i_type++;
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}else {
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getActivity(), "请重新加载", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	// 获取商家详情
	private void getSellerDetailInfo(String store_id) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("store_id", store_id);
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl)+"/api/content/get_store_details.json",params, new AjaxCallBack<Object>() {
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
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
						JSONObject obj=new JSONObject(t.toString());
						if (obj.getString("code").equals("200")) {
							// Each key is looked up exactly as written in the getString calls. A
							// missing key throws JSONException, and then no message is sent.
							JSONObject obj_data=obj.getJSONObject("data");
							JSONObject obj_data_image=obj_data.getJSONObject("image");
							sellerDetail = new SellerDetailsInfo();
							sellerDetail.setStore_id(obj_data.getString("store_id"));
							sellerDetail.setName(obj_data.getString("name "));
							sellerDetail.setScore(obj_data.getString("score"));
							sellerDetail.setScore_number(obj_data.getString("score_number"));
							sellerDetail.setDelivery_time(obj_data.getString("delivery_time"));
							sellerDetail.setDelivery_price(obj_data.getString("delivery_price"));
							sellerDetail.setPostage(obj_data.getString("postage "));
							sellerDetail.setBusiness_hours(obj_data.getString("business_hours"));
							sellerDetail.setAddress(obj_data.getString("address"));
							sellerDetail.setDescription(obj_data.getString("description"));
							sellerDetail.setImg_path(obj_data_image.getString("img_path"));
							sellerDetail.setThumb_path(obj_data_image.getString("thumb_path"));
							if (!isDestroy) {
								checkHandler.sendEmptyMessage(QUERY_DETAILS_RESULT);
							}
						}else {
							if (!isDestroy) {
								sellerDetail = new SellerDetailsInfo();
								sellerDetail.setScore("0");
								checkHandler.sendEmptyMessage(QUERY_DETAILS_ERROR);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	//获取菜单列表
	private void getMenuList(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("store_id",getArguments().getString("store_id"));
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl)+"/api/content/get_menu.json",params, new AjaxCallBack<Object>() {
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The old names are cleared on any HTTP success, so a reply whose code is not
					// "200" leaves list_menu empty.
					if (list_menu.size()>0) {
						list_menu.clear();
					}
					try {
						JSONObject obj=new JSONObject(t.toString());
						if (obj.getString("code").equals("200")) {
							JSONArray array=obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj_data=array.getJSONObject(i);
								HashMap<String, String>map=new HashMap<String, String>();
								map.put("menu_name", obj_data.getString("menu_name"));
								list_menu.add(map);
							}
						}else {
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}	
			});
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Clears the shared SConfig.add_price_buy every time the fragment stops.
		SConfig.add_price_buy = 0;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	// 点击监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			// Pops the current entry of the first fragment stack only when it holds more than one,
			// so the last entry is never popped here.
			if (IndexFragment.fragmentStack.get(0).getFragmentSize()>1) {
				IndexFragment.fragmentStack.get(0).popActivity(IndexFragment.fragmentStack
						.get(0).currentActivity());
			}
			break;
			//菜单弹窗
		case R.id.rl_login_menu_top:
			// A fresh popup is built on every tap, so it always lists the current list_menu.
			initPopupWindowView();
			popupWindow.setTouchable(true);  
			popupWindow.setFocusable(true);
			// Setting a background drawable lets outside touches and the back key dismiss the
			// popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());  
			popupWindow.setOutsideTouchable(true);//点击空白处让popupWindow消失
			// The popup drops below the tapped header view, shifted down 5 pixels.
			popupWindow.showAsDropDown(v, 0, 5);  
			break;
		case R.id.cywm_btnshop:
			// 设置按钮颜色
			if (SConfig.add_price_buy==0){
				buy_now_rl.setVisibility(View.GONE);
			}else{
				buy_now_rl.setVisibility(View.VISIBLE);
			}
			imgrightmenu.setVisibility(View.VISIBLE);
			// Re-enables the menu button, which the introduction tab disables.
			rl_login_menu_top.setEnabled(true);
			linshop.setVisibility(View.VISIBLE);
			linjieshao.setVisibility(View.GONE);
			btnshops.setBackgroundResource(R.drawable.cywm_xq_info);
			btnshops.setText("菜  单");
			btndpjs.setBackgroundResource(R.drawable.cywm_xq_infogray);
			btndpjs.setText("餐厅介绍");
			break;
		case R.id.cywm_btnjieshao:
			//重新判断是否已收藏，再显示
			getCywmShopIsSave();
			//获取商家详情
			if (Tools.isConnectingToInternet(getActivity())) {
				getSellerDetailInfo(getArguments().getString("store_id"));
			}else {
				Tools.toast(getActivity(), "网络不可用！");
			}
			buy_now_rl.setVisibility(View.GONE);
			imgrightmenu.setVisibility(View.GONE);
			rl_login_menu_top.setEnabled(false);
			showProgress(R.string.dialog_msg, true);
			linjieshao.setVisibility(View.VISIBLE);
			linshop.setVisibility(View.GONE);
			btnshops.setBackgroundResource(R.drawable.cywm_xq_infogray);
			btnshops.setText("菜  单");
			btndpjs.setBackgroundResource(R.drawable.cywm_xq_info);
			btndpjs.setText("餐厅介绍");
			break;
		case R.id.cywm_ctjs_shoucangimg:
			// A collected store (TAG_isDelete 200) is uncollected by the same tap.
			if (TAG_isDelete==200) {
				getCywmDelete();
			} else {
				getCywmSave();
			}
			break;
		default:
			break;
		}
	}
	
	//onTouch需要
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	//onTouch需要
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnTouchListener(this);
	}
	//显示加载对话框
	public void showProgress(int resID,boolean canBack){		
		if (progressDialog!=null) {		
			progressDialog.cancel();
		}		
		progressDialog=new CustomProgressDialog(getActivity(), getResources().getString(resID));		
		progressDialog.setCanceledOnTouchOutside(false);		
		progressDialog.show();
	}
	//判断当前商家是否已存储，并改变按钮的显示
	private void getCywmShopIsSave() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id",MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token",MyApplication.getInstance().getUserinfo().getToken());
		params.put("store_id",getArguments().getString("store_id"));
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl)+"/api/user/if_collection.json",params,new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject obj=new JSONObject(t.toString());
						if (obj.getString("code").equals("200")) {
							// ismap records the reply, but only the icon and TAG_isDelete drive
							// later taps.
							ismap = new HashMap<String, String>();
							ismap.put("code", obj.getString("code"));
							ismap.put("message", obj.getString("message"));
							if (!isDestroy) {
								cywm_shoucan.setBackgroundResource(R.drawable.shoucang_select);
								TAG_isDelete=200;
							}
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}else if (obj.getString("code").equals("400")) {
							if (!isDestroy) {
								//改变按钮状态（默认为保存之前的状态）
								cywm_shoucan.setBackgroundResource(R.drawable.shoucang);
								TAG_isDelete=400;
							}
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}else if (!isDestroy&&obj.getString("message").equals("请登录")) {
							updateExitInfo();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(getActivity(), "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	//保存商家
	private void getCywmSave() {
		if (!MyApplication.isLogin) {
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		} else if (MyApplication.isLogin) {
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("user_id",MyApplication.getInstance().getUserinfo().getUser_id());
			params.put("token",MyApplication.getInstance().getUserinfo().getToken());
			params.put("store_id",getArguments().getString("store_id"));
			if (!isDestroy) {
				fh.post(getResources().getString(R.string.baseUrl)+"/api/user/add_collection.json",params,new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if (!isDestroy) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject obj=new JSONObject(t.toString());
							if (obj.getString("code").equals("200")) {
								map=new HashMap<String, String>();
								map.put("code", obj.getString("code"));
								map.put("message", obj.getString("message"));
								if (map.get("code").equals("200")&&!isDestroy) {
									cywm_shoucan.setBackgroundResource(R.drawable.shoucang_select);
									TAG_isDelete=200;
								}
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}else if (!isDestroy&&obj.getString("message").equals("请登录")) {
								updateExitInfo();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getActivity(), "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(getActivity(),LoginActivity.class);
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
	//取消保存商家
	private void getCywmDelete() {
		if (!MyApplication.isLogin) {
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		} else if (MyApplication.isLogin) {
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("user_id",MyApplication.getInstance().getUserinfo().getUser_id());
			params.put("token",MyApplication.getInstance().getUserinfo().getToken());
			params.put("id", getArguments().getString("store_id"));
			if (!isDestroy) {
				fh.post(getResources().getString(R.string.baseUrl)+"/api/user/delete_collection.json",params,new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if (!isDestroy) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject obj=new JSONObject(t.toString());
							if (obj.getString("code").equals("200")) {
								deleteMap=new HashMap<String, String>();
								deleteMap.put("code", obj.getString("code"));
								deleteMap.put("message", obj.getString("message"));
								if (deleteMap.get("code").equals("200")&&!isDestroy) {
									cywm_shoucan.setBackgroundResource(R.drawable.shoucang);
									TAG_isDelete=400;
								}
								if (!isDestroy) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							}else if (!isDestroy&&obj.getString("message").equals("请登录")) {
								updateExitInfo();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getActivity(), "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(getActivity(),LoginActivity.class);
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
	//xListView 停止加载、刷新控件, 文本显示
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {

	}
	/**
	 * Runs only while the next page number is not past total_page. After total_page has been
	 * requested, further pulls do nothing.
	 */
	@Override
	public void onLoadMore() {
		if (total_page_i_type <= total_page) {
			// The request is sent 2000 ms after the pull, on the handler made in onCreateView.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getListviewData(getArguments().getString("store_id"), "", 
							String.valueOf(total_page_i_type));
					// The indicators stop right after the request is sent, not when its reply
					// arrives.
					onLoad();
					// The check runs before the reply adds one. With total_page 3, it is true on
					// the pull that asks for page 3, so load-more turns off then.
					if (total_page_i_type == total_page) {
						listView.setPullLoadEnable(false);
					}
				}
			}, 2000);
		}
	}
	/**
	 * Marks the user logged out in memory and in preferences, with an empty user_id and token, and
	 * sets the shared SConfig.MyAccountActivity_type to "1".
	 */
	protected void updateExitInfo() {
		MyApplication.isLogin=false;
		UserInfo userinfo=new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		MyApplication.getInstance().setUserinfo(userinfo);
		//isLoagin状态写进sharedPreference
		SharedPreferences spf=getActivity().getSharedPreferences("52bianli", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor=spf.edit();
		editor.putString("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo().getToken());
		editor.putString("isLogin", "false");
		// commit writes the preferences synchronously before LoginActivity is started by the
		// caller.
		editor.commit();
		SConfig.MyAccountActivity_type="1";
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after the superclass call. Replies still in flight then skip their view updates.
		isDestroy=true;
	}
}
