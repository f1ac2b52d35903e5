/*
 * Shows a paged list of delivery stores, a category drop-down that restarts the list, and a
 * five-page banner that rotates on its own. onCreate starts two requests: the store list for
 * category 6 and the banner posters. The first page of stores, once parsed, triggers the category
 * request, and that reply closes the shared progress dialog. onLoadMore fetches later pages by
 * sending the page count in total_page_i with the category in catid_show. Many callbacks check
 * isDestroy, which onDestroy sets, before touching the UI.
 */
package com.cyvaza.srs.main.cywm;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.CywmMenuAdapter;
import com.cyvaza.srs.adapter.FoodBuyAdapter;
import com.cyvaza.srs.adapter.ImageDownloader;
import com.cyvaza.srs.bean.IndexCywmStr;
import com.cyvaza.srs.bean.SellerInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.Tools;
import com.cyvaza.srs.tools.XListView;
import com.cyvaza.srs.tools.XListView.IXListViewListener;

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

public class IndexCywm extends Fragment implements OnClickListener, OnTouchListener, IXListViewListener {
	private XListView listView;
	private View back_top_layout, rl_login_menu_top;
	private ImageView imgleftarrow, imgrightmenu;
	private TextView textView_title;
	private CywmMenuAdapter cywmMenuAdapter;
	private ListView popu_listview;
	private PopupWindow popupWindow;
	/**
	 * The five banner page views built by initAllItems; the pager adapter, the page listener and
	 * the rotation Runnable all index into this list.
	 */
	private ArrayList<View> items = new ArrayList<View>();
	private FoodBuyAdapter foodBuyAdapter;
	/**
	 * Stores shown in listView. Every FoodBuyAdapter built here wraps this same list, so appending
	 * to it and calling notifyDataSetChanged adds rows without a new adapter.
	 */
	private List<SellerInfo> list = new ArrayList<SellerInfo>();
	public CustomProgressDialog progressDialog;
	/**
	 * Page count from the last store reply; onLoadMore only requests pages up to this number.
	 */
	private int total_page;
	/**
	 * Category entries, each a map with keys catid and catname, filled by getMenuList and read by
	 * the popup's adapter and click handler.
	 */
	private List<Map<String, String>> list_menu = new ArrayList<Map<String, String>>();
	private boolean isDestroy = false;
	private List<IndexCywmStr> strs = new ArrayList<IndexCywmStr>();
	private ImageDownloader mDownloader;
	private ViewPager pager;
	/**
	 * One radio id per banner page, in page order; the pager code indexes it with the page number,
	 * so it needs an entry for each of the five pages.
	 */
	private int[] radioButtonID = { R.id.page0_cywm, R.id.page1_cywm, R.id.page2_cywm, R.id.page3_cywm, R.id.page4_cywm };
	private Handler mHandler;
	private RadioGroup mGroup;
	private RadioButton rg_one, rg_two, rg_three, rg_four, rg_five;
	private Runnable runnable;
	private Runnable mPagerAction;
	private int mCurrentItem = 0;
	/**
	 * Number of built banner pages; while it is zero the rotation Runnable only reschedules
	 * itself.
	 */
	private int mItem;
	/**
	 * Makes the first rotation tick show page 0 instead of advancing.
	 */
	private boolean isFrist = true;
	/**
	 * Page number last requested; it starts at 1 because the first request, sent with an empty
	 * page value, counts as page one.
	 */
	private int total_page_i = 1;
	/**
	 * Category of the last store request, reused by onLoadMore so added pages stay in the same
	 * category.
	 */
	private String catid_show;//正在显示的列表
	private FinalBitmap fbit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (list != null) {
			list.clear();
		}
		// 加载外卖数据
		if (Tools.isConnectingToInternet(getActivity())) {
			// This category value is also sent by getMenuList.
			getCywmStore("6", "");
		} else {
			Tools.toast(getActivity(), "网络不可用！");
		}
		// 加载轮滑图
		if (Tools.isConnectingToInternet(getActivity())) {
			// This runs after the store request has opened its dialog, so showProgress here
			// cancels that dialog and replaces it; getMenuList's reply later closes the
			// replacement.
			getImgViewpageCywm();
		} else {
			Tools.toast(getActivity(), "网络不可用！");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.canyingwaimai_fragment, container, false);

		back_top_layout = parentView.findViewById(R.id.login_city_top_layout);
		rl_login_menu_top = parentView.findViewById(R.id.rl_login_menu_top);
		imgleftarrow = (ImageView) parentView.findViewById(R.id.login_city_top);
		imgleftarrow.setBackgroundResource(R.drawable.left_arrow);
		imgleftarrow.setVisibility(View.VISIBLE);
		back_top_layout.setOnClickListener(this);
		rl_login_menu_top.setOnClickListener(this);
		textView_title = (TextView) parentView.findViewById(R.id.login_title_top);
		textView_title.setText("餐饮外卖");
		textView_title.setVisibility(View.VISIBLE);

