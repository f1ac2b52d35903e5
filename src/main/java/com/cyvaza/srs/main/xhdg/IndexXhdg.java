/*
 * Shows a store screen for flowers and cakes as a support Fragment: a five-page rotating banner, a
 * store list that loads more pages on pull, and a category popup, all filled from JSON posted
 * through FinalHttp. Loading runs as a chain: onCreate requests the banner posters, and their
 * result reaches checkHandler as QUERY_IMG_RESULT. That message builds the pager and requests page
 * one of category 14, and that first page's success then requests the category menu. Store pages
 * are appended to listxhdg and shown by rebuilding the adapter on QUERY_DETAILS_RESULT, while
 * total_page_i and catid_show remember where load-more continues. The network callbacks check
 * isDestroy, set in onDestroy, before showing toasts, closing the dialog or posting to
 * checkHandler.
 */
package com.cyvaza.srs.main.xhdg;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.FlowercakeAdapter;
import com.cyvaza.srs.adapter.XhdgMenuAdapter;
import com.cyvaza.srs.bean.IndexXhdgStr;
import com.cyvaza.srs.bean.XhdgshouyeInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.main.MyApplication;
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
 * Acts as click listener for the title bar buttons, as a touch listener that swallows touches on
 * the root view, and as the XListView listener for refresh and load-more.
 */
