/*
 * Lists the goods of one category for the area in MyApplication.cityId, loaded through a chain of
 * three POST requests and paged by pull-to-load-more. getAllSJId first reads how many stores match
 * the catid intent extra. checkHandler then has getListviewData fetch that many store ids, and
 * getInitViewData fetches goods for the comma-joined ids and appends them to list. Each step hands
 * off by sending a message code to checkHandler. Its QUERY_DETAILS_RESULT branch binds list to a
 * new BlscXxspAdapter and closes the progress dialog that getAllSJId opened.
 */
package com.cyvaza.srs.main.blsc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.BlscXxspAdapter;
import com.cyvaza.srs.adapter.XhdgMenuAdapter;
import com.cyvaza.srs.bean.SellerGoodsDetailsInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.Tools;
import com.cyvaza.srs.tools.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexXxspActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * These are the message codes for checkHandler; QUERY_SJID_ERROR has no branch there, so
	 * sending it does nothing.
	 */
	public static final int QUERY_SJID_RESULT = 101;
	public static final int QUERY_SJID_ERROR = 102;
	public static final int QUERY_STOREID_RESULT = 200;
	/**
	 * 请求数据失败
	 */
	public static final int QUERY_DETAILS_ERROR = 201;
	/**
	 * 请求数据成功
	 */
	public static final int QUERY_DETAILS_RESULT = 202;
	private XListView listView;
	private CustomProgressDialog progressDialog;
	private TextView textTitle;
	private ImageView imageView;
	private ImageView image_menu;
	private BlscXxspAdapter blscXxspAdapter;
	private XhdgMenuAdapter blscMenuAdapter;
	/**
	 * Goods rows in display order; getInitViewData appends to it and row clicks index into it.
	 */
	private List<SellerGoodsDetailsInfo> list = new ArrayList<SellerGoodsDetailsInfo>();
	/**
	 * Store ids from getListviewData, with each map holding one store_id key; getIdString joins
	 * them.
	 */
	private List<Map<String, String>> list_store_id = new ArrayList<Map<String, String>>();
	private SellerGoodsDetailsInfo goodsDetailInfo;
	private PopupWindow popupWindow;
	private ListView popu_listview;
	private View buy_now_rl_xxsp;
	/**
	 * total_record_sj is the store count from getAllSJId and sizes the store-id request;
	 * total_page_sp is the goods page count from the latest goods response.
	 */
	private int total_record_sj, total_page_sp;
	/**
	 * Once onDestroy sets this, no new request starts and failure callbacks skip the dialog and
	 * toast.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	private List<Map<String, String>> list_menu = new ArrayList<Map<String, String>>();
	private Handler mHandler;
	/**
	 * Goods page last requested, starting at 1 for the first load; onLoadMore advances it before
	 * fetching.
	 */
	private int total_page_i = 1;
	private View xxsp_top_layout, rl_login_menu_top;

	/**
	 * Created during field initialisation on the activity's thread, so each branch runs there in
	 * message order.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_STOREID_RESULT:
				// A new set of store ids means a fresh goods list, so old rows are dropped before
				// the first page is fetched.
				if (list != null) {
					list.clear();
				}
				String id_str = getIdString();
				// The first load sends an empty page value; later pages come from onLoadMore.
				getInitViewData(id_str, "");

				break;
			case QUERY_SJID_RESULT:
				// Cleared so the ids that getListviewData adds do not pile onto an earlier set.
				if (list_store_id != null) {
					list_store_id.clear();
				}
				if (getIntent().getStringExtra("catid") != null && !getIntent().getStringExtra("catid").equals("")) {
					getListviewData(getIntent().getStringExtra("catid"), String.valueOf(total_record_sj));
				} else {
					Toast.makeText(IndexXxspActivity.this, "参数为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case QUERY_DETAILS_RESULT:
				// A fresh adapter is built each time over the whole accumulated list, so later
				// pages show together with earlier ones.
				blscXxspAdapter = new BlscXxspAdapter(IndexXxspActivity.this, list, buy_now_rl_xxsp, listView);
				listView.setAdapter(blscXxspAdapter);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case QUERY_DETAILS_ERROR:
				Toast.makeText(IndexXxspActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;

			}
			return true;
		}
	});

	/**
	 * str starts as null, so the concatenation yields a leading "null," that the replace removes:
	 * store ids 3, 4, 5 give "null,3,4,5" and then "3,4,5". With no ids an empty string is
	 * returned.
	 */
	private String getIdString() {
		String str = null;
		if (list_store_id.size() > 0) {
			for (int i = 0; i < list_store_id.size(); i++) {
				str = str + "," + list_store_id.get(i).get("store_id");

			}
			str = str.replace("null,", "");
			return str;// 3,4,5
		} else {
			return "";
		}
	}

	/**
	 * Posts the store ids, page and catid to the goods list endpoint, appends each parsed good to
	 * list and updates load-more from the returned total_page.
	 */
	private void getInitViewData(String id_str, String total_page_i) {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("store_id", id_str);
		params.put("page", total_page_i);
		params.put("catid", getIntent().getStringExtra("catid"));

		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/content/get_lists.json", params,
					new AjaxCallBack<Object>() {
						// 执行失败
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(IndexXxspActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}

						// 执行成功
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t.toString());
								if (object.getString("code").equals("200")) {
									JSONObject data_obj = object.getJSONObject("data");
									// Integer.valueOf throws NumberFormatException, not
									// JSONException, if total_page is not numeric, so the catch
									// below does not cover it.
									total_page_sp = Integer.valueOf(data_obj.getString("total_page"));// 取出商品总页数
									JSONArray list_array = data_obj.getJSONArray("list");
									for (int i = 0; i < list_array.length(); i++) {
										JSONObject list_obj = list_array.getJSONObject(i);// 通过下标获取list集合的数据
										JSONObject list_image = list_obj.getJSONObject("image");

										goodsDetailInfo = new SellerGoodsDetailsInfo();
										goodsDetailInfo.setId(list_obj.getString("id"));
										goodsDetailInfo.setCatid(list_obj.getString("catid"));
										goodsDetailInfo.setTitle(list_obj.getString("title"));
										goodsDetailInfo.setMoney(list_obj.getString("money"));
										// Every fetched row starts with number "0", which a row
										// click turns into "1".
										goodsDetailInfo.setNumber("0");
										goodsDetailInfo.setImg_path(list_image.getString("img_path"));// 获取img对象数据
										goodsDetailInfo.setThumb_path(list_image.getString("thumb_path"));

										list.add(goodsDetailInfo);
									}
									// Loading more is switched off on the last (or a single)
									// page of goods.
									if (IndexXxspActivity.this.total_page_i >= total_page_sp) {
										// For example, with total_page_sp 3, pages 1 and 2 leave
										// loading on and page 3 turns it off.
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
									// Binding goes through the handler, so list reaches an adapter
									// only after this page is fully parsed.
									checkHandler.sendEmptyMessage(QUERY_DETAILS_RESULT);
								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(IndexXxspActivity.this, "访问商品接口失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Malformed or incomplete JSON is only printed, with no toast.
								e.printStackTrace();
							}

						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// hdfk_type is a static flag in SConfig; value 1 shows the dialog once and is reset to 0,
		// so coming back to the screen does not show it again.
		if (SConfig.hdfk_type != 0) {
			if (SConfig.hdfk_type == 1) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog, (ViewGroup) findViewById(R.id.dialog));
				final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).show();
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
	protected void onStop() {
		super.onStop();
		// Resets the shared static add_price_buy whenever the screen stops, the same as the back
		// button in onClick.
		SConfig.add_price_buy = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blsc_common_goods_listview);
		init();
		listView = (XListView) findViewById(R.id.blsc_common_goods_info);
		// Only load-more is used; pull-to-refresh is switched off.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		// Plain handler that onLoadMore uses to delay page fetches.
		mHandler = new Handler();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not backed by list, so rows map to list index position - 1:
				// position 1 opens list.get(0).
				if (position > 0) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), BlsccommomItemActivity.class);
					intent.putExtra("id", list.get(position - 1).getId());
					intent.putExtra("title", list.get(position - 1).getTitle());
					// A row still at its initial number "0" is opened with number "1".
					if (list.get(position - 1).getNumber().equals("0")) {
						intent.putExtra("number", "1");
					} else {
						intent.putExtra("number", list.get(position - 1).getNumber());
					}

					startActivity(intent);
					overridePendingTransition(R.anim.activity_translate_in_from_right,
							R.anim.activity_translate_out_to_left);
				}
			}

		});

		buy_now_rl_xxsp = findViewById(R.id.buy_now_blsc_xxx);

		// Loading starts only when a network is available; otherwise the list stays empty and no
		// progress dialog is shown.
		if (Tools.isConnectingToInternet(this)) {// 判读网络是否可用
			getAllSJId(getIntent().getStringExtra("catid"));
		} else {
			Tools.toast(IndexXxspActivity.this, "网络不可用！");
		}

		// The popup must exist before these calls; a background drawable together with outside
		// touch lets a tap outside the popup dismiss it.
		initPopupWindowView();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	private void getAllSJId(String catid) {
		// The dialog opened here stays up through the chain until the goods are bound or a step
		// fails.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("area_id", MyApplication.cityId);
		params.put("catid", catid);

		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/content/get_store_lists.json", params,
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
								Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t.toString());
								if (object.getString("code").equals("200")) {
									JSONObject active = object.getJSONObject("data");
									// Only the store count is read here; it becomes the size
									// passed to getListviewData.
									total_record_sj = Integer.valueOf(active.getString("total_record"));
									checkHandler.sendEmptyMessage(QUERY_SJID_RESULT);
								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									// One specific server message is replaced by a different
									// toast; any other message is shown as sent.
									if (object.getString("message").equals("访问接口失败")) {
										Toast.makeText(getApplicationContext(), "后台无数据", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(), object.getString("message"),
												Toast.LENGTH_SHORT).show();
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
	 * Fills list_menu with menu_name entries for the store_id intent extra; the filter button
	 * opens the popup only when list_menu has entries.
	 */
	private void getMenuList() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("store_id", getIntent().getStringExtra("store_id"));

		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/content/get_menu.json", params,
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
							// Old entries are cleared before parsing so repeated calls do not
							// duplicate menu items.
							if (list_menu.size() > 0) {
								list_menu.clear();
							}
							try {
								JSONObject object = new JSONObject(t.toString());
								if (object.getString("code").equals("200")) {
									JSONArray jsonarray = object.getJSONArray("data");
									for (int i = 0; i < jsonarray.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject obj = jsonarray.getJSONObject(i);
										map.put("menu_name", obj.getString("menu_name"));
										list_menu.add(map);
									}
								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(IndexXxspActivity.this, object.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	private void initPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = LayoutInflater.from(IndexXxspActivity.this).inflate(R.layout.cywm_menu_listview, null);
		// The sizes use integer arithmetic, multiplying before dividing: a 1080 by 1920 screen
		// gives a 360 by 768 popup.
		popupWindow = new PopupWindow(customView, SConfig.screen_width * 1 / 3, SConfig.screen_height * 2 / 5);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popu_listview = (ListView) customView.findViewById(R.id.cywm_menu_listview);
		// The adapter is given the same list_menu instance that getMenuList fills.
		blscMenuAdapter = new XhdgMenuAdapter(this, list_menu);
		popu_listview.setAdapter(blscMenuAdapter);
		// 添加单击
		popu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing an item only closes the popup.
				popupWindow.dismiss();
			}
		});
	}

	private void init() {
		textTitle = (TextView) findViewById(R.id.login_title_top);
		textTitle.setText(getIntent().getStringExtra("catname"));
		textTitle.setVisibility(View.VISIBLE);
		imageView = (ImageView) findViewById(R.id.login_city_top);
		imageView.setVisibility(View.VISIBLE);
		image_menu = (ImageView) findViewById(R.id.login_menu_top);
		image_menu.setBackgroundResource(R.drawable.select);
		image_menu.setVisibility(View.VISIBLE);
		xxsp_top_layout = findViewById(R.id.login_city_top_layout);
		xxsp_top_layout.setOnClickListener(this);
		rl_login_menu_top = findViewById(R.id.rl_login_menu_top);
		rl_login_menu_top.setOnClickListener(this);
	}

	/**
	 * Requests the store list for the area and catid, sized by the total count, collects each
	 * store_id, then sends QUERY_STOREID_RESULT.
	 */
	private void getListviewData(String catid, String total_record_sj) {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("area_id", MyApplication.cityId);
		params.put("catid", catid);
		params.put("nums ", total_record_sj);

		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/content/get_store_lists.json", params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
							Log.i("onStart", "执行");
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t.toString());
								if (object.getString("code").equals("200")) {
									JSONObject data_obj = object.getJSONObject("data");
									JSONArray active_array = data_obj.getJSONArray("list");
									for (int i = 0; i < active_array.length(); i++) {
										JSONObject active_obj = active_array.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("store_id", active_obj.getString("store_id"));
										list_store_id.add(map);
									}
									checkHandler.sendEmptyMessage(QUERY_STOREID_RESULT);
								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(getApplicationContext(), object.getString("message"),
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Any earlier dialog is cancelled first so only one is shown at a time.
	 */
	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this, getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			finish();
			SConfig.add_price_buy = 0;
			break;

		case R.id.rl_login_menu_top:
			// The filter popup opens 5 pixels below the header button, and only once menu entries
			// have been loaded.
			if (list_menu.size() > 0) {
				popupWindow.showAsDropDown(v, 0, 5);
			} else {
				Toast.makeText(IndexXxspActivity.this, "暂无筛选项", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Ends the list's loading state and sets its refresh label.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		final String id_str = getIdString();
		// The page number advances before the range check. With total_page_sp 3 and page 1 shown,
		// the next call fetches page 2 and the one after fetches page 3 and turns load-more off.
		// Past total_page_sp no request is made.
		total_page_i = total_page_i + 1;

		if (total_page_i <= total_page_sp) {
			// The fetch runs after a 2000 ms delay on mHandler, and onLoad then stops the loading
			// indicator without waiting for the response.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getInitViewData(id_str, String.valueOf(total_page_i));
					onLoad();
					if (total_page_i == total_page_sp) {
						listView.setPullLoadEnable(false);
					}
				}
			}, 2000);
		}
	}
}
