/*
 * Home screen fragment that shows the current city, a customer-service entry, six shortcut tiles
 * and a five-page auto-rotating banner. When the device is online, onCreateView starts a chain:
 * getData fetches the city tree, then on success getFragmentViewImage fetches banner posters, then
 * on success initViewPage builds the pager and starts the rotation timer. The city picker is two
 * popups, where choosing a first-level city fills the second popup from city_two, and choosing an
 * entry there writes MyApplication.cityId and cityName. The isDestroy flag lets the network
 * callbacks skip UI work once the fragment is destroyed.
 */
package com.cyvaza.srs.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.CityShouYeInfoAdapter;
import com.cyvaza.srs.adapter.CityShouYeLevelTwoAdapter;
import com.cyvaza.srs.adapter.ImageDownloader;
import com.cyvaza.srs.bean.CityShouYeInfo;
import com.cyvaza.srs.bean.CityShouYeLevelTwo;
import com.cyvaza.srs.bean.IndexXhdgStr;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.blsc.IndexBlscActivity;
import com.cyvaza.srs.main.cywm.IndexCywm;
import com.cyvaza.srs.main.ggys.IndexYsListview;
import com.cyvaza.srs.main.jz.IndexJzListview;
import com.cyvaza.srs.main.xhdg.FlowercakeHfxy;
import com.cyvaza.srs.main.xhdg.IndexXhdg;
import com.cyvaza.srs.main.xy.IndexXyListview;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.Tools;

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
 * 首页界面
 * 
 */
public class Fragment1 extends Fragment implements View.OnClickListener
{

	// 定位相关
	private LocationClient mLocationClient;

	/**
	 * Header views; tapping city_top_layout toggles the first city popup.
	 */
	private TextView city, kf;// 城市和客服
	private TextView textView_title;// 中间标题
	private PopupWindow popupWindow, popupWindow_city;
	/**
	 * popu_listview lists first-level cities; popu_listview_city lists the second-level entries of
	 * the chosen one.
	 */
	private ListView popu_listview, popu_listview_city;// 二级联动菜单
	/**
	 * Filled once by getData in server order; the first popup's adapter holds this same list, and
	 * its click position indexes it.
	 */
	public List<CityShouYeInfo> city_list = new ArrayList<CityShouYeInfo>();// 首页城市列表实体集合
	private CityShouYeInfoAdapter cityShouYeInfoAdapter;// 首页城市列表适配器
	private CityShouYeInfo cityShouYeInfo_list;// 首页城市列表实体
	private CityShouYeLevelTwoAdapter cityShouYeLevelTwoAdapter;// 首页二级城市栏目适配器
	private CityShouYeLevelTwo cityShouYeLevelTwo_list;// 首页二级城市实体
	/**
	 * Every sublevel entry of every first-level city, appended in one flat list; the popup click
	 * handler picks entries out by parent_id, so it does not rely on the per-parent setter.
	 */
	public List<CityShouYeLevelTwo> city_two = new ArrayList<CityShouYeLevelTwo>();
	/**
	 * Rows for the second popup, cleared and rebuilt on each first-level click; each map has keys
	 * "id" and "name", which the second popup's click handler reads back.
	 */
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();// 二级联动菜单集合
	/**
	 * Replaced by showProgress; dismissed by whichever request in the chain ends first with a
	 * failure, or by the poster request on success.
	 */
	public CustomProgressDialog progressDialog;// 自定义进度条
	private FinalHttp fh;// 联网
	private FinalBitmap fbit;

	private ViewPager pager;

	private ImageDownloader mDownloader;
	private RadioGroup mGroup;
	private RadioButton rg_one, rg_two, rg_three, rg_four, rg_five;
	/**
	 * Indexed by mCurrentItem, so it must keep one id per banner page in page order (five,
	 * matching initAllItems and getCount).
	 */
	private int[] radioButtonID = { R.id.homepage_page0, R.id.homepage_page1,
			R.id.homepage_page2, R.id.homepage_page3, R.id.homepage_page4 };// RadioButton结构