public class IndexXhdg extends Fragment implements View.OnClickListener, View.OnTouchListener,
        XListView.IXListViewListener {

    private View parentView;
    /**
     * Only one dialog is kept: showProgress cancels the previous one before replacing this
     * reference, and the network callbacks dismiss it.
     */
    public CustomProgressDialog progressDialog;
    private ViewPager pager;
    private Runnable runnable;//定时循环执行的方法
    /**
     * Page count from the last store-list response; it is compared against total_page_i to decide
     * whether load-more stays on.
     */
    private int total_page;//listview最大页数

    /**
     * Stores shown in the list; each page is appended here, and callers clear the list before
     * requesting page one of a category.
     */
    private List<XhdgshouyeInfo> listxhdg = new ArrayList<>();
    /**
     * Banner poster paths from get_poster; initAllItems uses only the first five.
     */
    private List<IndexXhdgStr> strs = new ArrayList<IndexXhdgStr>();

    //forpopmenu
    private XhdgMenuAdapter xhdgMenuAdapter;
    private ListView popu_listview;
    private PopupWindow popupWindow;
    /**
     * Category entries, each a map with the keys catid and catname; getMenuList refills it in
     * place and the popup click handler reads it.
     */
    private List<Map<String, String>> list_menu = new ArrayList<Map<String, String>>();

    private XListView listView;
    private FlowercakeAdapter flowercakeAdapter;
    private Handler mHandler;

    private View rl_login_menu_top;
    private ImageView imgleftarrow;
    private ImageView imgrightmenu;
    private View back_top_layout;
    private TextView textView_title;


    //轮播图
    private ArrayList<View> items = new ArrayList<View>();
    /**
     * Number of banner pages built by initAllItems; the rotation runnable does nothing while it is
     * 0.
     */
    private int mItem;
    private RadioGroup mGroup;
    private RadioButton rg_one, rg_two, rg_three, rg_four, rg_five;
    /**
     * Index of the banner page on screen, kept between 0 and 4; the page listener and the rotation
     * runnable both write it.
     */
    private int mCurrentItem = 0;
    private Runnable mPagerAction;
    /**
     * Makes the first rotation tick show page 0 instead of advancing.
     */
    private boolean isFrist = true;
    /**
     * Dot buttons by banner index; the five entries match the five pages, so
     * radioButtonID[mCurrentItem] stays in range.
     */
    private int[] radioButtonID = {R.id.page0_xhdg, R.id.page1_xhdg, R.id.page2_xhdg, R.id.page3_xhdg, R.id.page4_xhdg};

    //加载更多:
    private int total_page_i = 1;
    /**
     * Category of the list on screen, set on every request so that load-more asks for the next
     * page of the same category.
     */
    private String catid_show;//正在显示的列表
    /**
     * Message codes for checkHandler: a store page arrived, the store request got a non-200 code,
     * or the banner request finished.
     */
    public static final int QUERY_DETAILS_RESULT = 200;
    public static final int QUERY_DETAILS_ERROR = 201;
    public static final int QUERY_IMG_RESULT = 202;
    /**
     * Set in onDestroy; callbacks check it so that no toast, dialog call or handler message
     * follows the fragment's destruction.
     */
    private boolean isDestroy = false;

    /**
     * Replaced by each initPagerItem(String) call, so it refers only to the loader of the last
     * banner image.
     */
    private FinalBitmap finalBitmap = null;

    /**
     * Bound to the looper of the thread that creates the fragment; network callbacks post here to
     * update views on that thread.
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_DETAILS_RESULT:
                    // The last page (or a single one) leaves nothing to load more. Any earlier
                    // page turns pull-to-load back on.
                    if (total_page_i >= total_page) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    // A fresh adapter over listxhdg is set for every page, so each load shows the
                    // whole accumulated list.
                    flowercakeAdapter = new FlowercakeAdapter(getActivity(), listxhdg, listView);
                    flowercakeAdapter.notifyDataSetChanged();
                    listView.setAdapter(flowercakeAdapter);
                    break;
                case QUERY_DETAILS_ERROR:
                    // Turning off load-more keeps onLoadMore from asking again after the server
                    // rejected the request.
                    listView.setPullLoadEnable(false);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case QUERY_IMG_RESULT:
                    // init() is reached only through this message, so the store list waits until
                    // the poster request has answered.
                    init();
                    initViewPage();
                    break;
            }
            return true;
        }
    });

    //获取店铺分类列表
    private void getMenuList() {
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("catid", "14");
        // Skipped after onDestroy, since getResources needs the fragment to be attached.
        if (!isDestroy)
            fh.post(getResources().getString(R.string.baseUrl) + "/api/content/get_cates.json", params,
                    new AjaxCallBack<Object>() {

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            // Failure only closes the dialog; list_menu keeps its earlier entries.
                            if (!isDestroy && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            // Cleared on every successful response, so a non-200 reply or a parse
                            // error leaves the menu empty or partly filled.
                            if (list_menu.size() > 0)
                                list_menu.clear();
                            try {
                                JSONObject object = new JSONObject(t.toString());
                                if (object.getString("code").equals("200")) {
                                    JSONArray jsonarray = object.getJSONArray("data");

                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        JSONObject obj = jsonarray.getJSONObject(i);
                                        // Both keys are read with getString, so an entry missing
                                        // either one throws and ends the loop, keeping the entries
                                        // added before it.
                                        map.put("catid", obj.getString("catid"));
                                        map.put("catname", obj.getString("catname"));
                                        list_menu.add(map);

                                    }
                                    // On the first load this closes the dialog opened by
                                    // getImgViewpage, because the QUERY_DETAILS_RESULT branch
                                    // leaves it showing.
                                    if (!isDestroy && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                } else {
                                    if (!isDestroy) {
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
    }


    /**
     * Builds the five banner views, attaches a pager adapter and a page listener, and starts the
     * rotation runnable; it runs from checkHandler once the posters have answered.
     */
    protected void initViewPage() {
        // init
        initAllItems();

        // setAdapter
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {

                // Fixed at five because initAllItems always builds five views, with placeholders
                // filling any gap.
                return 5;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                // With five items and five positions the modulo leaves the position unchanged; the
                // view is added to the pager directly and returned as its own key, which
                // isViewFromObject compares by identity.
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
        });
        //监听页码变换，同步选中的小圆点
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // Maps the selected page to a dot; for example, page 3 checks radioButtonID[3].
                mCurrentItem = (position % items.size());
                pager.setCurrentItem(mCurrentItem);
                mGroup.check(radioButtonID[mCurrentItem]);
                // Attaches a listener to the selected page's image each time the page is selected;
                // a click shows that page's index as a toast.
                items.get(position).findViewById(R.id.tuijian_header_img).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getActivity(), position + "", 1000).show();
                            }
                        }
                );
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setDelay
        mPagerAction = new Runnable() {
            @Override
            public void run() {
                // initAllItems has already set mItem to 5 before this runnable is created, so the
                // guard skips work only when no pages exist.
                if (mItem != 0) {
                    if (isFrist) {
                        mCurrentItem = 0;
                        isFrist = false;
                    } else {

                        // Advances one page and wraps after the last, giving 0, 1, 2, 3, 4, 0 for
                        // five pages.
                        if (mCurrentItem == items.size() - 1) {
                            mCurrentItem = 0;
                        } else {
                            mCurrentItem++;
                        }
                    }
                    pager.setCurrentItem(mCurrentItem);
                    mGroup.check(radioButtonID[mCurrentItem]);
                }
                // Reposts itself every 2.5 seconds, so rotation keeps going; the first tick comes
                // 100 ms after setup and shows page 0.
                pager.postDelayed(mPagerAction, 2500);
            }
        };
        pager.postDelayed(mPagerAction, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the poster request during onCreate; its result later reaches the banner and the
        // list through checkHandler.
        getImgViewpage();
        initPopupWindowView();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // The background drawable, together with the touchable and focusable flags, lets a touch
        // outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the Fragment framework adds the returned view to the
        // container.
        parentView = inflater.inflate(R.layout.indexxhdgactivity, container, false);
        pager = (ViewPager) parentView.findViewById(R.id.whatsnew_viewpager2);
        mGroup = (RadioGroup) parentView.findViewById(R.id.radioGroup_xhdg);
        back_top_layout = parentView.findViewById(R.id.login_city_top_layout);
        back_top_layout.setOnClickListener(this);
        rl_login_menu_top = parentView.findViewById(R.id.rl_login_menu_top);
        rl_login_menu_top.setOnClickListener(this);
        textView_title = ((TextView) parentView.findViewById(R.id.login_title_top));
        textView_title.setText("鲜花蛋糕");
        textView_title.setVisibility(View.VISIBLE);
        imgleftarrow = (ImageView) parentView.findViewById(R.id.login_city_top);
        imgleftarrow.setBackgroundResource(R.drawable.left_arrow);
        imgleftarrow.setVisibility(View.VISIBLE);
        imgrightmenu = (ImageView) parentView.findViewById(R.id.login_menu_top);
        imgrightmenu.setBackgroundResource(R.drawable.select);
        imgrightmenu.setVisibility(View.VISIBLE);

        listView = (XListView) parentView.findViewById(R.id.listcontent);
        listView.setHeaderDividersEnabled(false);
        // Pull-to-refresh stays off, which is why onRefresh is empty; load-more is switched on
        // only once a page shows that more remain.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // onLoadMore posts its delayed page requests on this handler.
        mHandler = new Handler();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FragmentManager fm = getFragmentManager();// 获取Fragment管理器

                FragmentTransaction ft = fm.beginTransaction();
                FlowercakeHfxy xhdgDetails = new FlowercakeHfxy();
                Bundle bundle = new Bundle();
                // Position 0 is the list header, so the store index is position - 1; tapping
                // position 1 opens listxhdg[0].
                if (position > 0) {
                    bundle.putString("storeId", listxhdg.get(position-1).getStore_id());
                    bundle.putString("titleName", listxhdg.get(position-1).getStore_name());
                    xhdgDetails.setArguments(bundle);
                    // The detail fragment is pushed onto the first stack in
                    // IndexFragment.fragmentStack and then added over this one rather than
                    // replacing it, so this fragment stays in the container beneath.
                    IndexFragment.fragmentStack.get(0).pushActivity(xhdgDetails);
                    ft.add(R.id.realtabcontent_fragmentlayout, IndexFragment.fragmentStack.get(0).currentActivity());
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // The back-stack entry lets the system back key remove the added detail
                    // fragment.
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        //广告栏位置跟随单选
        rg_one = (RadioButton) parentView.findViewById(R.id.page0_xhdg);
        rg_two = (RadioButton) parentView.findViewById(R.id.page1_xhdg);
        rg_three = (RadioButton) parentView.findViewById(R.id.page2_xhdg);
        rg_four = (RadioButton) parentView.findViewById(R.id.page3_xhdg);
        rg_five = (RadioButton) parentView.findViewById(R.id.page4_xhdg);

        // Equal weight 1.0 and zero margins spread the five dots evenly across the group.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        lp.setMargins(0, 0, 0, 0);//0-小点间隔
        rg_one.setLayoutParams(lp);
        rg_two.setLayoutParams(lp);
        rg_three.setLayoutParams(lp);
        rg_four.setLayoutParams(lp);
        rg_five.setLayoutParams(lp);

        return parentView;
    }

    //获取popupwindows
    private void initPopupWindowView() {
        // 获取自定义布局文件cywm_menu_listview.xml的视图
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.cywm_menu_listview, null);

        //初始化popupwindow宽高
        popupWindow = new PopupWindow(customView, (SConfig.screen_width * 1) / 3, (SConfig.screen_height * 2) / 5);
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.AnimationFade);

        popu_listview = (ListView) customView.findViewById(R.id.cywm_menu_listview);
        // The adapter gets list_menu itself, which getMenuList later refills instead of replacing.
        xhdgMenuAdapter = new XhdgMenuAdapter(getActivity(), list_menu);
        popu_listview.setAdapter(xhdgMenuAdapter);
        // 为popu_listview设置点击
        popu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching category restarts paging: the list is emptied, the counter returns to
                // 1, and page one is requested with an empty page value, which also requests the
                // category menu again.
                if (listxhdg.size() > 0)
                    listxhdg.clear();
                total_page_i = 1;
                getListviewData(list_menu.get(position).get("catid"), "");
                // An adapter over the now empty list is set at once, so the previous category's
                // stores vanish before the response arrives.
                flowercakeAdapter = new FlowercakeAdapter(getActivity(), listxhdg, listView);
                flowercakeAdapter.notifyDataSetChanged();
                listView.setAdapter(flowercakeAdapter);

                popupWindow.dismiss();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the default list, category 14, page one; the empty page string marks it as a first
     * request.
     */
    private void init() {
        if (listxhdg != null)
            listxhdg.clear();
        getListviewData("14", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_city_top_layout:// 返回
                // Pops only while the stack holds more than one entry, so its bottom entry is
                // never removed here.
                if (IndexFragment.fragmentStack.get(0).getFragmentSize() > 1) {
                    IndexFragment.fragmentStack.get(0).popActivity(IndexFragment.fragmentStack.get(0).currentActivity());
                }
                break;
            case R.id.rl_login_menu_top:
                // Opens the category menu under the tapped bar, offset 5 pixels down.
                popupWindow.showAsDropDown(v, 0, 5);
                break;
        }


    }

    /*
     * 显示进度条
     */
    public void showProgress(int resID, boolean canBack) {
        // 等待数据以加载
        if (progressDialog != null) {
            // Cancelling the old dialog first keeps a single dialog on screen when several loads
            // start.
            progressDialog.cancel();
        }
        progressDialog = new CustomProgressDialog(getActivity(), this.getResources().getString(resID));
        // 点击空白没有反映
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    //获取轮播图
    private void getImgViewpage() {
        // The dialog shown here is closed by a failure callback, by a rejected list request, or by
        // getMenuList after the first list page.
        showProgress(R.string.dialog_msg, true);
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("spaceid", "3");
        if (!isDestroy)
            fh.post(this.getResources().getString(R.string.baseUrl) + "/api/common/get_poster.json", params,
                    new AjaxCallBack<Object>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            Log.i("onStart", "执行");
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            // Only the success path posts QUERY_IMG_RESULT, so after a failed
                            // poster request neither the banner nor the store list is built.
                            super.onFailure(t, strMsg);
                            if (!isDestroy) {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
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
                                        // Each poster's paths sit in a nested image object; both
                                        // img_path and thumb_path must be present, or parsing
                                        // jumps to the catch.
                                        JSONObject jsonImage = array.getJSONObject(i).getJSONObject("image");

                                        IndexXhdgStr indexXhdgStr = new IndexXhdgStr();
                                        indexXhdgStr.setImg_path(jsonImage.getString("img_path"));
                                        indexXhdgStr.setThumb_path(jsonImage.getString("thumb_path"));
                                        strs.add(indexXhdgStr);
                                    }
                                    //加载完成后给他一个 handler消息
                                    if (!isDestroy)
                                        checkHandler.sendEmptyMessage(QUERY_IMG_RESULT);
                                } else {
                                    if (!isDestroy) {
                                        Toast.makeText(getActivity(), "无内容", Toast.LENGTH_SHORT).show();
                                        // The stores are still listed, under the placeholder banner.
                                        checkHandler.sendEmptyMessage(QUERY_IMG_RESULT);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (!isDestroy)
                                    checkHandler.sendEmptyMessage(QUERY_IMG_RESULT);
                            }
                        }
                    });
    }

    // 初始化listview
    private void getListviewData(String xhdgCatid, String total_page_i) {
        // The String parameter total_page_i hides the int field of the same name; an empty string
        // means a first-page request.
        catid_show = xhdgCatid;
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // The city id and coordinates are read from MyApplication's static fields at the moment of
        // each request.
        params.put("area_id", MyApplication.cityId);
        params.put("catid", xhdgCatid);
        params.put("page", total_page_i);
        params.put("lng", String.valueOf(MyApplication.lng));
        params.put("lat", String.valueOf(MyApplication.lat));
        if (!isDestroy)
            fh.post(this.getResources().getString(R.string.baseUrl) + "/api/content/get_store_lists.json", params,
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
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(final Object t) {

                            super.onSuccess(t);
                            try {
                                JSONObject object = new JSONObject(t.toString());
                                if (object.getString("code").equals("200")) {
                                    JSONObject active = object.getJSONObject("data");
                                    // Replaced on every response, so load-more compares against
                                    // the latest page count.
                                    total_page = Integer.valueOf(active.getString("total_page"));

                                    JSONArray active_array = active.getJSONArray("list");
                                    for (int i = 0; i < active_array.length(); i++) {
                                        JSONObject active_obj = active_array.getJSONObject(i);
                                        JSONObject active_image = active_obj.getJSONObject("image");
                                        XhdgshouyeInfo flowerInfo = new XhdgshouyeInfo();
                                        flowerInfo.setStore_id(active_obj.getString("store_id"));
                                        flowerInfo.setStore_name(active_obj.getString("store_name"));
                                        flowerInfo.setScore(active_obj.getString("score"));
                                        flowerInfo.setDelivery_price(active_obj.getString("delivery_price"));
                                        flowerInfo.setDelivery_time(active_obj.getString("delivery_time"));
                                        flowerInfo.setMonth_sales(active_obj.getString("month_sales"));
                                        flowerInfo.setImg_path(active_image.getString("img_path"));
                                        flowerInfo.setThumb_path(active_image.getString("thumb_path"));
                                        flowerInfo.setLat(active_obj.getString("lat"));
                                        flowerInfo.setLng(active_obj.getString("lng"));
                                        flowerInfo.setDistance(active_obj.getString("distance"));
                                        // Appended and never cleared here: page two adds to page
                                        // one, and callers clear the list when starting over.
                                        listxhdg.add(flowerInfo);
                                    }
                                    //请求第一页时顺带请求一次分类
                                    if (total_page_i.equals(""))
                                        if (!isDestroy)
                                            getMenuList();
                                    // Checks the accumulated list, so this fires only when no page
                                    // has returned any store.
                                    if (listxhdg.size() == 0 && !isDestroy)  //没有数据时提示，并取消加载更多
                                    {
                                        Toast.makeText(getActivity(), "这个城市没有数据了", Toast.LENGTH_LONG).show();
                                        listView.setPullLoadEnable(false);
                                    }
                                    if (!isDestroy)
                                        checkHandler.sendEmptyMessage(QUERY_DETAILS_RESULT);
                                } else {
                                    // A non-200 code becomes QUERY_DETAILS_ERROR, which closes the
                                    // dialog, turns off load-more and shows a toast.
                                    if (!isDestroy)
                                        checkHandler.sendEmptyMessage(QUERY_DETAILS_ERROR);
                                }
                            } catch (JSONException e) {
                                // A parse error sends no message, so the list keeps the entries
                                // added before it without the adapter being rebuilt.
                                e.printStackTrace();
                            }
                        }
                    });
    }

    /**
     * Always builds exactly five pages: posters fill the first ones and the placeholder fills the
     * rest, so two posters give images on pages 0 and 1 and placeholders on pages 2 to 4.
     */
    private void initAllItems() {
        if (items != null)
            items.clear();
        for (int i = 0; i < 5; i++) {
            if (i < strs.size()) {
                items.add(initPagerItem(strs.get(i).getImg_path()));
            } else
                items.add(initPagerItem());
        }
        mItem = items.size();
    }

    private View initPagerItem() {

        // Each page inflates its own copy of the item layout, since a view can have only one
        // parent in the pager.
        View layout = getLayoutInflater(getArguments()).inflate(R.layout.index_lunhua_item, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.tuijian_header_img);
        // 没有轮播图时显示占位图
        imageView.setImageResource(R.drawable.zwtp);
        return layout;


    }

    private View initPagerItem(String img_path) {

        View layout = getLayoutInflater(getArguments()).inflate(R.layout.index_lunhua_item, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.tuijian_header_img);
        //用图片缓存加载网络图片
        finalBitmap = FinalBitmap.create(getActivity());
        finalBitmap.display(imageView, img_path);
        return layout;
    }

    //消费所有触摸事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the root view, so touches on empty areas do not
        // reach a fragment added beneath it in the same container.
        return true;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered on the root view returned by onCreateView, once that view exists.
        view.setOnTouchListener(this);

    }

    private void onLoad() {
        // Ends both the refresh and the load-more indicators of the XListView and sets the
        // header's time text.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    /**
     * Left empty because pull-to-refresh is disabled in onCreateView.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        /**
         * total_page 之前声明的变量-最大页数
         * 不重复加载，超过最大页码，取消加载更多
         *
         */

        total_page_i++;
        // The counter is raised before this check and is not lowered when the check fails; with
        // total_page 3, the next two calls fetch pages 2 and 3 and later calls fetch nothing.
        if (total_page_i <= total_page) {
            // The request runs after a 2 second delay, and onLoad clears the footer right after
            // sending it, before the page arrives.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page goes as a non-empty string, which keeps getMenuList from running
                    // again.
                    getListviewData(catid_show, total_page_i + "");
                    onLoad();
                    // Turns off load-more on reaching the last page, for example total_page_i 3 of
                    // 3.
                    if (total_page_i == total_page)//当已经是最大页面时,取消加载更多
                        listView.setPullLoadEnable(false);
                }
            }, 2000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after the superclass call; callbacks that arrive later see it and leave the views
        // alone, though requests already sent still complete.
        isDestroy = true;

    }
}
