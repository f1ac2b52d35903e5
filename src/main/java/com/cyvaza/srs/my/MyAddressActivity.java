/*
 * Shows the signed-in user's delivery addresses and lets them be deleted, picked or made the
 * default, all through form posts to the server's user address endpoints. Each list request parses
 * the JSON reply into TakerInfo objects and rebuilds an AddressAdapter, which binds rows that
 * slide sideways to reveal a delete button. A tap on a row either returns the formatted address as
 * this activity's result or opens a set/cancel-default dialog, depending on which extra started
 * the activity. The callbacks share the address lists, the page counters, the single
 * progressDialog and the isDestroy flag, and each change request is followed by a fresh list
 * fetch.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.TakerInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.gouwuche.SettlementCenterActivity;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.my.HorizontalSlideDeleteListView.IXListViewListener;
import com.cyvaza.srs.tools.CustomProgressDialog;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title bar and add button, and as the list's pull listener, so
 * every view callback lands on this activity.
 */
public class MyAddressActivity extends Activity implements OnClickListener,
		IXListViewListener {
	private ImageView mImgTitle;
	private TextView mTxtTitle;
	private Button mBtnAddAddress;
	private HorizontalSlideDeleteListView mListView;
	private LinearLayout mLLtop;
	/**
	 * Scratch reference reused by both JSON parsers and by getView, so it only holds whichever
	 * item was last built or bound, never a user selection.
	 */
	private TakerInfo mtakerinfo;
	/**
	 * Backing list for adapters built by getAddressListData; it is cleared before each successful
	 * parse, so it holds exactly one reply's items.
	 */
	private ArrayList<TakerInfo> mTakerInfoList = new ArrayList<TakerInfo>();
	/**
	 * Backing list for adapters built by getNewAddress; that parser only appends, so callers must
	 * clear it before each fetch.
	 */
	private ArrayList<TakerInfo> mTakerInfoList_new = new ArrayList<TakerInfo>();
	private AddressAdapter madpter;
	private Handler mHandler;
	/**
	 * Page count taken from the latest list reply's data object, used by onLoadMore as its upper
	 * bound.
	 */
	private int total_page;
	private String user_id;
	private String token;
	/**
	 * One-based page number sent with list requests; change requests reload this same page.
	 */
	private int total_page_i = 1;
	public CustomProgressDialog progressDialog;
	/**
	 * Set in onDestroy and checked before posting and inside callbacks, so late replies do not
	 * touch dialogs or views of a finished activity.
	 */
	private boolean isDestroy = false;
    /**
     * Text of the default address as last built in getView; it is what gets saved to preferences.
     */
    private String shouhuo_address;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
        // initData fires the request before initView assigns mListView, so the success callback
        // relies on being delivered after onCreate has finished.
        initData();
		initView();
	}
    private void initData()
    {
    	// Shown here because getAddressListData only opens the dialog for an empty page string,
    	// and "1" is passed below; this also guarantees progressDialog is non-null before any
    	// callback dereferences it.
    	showProgress(R.string.dialog_msg, true);
    	user_id = MyApplication.getInstance().getUserinfo().getUser_id();
		token = MyApplication.getInstance().getUserinfo().getToken();
		getAddressListData(user_id, token,String.valueOf(total_page_i));
    }
	private void initView() {
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		mBtnAddAddress = (Button) findViewById(R.id.btn_addAddress);
		mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
		mListView = (HorizontalSlideDeleteListView) findViewById(R.id.listview_address);
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("地址管理");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		mLLtop.setOnClickListener(this);
		mBtnAddAddress.setOnClickListener(this);

		// Both pull gestures start disabled, so onRefresh and onLoadMore only run if something
		// enables them later.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		// 开始监听
		mListView.setXListViewListener(this);
		// Used by onLoadMore to delay the next-page fetch.
		mHandler = new Handler();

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
		case R.id.btn_addAddress:
			Intent intent = new Intent(MyAddressActivity.this,
					AddAddressActivity.class);
			// The returned result is matched on its result code in onActivityResult, not on this
			// request code.
			startActivityForResult(intent, 100);
			break;

		default:
			break;
		}

	}
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the child activity finished with result code 100; any other result
		// leaves the list as it is.
		if (resultCode == 100) {
			if (mTakerInfoList != null) {
				mTakerInfoList.clear();
			}
			getAddressListData(user_id, token,String.valueOf(total_page_i));
		}

	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Ends the list's refresh and load-more indicators and sets the time label they show.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// With total_page 3 and total_page_i 1, the counter becomes 2, which is within range, so
		// page 2 is fetched after 2 seconds. The page after that is 3, which equals total_page and
		// so disables load-more. Because getAddressListData clears the list on success, the list
		// then holds only the last page received.
		total_page_i = total_page_i + 1;
		if (total_page_i <= total_page) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 此处可添加数据
					getAddressListData(user_id, token,
							String.valueOf(total_page_i));
					onLoad();
					if (total_page_i == total_page) {
						mListView.setPullLoadEnable(false);
					}
				}
			}, 2000);

		}

	}

	/**
	 * Finishes on the first back press, ignoring key repeats; returning false leaves the event
	 * unclaimed for any other handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Binds TakerInfo rows whose root is a HorizontalScrollView. mScrollView remembers the one row
	 * currently slid open, and one touch listener and one delete listener are shared by all rows.
	 */
	class AddressAdapter extends ArrayAdapter<TakerInfo> {
		public boolean mLockOnTouch = false;
		private LinearLayout.LayoutParams mParams;
		private ScrollViewScrollImpl mScrollImpl;
		private DeleteButtonOnclickImpl mDelOnclickImpl;
		private Context mContext;
		public ArrayList<TakerInfo> mTakerInfoList;
		public HorizontalScrollView mScrollView;
		private int mScreenWidth;

		/**
		 * The context must be an Activity, since the constructor casts it to read the screen width
		 * from its window manager.
		 */
		public AddressAdapter(Context context, ArrayList<TakerInfo> takerInfoList) {
			super(context, 0, takerInfoList);
			this.mContext = context;
			this.mTakerInfoList = takerInfoList;
			DisplayMetrics dm = new DisplayMetrics();
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			display.getMetrics(dm);
			mScreenWidth = dm.widthPixels;
			// Sizing the row content to the full screen width leaves whatever follows it in the
			// horizontal scroll row, such as the delete button, off screen until the row is
			// scrolled.
			mParams = new LinearLayout.LayoutParams(mScreenWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mDelOnclickImpl = new DeleteButtonOnclickImpl();
			mScrollImpl = new ScrollViewScrollImpl();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Listeners and layout params are attached only when a row view is first inflated;
			// recycled views keep them and reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getContext(),
						R.layout.activity_addaddress_item, null);
				holder.scrollView = (HorizontalScrollView) convertView;
				holder.scrollView.setOnTouchListener(mScrollImpl);
				holder.rl = (RelativeLayout) (convertView.findViewById(R.id.rl));
				holder.takername = (TextView) (convertView
						.findViewById(R.id.txt_takername));
				holder.takerphone = (TextView) (convertView
						.findViewById(R.id.txt_takerphone));
				holder.takeraddressmoren = (TextView) (convertView
						.findViewById(R.id.txt_takeraddress_moren));
				holder.takeraddress = (TextView) (convertView
						.findViewById(R.id.txt_takeraddress));
				holder.rl.setLayoutParams(mParams);
				holder.deleteButton = (Button) (convertView
						.findViewById(R.id.item_delete));
				holder.deleteButton.setOnClickListener(mDelOnclickImpl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rebinding updates the position on every call, because a recycled holder may have
			// been showing a different item, and both listeners read the position from the holder.
			holder.position = position;
			// The delete listener gets its row from this tag; the scroll view's own tag is the
			// same holder, set when the view is inflated.
			holder.deleteButton.setTag(holder);
			// Resets a recycled row that was left slid open, so it does not show another item's
			// delete button.
			holder.scrollView.scrollTo(0, 0);
			mtakerinfo = mTakerInfoList.get(position);
			// A JSON null read through getString arrives as the text "null", so it is blanked in
			// the model itself before the parent region is concatenated.
			if (mtakerinfo.getTakerparent().equals("null")) {
				mtakerinfo.setTakerparent("");
			}
			holder.takername.setText(mtakerinfo.getTakername());
			holder.takerphone.setText(mtakerinfo.getTakerphone());
			holder.takeraddress.setText(mtakerinfo.getTakerparent()
					+ mtakerinfo.getTakerchild() + mtakerinfo.getTakeraddress());
        shouhuo_address =  mTakerInfoList.get(holder.position).getTakerparent()
					+ mTakerInfoList.get(holder.position).getTakerchild() + mTakerInfoList.get(holder.position).getTakeraddress();
			// Only "yes" and "no" are handled; any other value leaves the marker's visibility as
			// it was on the recycled view.
			if (mTakerInfoList.get(holder.position).getIsdefault().equals("yes")) {
				holder.takeraddressmoren.setVisibility(View.VISIBLE);
				holder.takeraddressmoren.setText("(默认)");
				// Saves the default address each time that row is bound, so the stored value
				// follows whatever the server last marked as default.
				SharedPreferences spf = getSharedPreferences("52bianli", MODE_PRIVATE);
				Editor editor = spf.edit();
				editor.putString("shouhuo_address", shouhuo_address);
				editor.commit();
			} else if (mTakerInfoList.get(holder.position).getIsdefault()
					.equals("no")) {

				holder.takeraddressmoren.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Posts the page scroll to the view's queue so it runs after the current touch event has
		 * been handled.
		 */
		public void scrollView(final HorizontalScrollView view,
				final int parameter) {
			view.post(new Runnable() {
				@Override
				public void run() {
					view.pageScroll(parameter);
				}
			});
		}

		/**
		 * startX is shared across rows, so one gesture's down and up must hit the same row for the
		 * swipe distance to mean anything.
		 */
		private class ScrollViewScrollImpl implements OnTouchListener {
			private float startX = 0;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				final ViewHolder holder = (ViewHolder) v.getTag();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// If a row is already open, the first touch anywhere only closes it and
					// consumes the event, so that touch does not start a swipe or count as a tap.
					if (mScrollView != null) {
						scrollView(mScrollView, HorizontalScrollView.FOCUS_LEFT);
						mScrollView = null;
						mLockOnTouch = true;
						return true;
					} else {
						startX = event.getX();
					}
					break;
				case MotionEvent.ACTION_UP:
					final HorizontalScrollView view = (HorizontalScrollView) v;
					// The threshold is 50 pixels: for a press at x 300, lifting at 240 opens the
					// row and lifting at 360 closes it, while lifting at 280 counts as a tap.
					if (startX > event.getX() + 50) {
						startX = 0;
						scrollView(view, HorizontalScrollView.FOCUS_RIGHT);
						mScrollView = view;
					} else if (event.getX() > startX + 50) {
						scrollView(view, HorizontalScrollView.FOCUS_LEFT);
					} else {
						/* 点击条目->返回所选地址或设置默认地址 */
						final Intent intent = new Intent();
						// When started with the "SettlementCenterActivity" extra, the tapped
						// address, made of parent, child and street joined with no separator, is
						// sent back with result code 120.
						if (MyAddressActivity.this.getIntent()
								.getStringExtra("SettlementCenterActivity") != null) {
							if (mTakerInfoList.get(holder.position)
									.getTakerparent().equals("null")) {
								mTakerInfoList.get(holder.position)
										.setTakerparent("");
							}
							intent.setClass(mContext,
									SettlementCenterActivity.class);
							intent.putExtra(
									"address",
									mTakerInfoList.get(holder.position)
											.getTakerparent()
											+ mTakerInfoList.get(holder.position)
													.getTakerchild()
											+ mTakerInfoList
													.get(holder.position)
													.getTakeraddress());
							MyAddressActivity.this.setResult(120, intent);
							MyAddressActivity.this.finish();
						}
						// This check runs even after finish() above, so an intent carrying both
						// extras would also open the dialog.
						if (MyAddressActivity.this.getIntent().getStringExtra(
								"Fragment4") != null) {
							String message = "是否设置默认地址?";
							new AlertDialog.Builder(MyAddressActivity.this)
									.setMessage(message)
									.setPositiveButton(
											R.string.finish,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The positive button only sends a request when the
													// row is not already the default.
													if (mTakerInfoList
															.get(holder.position)
															.getIsdefault()
															.equals("no")) {
														getDefaultaddressData(
																user_id,
																token,
																mTakerInfoList
																		.get(holder.position)
																		.getAddressid(),
																holder.position);
														// getNewAddress only appends, so the second list is
														// emptied first to avoid duplicate rows.
														if (mTakerInfoList_new
																.size() != 0) {
															mTakerInfoList_new
																	.clear();
														}
														// This fetch runs at once, without waiting for the
														// set-default reply; that reply's success handler
														// reloads the list again through getAddressListData.
														// Whichever of the two adapters is installed last is
														// the one shown.
														getNewAddress(
																MyApplication
																		.getInstance()
																		.getUserinfo()
																		.getUser_id(),
																MyApplication
																		.getInstance()
																		.getUserinfo()
																		.getToken(),
																"1");

													} else {
														Toast.makeText(
																getApplicationContext(),
																"已经是默认地址", Toast.LENGTH_SHORT)
																.show();
													}
												}
											})
									.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The negative button cancels the default only when
													// the tapped row is the current default.
													if (mTakerInfoList
															.get(holder.position)
															.getIsdefault()
															.equals("yes")) {
														getCancelDefaultaddressData(
																user_id,
																token,
																holder.position);
														if (mTakerInfoList_new
																.size() != 0) {
															mTakerInfoList_new
																	.clear();
														}
														// Unlike the positive branch, this refetches the
														// current page rather than page 1.
														getNewAddress(
																MyApplication
																		.getInstance()
																		.getUserinfo()
																		.getUser_id(),
																MyApplication
																		.getInstance()
																		.getUserinfo()
																		.getToken(),
																String.valueOf(total_page_i));

													} else {
														Toast.makeText(
																MyAddressActivity.this,
																"不是默认地址,不能取消",
																Toast.LENGTH_SHORT).show();
													}
												}
											}).create().show();
						}
					}
				default:
					break;
				}

				// Returning false lets the HorizontalScrollView run its own scrolling for every
				// event except the consumed close-on-down.
				return false;
			}
		}

		private class DeleteButtonOnclickImpl implements OnClickListener {
			@Override
			public void onClick(View v) {
				final ViewHolder holder = (ViewHolder) v.getTag();
				final String user_id = MyApplication.getInstance()
						.getUserinfo().getUser_id();
				final String token = MyApplication.getInstance().getUserinfo()
						.getToken();
				// The delete request is sent only for a non-empty id, but the row animation below
				// plays either way. The row actually disappears only when the list is reloaded
				// after the server confirms.
				if (mTakerInfoList.get(holder.position).getAddressid() != null
						&& !mTakerInfoList.get(holder.position).getAddressid()
								.equals("")) {
					getDeteleaddressData(user_id, token, mTakerInfoList.get(
							holder.position).getAddressid(), holder.position);
				}
				Animation animation = AnimationUtils.loadAnimation(
						getContext(), R.anim.anim_item_delete);
				holder.scrollView.startAnimation(animation);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
			}
		}

		/**
		 * Per-row view cache, stored as the tag of both the row's scroll view and its delete
		 * button.
		 */
		class ViewHolder {
			private HorizontalScrollView scrollView;
			private RelativeLayout rl;
			private TextView takername;
			private TextView takerphone;
			private TextView takeraddress;
			private TextView takeraddressmoren;
			private Button deleteButton;
			private int position;
		}
	}

	/**
	 * Marks the user as logged out: it sets an empty id and token in memory and in the "52bianli"
	 * preferences, and sets the account-screen flag to "1".
	 */
	protected void updateExitInfo() {

		MyApplication.isLogin = false;
		UserInfo userInfo = new UserInfo();
		userInfo.setUser_id("");
		userInfo.setToken("");
		MyApplication.getInstance().setUserinfo(userInfo);
		SharedPreferences spf = getSharedPreferences("52bianli", MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putString("user_id", MyApplication.getInstance().getUserinfo()
				.getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo()
				.getToken());
		editor.putString("isLogin", "false");
		editor.commit();
		SConfig.MyAccountActivity_type = "1";

	}

	/**
	 * 获取地址列表
	 * 
	 * @param user_id
	 * @param token
	 * @param page
	 */
	private void getAddressListData(String user_id, String token,
			String page) {
       // The dialog opens only for an empty page string; every caller in this class passes a
       // number, so callers show the dialog themselves when they want it.
       if(page.equals(""))
       {
       	showProgress(R.string.dialog_msg, true);
       }
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id);
		params.put("token", token);
		params.put("page", page);
		// No request is sent once the activity is destroyed, so no callback fires for it.
		if(!isDestroy)
		{
		fh.post(getResources().getString(R.string.baseUrl)
				+ "/api/user/address_list.json", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if(!isDestroy)
						{
                         // progressDialog is assumed non-null here; initData creates it before the
                         // first request.
                         if(progressDialog.isShowing())
                         {
                        	 progressDialog.dismiss();
                         }
						 Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT)
						 .show();
					    }
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
					
						try {
							JSONObject jsonobject = new JSONObject(t.toString());
							// Any code other than "200" goes to the message branch; a missing
							// code, data or list key throws JSONException and only prints the
							// trace, leaving the dialog open.
							if (jsonobject.getString("code").equals("200")) {
								if (mTakerInfoList.size() > 0) {
									mTakerInfoList.clear();
								}
								JSONObject object = jsonobject
										.getJSONObject("data");
								JSONArray object_array = object
										.getJSONArray("list");
								for (int i = 0; i < object_array.length(); i++) {
									JSONObject object_obj = object_array
											.getJSONObject(i);
									mtakerinfo = new TakerInfo();
									mtakerinfo.setAddressid(object_obj
											.getString("id"));
									mtakerinfo.setTakername(object_obj
											.getString("name"));
									mtakerinfo.setTakerphone(object_obj
											.getString("mobile"));
									mtakerinfo.setTakerparent(object_obj
											.getString("parent"));
									mtakerinfo.setTakerchild(object_obj
											.getString("child"));
									mtakerinfo.setTakeraddress(object_obj
											.getString("address"));
									mtakerinfo.setIsdefault(object_obj
											.getString("default"));
									// total_page is read from the enclosing data object on each
									// loop pass, so an empty list leaves the previous total_page
									// unchanged.
									mtakerinfo.setTotal_page(object
											.getInt("total_page"));
									total_page = object.getInt("total_page");
									mTakerInfoList.add(mtakerinfo);
								}
								// A new adapter is built on every successful load instead of
								// notifying the old one, which also resets all row scroll states.
								madpter = new AddressAdapter(
										MyAddressActivity.this, mTakerInfoList);
								mListView.setAdapter(madpter);
								madpter.notifyDataSetChanged();
								if(!isDestroy)
								{
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								}
                           return;
							} else {
								if(!isDestroy)
								{
									// An expired session is detected by the server's
									// login-required message text; it clears the stored login and
									// opens LoginActivity without finishing this screen.
									if(jsonobject.getString("message").equals("请登录"))
									{
									updateExitInfo();
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(MyAddressActivity.this,
											"登录信息已失效，请重新登录", Toast.LENGTH_SHORT)
											.show();
									Intent intent = new Intent(MyAddressActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}else
									{
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(MyAddressActivity.this,
											jsonobject.getString("message"),
											Toast.LENGTH_SHORT).show();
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

	/**
	 * 删除地址信息
	 * 
	 * @param user_id
	 * @param token
	 */
	private void getDeteleaddressData(String user_id, String token, String id,
			int position) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id);
		params.put("token", token);
		params.put("id", id);
		if(!isDestroy)
		{
		fh.post(getResources().getString(R.string.baseUrl)
				+ "/api/user/delete_address.json", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if(!isDestroy)
						{
                          if(progressDialog.isShowing())
                          {
                        	  progressDialog.dismiss();
                          }
						  Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT)
						.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jsonobject = new JSONObject(t.toString());
							if (jsonobject.getString("code").equals("200")) {
								// On success it reloads the current page, so the deleted row drops
								// out when the new list arrives.
								getAddressListData(
									    MyApplication.getInstance().getUserinfo().getUser_id(), MyApplication.getInstance().getUserinfo().getToken(),String.valueOf(total_page_i));
							
								Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();

							} else {
								if(!isDestroy)
								{
								Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT)
								.show();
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
	 * 设置默认地址
	 * 
	 * @param user_id
	 * @param token
	 */
	private void getDefaultaddressData(String user_id, String token, String id,
			int position) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id);
		params.put("token", token);
		params.put("id", id);
		// The id names the address that should become the default; a success code triggers a
		// reload of the current page.
		if(!isDestroy)
		{
		fh.post(getResources().getString(R.string.baseUrl)
				+ "/api/user/default_address.json", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if(!isDestroy)
						{
                          if(progressDialog.isShowing())
                          {
                        	  progressDialog.dismiss();
                          }
						  Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT)
						.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jsonobject = new JSONObject(t.toString());
							if (jsonobject.getString("code").equals("200")) {
								getAddressListData(
										MyApplication.getInstance()
												.getUserinfo().getUser_id(),
										MyApplication.getInstance()
												.getUserinfo().getToken(),
										String.valueOf(total_page_i));

							} else {
								if(!isDestroy)
								{
								Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT)
								.show();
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
	 * 取消默认地址
	 * 
	 * @param user_id
	 * @param token
	 */
	private void getCancelDefaultaddressData(String user_id, String token,
			int position) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id);
		params.put("token", token);
		// Only user id and token are sent, so the server decides which default to clear; the
		// position argument plays no part in the request.
		if(!isDestroy)
		{
		fh.post(getResources().getString(R.string.baseUrl)
				+ "/api/user/cancel_default_address.json", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if(!isDestroy)
						{
                          if(progressDialog.isShowing())
                          {
                        	  progressDialog.dismiss();
                          }
						  Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT)
						.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jsonobject = new JSONObject(t.toString());
							if (jsonobject.getString("code").equals("200")) {

								getAddressListData(
										MyApplication.getInstance()
												.getUserinfo().getUser_id(),
										MyApplication.getInstance()
												.getUserinfo().getToken(),
										String.valueOf(total_page_i));
							} else {
								if(!isDestroy)
								{
								Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT)
								.show();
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
    * Cancels any dialog still open before replacing it, so progressDialog always refers to the
    * most recent one; it cannot be dismissed by a touch outside it.
    */
   public  void showProgress(int msgResId, final boolean canBack)
   {
     if(progressDialog!=null)
     {
    	 progressDialog.cancel();
     }
  
		progressDialog = new CustomProgressDialog(this, this
				.getResources().getString(msgResId));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
   }
	/**
	 * 获取最新地址数据
	 * 
	 * @param user_id
	 * @param token
	 */
	private void getNewAddress(String user_id, String token, String page) {
		// Unlike getAddressListData, this always opens the progress dialog before posting.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id);
		params.put("token", token);
		params.put("page", page);
		if(!isDestroy)
		{
		fh.post(getResources().getString(R.string.baseUrl)
				+ "/api/user/address_list.json", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						
                         if(!isDestroy)
                         {
                           if(progressDialog.isShowing())
                           {
                        	   progressDialog.dismiss();
                           }
						   Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT)
					    	.show();
                         }
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("地址列表2", t + "");

						try {
							JSONObject jsonobject = new JSONObject(t.toString());
							if (jsonobject.getString("code").equals("200")) {
								JSONObject object = jsonobject
										.getJSONObject("data");
								JSONArray object_array = object
										.getJSONArray("list");
								// Appends to mTakerInfoList_new without clearing it, relying on
								// the callers to empty it first.
								for (int i = 0; i < object_array.length(); i++) {
									JSONObject object_obj = object_array
											.getJSONObject(i);
									mtakerinfo = new TakerInfo();
									mtakerinfo.setAddressid(object_obj
											.getString("id"));
									mtakerinfo.setTakername(object_obj
											.getString("name"));
									mtakerinfo.setTakerphone(object_obj
											.getString("mobile"));
									mtakerinfo.setTakerparent(object_obj
											.getString("parent"));
									mtakerinfo.setTakerchild(object_obj
											.getString("child"));
									mtakerinfo.setTakeraddress(object_obj
											.getString("address"));
									mtakerinfo.setIsdefault(object_obj
											.getString("default"));
									Log.i("@@@@@@@",
											"" + object_obj.getString("default"));
									mtakerinfo.setTotal_page(object
											.getInt("total_page"));
									total_page = object.getInt("total_page");
									mTakerInfoList_new.add(mtakerinfo);
								}
								if(!isDestroy)
								{
								// The adapter is rebuilt over the second list, so after this the
								// rows and the touch handlers read mTakerInfoList_new rather than
								// mTakerInfoList.
								madpter = new AddressAdapter(
										MyAddressActivity.this,
										mTakerInfoList_new);
								mListView.setAdapter(madpter);
								madpter.notifyDataSetChanged();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								}
							} else {
								// Unlike the other paths, this error branch dismisses the dialog
								// without checking isDestroy.
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT)
						.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		}

	}
}