	/**
	 * Poster entries from get_poster.json in server order; index i feeds banner page i, both for
	 * the image and for the store opened on tap.
	 */
	private List<IndexXhdgStr> strs = new ArrayList<IndexXhdgStr>();
	/**
	 * Page count set by initAllItems; the rotation timer only moves the pager when it is non-zero.
	 */
	private int mItem;
	private Runnable runnable;
	private Runnable mPagerAction;
	private ArrayList<View> items = new ArrayList<View>();
	/**
	 * Index of the banner page shown, shared by onPageSelected and the rotation timer so a manual
	 * swipe resumes rotation from the new page.
	 */
	private int mCurrentItem = 0;
	/**
	 * Makes the timer's first tick show page 0 instead of advancing.
	 */
	private boolean isFrist = true;
	/**
	 * Touch-down and touch-up coordinates used to tell a tap from a swipe on the banner.
	 */
	private float x1 = 0, x2 = 0, y1 = 0, y2 = 0;

	// 首页控件
	private View lincywm, linxhdg, linjz, linxy, linblsc, linggyh;// 特产五谷
																	// 鲜花点果
																	// 家禽
																	// 小吃美食
																	// 保利商城
																	// 在家预约
	private View city_top_layout, kf_top;// 城市布局，客服布局

	/**
	 * Set in onDestroy; the network callbacks check it before touching the dialog, toasts or the
	 * pager.
	 */
	private boolean isDestroy = false;

