/*
 * Shows a store category screen: an auto-rotating five-page banner at the top and a paged list of
 * stores below, for the category given by the intent extras "catid" and "catname". onCreate first
 * requests the banner posters, then init sets up the title bar, the popup category menu and the
 * list, and requests the first page of stores. A successful first-page load then fetches the
 * subcategory menu. Picking a menu entry clears the list and reloads it for that category. Pulling
 * to load more requests the next page for the category in catid_show. The callbacks share list,
 * the page counters, progressDialog and the isDestroy flag.
 */
package com.cyvaza.srs.main.blsc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.BldAdapter;
import com.cyvaza.srs.bean.IndexBlscStr;
import com.cyvaza.srs.bean.SellerInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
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
 * Handles clicks on the two top-bar views, and receives XListView's refresh and load-more
 * callbacks; only load-more is enabled.
 */
public class IndexBldActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener{

	private View bld_top_layout;
	private TextView textView_title;
	private ImageView imgleftarrow;
	
	private View rl_login_menu_top;
	private ImageView imgrightmenu;
	private PopupWindow popupWindow;
	private ListView popu_listview;
	private BlscMenuAdapter blscMenuAdapter;
	private BldAdapter bldAdapter;
	
	/**
	 * Rows shown by BldAdapter; each loaded page is appended, and the list is cleared when a new
	 * category starts loading.
	 */
	private List<SellerInfo> list=new ArrayList<SellerInfo>();
	
	private XListView listView;
	private Handler mHandler;
	
	private CustomProgressDialog progressDialog;
	
	/**
	 * Banner entries parsed from the poster response; only the first five are used.
	 */
	private List<IndexBlscStr> strs=new ArrayList<IndexBlscStr>();
	/**
	 * Indexed by carousel page position, so it must have one id per page, five in all.
	 */
	private int[] radioButtonID={R.id.page0_bld,R.id.page1_bld,R.id.page2_bld,R.id.page3_bld,R.id.page4_bld};
	private ArrayList<View> items =new ArrayList<View>();
	/**
	 * Index of the banner page currently shown; the timer in mPagerAction advances it and
	 * onPageSelected resets it on swipes.
	 */
	private int mCurrentItem = 0;
	private Runnable mPagerAction;
	private ViewPager pager;
	private RadioGroup mGroup;
	private RadioButton rg_one, rg_two, rg_three,rg_four,rg_five;
	/**
	 * Number of banner pages built; while it is zero the timer ticks without moving the pager.
	 */
	private int mItem;
	/**
	 * Makes the first timer tick show page 0 instead of advancing from it.
	 */
	private boolean isFrist=true;
	private FinalBitmap fbit;
	
