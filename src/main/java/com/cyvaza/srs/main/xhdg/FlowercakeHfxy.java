/*
 * Shows one store's page as a fragment: a paged list of its goods, a popup menu that narrows the
 * goods to one section, a store-introduction tab and a toggle that adds or removes the store from
 * the user's favourites. onCreateView binds the views, starts the menu request and loads the first
 * goods page with an empty page string. That first load shows the progress dialog and, on success,
 * chains getStoreInfo, whose callbacks fill the introduction and close the dialog. Later pages
 * come from onLoadMore through the page counter. All server calls are asynchronous, and each
 * callback checks isDestroy before touching views. The class also reads and resets static flags in
 * SConfig and IndexFragment that other screens share.
 */
package com.cyvaza.srs.main.xhdg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.cyvaza.srs.adapter.GoodsMenuAdapter;
import com.cyvaza.srs.adapter.XhdgFlowAdapter;
import com.cyvaza.srs.bean.HfxyshopJieshaoInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.bean.XhdgHfxyInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.Fragment2;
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
 * 
 * @内容摘要：鲜花蛋糕模块下的店铺详情页
 */
public class FlowercakeHfxy extends Fragment implements View.OnClickListener, XListView.IXListViewListener,
		View.OnTouchListener {
	/**
	 * Root view inflated in onCreateView; init and every later findViewById search inside it, so
	 * init must run after the inflate.
	 */
	private View parentView;
	private TextView textTitle;
	private ImageView imageView, hfxy_sc;
	private Button btnshops, btndpjs;
	private LinearLayout linshop, linjieshao;
	private TextView tname, tscore, tscore_number, tdelivery_time, tdelivery_price, tpostage, tdescription,
			tbusiness_hours, taddress;
	private ImageView thfxy_thumbpath;
	/**
	 * Bar passed to each goods adapter; the goods tab shows it only while SConfig.add_price_buy is
	 * non-zero, and the introduction tab always hides it.
	 */
	private View flower_buy_jisuan;
	private RatingBar xhdg_ctjs__star;
	/**
	 * Set in onDestroy. Requests and their callbacks check it because responses can arrive after
	 * the fragment is gone, when getActivity() and the views are no longer usable.
	 */
	private boolean isDestroy = false;
	/**
	 * Backs the goods adapter. Each goods response appends to it, so pages accumulate, and
	 * choosing a menu section clears it first.
	 */
	private List<XhdgHfxyInfo> list = new ArrayList<XhdgHfxyInfo>();
	private ImageView imgrightmenu;
	private View rl_login_menu_top, back_top_layout;
	private XhdgFlowAdapter flowercakehfxyAdapter;
	private FlowercakeHfxy hfxy;
	/**
	 * Store details for the introduction tab. The score stays null until getStoreInfo succeeds,
	 * and a failed goods request replaces this object with one whose score is "0".
	 */
	private HfxyshopJieshaoInfo hfxyShopJieShaoInfo = new HfxyshopJieshaoInfo();
	/**
	 * Created only by showProgress, which runs on a first-page load; the other callbacks dismiss
	 * this same dialog.
	 */
	public CustomProgressDialog progressDialog;
	private HashMap<String, String> map;// 存放是否收藏信息
	private FinalBitmap finalBitmap = null;
	/**
	 * getIsSave sets it from the server's answer, and the favourite icon click reads it to choose
	 * between add and delete.
	 */
	private int TAG_isDelete = 0;// 0未点击 ，200添加收藏 400取消收藏
	private HashMap<String, String> deletemap;
	/**
	 * Starts at 1 because the first load sends an empty page string. onLoadMore increments it
	 * before requesting, so the first pull asks for page 2.
	 */
	private int total_page_i = 1;
	/**
	 * Refreshed from the "total_page" field of each successful goods response.
	 */
	private int total_page;
	private XListView listView;
	/**
	 * Created on the UI thread in onCreateView; onLoadMore uses it to delay the next page request
	 * by 2000 ms.
	 */
	private Handler mHandler;
	/**
	 * Each entry holds only the key "menu_name". getMenuList fills it, and the popup's adapter
	 * reads the same list.
	 */
	private List<Map<String, String>> list_menu = new ArrayList<Map<String, String>>();
	private GoodsMenuAdapter goodsMenuAdapter;
	/**
	 * Stays null until the menu request succeeds; the menu button checks for null before showing
	 * it.
	 */
	private PopupWindow popupWindow;
	private ListView popu_listview;
	/**
	 * Records the code and message of the last successful favourite check.
	 */
	private HashMap<String, String> ismap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The static SConfig.hdfk_type is set outside this class. Only the value 1 shows the
		// dialog, and resetting it to 0 keeps the dialog from returning on the next resume; any
		// other non-zero value is left untouched.
		if (SConfig.hdfk_type != 0) {
			if (SConfig.hdfk_type == 1) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog,
						(ViewGroup) getActivity().findViewById(R.id.dialog));
				final AlertDialog dialog = new AlertDialog.Builder(
						getActivity()).setView(layout).show();
				Button btn = (Button) layout.findViewById(R.id.dialog_btn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				SConfig.hdfk_type = 0;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears the shared buy amount so the buy bar starts hidden the next time the goods tab is
		// shown.
		SConfig.add_price_buy = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		parentView = inflater.inflate(R.layout.flower_hhxy, container, false);
		init();
		listView = (XListView) parentView.findViewById(R.id.list_flowercake_hfxy);
		// Only the footer load-more is enabled; pull-to-refresh is off, which is why onRefresh is
		// empty.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		// 添加监听
		listView.setXListViewListener(this);
		mHandler = new Handler();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the list's header row, so item n sits at list index n - 1. For
				// example, position 3 opens list.get(2).
				if (position > 0) {
					Intent intent = new Intent();
					intent.putExtra("title", list.get(position - 1).getTitle());
					intent.putExtra("spId", list.get(position - 1).getId());
					intent.putExtra("shopImg", list.get(position - 1).getImg_path());
					// Items start with number "0", which is sent as "1" so the detail screen opens
					// with a count of at least one.
					if (list.get(position - 1).getNumber().equals("0")) {
						intent.putExtra("number", "1");
					}else {
						intent.putExtra("number", list.get(position - 1).getNumber());
					}
					intent.setClass(getActivity(), FlowercakeHuashu.class);
					startActivity(intent);
				}
			}
		});
		// Runs asynchronously; the popup becomes available only when this request succeeds.
		getMenuList();
		if (list != null) {
			// The list is a field, so it outlives a recreated view. Clearing it here stops the
			// first page from being appended to items kept from before.
			list.clear();
		}
		// Must be bound before the first goods response arrives, because the success callback
		// passes it to the adapter.
		flower_buy_jisuan = (View) parentView.findViewById(R.id.flower_now_rl);
		// 获取前面传过来的数据
		getListviewData(getArguments().getString("storeId"), "", "");
		return parentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	/**
	 * Binds the header, the two tab buttons, their panels and the introduction fields, and wires
	 * the click listeners. It reads the "titleName" argument for the title.
	 */
	private void init() {

		back_top_layout = (View) parentView.findViewById(R.id.login_city_top_layout);
		back_top_layout.setOnClickListener(this);
		textTitle = (TextView) parentView.findViewById(R.id.login_title_top);
		textTitle.setText(getArguments().getString("titleName"));
		textTitle.setVisibility(View.VISIBLE);
		imageView = (ImageView) parentView.findViewById(R.id.login_city_top);
		imageView.setVisibility(View.VISIBLE);
		hfxy_sc = (ImageView) parentView.findViewById(R.id.hfxy_shoucangimg);
		hfxy_sc.setOnClickListener(this);
		btnshops = (Button) parentView.findViewById(R.id.btnshop);
		btnshops.setOnClickListener(this);
		btndpjs = (Button) parentView.findViewById(R.id.btnjieshao);
		btndpjs.setOnClickListener(this);
		linshop = (LinearLayout) parentView.findViewById(R.id.linear_shop);
		linjieshao = (LinearLayout) parentView.findViewById(R.id.linear_dpjs);
		tname = (TextView) parentView.findViewById(R.id.hfxy_name);
		tscore = (TextView) parentView.findViewById(R.id.hfxy_score);
		tscore_number = (TextView) parentView.findViewById(R.id.hfxy_scorenumbe);
		tdelivery_time = (TextView) parentView.findViewById(R.id.hfxy_deliverytime);
		tdelivery_price = (TextView) parentView.findViewById(R.id.hfxy_deliveryprice);
		tpostage = (TextView) parentView.findViewById(R.id.hfxy_postage);
		tdescription = (TextView) parentView.findViewById(R.id.hfxy_description);
		tbusiness_hours = (TextView) parentView.findViewById(R.id.hfxy_businesshours);
		taddress = (TextView) parentView.findViewById(R.id.hfxy_address);
		thfxy_thumbpath = (ImageView) parentView.findViewById(R.id.hfxy_thumbpath);
		xhdg_ctjs__star = (RatingBar) parentView.findViewById(R.id.img_hfxy_star);
		rl_login_menu_top = (View) parentView.findViewById(R.id.rl_login_menu_top);
		rl_login_menu_top.setOnClickListener(this);
		imgrightmenu = (ImageView) parentView.findViewById(R.id.login_menu_top);
		imgrightmenu.setBackgroundResource(R.drawable.select);
		imgrightmenu.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads one page of the store's goods. An empty page string marks the first load: it shows the
	 * progress dialog and, on success, fetches the store details, whose callback closes that
	 * dialog. A menu_name narrows the goods to that menu section.
	 */
	private void getListviewData(String store_id, String menu_name, String total_page_i) {
		// Later pages pass a number here, so they load without a dialog.
		if (total_page_i.equals("")) {
			/* 显示自定义Dialog */
			showProgress(R.string.dialog_msg, true);
		}
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("store_id", getArguments().getString("storeId"));
		params.put("page", total_page_i);
		params.put("menu_name", menu_name);
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/content/get_lists.json", params,

			new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						// The dialog is dismissed only if still showing, so a failure after
						// another callback has closed it does nothing extra.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT)
								.show();
					}

				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject object = new JSONObject(t.toString());
						// The response code is compared as the string "200"; every other code,
						// including a missing "data", falls to the else branch.
						if (object.getString("code").equals("200")) {
							JSONObject active = object
									.getJSONObject("data");
							// A non-numeric total_page throws NumberFormatException, which the
							// JSONException catch below does not handle.
							total_page = Integer.valueOf(active
									.getString("total_page"));
							JSONArray active_array = active
									.getJSONArray("list");
							// Items are appended, not replaced. After two pages of 10 items, the
							// list holds 20 and the new adapter shows all of them.
							for (int i = 0; i < active_array
									.length(); i++) {
								JSONObject active_obj = active_array
										.getJSONObject(i);
								JSONObject active_image = active_obj
										.getJSONObject("image");
								XhdgHfxyInfo hfxyInfo = new XhdgHfxyInfo();
								hfxyInfo.setId(active_obj
										.getString("id"));
								hfxyInfo.setCatid(active_obj
										.getString("catid"));
								hfxyInfo.setTitle(active_obj
										.getString("title"));
								hfxyInfo.setMoney(active_obj
										.getString("money"));
								// Every fetched item starts with number "0"; the item click turns
								// this into "1".
								hfxyInfo.setNumber("0");
								hfxyInfo.setImg_path(active_image.getString("img_path"));
								hfxyInfo.setThumb_path(active_image
										.getString("thumb_path"));
								list.add(hfxyInfo);
							}
							// An empty list after parsing means the store returned no goods, so
							// load-more is turned off as well as the toast being shown.
							if (list.size() == 0 && !isDestroy) {
								Toast.makeText(getActivity(),
										"这个城市没有数据", Toast.LENGTH_LONG).show();
								listView.setPullLoadEnable(false);
							}
							// A single-page result has nothing more to load, so the footer is
							// disabled.
							if (total_page == 1) {
								listView.setPullLoadEnable(false);
							}
							if (!isDestroy) {
								// A new adapter is built over the same list on every response;
								// setAdapter rebinds the whole list rather than only the added
								// page.
								flowercakehfxyAdapter = new XhdgFlowAdapter(
										getActivity(), list,
										flower_buy_jisuan, listView);
								listView.setAdapter(flowercakehfxyAdapter);
							}
							// Only the first load fetches the store details. Those callbacks
							// dismiss the dialog opened above, so a successful first page leaves
							// the dialog up until the details arrive.
							if (total_page_i.equals("")) {
								// 需要访问数据调用数据显示
								if (!isDestroy) {
									getStoreInfo();// 获取店铺介绍信息
								}
							}
						} else {
							if (!isDestroy) {
								// The reset object has score "0", so opening the introduction tab
								// afterwards shows zero stars instead of skipping the rating.
								hfxyShopJieShaoInfo = new HfxyshopJieshaoInfo();
								hfxyShopJieShaoInfo.setScore("0");
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged; no toast is shown.
						e.printStackTrace();
					}
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back target depends on the static IndexFragment.huodong. When it equals "活动", a new
		// Fragment2 is pushed onto the first stack and added on top. Otherwise, this fragment is
		// popped when the stack holds more than one entry.
		case R.id.login_city_top_layout:
			// 判断回退到哪个fragment
			if (IndexFragment.huodong.equals("活动")) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment2 f_activity = new Fragment2();
				IndexFragment.fragmentStack.get(0).pushActivity(f_activity);
				ft.add(R.id.realtabcontent_fragmentlayout,
						IndexFragment.fragmentStack.get(0)
								.currentActivity());
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				// commitAllowingStateLoss lets the transaction commit even after the activity has
				// saved its state; if that state is later restored, the transaction is lost.
				ft.commitAllowingStateLoss();
			} else {
				if (IndexFragment.fragmentStack.get(0).getFragmentSize() > 1) {
					IndexFragment.fragmentStack.get(0).popActivity(
							IndexFragment.fragmentStack.get(0)
									.currentActivity());
				}
			}
			// Leaving the page clears the shared buy amount, as onStop does.
			SConfig.add_price_buy = 0;
			break;
		// Goods tab. It restores the menu button that the introduction tab disables and swaps the
		// two panels and button backgrounds.
		case R.id.btnshop:
			if (SConfig.add_price_buy == 0) {
				flower_buy_jisuan.setVisibility(View.GONE);
			} else {
				flower_buy_jisuan.setVisibility(View.VISIBLE);
			}
			imgrightmenu.setVisibility(View.VISIBLE);
			imgrightmenu.setEnabled(true);
			rl_login_menu_top.setEnabled(true);
			linshop.setVisibility(View.VISIBLE);
			linjieshao.setVisibility(View.GONE);
			btnshops.setText("种 类");
			btndpjs.setText("店铺介绍");
			btnshops.setBackgroundResource(R.drawable.cywm_xq_info);
			btndpjs.setBackgroundResource(R.drawable.cywm_xq_infogray);
			break;
		// Introduction tab. It asks the server for the favourite state when a network is present.
		// It then disables the menu button so the goods popup cannot open here.
		case R.id.btnjieshao:
			if (Tools.isConnectingToInternet(getActivity())) {
				//1.判断是否有网络
				getIsSave();// 2判断用户是否已收藏
			} else {
				Tools.toast(getActivity(), "网络不可用！");
			}
			flower_buy_jisuan.setVisibility(View.GONE);
			imgrightmenu.setEnabled(false);
			rl_login_menu_top.setEnabled(false);
			imgrightmenu.setVisibility(View.GONE);
			linjieshao.setVisibility(View.VISIBLE);
			linshop.setVisibility(View.GONE);
			btnshops.setText("种 类");
			btndpjs.setText("店铺介绍");
			btnshops.setBackgroundResource(R.drawable.cywm_xq_infogray);
			btndpjs.setBackgroundResource(R.drawable.cywm_xq_info);
			if (hfxyShopJieShaoInfo.getScore() != null) {
				// The score is a numeric string parsed into stars, for example "4.5" gives 4.5
				// stars. It is null until the store details have arrived.
				xhdg_ctjs__star.setRating(Float
						.valueOf(hfxyShopJieShaoInfo.getScore()));
			}
			break;
		case R.id.rl_login_menu_top:
			// The popup is built once the menu has loaded.
			if (popupWindow != null) {
				popupWindow.showAsDropDown(v, 0, 5);
			}
			break;
		case R.id.hfxy_shoucangimg:
			// 先判断是否已经登录；已收藏的再点一次取消收藏
			if (TAG_isDelete == 200) {
				getXhdgDelete();
			} else {
				getXhdgSava();
			}
			break;
		default:
			break;
		}
	}

	// 判断用户是否已经收藏
	private void getIsSave() {
		// Sends the logged-in user's id and token with the store id. Code 200 means favourited,
		// 400 means not. Any other code with the message "请登录" means the session has expired.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().getUserinfo()
				.getUser_id());
		params.put("token", MyApplication.getInstance().getUserinfo()
				.getToken());
		params.put("store_id", getArguments().getString("storeId"));
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/user/if_collection.json", params,

			new AjaxCallBack<Object>() {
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
						JSONObject object = new JSONObject(t.toString());
						// Both recognised codes update the icon and TAG_isDelete, so the next icon
						// click sends the opposite request.
						if (object.getString("code").equals("200")) {
							ismap = new HashMap<String, String>();
							ismap.put("code", object.getString("code"));
							ismap.put("message", object.getString("message"));
							// 已收藏
							hfxy_sc.setBackgroundResource(R.drawable.shoucang_select);
							// 点击后图标变成shoucang_select后TAG_isDelete = 200
							TAG_isDelete = 200;
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						} else if(object.getString("code").equals("400")){
							// 未收藏
							hfxy_sc.setBackgroundResource(R.drawable.shoucang);
							// 点击后图标变成shoucang后TAG_isDelete = 400
							TAG_isDelete = 400;
						}else {
							if (!isDestroy) {
								if (object.getString("message").equals("请登录")) {
									// Stored credentials are cleared before the login screen
									// opens, so that screen starts from a logged-out state.
									updateExitInfo();
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(getActivity(),"登录信息已失效，请重新登录" , Toast.LENGTH_SHORT).show();
									//跳转到登录页面
									Intent intent = new Intent(getActivity(),LoginActivity.class);
									startActivity(intent);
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

	// 获取店铺信息
	private void getStoreInfo() {
		// Fetches the store details, copies them into hfxyShopJieShaoInfo, fills the introduction
		// views, loads the thumbnail and finally closes the first-load dialog.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("store_id", getArguments().getString("storeId"));
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/content/get_store_details.json", params,

			new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject object = new JSONObject(t.toString());
						// Any missing key throws JSONException, which skips the rest of this
						// branch, so neither the views nor the dialog are updated.
						if (object.getString("code").equals("200")) {
							JSONObject active = object
									.getJSONObject("data");
							JSONObject obj_img = active
									.getJSONObject("image");
							hfxyShopJieShaoInfo.setName(active
									.getString("name "));
							hfxyShopJieShaoInfo.setScore(active
									.getString("score"));
							hfxyShopJieShaoInfo.setScore_number(active
									.getString("score_number"));
							hfxyShopJieShaoInfo.setDelivery_time(active
									.getString("delivery_time"));
							hfxyShopJieShaoInfo.setDelivery_price(active
									.getString("delivery_price"));
							hfxyShopJieShaoInfo.setPostage(active
									.getString("postage "));
							hfxyShopJieShaoInfo.setDescription(active
									.getString("description"));
							hfxyShopJieShaoInfo.setBusiness_hours(active
									.getString("business_hours"));
							hfxyShopJieShaoInfo.setAddress(active
									.getString("address"));
							hfxyShopJieShaoInfo.setImg_path(obj_img
									.getString("img_path"));
							hfxyShopJieShaoInfo.setThumb_path(obj_img
									.getString("thumb_path"));
							tname.setText(hfxyShopJieShaoInfo
									.getName());
							tscore.setText(hfxyShopJieShaoInfo
									.getScore());
							tscore_number.setText("("
									+ hfxyShopJieShaoInfo
											.getScore_number() + ")");
							tdelivery_time
									.setText(hfxyShopJieShaoInfo
											.getDelivery_time());
							// Integer division: "1550" shows as 15 and "99" as 0. A value that is
							// not an integer string throws NumberFormatException.
							int price = Integer
									.valueOf(hfxyShopJieShaoInfo
											.getDelivery_price()) / 100;
							tdelivery_price.setText(price + "");
							tpostage.setText(hfxyShopJieShaoInfo
									.getPostage());
							// Two ideographic spaces indent the first line of the description.
							tdescription.setText("　　"
									+ hfxyShopJieShaoInfo
											.getDescription());
							tbusiness_hours
									.setText(hfxyShopJieShaoInfo
											.getBusiness_hours());
							taddress.setText(hfxyShopJieShaoInfo
									.getAddress());
							if (!isDestroy) {
								// A FinalBitmap is created for each response; display loads the
								// thumbnail asynchronously into the image view.
								finalBitmap = FinalBitmap
										.create(getActivity());
								finalBitmap.display(thfxy_thumbpath,
										hfxyShopJieShaoInfo
												.getThumb_path());
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						} else {
							// On a non-200 code, only the dialog is closed; the introduction views
							// keep their previous text.
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 显示自定义进度条ProgressDialog CustomProgressDialog
	 * 
	 * @param resID
	 *            显示的提示文字
	 * @param canBack
	 *            能否返回
	 */
	public void showProgress(int resID, boolean canBack) {
		// Any earlier dialog is cancelled first, so at most one created here is showing.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(getActivity(),
				getResources().getString(resID));
		// Touches outside the dialog do not close it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	// 点击收藏
	private void getXhdgSava() {
		// 1判断是否已经登录
		if (!MyApplication.isLogin) {
			//进行跳转登录
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			// When the user is not logged in, this only opens the login screen; the favourite is
			// not added after the user logs in.
			startActivity(intent);
		} else if (MyApplication.isLogin) {
			// 已经登陆
			FinalHttp fh = new FinalHttp();
			// Same user id, token and store id as the favourite check.
			AjaxParams params = new AjaxParams();
			params.put("user_id", MyApplication.getInstance().getUserinfo()
					.getUser_id());
			params.put("token", MyApplication.getInstance().getUserinfo()
					.getToken());
			params.put("store_id", getArguments().getString("storeId"));
			if (!isDestroy) {
				fh.post(getResources().getString(R.string.baseUrl) + "/api/user/add_collection.json", params,

				new AjaxCallBack<Object>() {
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
							JSONObject object = new JSONObject(t.toString());
							// On success, the icon and TAG_isDelete switch to the favourited
							// state, so the next click removes it.
							if (object.getString("code").equals("200")) {
								map = new HashMap<String, String>();
								map.put("code", object.getString("code"));
								map.put("message", object.getString("message"));
								if (map.get("code").equals("200")) {
									// 已收藏
									hfxy_sc.setBackgroundResource(R.drawable.shoucang_select);
									// 点击后图标变成shoucang_select后TAG_isDelete = 200
									TAG_isDelete = 200;
								}
								if (!isDestroy) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							}else {
								// Only the expired-session message is handled; any other failure
								// leaves the icon and flag unchanged.
								if (!isDestroy) {
									if (object.getString("message").equals("请登录")) {
										updateExitInfo();
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										Toast.makeText(getActivity(),"登录信息已失效，请重新登录" , Toast.LENGTH_SHORT).show();
										//跳转到登录页面
										Intent intent = new Intent(getActivity(),LoginActivity.class);
										startActivity(intent);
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
	}

	// 删除收藏
	private void getXhdgDelete() {
		// Same login gate as adding: a logged-out user is only sent to the login screen.
		if (!MyApplication.isLogin) {
			//进行跳转登录
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		} else if (MyApplication.isLogin) {
			// 已经登陆
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("user_id", MyApplication.getInstance().getUserinfo()
					.getUser_id());
			params.put("token", MyApplication.getInstance().getUserinfo()
					.getToken());
			// Unlike the add and check requests, the delete endpoint takes the store id under the
			// key "id".
			params.put("id", getArguments().getString("storeId"));//获取的是店铺id
			if (!isDestroy) {
				fh.post(getResources().getString(R.string.baseUrl) + "/api/user/delete_collection.json", params,

				new AjaxCallBack<Object>() {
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
							JSONObject object = new JSONObject(t.toString());
							if (object.getString("code").equals("200")) {
								deletemap = new HashMap<String, String>();
								deletemap.put("code",
										object.getString("code"));
								deletemap.put("message",
										object.getString("message"));
								if (deletemap.get("code").equals("200")) {
									// Flipping to the unfavourited icon and 400 makes the next
									// click send an add request.
									hfxy_sc.setBackgroundResource(R.drawable.shoucang);
									// TAG_isDelete = 400 表示已取消收藏
									TAG_isDelete = 400;
								}
								if (!isDestroy) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							}else {
								if (!isDestroy) {
									if (object.getString("message").equals("请登录")) {
										updateExitInfo();
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										Toast.makeText(getActivity(),"登录信息已失效，请重新登录" , Toast.LENGTH_SHORT).show();
										//跳转到登录页面
										Intent intent = new Intent(getActivity(),LoginActivity.class);
										startActivity(intent);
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
	}

	// 保存收藏状态到SharedPreferences
	private void getShopSave(String code) {
		// Only the last code and store id are kept, and each call
		// overwrites both.
		SharedPreferences spf = getActivity().getSharedPreferences(
				"saveshop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("save_code", code);
		editor.putString("save_storeId", getArguments().getString("storeId"));
		editor.commit();
	}

	private void onLoad() {
		// Stops both the header and footer indicators. onLoadMore calls this right after starting
		// the request, so the spinner stops before the page arrives.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Worked example with total_page = 3. The first pull sets 2 and requests page 2 after 2 s.
		// The second pull sets 3, requests page 3 and disables load-more because 3 == 3. The
		// counter is still incremented when it passes total_page, but then no request is made.
		total_page_i = total_page_i + 1;
		if (total_page_i <= total_page) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//第一次进入传入的total_page_i为空，否则为相应数字即可
					getListviewData(getArguments().getString("storeId"), "", String.valueOf(total_page_i));
					onLoad();
					if (total_page_i == total_page) {
						listView.setPullLoadEnable(false);
					}
				}
			}, 2000);
		}
	}

	private void initPopupWindowView() {
		// Width is a third and height two fifths of the stored screen size; on a 1080 × 1920
		// screen, the popup is 360 × 768.
		View customView = LayoutInflater.from(getActivity()).inflate(
				R.layout.xhdg_menu_listview, null, false);
		popupWindow = new PopupWindow(customView, SConfig.screen_width * 1 / 3,
				SConfig.screen_height * 2 / 5);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popu_listview = (ListView) customView.findViewById(R.id.xhdg_menu_listview);
		// The adapter reads list_menu directly, so entries added before this call are shown.
		goodsMenuAdapter = new GoodsMenuAdapter(getActivity(), list_menu);
		popu_listview.setAdapter(goodsMenuAdapter);
		popu_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The page argument is empty, so this counts as a first load: it shows the
						// progress dialog and fetches the store details again. The list is
						// cleared first so it holds only the chosen section, and nothing is picked.
						list.clear();
						SConfig.add_price_buy = 0;
						flower_buy_jisuan.setVisibility(View.GONE);
						// Load-more asks for pages of the whole menu, so a menu's list has none.
						listView.setPullLoadEnable(false);
						getListviewData(getArguments().getString("storeId"), list_menu.get(position).get("menu_name"), "");
						// This adapter wraps the list that was just emptied. When the section's
						// response arrives, it appends items and builds a further adapter.
						flowercakehfxyAdapter = new XhdgFlowAdapter(
								getActivity(), list, flower_buy_jisuan,
								listView);
						listView.setAdapter(flowercakehfxyAdapter);
						flowercakehfxyAdapter.notifyDataSetChanged();
						// The popup closes right away; the section's goods fill in when the
						// request returns.
						popupWindow.dismiss();
					}
				});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consuming every touch on the root view keeps taps on empty areas from reaching fragments
		// added beneath this one in the same container.
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Registers the touch consumer above on the fragment's root view.
		view.setOnTouchListener(this);
	}

	private void getMenuList() {
		// Loads the store's goods sections and builds the popup from them; the popup does not
		// exist until this succeeds.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("store_id", getArguments().getString("storeId"));
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/content/get_menu.json",
					params, new AjaxCallBack<Object>() {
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
							// Emptied before refilling so a repeated response does not duplicate
							// sections.
							if (list_menu.size() > 0) {
								list_menu.clear();
							}
							try {
								JSONObject object = new JSONObject(t.toString());
								if (object.getString("code").equals("200")) {
									// 获取菜单数据
									JSONArray jsonarray = object.getJSONArray("data");
									for (int i = 0; i < jsonarray.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("menu_name",
												jsonarray.getJSONObject(i).getString("menu_name"));
										list_menu.add(map);
									}
									if (!isDestroy) {
										// The popup is built only after list_menu is filled, so
										// its adapter starts with every section.
										initPopupWindowView();
										popupWindow.setTouchable(true);
										popupWindow.setFocusable(true);
										// A background drawable is set so that, together with
										// outside-touchable, a tap outside the popup dismisses it.
										popupWindow
												.setBackgroundDrawable(new BitmapDrawable());
										popupWindow.setOutsideTouchable(true);
									}
								} else {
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
	/***
	 * 封装方法，清空用户信息
	 */
	protected void updateExitInfo() {
		// 1更变用户全局变量
		MyApplication.isLogin = false;
		// Replaces the global user with one whose id and token are empty strings and marks the app
		// logged out.
		UserInfo userinfo = new UserInfo();
		// 清空用户登录的id,token
		userinfo.setUser_id("");
		userinfo.setToken("");
		// 赋值给MyApplication
		MyApplication.getInstance().setUserinfo(userinfo);
		// 更变sharepreference
		SharedPreferences spf = getActivity().getSharedPreferences("52bianli", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// The now-empty id and token are read back from MyApplication and saved with isLogin
		// "false", so the stored values match the in-memory user.
		editor.putString("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo().getToken());
		editor.putString("isLogin", "false");
		editor.commit();
		SConfig.MyAccountActivity_type = "1";
	}
	
}
