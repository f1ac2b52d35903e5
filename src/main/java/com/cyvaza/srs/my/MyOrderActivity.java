/*
 * Lists the user's goods orders and service orders under two tab buttons, fetching every page from
 * the server and letting rows be swiped open to delete. onCreate builds the views and then calls
 * onClick on the goods tab, which clears that tab's list and requests page 1. getOrderListData
 * appends each page to that same list and calls itself for the next page until total_page is
 * reached. Both adapters extend SlideOrderAdapter, which sizes each row to the screen, turns
 * horizontal drags into opening or closing a row and taps into detail screens, and hands deletions
 * back to getDeleteOrderData. isDestroy, set in onDestroy, stops new requests and makes late
 * callbacks return without touching views.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.HorizontalSlideServiceListview;
import com.cyvaza.srs.main.HorizontalSlideShopListview;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单: 商品订单与服务订单两个列表，条目左滑显示删除按钮
 */
public class MyOrderActivity extends Activity implements OnClickListener {
	private ImageView mImgTitle;
	private TextView mTxtTitle;
	private LinearLayout mLLtop;
	private Button mBtnGoodsOrder;
	private Button mBtnServiceOrder;
	private HorizontalSlideShopListview mGoodsListView;
	private HorizontalSlideServiceListview mServiceListView;
	/**
	 * Owned by the activity and passed by reference to both the adapters and the request methods,
	 * so entries added or removed here are what the adapters show after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> mGoodsOrderList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> mServiceOrderList = new ArrayList<HashMap<String, String>>();
	private GoodsOrderAdapter mGoodsAdapter;
	private ServiceOrderAdapter mServiceAdapter;
	/**
	 * Replaced on each showProgress call; the list callbacks dismiss whichever dialog is current.
	 */
	public CustomProgressDialog progressDialog;
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initView();
		// Calling onClick directly selects the goods tab on first show, doing the same
		// clear-and-load as a user tap.
		onClick(mBtnGoodsOrder);
	}

	private void initView() {
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
		mBtnGoodsOrder = (Button) findViewById(R.id.btn_goodsorder);
		mBtnServiceOrder = (Button) findViewById(R.id.btn_serviceorder);
		mGoodsListView = (HorizontalSlideShopListview) findViewById(R.id.horizontallistview_goodsorder);
		mServiceListView = (HorizontalSlideServiceListview) findViewById(R.id.listview_serviceorder);
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("我的订单");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		mLLtop.setOnClickListener(this);
		mBtnGoodsOrder.setOnClickListener(this);
		mBtnServiceOrder.setOnClickListener(this);
		// 列表在触摸时读取adapter，所以先设置空的adapter
		mGoodsAdapter = new GoodsOrderAdapter(this, mGoodsOrderList);
		mGoodsListView.setAdapter(mGoodsAdapter);
		mServiceAdapter = new ServiceOrderAdapter(this, mServiceOrderList);
		mServiceListView.setAdapter(mServiceAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			finish();
			break;
		case R.id.btn_goodsorder: // 商品订单
			mBtnGoodsOrder.setBackgroundResource(R.drawable.goodsorder_red);
			mBtnServiceOrder.setBackgroundResource(R.drawable.serviceorder_gray);
			mGoodsListView.setVisibility(View.VISIBLE);
			mServiceListView.setVisibility(View.GONE);
			// Clearing before the reload keeps a second tap on the tab from duplicating entries
			// already fetched.
			mGoodsOrderList.clear();
			mGoodsAdapter.notifyDataSetChanged();
			showProgress(R.string.dialog_msg, true);
			getOrderListData("/api/order/goods_order_lists.json", 1, mGoodsOrderList);
			break;
		case R.id.btn_serviceorder: // 服务订单
			mBtnGoodsOrder.setBackgroundResource(R.drawable.goodsorder_gray);
			mBtnServiceOrder.setBackgroundResource(R.drawable.serviceorder_red);
			mGoodsListView.setVisibility(View.GONE);
			mServiceListView.setVisibility(View.VISIBLE);
			mServiceOrderList.clear();
			mServiceAdapter.notifyDataSetChanged();
			showProgress(R.string.dialog_msg, true);
			getOrderListData("/api/order/service_order_lists.json", 1, mServiceOrderList);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取订单列表，逐页追加直到最后一页
	 */
	private void getOrderListData(final String api, final int page, final ArrayList<HashMap<String, String>> list) {
		// user_id and token come from the logged-in UserInfo; a server reply of 请登录 is handled by
		// loginOrMessage.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token", MyApplication.getInstance().getUserinfo().getToken());
		params.put("page", String.valueOf(page));
		// Once the activity is destroyed no request is sent, so a running chain of page requests
		// stops at the next page.
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + api, params, new AjaxCallBack<Object>() {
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
					if (isDestroy) {
						return;
					}
					try {
						JSONObject jsonobject = new JSONObject(t.toString());
						if (jsonobject.getString("code").equals("200")) {
							JSONObject object = jsonobject.getJSONObject("data");
							JSONArray array = object.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								// Every field of an item is copied into the map as a string, so
								// the adapters read values by their JSON keys.
								for (int j = 0; j < obj.names().length(); j++) {
									String key = obj.names().getString(j);
									map.put(key, obj.getString(key));
								}
								// image is a nested object; its thumb_path is lifted into the map
								// for the goods row, and rows without image fall back to the
								// placeholder drawable.
								if (obj.has("image")) {
									map.put("thumb_path", obj.getJSONObject("image").getString("thumb_path"));
								}
								// addtime must parse as a long; it is overwritten by the display
								// text from GoodsOrderDetailActivity.getDateToString.
								map.put("addtime", GoodsOrderDetailActivity.getDateToString(Long.valueOf(obj.getString("addtime"))));
								list.add(map);
							}
							// The callback does not know which tab's list it filled, so both
							// adapters are told to refresh.
							mGoodsAdapter.notifyDataSetChanged();
							mServiceAdapter.notifyDataSetChanged();
							// Example: with total_page 3, pages 1, 2 and 3 load one request at a
							// time and only the last dismisses the progress dialog; total_page 0
							// or 1 stops after page 1.
							if (page < object.getInt("total_page")) {
								getOrderListData(api, page + 1, list);
							} else if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} else {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// Any code other than "200" ends the chain; the message decides
							// between re-login and a toast.
							loginOrMessage(jsonobject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 删除订单: 商品订单按trade_sn，服务订单按id
	 */
	private void getDeleteOrderData(String api, String key, String value, final ArrayList<HashMap<String, String>> list, final int position) {
		// key and value pick the order, trade_sn for goods and id for services; on code 200 the
		// entry is removed from the local list instead of reloading it.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token", MyApplication.getInstance().getUserinfo().getToken());
		params.put(key, value);
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + api, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if (isDestroy) {
						return;
					}
					try {
						JSONObject jsonobject = new JSONObject(t.toString());
						if (jsonobject.getString("code").equals("200")) {
							// position is the row index tagged on the delete button when it was
							// tapped.
							list.remove(position);
							mGoodsAdapter.notifyDataSetChanged();
							mServiceAdapter.notifyDataSetChanged();
							Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
						} else {
							loginOrMessage(jsonobject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/** "请登录"时清除登录信息并打开登录页面，其它情况提示服务器信息 */
	private void loginOrMessage(String message) {
		// Only the exact text 请登录 counts as an expired login; credentials are cleared before
		// LoginActivity is opened on top of this screen.
		if (message.equals("请登录")) {
			updateExitInfo();
			Toast.makeText(MyOrderActivity.this, "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(MyOrderActivity.this, LoginActivity.class));
		} else {
			Toast.makeText(MyOrderActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Logs the user out in every place shown here: the static isLogin flag, a UserInfo with empty
	 * id and token in MyApplication, and the 52bianli preferences, written with commit so they are
	 * saved before returning; it also sets SConfig.MyAccountActivity_type to "1".
	 */
	protected void updateExitInfo() {
		MyApplication.isLogin = false;
		UserInfo userInfo = new UserInfo();
		userInfo.setUser_id("");
		userInfo.setToken("");
		MyApplication.getInstance().setUserinfo(userInfo);
		SharedPreferences spf = getSharedPreferences("52bianli", MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putString("user_id", "");
		editor.putString("token", "");
		editor.putString("isLogin", "false");
		editor.commit();
		SConfig.MyAccountActivity_type = "1";
	}

	public void showProgress(int msgResId, final boolean canBack) {
		// Cancelling the previous dialog keeps only one on screen when a tab is tapped again
		// before the last load finished.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this, getResources().getString(msgResId));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 可侧滑删除的订单列表适配器: 条目内容占满屏宽，左滑超过50像素露出删除按钮，轻点打开详情
	 */
	static abstract class SlideOrderAdapter extends ArrayAdapter<HashMap<String, String>> {
		/**
		 * mLockOnTouch and mScrollView are public so code outside the adapter can read the swipe
		 * state; inside it, ScrollViewScrollImpl sets them and DeleteButtonOnclickImpl clears
		 * mScrollView.
		 */
		public boolean mLockOnTouch = false;// 是否锁住View
		/**
		 * The one row currently swiped open, or null; opening a row replaces it, and a new touch
		 * closes it first.
		 */
		public HorizontalScrollView mScrollView;
		protected MyOrderActivity mActivity;
		protected ArrayList<HashMap<String, String>> mOrderList;
		private LinearLayout.LayoutParams mParams;
		private ScrollViewScrollImpl mScrollImpl = new ScrollViewScrollImpl();
		private DeleteButtonOnclickImpl mDelOnclickImpl = new DeleteButtonOnclickImpl();
		private int mLayout;
		private int mDeleteId;

		SlideOrderAdapter(MyOrderActivity activity, ArrayList<HashMap<String, String>> list, int layout, int deleteId) {
			super(activity, 0, list);
			mActivity = activity;
			mOrderList = list;
			mLayout = layout;
			mDeleteId = deleteId;
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Row content gets exactly the screen width, so inside each row's HorizontalScrollView
			// the delete button lies past the right edge until the row is paged right.
			mParams = new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), mLayout, null);
				// Listeners and the width are set only when a view is inflated; the position tags
				// below are refreshed on every bind so the shared listeners find the current
				// position of a recycled view.
				convertView.setOnTouchListener(mScrollImpl);
				convertView.findViewById(R.id.rela_all).setLayoutParams(mParams);
				convertView.findViewById(mDeleteId).setOnClickListener(mDelOnclickImpl);
			}
			// 复用的条目可能仍是滑开的
			convertView.scrollTo(0, 0);
			convertView.setTag(position);
			convertView.findViewById(mDeleteId).setTag(position);
			bindView(convertView, mOrderList.get(position));
			return convertView;
		}

		abstract void bindView(View view, HashMap<String, String> order);

		abstract void onItemTap(HashMap<String, String> order);

		abstract void onDelete(int position);

		/**
		 * Posting lets the current touch finish before pageScroll moves the row by one view width,
		 * FOCUS_RIGHT to show the delete button and FOCUS_LEFT to hide it.
		 */
		public void scrollView(final HorizontalScrollView view, final int parameter) {
			view.post(new Runnable() {
				@Override
				public void run() {
					view.pageScroll(parameter);
				}
			});
		}

		private class ScrollViewScrollImpl implements OnTouchListener {
			private float startX = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A touch while a row is open only closes that row: the DOWN is consumed and
					// mLockOnTouch is set so the rest of the gesture can be ignored.
					if (mScrollView != null) {
						scrollView(mScrollView, View.FOCUS_LEFT);
						mScrollView = null;
						mLockOnTouch = true;
						return true;
					} else {
						startX = event.getX();
					}
					break;
				case MotionEvent.ACTION_UP:
					HorizontalScrollView view = (HorizontalScrollView) v;
					// Example with the 50 px threshold: DOWN at x 300 and UP at 220 is a left
					// swipe (300 > 270) and opens the row; UP at 380 closes it; UP at 280 counts
					// as a tap and opens the detail screen for the row's position tag.
					if (startX > event.getX() + 50) {
						startX = 0;
						scrollView(view, View.FOCUS_RIGHT);
						mScrollView = view;
					} else if (event.getX() > startX + 50) {
						scrollView(view, View.FOCUS_LEFT);
					} else {
						onItemTap(mOrderList.get((Integer) v.getTag()));
					}
					break;
				}
				// Returning false leaves the HorizontalScrollView to handle the drag itself
				// between DOWN and UP.
				return false;
			}
		}

		private class DeleteButtonOnclickImpl implements OnClickListener {
			@Override
			public void onClick(View v) {
				// The open row is closed first, then the deletion is requested for the position
				// tagged on the button.
				if (mScrollView != null) {
					scrollView(mScrollView, View.FOCUS_LEFT);
					mScrollView = null;
				}
				onDelete((Integer) v.getTag());
			}
		}
	}

	/**
	 * 商品订单列表适配器
	 */
	public static class GoodsOrderAdapter extends SlideOrderAdapter {

		GoodsOrderAdapter(MyOrderActivity activity, ArrayList<HashMap<String, String>> list) {
			super(activity, list, R.layout.activity_goodsorder_item, R.id.shopitem_delete);
		}

		@Override
		void bindView(View view, final HashMap<String, String> order) {
			((TextView) view.findViewById(R.id.txt_time)).setText(order.get("addtime"));
			// status "0" shows 待付款, "1" shows 待配送, and any other value 已完成; a missing status
			// throws.
			String status = order.get("status");
			((TextView) view.findViewById(R.id.txt_status)).setText(status.equals("0") ? "待付款" : status.equals("1") ? "待配送" : "已完成");
			((TextView) view.findViewById(R.id.txt_shopsname)).setText(order.get("store_name"));
			((TextView) view.findViewById(R.id.txt_count)).setText(order.get("nums") + "份");
			// money must be an integer string; "1250" shows as ￥12.5 and "1200" as ￥12.0.
			double money = Integer.valueOf(order.get("money")) / 100.0;
			((TextView) view.findViewById(R.id.txt_price)).setText("￥" + money);
			ImageView img = (ImageView) view.findViewById(R.id.img_url);
			// Rows with no or an empty thumb_path get the zwtp drawable, so a recycled row does
			// not keep the previous order's image.
			if (order.get("thumb_path") != null && !order.get("thumb_path").isEmpty()) {
				FinalBitmap.create(mActivity).display(img, order.get("thumb_path"));
			} else {
				img.setImageResource(R.drawable.zwtp);
			}
			// 评价
			view.findViewById(R.id.btn_apprise_pingjia).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, OrderAppriseActivity.class);
					intent.putExtra("trade_sn", order.get("trade_sn"));
					mActivity.startActivity(intent);
				}
			});
		}

		@Override
		void onItemTap(HashMap<String, String> order) {
			Intent intent = new Intent(mActivity, GoodsOrderDetailActivity.class);
			// Goods orders are identified by trade_sn in the detail, review and delete requests.
			intent.putExtra("trade_sn", order.get("trade_sn"));
			mActivity.startActivity(intent);
		}

		@Override
		void onDelete(int position) {
			mActivity.getDeleteOrderData("/api/order/delete_order.json", "trade_sn",
					mOrderList.get(position).get("trade_sn"), mOrderList, position);
		}
	}

	/**
	 * 服务订单列表适配器
	 */
	public static class ServiceOrderAdapter extends SlideOrderAdapter {

		ServiceOrderAdapter(MyOrderActivity activity, ArrayList<HashMap<String, String>> list) {
			super(activity, list, R.layout.activity_servicesorder_item, R.id.servicesorder_delete);
		}

		/**
		 * Service status "0" shows 待服务; any other value shows 已完成.
		 */
		@Override
		void bindView(View view, HashMap<String, String> order) {
			((TextView) view.findViewById(R.id.txt_time)).setText(order.get("addtime"));
			((TextView) view.findViewById(R.id.txt_status)).setText(order.get("status").equals("0") ? "待服务" : "已完成");
			((TextView) view.findViewById(R.id.txt_servicetype)).setText(order.get("title"));
			((TextView) view.findViewById(R.id.txt_customername)).setText(order.get("contactname"));
			((TextView) view.findViewById(R.id.txt_doortime)).setText(order.get("service_time"));
		}

		@Override
		void onItemTap(HashMap<String, String> order) {
			Intent intent = new Intent(mActivity, ServiceOrderDetailActivity.class);
			// Service orders are identified by id, both for the detail screen and for
			// delete_service_order.
			intent.putExtra("id", order.get("id"));
			mActivity.startActivity(intent);
		}

		@Override
		void onDelete(int position) {
			mActivity.getDeleteOrderData("/api/order/delete_service_order.json", "id",
					mOrderList.get(position).get("id"), mOrderList, position);
		}
	}
}