	/**
	 * Checked before each request is issued and inside the failure callbacks, so they skip the
	 * dialog and toasts once onDestroy has run.
	 */
	private boolean isDestroy=false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}
	
	/**
	 * One-based page counter for the store list; onLoadMore increments it before requesting, and a
	 * menu pick resets it to 1. For example, after the first page it goes to 2 and page "2" is
	 * requested.
	 */
	private int total_page_i=1;
	/**
	 * Updated on every getListviewData call, so load-more pages follow the category picked from
	 * the menu rather than the intent's catid.
	 */
	private String catid_show;//正在显示的列表
	/**
	 * Page count reported by the server for the current category, compared against total_page_i in
	 * onLoadMore.
	 */
	private int total_page;
	
	//侧边栏菜单
	private List<Map<String, String>> list_menu=new ArrayList<Map<String,String>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_blsc_bld);
		// The success callback of this request builds the carousel with pager and mGroup, which
		// are only assigned further down in this method.
		getImgViewpageBlsc();
		init();
		pager = (ViewPager) findViewById(R.id.whatsnew_viewpager_bld);
		mGroup = (RadioGroup) findViewById(R.id.radioGroup_bld);
		// radio按钮对应的单选按钮id
		rg_one = (RadioButton) findViewById(R.id.page0_bld);
		rg_two = (RadioButton) findViewById(R.id.page1_bld);
		rg_three = (RadioButton) findViewById(R.id.page2_bld);
		rg_four = (RadioButton) findViewById(R.id.page3_bld);
		rg_five = (RadioButton) findViewById(R.id.page4_bld);
		// 设置radiobutton的大小
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(0, 0, 0, 0);
		rg_one.setLayoutParams(lp);
		rg_two.setLayoutParams(lp);
		rg_three.setLayoutParams(lp);
		rg_four.setLayoutParams(lp);
		rg_five.setLayoutParams(lp);
	}
	
	private void init(){
		
		textView_title=(TextView) findViewById(R.id.login_title_top);
		textView_title.setText(getIntent().getStringExtra("catname"));
		textView_title.setVisibility(View.VISIBLE);
		
		imgleftarrow=(ImageView) findViewById(R.id.login_city_top);
		imgleftarrow.setBackgroundResource(R.drawable.left_arrow);
		imgleftarrow.setVisibility(View.VISIBLE);
		bld_top_layout=findViewById(R.id.login_city_top_layout);
		bld_top_layout.setOnClickListener(this);
		
		
		rl_login_menu_top=findViewById(R.id.rl_login_menu_top);
		rl_login_menu_top.setOnClickListener(this);
		imgrightmenu=(ImageView) findViewById(R.id.login_menu_top);
		imgrightmenu.setBackgroundResource(R.drawable.select);
		imgrightmenu.setVisibility(View.VISIBLE);
		
		// Must run before the next lines, since it creates the popupWindow they configure. A
		// background drawable together with outside-touchable lets taps outside the popup dismiss
		// it.
		initPopupWindowView();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		popupWindow.setOutsideTouchable(true);
		
		listView=(XListView) findViewById(R.id.listcontent);
		// Pull-to-refresh is off, so onRefresh is not reached by pulling; load-more stays on until
		// the last page is loaded.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the XListView header, so rows are offset by one; for example,
				// tapping position 3 opens list.get(2).
				if(position>0){
					Intent intent=new Intent(getApplicationContext(), IndexBldActivityItem.class);
					intent.putExtra("store_id", list.get(position-1).getStore_id());
					intent.putExtra("store_name", list.get(position-1).getStore_name());
					startActivity(intent);
				}
				
			}
		});
		
		if (list != null) {
			list.clear();
		}
		if(Tools.isConnectingToInternet(this)){
			// An empty page string marks an initial load: it shows the progress dialog and, on
			// success, fetches the side menu.
			getListviewData(getIntent().getStringExtra("catid"), "");
		}else{
			Tools.toast(this, "网络不可用！");
		}
	}
	
	private void initPopupWindowView(){
		View customView = LayoutInflater.from(this).inflate(
				R.layout.cywm_menu_listview, null);
		// Sized from the stored screen dimensions, a third of the width by two fifths of the
		// height; on a 1080x1920 screen that is 360x768.
		popupWindow = new PopupWindow(customView, SConfig.screen_width*1/3, SConfig.screen_height*2/5);
		
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popu_listview=(ListView) customView.findViewById(R.id.cywm_menu_listview);
		blscMenuAdapter=new BlscMenuAdapter(this, list_menu);
		popu_listview.setAdapter(blscMenuAdapter);
		popu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Starts a category switch: the list is emptied, the page counter is reset and
				// load-more is re-enabled before page one of the chosen catid is requested. The
				// adapter attached here shows the emptied list until the response installs a new
				// one.
				if(list!=null){
					list.clear();
				}
				total_page_i=1;
				listView.setPullLoadEnable(true);
				getListviewData(list_menu.get(position).get("catid"),"");
				bldAdapter = new BldAdapter(IndexBldActivity.this, list, listView);	
				bldAdapter.notifyDataSetChanged();
				listView.setAdapter(bldAdapter);
				
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Fetches the subcategory entries for the intent's catid into list_menu, the list the popup's
	 * adapter was built on. It is called only after a first page loads, and it dismisses the
	 * progress dialog that getListviewData left open on either response code.
	 */
	private void getMenuList(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("catid", getIntent().getStringExtra("catid"));
		if(!isDestroy){		
			fh.post(getResources().getString(R.string.baseUrl)
					+ "/api/content/get_cates.json",params, new AjaxCallBack<Object>() {
				
				public void onFailure(Throwable throwable, String strMsg) {
					super.onFailure(throwable, strMsg);
					if(!isDestroy){
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				}
				public void onSuccess(Object response) {
					super.onSuccess(response);
					// Cleared before parsing, so each initial category load replaces the menu
					// instead of appending to it.
					if(list_menu.size()>0){
						list_menu.clear();
					}
					try {
						JSONObject object=new JSONObject(response.toString());
						if(object.getString("code").equals("200")){
							JSONArray jsonarray=object.getJSONArray("data");
							for (int i = 0; i < jsonarray.length(); i++) {
								HashMap<String, String> map=new HashMap<String, String>();
								JSONObject obj=jsonarray.getJSONObject(i);
								map.put("catid", obj.getString("catid"));
								map.put("catname", obj.getString("catname"));
								list_menu.add(map);
							}
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}else{
							if(progressDialog.isShowing()){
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
	 * The parameter total_page_i hides the field of the same name. An empty string means the first
	 * page of a category, and it is sent as the page value as it stands. City id and coordinates
	 * come from MyApplication.
	 */
	private void getListviewData(String catid,final String total_page_i){
		catid_show=catid;
		if(total_page_i.equals("")){//加载更多不加载进度框
			showProgress(R.string.dialog_msg, true);
		}
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("area_id", MyApplication.cityId);
		params.put("catid", catid);
		params.put("page", total_page_i);
		params.put("lng", String.valueOf(MyApplication.lng));
		params.put("lat", String.valueOf(MyApplication.lat));
		if(!isDestroy){
			fh.post(getResources().getString(R.string.baseUrl)
					+ "/api/content/get_store_lists.json", params, new AjaxCallBack<Object>() {
						
						@Override
						public void onStart() {
							super.onStart();
						}
						
						
						@Override
						public void onFailure(Throwable throwable, String strMsg) {
							super.onFailure(throwable, strMsg);
							if(!isDestroy){
								if(progressDialog.isShowing()){
									progressDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onSuccess(Object response) {
							super.onSuccess(response);
							try {
								JSONObject object=new JSONObject(response.toString());
								if(object.getString("code").equals("200")){
									JSONObject active=object.getJSONObject("data");
									// The total arrives as a string and is parsed to an int here.
									total_page=Integer.valueOf(active.getString("total_page"));
									JSONArray active_array=active.getJSONArray("list");
									for (int i = 0; i < active_array.length(); i++) {
										JSONObject active_obj=active_array.getJSONObject(i);
										JSONObject active_image=active_obj.getJSONObject("image");
										SellerInfo sellerInfo=new SellerInfo();
										sellerInfo.setStore_id(active_obj.getString("store_id"));
										sellerInfo.setStore_name(active_obj.getString("store_name"));
										sellerInfo.setScore(active_obj.getString("score"));
										sellerInfo.setMonth_sales(active_obj.getString("month_sales"));
										sellerInfo.setDelivery_time(active_obj.getString("delivery_time"));
										sellerInfo.setDelivery_price(active_obj.getString("delivery_price"));
										sellerInfo.setImg_path(active_image.getString("img_path"));
										sellerInfo.setThumb_path(active_image.getString("thumb_path"));
										sellerInfo.setLat(active_obj.getString("lat"));
										sellerInfo.setLng(active_obj.getString("lng"));
										sellerInfo.setDistance(active_obj.getString("distance"));
										list.add(sellerInfo);
									}
									// Checked after appending, so it fires only when the category
									// has no stores at all, not when a later page is empty.
									if(list.size()==0){
										Toast.makeText(IndexBldActivity.this, "本市无数据", Toast.LENGTH_LONG).show();
										listView.setPullLoadEnable(false);
									}
									// With one page there is nothing more to load.
									if(total_page==1){
										listView.setPullLoadEnable(false);
									}
									// A new adapter is built over the whole accumulated list after
									// every page and set on the list view again.
									bldAdapter = new BldAdapter(IndexBldActivity.this, list, listView);	
									bldAdapter.notifyDataSetChanged();
									listView.setAdapter(bldAdapter);
									// On initial loads this success path leaves the progress
									// dialog open; the getMenuList callbacks close it.
									if(total_page_i.equals("")){//加载更多不重新加载侧边栏数据
										getMenuList();
									}
									
								}else{
									if(progressDialog.isShowing()){
										progressDialog.dismiss();
									}
									Toast.makeText(getApplicationContext(), "获取数据失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			finish();
			break;
		case R.id.rl_login_menu_top://菜单
			// Drops the menu below the tapped view, offset 5 pixels down.
			popupWindow.showAsDropDown(v, 0, 5);
			break;
		}
	}
	
	/**
	 * Cancels any earlier dialog first, so the field holds the only one shown.
	 */
	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(IndexBldActivity.this,
				getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	private void getImgViewpageBlsc() {
		showProgress(R.string.dialog_msg, true);
		
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("spaceid", "4");
		if(!isDestroy){
			fh.post(getResources().getString(R.string.baseUrl) + "/api/common/get_poster.json",params, new AjaxCallBack<Object>() {
				public void onStart() {
					super.onStart();
					Log.i("onStart", "便利商城执行首页轮滑图");
				}

				public void onFailure(Throwable throwable, String strMsg) {
					super.onFailure(throwable, strMsg);
					if(!isDestroy){
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						Toast.makeText(IndexBldActivity.this, "加载数据失败",Toast.LENGTH_SHORT).show();
					}
				}

				public void onSuccess(Object response) {
					super.onSuccess(response);
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						// Each poster holds an image object with both paths; the carousel is built
						// only on code "200".
						if (jsonObject.getString("code").equals("200")) {
							JSONArray array = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								JSONObject jsonImage = obj.getJSONObject("image");
								IndexBlscStr indexblscStr = new IndexBlscStr();
								indexblscStr.setImg_path(jsonImage.getString("img_path"));
								indexblscStr.setThumb_path(jsonImage.getString("thumb_path"));
								strs.add(indexblscStr);
							}
							initViewPage();
						} else {
							Toast.makeText(IndexBldActivity.this, "获取数据失败",Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}

	/**
	 * Builds five banner pages, a pager adapter with a fixed count of 5, and a self-reposting
	 * timer. The timer starts after 100 ms, then steps every 2500 ms and wraps from the last page
	 * to 0: the sequence is 0, 1, 2, 3, 4, 0. onPageSelected keeps the indicator radio button in
	 * step with swipes.
	 */
	protected void initViewPage() {
		initAllItems();
		pager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(View container, int position) {
				
				
				// items always holds five views and positions run 0 to 4, so the modulo leaves the
				// index unchanged.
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
				return 5;
			}

		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				mCurrentItem = position % items.size();
				pager.setCurrentItem(mCurrentItem);
				mGroup.check(radioButtonID[mCurrentItem]);
				// Attaches the tap handler only when a page is selected; it toasts that page's
				// position.
				items.get(position).findViewById(R.id.tuijian_header_img).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(IndexBldActivity.this, position+"", 1000).show();
					}
				});
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mPagerAction = new Runnable() {
			@Override
			public void run() {
				// Skips moving when no pages exist but still reposts below.
				if (mItem != 0) {
					if(isFrist){
						mCurrentItem = 0;
						isFrist=false;
					}else if(mCurrentItem == items.size()-1){
						mCurrentItem = 0;
					}else{
						mCurrentItem ++;
					}
					
					pager.setCurrentItem(mCurrentItem);
					mGroup.check(radioButtonID[mCurrentItem]);
				}
				// Reposting itself at the end of each run keeps the rotation going.
				pager.postDelayed(mPagerAction, 2500);
			}
		};
		pager.postDelayed(mPagerAction, 100);
	}

	/**
	 * Always builds exactly five pages: poster images for the first strs.size() of them, and the
	 * placeholder image for the rest. For example, three posters give three loaded pages and two
	 * placeholders, and mItem becomes 5.
	 */
	private void initAllItems() {
		if(items != null){
			items.clear();
		}
		
		for (int i = 0; i < 5; i++) {
			if(i<strs.size()){
				items.add(initPagerItem(strs.get(i).getImg_path()));
			}else{
				items.add(initPagerItem());
			}
		}
		mItem = items.size();
	}
	
	private View initPagerItem() {
		View layout = getLayoutInflater().inflate(R.layout.index_lunhua_item,
				null);
		
		ImageView imageView = (ImageView) layout
				.findViewById(R.id.tuijian_header_img);

		imageView.setImageResource(R.drawable.zwtp);
		return layout;
	}

	private View initPagerItem(String img_path) {
		View layout = getLayoutInflater().inflate(R.layout.index_lunhua_item,
				null);
		
		ImageView imageView = (ImageView) layout
				.findViewById(R.id.tuijian_header_img);
		Log.i("img_path>", img_path+"");
		// A FinalBitmap is created per page and given the path, which it loads into imageView.
		fbit=FinalBitmap.create(this);
		fbit.display(imageView,img_path);
		return layout;
	}
	
	/**
	 * Resets XListView's header and footer loading state; onLoadMore calls it right after issuing
	 * the request, not when the response arrives.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		
	}

	/**
	 * The counter is incremented before the check, so once past total_page nothing is requested.
	 * With total_page 3, pulls request page 2 and then page 3, and the page-3 pull also disables
	 * load-more. The 2-second delayed task stops early when the intent has no catid, although the
	 * request itself uses catid_show.
	 */
	@Override
	public void onLoadMore() {
		total_page_i++;
		if(total_page_i<=total_page){
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (getIntent().getStringExtra("catid")==null || getIntent().getStringExtra("catid").equals("")) {
						return;
					} else {
						getListviewData(catid_show,String.valueOf(total_page_i));
						onLoad();
						if(total_page_i==total_page){
							listView.setPullLoadEnable(false);
						}
					}
				}
			}, 2000);
		}
		
	}
				
}
