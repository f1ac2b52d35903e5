/*
 * Shows the signed-in user's shopping cart, keeps a running total of the ticked rows, and turns
 * the ticked rows into an order. A cart fetch fills two lists kept index-aligned:
 * mShoppingInfoInfoList holds the rows the adapter draws, and list holds each row's cart id and a
 * "0"/"1" selection flag. The fetch then posts QUERY_GWC_RESULT to checkHandler, which rebuilds
 * the views through initView. Row ticks, select-all and swipe-to-delete all change list, price and
 * the total text together. Settlement sends the ticked cart ids to the server, parses the order
 * reply into mCpdd_list, and hands it to SettlementCenterActivity.
 */
package com.cyvaza.srs.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.ShoppingDingDanArray;
import com.cyvaza.srs.bean.ShoppingDingDanInfo;
import com.cyvaza.srs.bean.ShoppingInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.gouwuche.SettlementCenterActivity;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.Tools;

import java.io.Serializable;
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
 * 购物车页面
 */
public class Fragment3 extends Fragment {
	/**
	 * Root layout inflated in onCreateView; initView looks its widgets up again on every
	 * successful fetch.
	 */
	private View view;
	/** 标题栏标题文本 **/
	private TextView mTxtTitle;
	/** 结算按钮 **/
	private Button mBtnJiesuan;
	/** 全选 **/
	private CheckBox mCheckBox;
	/** 购物车信息列表 **/
	private HorizontalSlideDeleteListView mListView;
	/** 购物车商品集合 **/
	private ArrayList<ShoppingInfo> mShoppingInfoInfoList = new ArrayList<ShoppingInfo>();
	/**订单信息集合**/
	private List<ShoppingDingDanInfo> mCpdd_list = new ArrayList<ShoppingDingDanInfo>();
	/**订单商品集合**/
	private List<ShoppingDingDanArray> mDanArray_list = new ArrayList<ShoppingDingDanArray>();
	/**合计**/
	private TextView mTxt_heji;
	/**
	 * Replaced on every fetch and every delete, so its per-row check states always match the
	 * current row count.
	 */
	private ShoppingAdapter madpter;
	private ShoppingInfo shoppingInfo;
	private ShoppingDingDanInfo shoppingDingDanInfo;
	private ShoppingDingDanArray shoppingDingDanArray;
	/**
	 * Scratch map reused by the parse loop; each pass assigns a fresh map before adding it to
	 * list.
	 */
	private HashMap<String, String> map;
	/** 获取购物车信息成功 **/
	public static final int QUERY_GWC_RESULT = 200;
	/** 获取购物车信息失败 **/
	public static final int QUERY_GWC_ERROR = 201;
	/** 结算 **/
	public static final int QUERY_JS_RESULT = 202;
	/** 结算失败 **/
	public static final int QUERY_JS_ERROR = 203;
	/**
	 * Only one dialog is tracked at a time, because showProgress cancels the previous one before
	 * creating a new one.
	 */
	public CustomProgressDialog progressDialog;
	/**
	 * 是否销毁当前页面
	 */
	private boolean isDestroy = false;
	/**布局*/
	private LinearLayout rl;
	/**
	 * One map per cart row, at the same index as mShoppingInfoInfoList: "cat_id" holds the
	 * cart_id, "type" is "1" when ticked and "0" otherwise, and "store_id" is copied from the
	 * reply.
	 */
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	/**当前价格**/
	public int price = 0;
	/**
	 * Signed-in users trigger a cart fetch here; signed-out users are sent to the login screen and
	 * the cart stays empty.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment3, container, false);
		mTxtTitle = (TextView) view.findViewById(R.id.login_title_top);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("购物车");
		// price is the sum of number times money for the ticked rows, kept in hundredths of the
		// shown amount.
		price = 0;
		if (MyApplication.isLogin) {
			if (Tools.isConnectingToInternet(getActivity())) {
				getShoppingInfoList();
			}else {
				Tools.toast(getActivity(), "网络不可用！");
			}
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
		return view;
	}

	/**
	 * Refetches on every resume, so the cart reflects changes made on other screens, such as a
	 * finished order.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Tools.isConnectingToInternet(getActivity())) {
			// A flag value of 1 shows a one-off dialog. The flag is then reset to 0 so the dialog
			// does not return on the next resume; any other non-zero value is left unchanged.
			if (SConfig.hdfk_type != 0) {
				if (SConfig.hdfk_type == 1) {
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog,
							(ViewGroup) getActivity().findViewById(R.id.dialog));
					final AlertDialog dialog = new AlertDialog.Builder(
							getActivity()).setView(layout).show();
					// 为button绑定事件监听器
					Button btn = (Button) layout.findViewById(R.id.dialog_btn);
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 关闭dialog
							dialog.dismiss();
						}
					});
					SConfig.hdfk_type = 0;
				}
			}
			// These lists are emptied before the refetch.
			if (mCpdd_list != null) {
				mCpdd_list.clear();
			}
			if (mDanArray_list != null) {
				mDanArray_list.clear();
			}
			// Selection flags are dropped here, and the fetch reply rebuilds them from scratch.
			if (list.size() > 0) {
				list.clear();
			}
			if (MyApplication.isLogin) {
				getShoppingInfoList();
			}
		}else {
			Tools.toast(getActivity(), "网络不可用！");
		}
	}

	/**
	 * Setting isDestroy makes pending HTTP callbacks skip their UI work, and stops any new request
	 * from being posted.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	/**
	 * Handles results posted by the HTTP callbacks. The handler is created during field
	 * initialisation, so its messages are processed on that thread's looper.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// The list data has already been replaced by onSuccess, so initView just binds a new
			// adapter to it.
			case QUERY_GWC_RESULT:
				// 获取购物车商品信息成功
				initView(view);
				// 关闭进度条
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case QUERY_GWC_ERROR:
				// 获取购物车商品信息失败
				Toast.makeText(getActivity(), "获取购物车信息失败", Toast.LENGTH_SHORT).show();
				break;
			// mCpdd_list now holds the parsed order, so the progress dialog closes and the
			// settlement screen opens.
			case QUERY_JS_RESULT:
				// 关闭进度条
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				intentViewMain();
				break;
			case QUERY_JS_ERROR:
				// 关闭进度条
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	/**
	 * Opens settlement with the order list, then clears select-all, the total and price, because
	 * the ticked rows are now part of the order.
	 */
	private void intentViewMain() {
		Toast.makeText(getActivity(), "去结算", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(getActivity(), SettlementCenterActivity.class);
       	// The cast is needed because putExtra takes a Serializable; the list is an ArrayList, and
       	// its elements must be serializable for the extra to be written.
       	intent.putExtra("mCpdd_list", (Serializable) mCpdd_list); 
		startActivity(intent);
		mCheckBox.setChecked(false);
		mTxt_heji.setText("￥0元");
		price = 0;
	}
	/**
	 * 初始化界面
	 * 
	 * @param rootView
	 */
	private void initView(View rootView) {
		// Runs after each successful cart fetch and rewires every listener against the freshly
		// loaded rows.
		mListView = (HorizontalSlideDeleteListView) rootView
				.findViewById(R.id.listview_gouwuche);
		mBtnJiesuan = (Button) rootView.findViewById(R.id.btn_jiesuan);
		mTxt_heji = (TextView) rootView.findViewById(R.id.txt_heji);
		rl=(LinearLayout)rootView.findViewById(R.id.rl);
		mCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox);
		// The rows are reloaded unticked, so the total and select-all start again too.
		mCheckBox.setChecked(false);
		mTxt_heji.setText("￥0元");
		price = 0;

		mBtnJiesuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the id string as ",id,id,...". For example, ticked rows with cart ids 7
				// and 9 give ",7,9", and getCreateOrder strips the leading comma.
				String cartid = "";
				for(int i=0;i<list.size();i++){
					if(list.get(i).get("type").equals("1")){
						cartid = cartid+","+list.get(i).get("cat_id");
					}
				}
				// Both conditions must hold: at least one ticked row, and a non-zero total.
				if (!cartid.equals("")&&price!=0) {
					getCreateOrder(cartid);
				} else {
					Toast.makeText(getActivity(), "未选择商品", Toast.LENGTH_SHORT).show();
				}
			}
		});
		madpter = new ShoppingAdapter(getActivity(), mShoppingInfoInfoList);
		mListView.setAdapter(madpter);

		// A click listener runs after the box has toggled, so isChecked already gives the new
		// state.
		mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCheckBox.isChecked()) {
					madpter.setListCheckStatus(true);
					madpter.notifyDataSetChanged();
					// The total is recomputed from every row instead of adjusted, so rows that
					// were already ticked are not counted twice. Example: rows (money 1250, number
					// 2) and (money 300, number 1) give 2800, shown as "￥28.0元".
					price=0;
					for (int i = 0; i < mShoppingInfoInfoList.size(); i++) {
						price = price + ((Integer.valueOf(mShoppingInfoInfoList
								.get(i).getNumber())) * (Integer
								.valueOf(mShoppingInfoInfoList.get(i).getMoney())));
						list.get(i).put("type", "1");
					}
					// price * 1000 is rounded and divided back by 1000 as ints, so the value stays
					// whole; dividing by 100.0F turns hundredths into a float, e.g. 2800 becomes
					// 28.0.
					float all_m = Math.round(price * 1000) / 1000 / 100.0F;
					mTxt_heji.setText("￥" + all_m + "元");
				} else {
					// Unticking select-all clears every row, so the total drops straight to zero
					// rather than being reduced row by row.
					for(int i=0;i<list.size();i++){
						list.get(i).put("type", "0");
					}
					madpter.setListCheckStatus(false);
					madpter.notifyDataSetChanged();
					price=0;
					mTxt_heji.setText("￥0" + "元");
				}
			}
		});
	}
	// /*-** 获得购物车信息 **-*/
	private void getShoppingInfoList() {
		// The dialog is closed by checkHandler on success, or by the callback itself on failure or
		// a non-200 code.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The stored user id and token identify the cart to the server; every request in this
		// class sends this same pair.
		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());
		// A destroyed fragment has no attached resources to build the URL from, so the request is
		// skipped entirely.
		if (!isDestroy) {
			String url = getResources().getString(R.string.baseUrl)
					+ "/api/order/get_cart_lists.json";
			fh.post(url, params, new AjaxCallBack<Object>() {
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						// 关闭进度条
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				};

				public void onSuccess(Object t) {
					super.onSuccess(t);
					JSONObject object;
					try {
						object = new JSONObject(t.toString());
						// Any code other than "200" is an error, and the server's message is
						// either handled as an expired login or shown as it is.
						if (object.getString("code").equals("200")) {
							// Both lists are cleared here, so they fill from index 0 together
							// even when two replies arrive (onCreateView and onResume both ask).
							if (mShoppingInfoInfoList != null) {
								mShoppingInfoInfoList.clear();
							}
							list.clear();
							JSONArray data_array = object.getJSONArray("data");
							for (int i = 0; i < data_array.length(); i++) {
								JSONObject data_obj = data_array
										.getJSONObject(i);
								JSONObject img_obj = data_obj
										.getJSONObject("image");
								shoppingInfo = new ShoppingInfo();
								shoppingInfo.setCart_id(data_obj
										.getString("cart_id"));
								shoppingInfo.setId(data_obj.getString("id"));
								shoppingInfo.setStore_id(data_obj
										.getString("store_id"));
								shoppingInfo.setStore_name(data_obj
										.getString("store_name"));
								shoppingInfo.setTitle(data_obj
										.getString("title"));
								shoppingInfo.setMoney(data_obj
										.getString("money"));
								shoppingInfo.setNumber(data_obj
										.getString("number"));
								shoppingInfo.setImg_path(img_obj
										.getString("img_path"));
								shoppingInfo.setThumb_path(img_obj
										.getString("thumb_path"));
								mShoppingInfoInfoList.add(shoppingInfo);
								// Each row starts unticked, matching the false states the new
								// adapter will create.
								map = new HashMap<String, String>();
								map.put("cat_id", data_obj.getString("cart_id"));
								map.put("type", "0");
								map.put("store_id", data_obj.getString("store_id"));
								list.add(map);
							}
							// The lists are filled even after destruction, but no UI message is
							// posted then.
							if (!isDestroy) {
								checkHandler.sendEmptyMessage(QUERY_GWC_RESULT);
							}
						} else {
							// This exact message means the session is no longer valid, so the
							// local login state is wiped before the login screen opens.
							if (object.getString("message").equals("请登录")) {
								// 清除用户信息
								updateExitInfo();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getActivity(),"登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(getActivity(),LoginActivity.class);
								startActivity(intent);
							} else {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getActivity(),object.getString("message"), Toast.LENGTH_SHORT).show();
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
	 * 更新用户信息
	 *  
	 */
	protected void updateExitInfo() {
		// 更改状态值
		MyApplication.isLogin = false;
		// Replaces the stored user with one whose id and token are empty. The preference write
		// below then copies those empty values, so the next start is signed out.
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		MyApplication.getInstance().setUserinfo(userinfo);
		// 保存用户信息
		SharedPreferences spf = getActivity().getSharedPreferences(
				"52bianli", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("user_id", MyApplication.getInstance()
				.getUserinfo().getUser_id());
		editor.putString("token", MyApplication.getInstance()
				.getUserinfo().getToken());
		// The login flag is stored as the string "false", not as a boolean.
		editor.putString("isLogin", "false");
		editor.commit();
		// Signals the account screen, through this shared flag, that the user has logged out.
		SConfig.MyAccountActivity_type = "1";
	}
	// /*-** 本地生成订单 **-*/
	private void getCreateOrder(String cartid) {
		// The same dialog is closed by checkHandler after QUERY_JS_RESULT, or by the error paths
		// below.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());
		// Removes the leading comma added by the settlement click handler; the caller guarantees
		// the string is not empty.
		params.put("cart_ids", cartid.substring(1, cartid.length()));
		if (!isDestroy) {
			String url = getResources().getString(R.string.baseUrl)
					+ "/api/order/create_order.json";
			fh.post(url, params, new AjaxCallBack<Object>() {
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						// 关闭进度条
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				};

				public void onSuccess(Object t) {
					super.onSuccess(t);
					JSONObject object;
					try {
						Log.i("--2-3-23---", t.toString());
						object = new JSONObject(t.toString());
						// One order object is built from "data", and each goods_info entry is
						// added to it as a line item.
						if (object.getString("code").equals("200")) {
							if (mCpdd_list!=null) {
								mCpdd_list.clear();
							}
							if (mDanArray_list!=null) {
								mDanArray_list.clear();
							}
							JSONObject data_obj = object.getJSONObject("data");
							// mCpdd_list is replaced by a new list, while mDanArray_list is
							// cleared and refilled in place and handed to the order object.
							mCpdd_list=new ArrayList<ShoppingDingDanInfo>();
							shoppingDingDanInfo = new ShoppingDingDanInfo();
							shoppingDingDanInfo.setTrade_sn(data_obj.getString("trade_sn"));
							shoppingDingDanInfo.setFreight(data_obj.getString("freight"));
							shoppingDingDanInfo.setAmount_total(data_obj.getString("amount_total"));
							shoppingDingDanInfo.setMoney_total(data_obj.getString("money_total"));
							JSONArray goodsinfo_array = data_obj.getJSONArray("goods_info");
							for (int j = 0; j < goodsinfo_array.length(); j++) {
								JSONObject goodsinfo_obj = goodsinfo_array.getJSONObject(j);
								shoppingDingDanArray = new ShoppingDingDanArray();
								shoppingDingDanArray.setId(goodsinfo_obj.getString("id"));
								shoppingDingDanArray.setTitle(goodsinfo_obj.getString("title"));
								shoppingDingDanArray.setNumber(goodsinfo_obj.getString("nums"));
								JSONObject img_obj = goodsinfo_obj.getJSONObject("image");
								shoppingDingDanArray.setImg_path(img_obj.getString("img_path"));
								shoppingDingDanArray.setThumb_path(img_obj.getString("thumb_path"));
								mDanArray_list.add(shoppingDingDanArray);
								// The same list object is set on every pass, so after the loop the
								// order holds all of its line items.
								shoppingDingDanInfo.setShoppingDingDanArray(mDanArray_list);
							}
							mCpdd_list.add(shoppingDingDanInfo);
							// The order is complete in mCpdd_list before this message is sent, and
							// intentViewMain reads it from there.
							checkHandler.sendEmptyMessage(QUERY_JS_RESULT);
						} else {
							if (object.getString("message").equals("请登录")) {
								// 清除用户信息
								updateExitInfo();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getActivity(), "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(getActivity(),LoginActivity.class);
								startActivity(intent);
							} else {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getActivity(),object.getString("message"), Toast.LENGTH_SHORT).show();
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
	 * 删除购物车中的商品
	 * 
	 * @param cartid
	 * @param position
	 *            列表中被删除项的位置
	 */
	private void getDeteleCartData(String cartid,final int position) {
		// Called from a row's delete button. position is the adapter index of that row, and both
		// index-aligned lists are shortened at that index once the server replies 200.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());
		params.put("cart_ids", cartid);
		if (!isDestroy) {
			String url = getResources().getString(R.string.baseUrl) + "/api/order/delete_cart.json";
			fh.post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						// 关闭进度条
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				};
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					JSONObject object;
					try {
						object = new JSONObject(t.toString());
						// Codes other than 200 leave the lists and the view unchanged.
						if (object.getString("code").equals("200")) {
							//删除服务器数据源中指定位置的数据项  
							if (mShoppingInfoInfoList!=null) {
								// Removing from this shared list also removes the row from what
								// the adapter sees, because the adapter holds the same list
								// object.
								mShoppingInfoInfoList.remove(position);
							}
							// 同步删除对应的选中状态记录
							if (position < list.size()) {
								list.remove(position);
							}
							// The new adapter starts with every row unchecked, so the ticks, the
							// total, select-all and price are reset to match.
							for (int i = 0; i < list.size(); i++) {
								list.get(i).put("type", "0");
							}
							// A new adapter is built so its check-state list is sized to the
							// reduced row count.
							madpter = new ShoppingAdapter(getActivity(),mShoppingInfoInfoList);
							//通知适配器更新数据  
							madpter.notifyDataSetChanged();  
							//为listView设置adapter  
							mListView.setAdapter(madpter);  
							mTxt_heji.setText("￥0元");
							mCheckBox.setChecked(false);
							price = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	// 显示提示框
	public void showProgress(int resID, boolean canBack) {
		// Cancelling first prevents an older dialog from being left open once the field points to
		// the new one.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(getActivity(),
				getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	/**
	 * 可侧滑删除的购物车列表适配器
	 * 
	 */
	class ShoppingAdapter extends ArrayAdapter<ShoppingInfo> {

		/**
		 * A new instance is created on every getView call and is used to load each row's thumbnail
		 * from its URL.
		 */
		private FinalBitmap finalBitmap;
		private Context mContext;
		/**
		 * The same ArrayList object the fragment owns, so fetch and delete results are visible
		 * here without being copied.
		 */
		public ArrayList<ShoppingInfo> mShoppingInfoInfoList;
		private LayoutInflater layoutInflater;
		public HorizontalScrollView mScrollView;
		private LinearLayout.LayoutParams mParams;
		private DeleteButtonOnclickImpl mDelOnclickImpl;
		private ScrollViewScrollImpl mScrollImpl;

		/**
		 * Used as each row's content width, so the content fills the screen and the delete button
		 * starts off-screen to the right.
		 */
		private int mScreenWidth;

		public boolean mLockOnTouch = false;// 是否锁住View

		/**
		 * 存放列表项选中状态的集合
		 * */
		private List<Boolean> listCheckStatus;

		public List<Boolean> getListCheckStatus() {
			return listCheckStatus;
		}

		/**
		 * Assumes listCheckStatus has at least as many entries as the row list, which holds while
		 * the adapter was built after the last fetch.
		 */
		public void setListCheckStatus(Boolean boo) {// 将集合中所有的勾选状态设为boo
			for (int i = 0; i < mShoppingInfoInfoList.size(); i++) {
				listCheckStatus.set(i, boo);
			}
		}

		/**
		 * Cached per recycled row view; position is rewritten on every bind, so listeners always
		 * read the row currently shown.
		 */
		class ViewHolder {
			private HorizontalScrollView scrollView;
			private TextView cakecount;
			private TextView cakeprice;
			private TextView cakesize;
			private TextView shoppingname;
			private Button deleteButton;
			private CheckBox checkbox;
			private ImageView shoppingimgurl;
			private LinearLayout ll;
			private RelativeLayout rl;
			private int position;
		}

		/**
		 * 初始化购物车信息列表适配器
		 * 
		 * @param context
		 * @param shoppingInfoList
		 * 
		 */
		public ShoppingAdapter(Context context,ArrayList<ShoppingInfo> shoppingInfoList) {
			// Passing 0 as the resource id is possible because getView inflates its own layout and
			// never uses ArrayAdapter's default view.
			super(context, 0);
			mContext = context;
			this.mShoppingInfoInfoList = shoppingInfoList;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			// One false entry per row at construction time; a later change in the row count is not
			// reflected until a new adapter is built.
			listCheckStatus = new ArrayList<Boolean>(
					mShoppingInfoInfoList.size());
			for (int i = 0; i < mShoppingInfoInfoList.size(); i++) {
				listCheckStatus.add(false);// 添加CheckBox的状态，false的时候表示未选中
			}

			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			// The screen width is read once here and reused by every row's layout params.
			mScreenWidth =outMetrics.widthPixels;
			mParams = new LinearLayout.LayoutParams(mScreenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			mDelOnclickImpl = new DeleteButtonOnclickImpl();
			mScrollImpl = new ScrollViewScrollImpl();
		}

		/**
		 * Counts the shared row list instead of ArrayAdapter's own (empty) item store.
		 */
		@Override
		public int getCount() {
			return (mShoppingInfoInfoList != null) ? mShoppingInfoInfoList
					.size() : 0;
		}

		/**
		 * 
		 * 适配器对象结构指的是View的显示外观，是对绘制的优化，使绘制更加流畅。
		 * 
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			// Listeners set inside this block are position-independent and survive recycling.
			// Position-dependent state is refreshed below on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.shopping_listview_item, parent, false);
				holder = new ViewHolder();
				holder.scrollView = (HorizontalScrollView) convertView;
				holder.scrollView.setOnTouchListener(mScrollImpl);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				holder.shoppingname = (TextView) convertView
						.findViewById(R.id.txt_shoppingname);
				holder.cakeprice = (TextView) convertView
						.findViewById(R.id.txt_gouwuche_bill_cakeprice);
				holder.cakecount = (TextView) convertView
						.findViewById(R.id.txt_gouwuche_bill_cakecount);
				holder.shoppingimgurl = (ImageView) convertView
						.findViewById(R.id.img_shopping_url);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				// Fixing the content to screen width is what hides the delete button until the row
				// is swiped left.
				holder.ll.setLayoutParams(mParams);
				holder.deleteButton = (Button) convertView
						.findViewById(R.id.item_delete);
				// One delete listener is shared by all rows and finds its row through the button's
				// tag.
				holder.deleteButton.setOnClickListener(mDelOnclickImpl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.position = position;
			holder.deleteButton.setTag(holder);
			// A recycled view may have been swiped open, so it is scrolled closed before it shows
			// a new row.
			holder.scrollView.scrollTo(0, 0);

			finalBitmap = FinalBitmap.create(mContext);
			// An empty thumbnail path falls back to a placeholder drawable instead of a network
			// load.
			if (!mShoppingInfoInfoList.get(position).getThumb_path().isEmpty()) {
				finalBitmap.display(holder.shoppingimgurl, mShoppingInfoInfoList
						.get(position).getThumb_path());
			} else {
				holder.shoppingimgurl.setBackgroundResource(R.drawable.zwtp);
			}
			
			holder.shoppingname.setText(mShoppingInfoInfoList.get(position)
					.getTitle());
			int danjia = Integer.valueOf(mShoppingInfoInfoList.get(position)
					.getMoney());
			// money is an integer in hundredths; for example, 1250 is shown as 12.5.
			float num = Math.round(danjia * 1000) / 1000 / 100.0F;
			holder.cakeprice.setText("" + num);
			holder.cakecount.setText(mShoppingInfoInfoList.get(position)
					.getNumber());

			// This listener keeps list, price and the total text in step with the tick; the change
			// listener below only records the check state.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder.checkbox.isChecked()) {
						rl.setVisibility(View.VISIBLE);
						list.get(position).put("type", "1");
						// The row adds number times money to price. For example, number 2 and
						// money 1250 add 2500, and the total then shows "￥25.0元".
						price = price+((Integer.valueOf(mShoppingInfoInfoList.get(position).getNumber()))*(Integer.valueOf(mShoppingInfoInfoList.get(position).getMoney())));
						float all_money = Math.round(price * 1000) / 1000 / 100.0F;
						mTxt_heji.setText("￥"+all_money+"元");
					}else {
						list.get(position).put("type", "0");
						price = price-((Integer.valueOf(mShoppingInfoInfoList.get(position).getNumber()))*(Integer.valueOf(mShoppingInfoInfoList.get(position).getMoney())));
						float all_money = Math.round(price * 1000) / 1000 / 100.0F;
						mTxt_heji.setText("￥"+all_money+"元");
						// Once any row is unticked the cart is no longer fully selected, so
						// select-all is cleared.
						mCheckBox.setChecked(false);
					}
				}
			});
			// CheckBox单选框点击的监听函数
			Boolean checkStatus = listCheckStatus.get(position);
			// The view id carries the row index, which the change listener uses to update
			// listCheckStatus.
			holder.checkbox.setId(position);
			// setId runs before this call, so any change listener left from an earlier binding
			// writes to this row's index, and the value it writes is the one just read.
			holder.checkbox.setChecked(checkStatus);

			holder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
								// Updates the stored state first and then redraws, so recycled
								// rows read the new value in getView.
								listCheckStatus.set(buttonView.getId(),isChecked);
				                notifyDataSetChanged();
						}
					});


			return convertView;
		}

		/**
		 * The scroll is posted so it runs after the current touch event has been handled, rather
		 * than inside it.
		 */
		public void scrollView(final HorizontalScrollView view, final int parameter) {
		 view.post(new Runnable() {
		  @Override
		  public void run() {
		   view.pageScroll(parameter);
		  }
		 });
		}

		/**
		 * Implements swipe-to-reveal: a left drag of more than 50 px pages the row right to show
		 * its delete button; shorter drags snap back. At most one row is open at a time.
		 */
		private class ScrollViewScrollImpl implements View.OnTouchListener {

			
			/**
			 * Finger x at ACTION_DOWN, compared against the x at ACTION_UP to measure the drag.
			 */
			private float startX = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ViewHolder holder = (ViewHolder) v.getTag();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// If a row is already open, a touch anywhere first closes it, and the event is
					// consumed so no new drag starts.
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
					HorizontalScrollView scrollView = (HorizontalScrollView) v;
					// A drag counts only if the finger moved left by more than 50 px. For example,
					// down at 300 and up at 200 opens the row; up at 260 closes it.
					if (startX > event.getX() + 50) {
						startX=0;
						scrollView(scrollView,View.FOCUS_RIGHT);
						mScrollView = scrollView;
					} else {
						// Any shorter or rightward drag returns the row to its closed position.
						scrollView(scrollView, View.FOCUS_LEFT);
					}
					break;
				}
				return false;
			}
		}

		/**
		 * Sends the row's cart id to the server for deletion, and starts the row's removal
		 * animation at once without waiting for the reply.
		 */
		private class DeleteButtonOnclickImpl implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				// The tag was set in getView to the holder of the row currently bound to this
				// button.
				ViewHolder holder = (ViewHolder) v.getTag();
				String user_id = MyApplication.getInstance().getUserinfo()
						.getUser_id();
				String token = MyApplication.getInstance().getUserinfo()
						.getToken();
				// position indexes both this list and the fragment's selection list, and
				// getDeteleCartData removes the same index from each.
				getDeteleCartData(mShoppingInfoInfoList.get(holder.position).getCart_id(),holder.position);
				Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
				
				// The animation only affects the row's appearance; the row leaves the list when
				// the server reply rebuilds the adapter.
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.anim_item_delete);
				holder.scrollView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
					}
				});
			}
		}
	}
}