		imgrightmenu = (ImageView) parentView.findViewById(R.id.login_menu_top);
		imgrightmenu.setBackgroundResource(R.drawable.select);
		imgrightmenu.setVisibility(View.VISIBLE);
		listView = (XListView) parentView.findViewById(R.id.listview_cywm_zy);
		// Only bottom load-more is used here; onRefresh does nothing.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		mHandler = new Handler();

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentManager fm = getFragmentManager();
				// 开启Fragment事务
				FragmentTransaction ft = fm.beginTransaction();
				CywmDetails cywmDetails = new CywmDetails();
				Bundle bundle = new Bundle();
				// Row 0 of listView is not a store, so row n maps to list entry n-1 and a tap on
				// row 0 does nothing.
				if (position > 0) {

					bundle.putString("store_id", list.get(position - 1).getStore_id());
					bundle.putString("title", list.get(position - 1).getStore_name());
					cywmDetails.setArguments(bundle);
					// The detail fragment is pushed onto the first fragment stack and then added
					// from it, keeping that stack in step with what onClick pops on back.
					IndexFragment.fragmentStack.get(0).pushActivity(cywmDetails);
					ft.add(R.id.realtabcontent_fragmentlayout, IndexFragment.fragmentStack.get(0).currentActivity());
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		});
		initPopupWindowView();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// A background drawable lets outside touches and the back key dismiss the popup;
		// setOutsideTouchable alone is not enough for that.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		pager = (ViewPager) parentView.findViewById(R.id.whatsnew_viewpager_cywm);
		mGroup = (RadioGroup) parentView.findViewById(R.id.radioGroup_cywm);
		rg_one = (RadioButton) parentView.findViewById(R.id.page0_cywm);
		rg_two = (RadioButton) parentView.findViewById(R.id.page1_cywm);
		rg_three = (RadioButton) parentView.findViewById(R.id.page2_cywm);
		rg_four = (RadioButton) parentView.findViewById(R.id.page3_cywm);
		rg_five = (RadioButton) parentView.findViewById(R.id.page4_cywm);
		// Weight 1 on each button gives the five indicator dots equal shares of the group's width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(0, 0, 0, 0);
		rg_one.setLayoutParams(lp);
		rg_two.setLayoutParams(lp);
		rg_three.setLayoutParams(lp);
		rg_four.setLayoutParams(lp);
		rg_five.setLayoutParams(lp);
		return parentView;
	}

	private void initPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = LayoutInflater.from(getActivity()).inflate(R.layout.cywm_menu_listview, null);
		// 创建PopupWindow实例,
		popupWindow = new PopupWindow(customView, SConfig.screen_width * 1 / 3, SConfig.screen_height * 2 / 5);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popu_listview = (ListView) customView.findViewById(R.id.cywm_menu_listview);
		cywmMenuAdapter = new CywmMenuAdapter(getActivity(), list_menu);
		popu_listview.setAdapter(cywmMenuAdapter);
		popu_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switching category restarts paging: the list is emptied, the counter goes back
				// to 1, and load-more is enabled again because an earlier last page may have
				// turned it off.
				if (list != null) {
					list.clear();
				}
				total_page_i = 1;
				listView.setPullLoadEnable(true);
				if (Tools.isConnectingToInternet(getActivity())) {
					getCywmStore(list_menu.get(position).get("catid"), "");
				} else {
					Tools.toast(getActivity(), "网络不可用！");
				}
				// The new adapter wraps the now-empty list at once, so old rows vanish before the
				// reply arrives; the first-page reply then builds its own adapter.
				foodBuyAdapter = new FoodBuyAdapter(getActivity(), list, listView);
				listView.setAdapter(foodBuyAdapter);
				foodBuyAdapter.notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:// 返回
			// Pops only when another fragment lies under this one, so the bottom fragment of the
			// stack is never removed.
			if (IndexFragment.fragmentStack.get(0).getFragmentSize() > 1) {
				IndexFragment.fragmentStack.get(0).popActivity(IndexFragment.fragmentStack.get(0).currentActivity());
			}
			break;
		case R.id.rl_login_menu_top:// 列表
			if (Tools.isConnectingToInternet(getActivity())) {
				// Drops the category menu 5 pixels below the tapped header area.
				popupWindow.showAsDropDown(v, 0, 5);
			} else {
				Tools.toast(getActivity(), "网络不可用！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returning true consumes every touch handed to this listener.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Touches on empty parts of the root layout are consumed here instead of reaching views
		// stacked beneath this fragment.
		view.setOnTouchListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The String parameter hides the int field of the same name. An empty value marks a first
	 * load: it shows the dialog, builds a new adapter and then requests the categories. Any other
	 * value appends that page to the existing adapter.
	 */
	private void getCywmStore(String catid, final String total_page_i) {
		if (total_page_i.equals("")) {
			showProgress(R.string.dialog_msg, true);
		}
		catid_show = catid;
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("area_id", MyApplication.cityId);
		params.put("catid", catid);
		// On a first load the server receives an empty page value.
		params.put("page", total_page_i);
		params.put("lng", String.valueOf(MyApplication.lng));
		params.put("lat", String.valueOf(MyApplication.lat));
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/content/get_store_lists.json", params, new AjaxCallBack<Object>() {

				public void onStart() {
					super.onStart();
				}

				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject object = new JSONObject(t.toString());
						if (object.getString("code").equals("200")) {
							JSONObject active = object.getJSONObject("data");
							// Kept so onLoadMore knows when to stop asking for pages.
							total_page = Integer.valueOf(active.getString("total_page"));
							JSONArray active_array = active.getJSONArray("list");
							for (int i = 0; i < active_array.length(); i++) {
								JSONObject active_obj = active_array.getJSONObject(i);
								JSONObject active_image = active_obj.getJSONObject("image");
								SellerInfo sellerInfo = new SellerInfo();

								sellerInfo.setStore_id(active_obj.getString("store_id"));
								sellerInfo.setStore_name(active_obj.getString("store_name"));
								sellerInfo.setScore(active_obj.getString("score"));
								sellerInfo.setMonth_sales(active_obj.getString("month_sales"));
								sellerInfo.setImg_path(active_image.getString("img_path"));
								sellerInfo.setThumb_path(active_image.getString("thumb_path"));
								sellerInfo.setLng(active_obj.getString("lng"));
								sellerInfo.setLat(active_obj.getString("lat"));
								sellerInfo.setDelivery_time(active_obj.getString("delivery_time"));
								sellerInfo.setDelivery_price(active_obj.getString("delivery_price"));
								sellerInfo.setDistance(active_obj.getString("distance"));
								Log.i("--213-1-", active_obj.getString("distance"));
								list.add(sellerInfo);
							}
							// An empty list after parsing means the category has no stores at all,
							// so load-more is turned off.
							if (list.size() == 0) {
								if (!isDestroy) {
									Toast.makeText(getActivity(), "请重新加载", Toast.LENGTH_LONG).show();
									listView.setPullLoadEnable(false);
								}

							}
							// With a single page there is nothing more to load.
							if (total_page == 1) {
								listView.setPullLoadEnable(false);
							}
							// Example: a category switch sends "" and gets a fresh adapter;
							// onLoadMore sends "2" and only refreshes the current one.
							if (total_page_i.equals("")) {
								if (!isDestroy) {
									foodBuyAdapter = new FoodBuyAdapter(getActivity(), list, listView);
									listView.setAdapter(foodBuyAdapter);
								}

							} else {
								if (!isDestroy) {
									foodBuyAdapter.notifyDataSetChanged();
								}

							}
							// The dialog from a first load stays open until getMenuList's reply or
							// failure closes it.
							if (total_page_i.equals("")) {
								if (!isDestroy) {
									getMenuList();
								}

							}
							return;
						} else {
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
							}
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
			});
		}

	}

	private void getMenuList() {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("catid", "6");
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/content/get_cates.json", params, new AjaxCallBack<Object>() {

				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}// 出错时关闭小菊花
						return;
					}
				}

				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Cleared before parsing so a repeat call after each category switch does not
					// duplicate entries.
					if (list_menu.size() > 0) {
						list_menu.clear();
					}
					try {
						JSONObject object = new JSONObject(t.toString());
						if (object.getString("code").equals("200")) {
							JSONArray jsonarray = object.getJSONArray("data");
							for (int i = 0; i < jsonarray.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject obj = jsonarray.getJSONObject(i);
								map.put("catid", obj.getString("catid"));
								map.put("catname", obj.getString("catname"));
								list_menu.add(map);
							}
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
							return;
						} else {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							if (!isDestroy) {
								Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
							}
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}

			});
		}
	}

	/**
	 * Any earlier dialog is cancelled first, so progressDialog always refers to the latest one
	 * shown.
	 */
	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null)
			progressDialog.cancel();
		progressDialog = new CustomProgressDialog(getActivity(), getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void getImgViewpageCywm() {
		// The dialog opened here replaces the store request's dialog, since both requests start in
		// onCreate.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("spaceid", "2");
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/common/get_poster.json", params, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();
					Log.i("onStart", "执行首页轮滑图");
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject jsonObject = new JSONObject(t.toString());
						if (jsonObject.getString("code").equals("200")) {
							JSONArray array = jsonObject.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								JSONObject jsonImage = object.getJSONObject("image");
								IndexCywmStr indexCywmStr = new IndexCywmStr();

								indexCywmStr.setImg_path(jsonImage.getString("img_path"));
								indexCywmStr.setThumb_path(jsonImage.getString("thumb_path"));
								// Entries are appended, and initAllItems uses at most the first
								// five.
								strs.add(indexCywmStr);
							}
							// Builds the pager from strs once the poster reply is parsed.
							initViewPage();
						} else {
							if (!isDestroy) {
								Toast.makeText(getActivity(), "请重新加载", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	protected void initViewPage() {

		initAllItems();

		pager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(View container, int position) {
				// The adapter counts five pages and items holds five views, so the modulo maps
				// each position to its own view.
				View layout = items.get(position % items.size());
				pager.addView(layout);
				return layout;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				View layout = items.get(position % items.size());
				pager.removeView(layout);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				// Fixed at five, to match the five views from initAllItems and the five radio ids.
				return 5;
			}
		});

		pager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(final int position) {
				// position is already below five, so the modulo leaves it unchanged; checking the
				// matching radio button keeps the dots in step with swipes and auto-rotation
				// alike.
				mCurrentItem = position % items.size();
				pager.setCurrentItem(mCurrentItem);
				mGroup.check(radioButtonID[mCurrentItem]);
				// A fresh listener is set on each selection and shows the page number as a toast
				// when the banner image is tapped.
				items.get(position).findViewById(R.id.tuijian_header_img).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(getActivity(), position + "", 1000).show();
					}
				});
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {

			}

		});

		mPagerAction = new Runnable() {
			@Override
			public void run() {
				// Ticks go 0, 1, 2, 3, 4, 0 and so on: the first tick shows page 0, and later
				// ticks advance and wrap after the last page.
				if (mItem != 0) {
					if (isFrist) {
						mCurrentItem = 0;
						isFrist = false;
					} else {

						if (mCurrentItem == items.size() - 1) {
							mCurrentItem = 0;
						} else {
							mCurrentItem++;
						}
					}
					pager.setCurrentItem(mCurrentItem);
					mGroup.check(radioButtonID[mCurrentItem]);
				}
				// Reposts itself every 2.5 seconds, whether or not a page was shown.
				pager.postDelayed(mPagerAction, 2500);
			}
		};
		// The first tick runs 100 ms after the pager is set up.
		pager.postDelayed(mPagerAction, 100);
	}

	private void initAllItems() {
		if (items != null) {
			items.clear();
		}
		// Builds exactly five pages. With three poster images, pages 0 to 2 load those images and
		// pages 3 and 4 show the placeholder drawable.
		for (int i = 0; i < 5; i++) {
			if (i < strs.size()) {
				items.add(initPagerItem(strs.get(i).getImg_path()));
			} else {
				items.add(initPagerItem());
			}
		}
		// After this mItem is five, so the rotation Runnable starts moving pages.
		mItem = items.size();
	}

	private View initPagerItem() {
		LayoutInflater inflater = getLayoutInflater(getArguments());
		View layout = inflater.inflate(R.layout.index_lunhua_item, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.tuijian_header_img);
		imageView.setImageResource(R.drawable.zwtp);
		return layout;
	}

	private View initPagerItem(String img_path) {
		LayoutInflater inflater = getLayoutInflater(getArguments());
		View layout = inflater.inflate(R.layout.index_lunhua_item, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.tuijian_header_img);
		fbit = FinalBitmap.create(getActivity());
		// Loads the image at img_path into the page's ImageView.
		fbit.display(imageView, img_path);
		return layout;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Example: with total_page 3, the first call requests page 2 and the second requests page
		// 3, which turns load-more off; a third call goes past 3 and requests nothing.
		total_page_i++;
		if (total_page_i <= total_page) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getCywmStore(catid_show, String.valueOf(total_page_i));
					// The footer is reset as soon as the request starts, without waiting for its
					// reply.
					onLoad();
					if (total_page_i == total_page) {
						listView.setPullLoadEnable(false);
					}
				}
			}, 2000);
		}
	}

	/**
	 * Ends any refresh or load-more animation in the list and sets the refresh-time label.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// From here on, callbacks that check this flag skip their UI work.
		isDestroy = true;

	}

}