	/**
	 * Builds the view, wires every click target to onClick, and only when a network connection is
	 * reported starts the city request and configures and starts location; the popups are built in
	 * both cases. The banner pager is only looked up here and gets its adapter later, after the
	 * poster request succeeds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View parentView = inflater.inflate(R.layout.homepage, container, false);
		city_top_layout = parentView.findViewById(R.id.login_city_top_layout);
		city = (TextView) parentView.findViewById(R.id.login_city_name);
		city.setText(MyApplication.cityName);
		city.setVisibility(View.VISIBLE);
		city_top_layout.setOnClickListener(this);
		textView_title = (TextView) parentView.findViewById(R.id.login_title_top);
		textView_title.setText("52便利");
		textView_title.setVisibility(View.VISIBLE);
		kf_top = parentView.findViewById(R.id.rl_login_menu_top);
		kf_top.setOnClickListener(this);
		kf = (TextView) parentView.findViewById(R.id.login_title_kf);
		kf.setText("客服");
		kf.setVisibility(View.VISIBLE);
		lincywm = parentView.findViewById(R.id.lincywm);
		lincywm.setOnClickListener(this);
		linxhdg = parentView.findViewById(R.id.linxhdg);
		linxhdg.setOnClickListener(this);
		linjz = parentView.findViewById(R.id.linjz);
		linjz.setOnClickListener(this);
		linxy = parentView.findViewById(R.id.linxy);
		linxy.setOnClickListener(this);
		linblsc = parentView.findViewById(R.id.linblsc);
		linblsc.setOnClickListener(this);
		linggyh = parentView.findViewById(R.id.linggyh);
		linggyh.setOnClickListener(this);
		// 初始化定位信息监听
		mLocationClient = ((MyApplication) getActivity().getApplication()).mLocationClient;

		// 判断是否连接网络
		if (Tools.isConnectingToInternet(getActivity()))
		{
			// 连接网络
			// 获取首页城市联动菜单信息
			getData();
			
			// Options must be set before start so the first scan uses the 5000 ms interval and
			// chosen mode.
			InitLocation();
			mLocationClient.start();
		}
		else
		{
			Tools.toast(getActivity(), "网络不可用！");
		}

		// Both popups are created before any click can reach onClick or the first popup's item
		// handler, which dereference them.
		initPopupWindowView();// 初始化二级联动菜单
		// 让popuwindow 点击它之外的区域能够退出
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// A background drawable is set so that outside touches reach the popup and close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		initPopupWindowViewCity();// 初始化二级联动菜单
		// 让popuwindow 点击它之外的区域能够退出
		popupWindow_city.setTouchable(true);
		popupWindow_city.setFocusable(true);
		popupWindow_city.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_city.setOutsideTouchable(true);

		// 开始获取图片轮播
		pager = (ViewPager) parentView.findViewById(R.id.whatsnew_viewpager);

		mGroup = (RadioGroup) parentView.findViewById(R.id.radioGroup1);
		rg_one = (RadioButton) parentView.findViewById(R.id.homepage_page0);
		rg_two = (RadioButton) parentView.findViewById(R.id.homepage_page1);
		rg_three = (RadioButton) parentView.findViewById(R.id.homepage_page2);
		rg_four = (RadioButton) parentView.findViewById(R.id.homepage_page3);
		rg_five = (RadioButton) parentView.findViewById(R.id.homepage_page4);
		// Weight 1.0 with zero margins spreads the five indicator buttons evenly across the group.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		lp.setMargins(0, 0, 0, 0);
		rg_one.setLayoutParams(lp);
		rg_two.setLayoutParams(lp);
		rg_three.setLayoutParams(lp);
		rg_four.setLayoutParams(lp);
		rg_five.setLayoutParams(lp);

		return parentView;
	}

	/**
	 * 获取首页城市联动菜单信息
	 */
	private void getData()
	{
		showProgress(R.string.dialog_msg, true);// 显示加载框
		fh = new FinalHttp();
		// 请求的地址
		fh.get(getResources().getString(R.string.baseUrl)
				+ "/api/common/area_lists.json", new AjaxCallBack<Object>()
		{

			@Override
			public void onStart()
			{
				super.onStart();

			}

			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				if (!isDestroy)
				{
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				try
				{
					JSONObject object = new JSONObject(t.toString());
					// The server reports success in the body's "code" field as the string "200",
					// independent of the HTTP status.
					if (object.getString("code").equals("200"))
					{
						// 获取成功
						// 获取数据成功,解析数据
						JSONArray parent_array = object.getJSONArray("data");
						for (int i = 0; i < parent_array.length(); i++)
						{
							JSONObject parent_obj = parent_array
									.getJSONObject(i);
							// 一级实体设置数据
							CityShouYeInfo city_parent = new CityShouYeInfo();
							city_parent.setId(parent_obj.getString("id"));
							city_parent.setName(parent_obj.getString("name"));
							city_parent.setParent_id(parent_obj
									.getString("parent_id"));
							city_parent.setLevel(parent_obj.getString("level"));

							// 取子城市数据
							JSONArray city_array = parent_obj
									.getJSONArray("sublevel");
							for (int j = 0; j < city_array.length(); j++)
							{
								JSONObject city_obj = city_array
										.getJSONObject(j);
								// 二级实体设置数据
								CityShouYeLevelTwo city = new CityShouYeLevelTwo();
								city.setId(city_obj.getString("id"));
								city.setLevel(city_obj.getString("level"));
								city.setName(city_obj.getString("name"));
								city.setParent_id(city_obj
										.getString("parent_id"));
								city_two.add(city);
							}
							// Every parent receives the same shared city_two list, which by then
							// holds the sublevels of all parents parsed so far.
							city_parent.setCityshouye_two(city_two);// 设置二级数据给一级
							city_list.add(city_parent);
						}

						// Started only after the city data parsed, so the dialog shown above stays
						// up across both requests.
						getFragmentViewImage();// 获取轮播图片信息

					}
					else
					{
						// 获取失败
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "获取城市数据失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 获取广告图片信息
	 */
	private void getFragmentViewImage()
	{
		fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("spaceid", "1");// 首页标识
		if (!isDestroy)
		{
			// 请求的地址
			fh.post(getResources().getString(R.string.baseUrl)
					+ "/api/common/get_poster.json", params,
					new AjaxCallBack<Object>()
					{

						@Override
						public void onStart()
						{
							super.onStart();

						}

						@Override
						public void onFailure(Throwable t, String strMsg)
						{
							super.onFailure(t, strMsg);
							if (!isDestroy)
							{
								if (progressDialog.isShowing())
								{
									progressDialog.dismiss();
								}
								Toast.makeText(getActivity(), "加载数据失败",
										Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onSuccess(Object t)
						{
							super.onSuccess(t);
							if (isDestroy)
							{
								return;
							}
							try
							{
								Log.i("---212-3---", t.toString());
								JSONObject jsonObject = new JSONObject(t.toString());
								if (jsonObject.getString("code").equals("200"))
								{
									JSONArray array = jsonObject.getJSONArray("data");
									for (int i = 0; i < array.length(); i++)
									{
										JSONObject jsonItem = array.getJSONObject(i);
										JSONObject jsonImage = jsonItem.getJSONObject("image");
										IndexXhdgStr indexXhdgStr = new IndexXhdgStr();
										indexXhdgStr.setImg_path(jsonImage.getString("img_path"));
										indexXhdgStr.setThumb_path(jsonImage.getString("thumb_path"));
										indexXhdgStr.setStore_id(jsonItem.getString("store_id"));
										indexXhdgStr.setTitle(jsonItem.getString("title"));
										strs.add(indexXhdgStr);
									}
									// 获取数据成功,解析数据
									if (progressDialog.isShowing())
									{
										progressDialog.dismiss();
									}
									initViewPage();
								}
								else
								{
									// 获取失败
									if (progressDialog.isShowing())
									{
										progressDialog.dismiss();
									}
									Toast.makeText(getActivity(), "获取首页轮播数据失败",
											Toast.LENGTH_SHORT).show();
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
		}

	}

	/**
	 * Builds five page views, installs a fixed-count adapter and a page listener, then posts the
	 * rotation runnable. Each page selection replaces the pager's touch listener with one bound to
	 * that position, so a tap opens the store of the poster at the current page.
	 */
	private void initViewPage()
	{
		initAllItems();
		pager.setAdapter(new PagerAdapter()
		{

			@Override
			public Object instantiateItem(View container, int position)
			{
				// The modulo maps a position onto the five prebuilt views; with getCount at 5 the
				// position and the index are equal.
				View layout = items.get(position % items.size());
				pager.addView(layout);// 添加当前view
				return layout;
			}

			@Override
			public void destroyItem(View container, int position, Object object)
			{
				View layout = items.get(position % items.size());
				pager.removeView(layout);
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public int getCount()
			{
				// Fixed at five to match the five views from initAllItems and the five ids in
				// radioButtonID.
				return 5;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(final int position)
			{
				// Keeps the timer's index in step with manual swipes, so rotation continues from
				// the page the user chose.
				mCurrentItem = position % items.size();
				pager.setCurrentItem(mCurrentItem);
				mGroup.check(radioButtonID[mCurrentItem]);// 设置对应的 RadioButton 选中

				// Replaced on every selection so the captured position always matches the page on
				// screen.
				pager.setOnTouchListener(new View.OnTouchListener()
				{

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							x1 = event.getX();
							y1 = event.getY();
							break;
						case MotionEvent.ACTION_UP:
							x2 = event.getX();
							y2 = event.getY();
							// 点击或轻微右滑时视为点击
							if ((x1 < x2 && (x2 - x1) < 50) || x1 == x2)
							{
								// 进入对应的花卉店
								FragmentManager fm = getFragmentManager();
								FragmentTransaction ft = fm.beginTransaction();
								FlowercakeHfxy hfxyDetails = new FlowercakeHfxy();
								Bundle bundle = new Bundle();
								// Page n uses strs.get(n) only when at least n+1 posters arrived;
								// placeholder pages open the detail fragment with an empty bundle.
								if (position == 0)
								{
									if (strs.size()>=1)
									{
										bundle.putString("storeId", strs.get(0).getStore_id());
										bundle.putString("titleName", strs.get(0).getTitle());
									}
									
								}
								else if (position == 1)
								{
									if (strs.size()>=2)
									{
										bundle.putString("storeId", strs.get(1).getStore_id());
										bundle.putString("titleName", strs.get(1).getTitle());
									}
									
								}
								else if (position == 2)
								{
									if (strs.size()>=3)
									{
										bundle.putString("storeId", strs.get(2).getStore_id());
										bundle.putString("titleName", strs.get(2).getTitle());
									}
									
								}
								else if (position == 3)
								{
									if (strs.size()>=4)
									{
										bundle.putString("storeId", strs.get(3).getStore_id());
										bundle.putString("titleName", strs.get(3).getTitle());
									}
									
								}
								else if (position == 4)
								{
									if (strs.size()>=5)
									{
										bundle.putString("storeId", strs.get(4).getStore_id());
										bundle.putString("titleName", strs.get(4).getTitle());
									}
									
								}
								hfxyDetails.setArguments(bundle);
								// The detail fragment is pushed onto the first stack in
								// IndexFragment.fragmentStack, and that stack's current entry is
								// what gets added to the shared content container.
								IndexFragment.fragmentStack.get(0).pushActivity(
										hfxyDetails);
								ft.add(
										R.id.realtabcontent_fragmentlayout,
										IndexFragment.fragmentStack.get(0)
												.currentActivity());
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
								ft.addToBackStack(null);
								ft.commit();
							}
							break;
						}
						// Returning false leaves the event to the ViewPager, so swiping still
						// works after a tap is detected.
						return false;
					}
				});
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		mPagerAction = new Runnable()
		{

			@Override
			public void run()
			{
				// On the first tick it selects page 0 and clears isFrist; later ticks advance by
				// one and wrap, e.g. with five items, index 4 goes to 0.
				if (mItem != 0)
				{
					if (isFrist)
					{
						mCurrentItem = 0;
						isFrist = false;
					}
					else
					{
						if (mCurrentItem == items.size() - 1)
						{
							mCurrentItem = 0;
						}
						else
						{
							mCurrentItem++;
						}
					}
					pager.setCurrentItem(mCurrentItem);
					mGroup.check(radioButtonID[mCurrentItem]);// 设置对应的
																// RadioButton
																// 选中
				}
				// Reposts itself every 2500 ms on the pager's handler, so the rotation keeps
				// running on the main thread.
				pager.postDelayed(mPagerAction, 2500);// 递归
			}
		};
		pager.postDelayed(mPagerAction, 100);// 100毫秒后执行mPagerAction线程
	}

	/**
	 * Routes header and tile clicks: the city header toggles the first popup below it, the
	 * customer-service area and four tiles start activities, and the lincywm and linxhdg tiles
	 * push a fragment onto IndexFragment's first stack and add it to the shared container with
	 * back-stack support.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.login_city_top_layout:// 城市布局
			if (popupWindow != null && popupWindow.isShowing())
			{
				popupWindow.dismiss();
			}
			else
			{
				// Drops the popup 5 px below the header view.
				popupWindow.showAsDropDown(v, 0, 5);
			}
			break;
		case R.id.rl_login_menu_top:// 客服跳转
			Intent intentkf = new Intent();
			intentkf.setClass(getActivity(), IndexKfActivity.class);
			startActivity(intentkf);
			break;

		case R.id.lincywm:// 跳转到土特产
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			IndexFragment.fragmentStack.get(0).pushActivity(new IndexCywm());
			ft.add(R.id.realtabcontent_fragmentlayout,
					IndexFragment.fragmentStack.get(0).currentActivity());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.linxhdg:// 跳转到鲜花点果
			FragmentManager fm_xhdg = getFragmentManager();
			FragmentTransaction ft_xhdg = fm_xhdg.beginTransaction();
			IndexFragment.fragmentStack.get(0).pushActivity(new IndexXhdg());
			ft_xhdg.add(R.id.realtabcontent_fragmentlayout,
					IndexFragment.fragmentStack.get(0).currentActivity());
			ft_xhdg.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft_xhdg.addToBackStack(null);
			ft_xhdg.commit();
			break;
		case R.id.linjz:// 跳转到家禽
			Intent intentjz = new Intent();
			intentjz.setClass(getActivity(), IndexJzListview.class);
			getActivity().startActivity(intentjz);
			break;
		case R.id.linxy:// 跳转到小吃
			Intent intentxy = new Intent();
			intentxy.setClass(getActivity(), IndexXyListview.class);
			getActivity().startActivity(intentxy);
			break;
		case R.id.linblsc:// 跳转到保利商城
			Intent intentblsc = new Intent();
			intentblsc.setClass(getActivity(), IndexBlscActivity.class);
			getActivity().startActivity(intentblsc);
			break;
		case R.id.linggyh:// 跳转到购购预约
			Intent intentggys = new Intent();
			intentggys.setClass(getActivity(), IndexYsListview.class);
			getActivity().startActivity(intentggys);
			break;
		default:
			break;
		}
	}

	// 城市二级联动菜单
	private void initPopupWindowView()
	{
		View customView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popumenu, null);
		popupWindow = new PopupWindow(customView, SConfig.screen_width / 4,
				SConfig.screen_height / 3);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popu_listview = (ListView) customView
				.findViewById(R.id.city_listview_popu);

		cityShouYeInfoAdapter = new CityShouYeInfoAdapter(getActivity(),
				city_list);
		popu_listview.setAdapter(cityShouYeInfoAdapter);

		popu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

				if (list != null)
				{
					// list is the second popup's row source, so it is cleared rather than replaced
					// before rebuilding.
					list.clear();
				}
				for (int i = 0; i < city_two.size(); i++)
				{
					if (city_two.get(i).getParent_id().equals("0"))
					{
						// 没有二级数据时取自身
						if (city_two.get(i).getId()
								.equals(city_list.get(position).getId()))
						{
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", city_two.get(i).getId());
							map.put("name", city_two.get(i).getName());
							list.add(map);
						}
					}
					else if (city_two.get(i).getParent_id()
							.equals(city_list.get(position).getId()))
					{
						// 一级对应的二级数据
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", city_two.get(i).getId());
						map.put("name", city_two.get(i).getName());
						list.add(map);
					}
				}
				cityShouYeLevelTwoAdapter = new CityShouYeLevelTwoAdapter(
						getActivity(), list);
				popu_listview_city.setAdapter(cityShouYeLevelTwoAdapter);
				// Offset by a quarter screen width, the first popup's width, so the second list
				// appears to its right.
				popupWindow_city.showAsDropDown(city_top_layout,
						SConfig.screen_width / 4, 5);
				city.setCompoundDrawables(null, null, null, null);

			}
		});
	}

	// 初始化第二级城市下拉列表
	private void initPopupWindowViewCity()
	{
		View customView_city = LayoutInflater.from(getActivity()).inflate(
				R.layout.popumenu_city, null);
		popupWindow_city = new PopupWindow(customView_city,
				SConfig.screen_width / 4, SConfig.screen_height * 1 / 2);
		popupWindow_city.setAnimationStyle(R.style.AnimationFade);
		popu_listview_city = (ListView) customView_city
				.findViewById(R.id.city_listview_popu_info);
		popu_listview_city.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// 修改城市名称
				city.setText(list.get(position).get("name"));
				MyApplication.cityId = list.get(position).get("id");
				MyApplication.cityName = list.get(position).get("name");
				popupWindow_city.dismiss();
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 自定义加载进度条
	 */
	public void showProgress(int resID, boolean canBack)
	{
		if (progressDialog != null)
		{
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(getActivity(), getResources()
				.getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Placeholder page showing the bundled default image, used when fewer than five posters were
	 * returned.
	 */
	private View initPagerItem()
	{
		LayoutInflater inflater = getLayoutInflater(this.getArguments());
		View layout = inflater.inflate(
				R.layout.index_lunhua_item, null);
		ImageView imageView = (ImageView) layout
				.findViewById(R.id.tuijian_header_img);
		imageView.setImageResource(R.drawable.zwtp);
		return layout;
	}

	/**
	 * Always produces exactly five views: the first min(strs.size(), 5) load poster images and the
	 * rest are placeholders; e.g. 3 posters give 3 image pages and 2 placeholders, and mItem
	 * becomes 5.
	 */
	private void initAllItems()
	{
		if (items != null)
		{
			items.clear();
		}
		for (int i = 0; i < 5; i++)
		{
			if (i < strs.size())
			{
				items.add(initPagerItem(strs.get(i).getImg_path()));
			}
			else
			{
				items.add(initPagerItem());
			}
		}

		mItem = items.size();

	}

	// 创建ViewPage的选项卡
	private View initPagerItem(String img_path)
	{
		LayoutInflater inflater = getLayoutInflater(this.getArguments());
		View layout = inflater.inflate(
				R.layout.index_lunhua_item, null);
		ImageView imageView = (ImageView) layout
				.findViewById(R.id.tuijian_header_img);
		fbit = FinalBitmap.create(getActivity());
		fbit.display(imageView, img_path);
		return layout;
	}

	/**
	 * Configures the shared Baidu location client with the mode and coordinate type held in
	 * tempMode and tempcoor, and a 5000 ms scan interval parsed from a string with 1000 ms as the
	 * fallback.
	 */
	private void InitLocation()
	{
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
		int span = 1000;
		try
		{
			span = Integer.valueOf("5000");
		}
		catch (Exception e)
		{
		}
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为5000ms
		mLocationClient.setLocOption(option);
	}

	/**
	 * These fields are initialized when the fragment is constructed, so they are set before
	 * InitLocation reads them even though they are declared after it.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";

	/**
	 * Stops location updates whenever the fragment leaves the foreground; the client is started
	 * only in onCreateView.
	 */
	@Override
	public void onStop()
	{
		// 停止定位服务
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * Setting the flag after super means later network callbacks stop updating the dialog, toasts
	 * and pager.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isDestroy = true;
	}

}
