/*
 * Shows one product's detail page. onCreate reads the "id" and "title" extras and posts the id to
 * the details endpoint. When that succeeds, checkHandler starts a second request for the product's
 * comments, and only when that also succeeds does initView fill in the image, name, price,
 * description and comment list. The two buttons send either an immediate order or an add-to-cart
 * request built from the intent's "id" and "number" extras; a successful order moves to the
 * settlement screen with the totals parsed from the reply. Each request first opens the single
 * progressDialog that its callbacks or the handler later dismiss, and a "please log in" reply
 * clears the stored credentials and opens the login screen.
 */
package com.cyvaza.srs.main.blsc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.ImageDownloader;
import com.cyvaza.srs.adapter.InnerListView;
import com.cyvaza.srs.adapter.OnImageDownload;
import com.cyvaza.srs.adapter.WyplAdapter;
import com.cyvaza.srs.bean.GoodsDetailInfo;
import com.cyvaza.srs.bean.ShoppingInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.bean.WypjInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.gouwuche.SettlementCenterActivity;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.tools.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: BlsccommomItemActivity
 * @Description: 商品详情
 */
public class BlsccommomItemActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes for checkHandler; 100 and 101 belong to the immediate-buy request.
	 */
	public static final int QUERY_JS_ERROR = 101;
	public static final int QUERY_JS_RESULT = 100;

	/**
	 * 202/203 report the comment request and 200/201 the product-details request; only the success
	 * codes move the load chain forward.
	 */
	public static final int QUERY_WYPL_ERROR = 203;
	public static final int QUERY_WYPL_RESULT = 202;
	public static final int QUERY_DETAILS_ERROR = 201;
	public static final int QUERY_DETAILS_RESULT = 200;
	private View blsc_top_layout, rl_login_menu_top;
	
	private Button btnbuynow;
	private Button btnjoinguc;

	private ImageDownloader mDownloader;
	private ImageView imageView, imgrightmenu;
	private FinalBitmap finalBitmap;
	private TextView textTitle;// 标题
	/**
	 * Stays null until the details reply is parsed, and initView dereferences it, so initView may
	 * only run after QUERY_DETAILS_RESULT.
	 */
	private GoodsDetailInfo goodsDetail;

	private ImageView food_details_topimg;
	private TextView food_details_name;
	private TextView food_details_price;
	private TextView food_details_description;
	private InnerListView common_blsc_wypl_listview;
	private WyplAdapter wyplAdapter;
	private ScrollView scrollView;

	/** 自定义进度框 */
	public CustomProgressDialog progressDialog;
	private WypjInfo wypjInfo;
	/**
	 * Backing list shared with WyplAdapter; the comment callback clears and refills it before
	 * initView builds the adapter over it.
	 */
	private List<WypjInfo> wypjInfo_list = new ArrayList<WypjInfo>();
	private ShoppingInfo shoppingInfo;
	/**
	 * Cleared and refilled by the buy reply, which adds one entry per goods_info element.
	 */
	private List<ShoppingInfo> mShoppingInfoInfoList = new ArrayList<ShoppingInfo>();
	/**
	 * These four values are copied from the buy reply and read by intentViewMain when it builds
	 * the settlement intent.
	 */
	private String trade_sn;
	private String freight;
	private String amount_total;
	private String money_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_item_blsc);
		init();
		// Starts the load chain with the launching intent's "id"; the product views stay unfilled
		// until both requests have answered.
		getData(this.getIntent().getStringExtra("id"));
	}

	/**
	 * Wires only the header and the two buttons; the product views are filled later by initView,
	 * once data has arrived.
	 */
	private void init() {
		textTitle = (TextView) findViewById(R.id.login_title_top);
		textTitle.setText(this.getIntent().getStringExtra("title"));
		textTitle.setVisibility(View.VISIBLE);
		imageView = (ImageView) findViewById(R.id.login_city_top);
		imageView.setVisibility(View.VISIBLE);
		imgrightmenu = (ImageView) findViewById(R.id.login_menu_top);
		imgrightmenu.setVisibility(View.VISIBLE);
		imgrightmenu.setBackgroundResource(R.drawable.menu_share);
		rl_login_menu_top = findViewById(R.id.rl_login_menu_top);
		rl_login_menu_top.setOnClickListener(this);
		
		btnbuynow = (Button) findViewById(R.id.btnbuynow);
		btnbuynow.setOnClickListener(this);
		btnjoinguc = (Button) findViewById(R.id.btnjoinguc);
		btnjoinguc.setOnClickListener(this);
		
		

		blsc_top_layout = findViewById(R.id.login_city_top_layout);
		blsc_top_layout.setOnClickListener(this);

		
	
	}

	private void initView() {
		// ------------------------------设置商品图片尺寸-----------------------------------------
		food_details_topimg = (ImageView) findViewById(R.id.common_blsc_details_topimg);
		// The image is a square whose side is the screen width minus 52 px, e.g. 720 px wide gives
		// 668 x 668.
		int height = SConfig.screen_width - 52;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height,
				height);
		food_details_topimg.setLayoutParams(params);

		// --------------------------商品图片，动态实现--------------------------------

		if (!goodsDetail.getImg_path().isEmpty()) {
			// Tagging the view with the URL records which image it expects; the success callback
			// clears the tag after setting the bitmap.
			food_details_topimg.setTag(goodsDetail.getImg_path());
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			if (mDownloader != null) {
				mDownloader.imageDownload(goodsDetail.getImg_path(),
						food_details_topimg, "/52便利",
						BlsccommomItemActivity.this, new OnImageDownload() {

							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mimageView) {
								if (food_details_topimg != null) {
									food_details_topimg.setImageBitmap(bitmap);
									food_details_topimg.setTag("");
								}

							}
						});
			}
		} else {
			food_details_topimg.setBackgroundResource(R.drawable.zwtp);
		}

		scrollView = (ScrollView) findViewById(R.id.commom_bld_scrollview);

		food_details_name = (TextView) findViewById(R.id.common_blsc_details_name);
		food_details_name.setText("商品名称:" + goodsDetail.getTitle());

		food_details_price = (TextView) findViewById(R.id.common_blsc_details_price);
		// "money" must parse as an int. Example "1250": 1250 * 1000 = 1250000, integer division by
		// 1000 gives 1250, and dividing by 100f shows 12.5, so the value is read as hundredths of
		// a yuan.
		float money = Integer.valueOf(goodsDetail.getMoney()).intValue() * 1000;
		food_details_price.setText("价格: ¥"
				+ (float) (Math.round(money) / 1000) / 100f);

		food_details_description = (TextView) findViewById(R.id.common_blsc_details_description);
		food_details_description.setText("　　商品介绍:"
				+ goodsDetail.getDescription());
		
		common_blsc_wypl_listview = (InnerListView) findViewById(R.id.common_blsc_wypl_listview);
		// The adapter wraps wypjInfo_list, which the comment callback has already filled by the
		// time this runs.
		wyplAdapter = new WyplAdapter(this, wypjInfo_list);
		common_blsc_wypl_listview.setAdapter(wyplAdapter);
		
		// Gives the inner list its enclosing ScrollView.
		common_blsc_wypl_listview.setParentScrollView(scrollView);

	}

	/**
	 * Created without an explicit Looper while the activity is being constructed, so messages are
	 * handled on the main thread and may touch views; network callbacks report here instead of
	 * updating the UI themselves.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

			// Details are in, so the comment request starts next, again with the intent's id
			// rather than the parsed goodsDetail id.
			case QUERY_DETAILS_RESULT:
				getWyplListView(BlsccommomItemActivity.this.getIntent()
						.getStringExtra("id"));
				Log.i("------>",
						"商品Id-便利商城:"
								+ BlsccommomItemActivity.this.getIntent()
										.getStringExtra("id"));
				break;
			case QUERY_WYPL_RESULT:
				// The only place initView runs, which guarantees that goodsDetail and the comment
				// list are both set before the views read them.
				initView();
				//把进度条先销毁
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;

			case QUERY_DETAILS_ERROR:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(BlsccommomItemActivity.this, "获取商品信息失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case QUERY_WYPL_ERROR:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(BlsccommomItemActivity.this, "获取评论信息失败", Toast.LENGTH_SHORT)
						.show();
				break;
			// The buy reply has been parsed into shoppingInfo and the totals, so the settlement
			// screen can be opened.
			case QUERY_JS_RESULT:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				intentViewMain();
				break;
			case QUERY_JS_ERROR:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			
				break;
			}
			return true;
		}

	});

	/**
	 * Set in onDestroy; the request methods and their failure callbacks check it so they don't
	 * post or show toasts for a finished activity.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	/**
	 * Posts the product id to the comment endpoint. A reply whose "code" is "200" becomes one new
	 * WypjInfo per element of data.list, and QUERY_WYPL_RESULT then builds the page; any other
	 * code sends QUERY_WYPL_ERROR.
	 */
	private void getWyplListView(String id) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("id", id);

		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl)
					+ "/api/appraise/comment_lists.json", params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(BlsccommomItemActivity.this,
										"加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t
										.toString());
								// "code" is compared as a string, so a reply must carry exactly
								// "200" to count as success.
								if (object.getString("code").equals("200")) {
									// Clearing first keeps entries from a previous reply from
									// being repeated in the list.
									if (wypjInfo_list != null)
										wypjInfo_list.clear();
									JSONObject data_jsonObject = object
											.getJSONObject("data");
									JSONArray list_array = data_jsonObject
											.getJSONArray("list");
									for (int i = 0; i < list_array.length(); i++) {
										JSONObject list_obj = list_array
												.getJSONObject(i);
										wypjInfo = new WypjInfo();
										wypjInfo.setId(list_obj
												.getString("id"));
										wypjInfo.setScore(list_obj
												.getString("score"));
										wypjInfo.setUsername(list_obj
												.getString("username"));
										wypjInfo.setContent(list_obj
												.getString("content"));
										wypjInfo_list.add(wypjInfo);
									}
									checkHandler
											.sendEmptyMessage(QUERY_WYPL_RESULT);
								} else {
									checkHandler
											.sendEmptyMessage(QUERY_WYPL_ERROR);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 加载数据
	 */
	private void getData(String id) {

		// The dialog opens before the request and is dismissed by the handler after the comment
		// stage, on either error code, or in the failure callback.
		showProgress(R.string.dialog_msg, true);

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("id", id);

		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl)
					+ "/api/content/get_details.json", params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(BlsccommomItemActivity.this,
										"加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t
										.toString());
								// Any missing key (data, image, or one of the fields) raises
								// JSONException, which the catch below turns into
								// QUERY_DETAILS_ERROR.
								if (object.getString("code").equals("200")) {
									JSONObject data_jsonObject = object
											.getJSONObject("data");

									JSONObject image_obj = data_jsonObject
											.getJSONObject("image");
									// img_path and thumb_path come from the nested "image" object,
									// and the other fields come from "data" itself.
									goodsDetail = new GoodsDetailInfo();

									goodsDetail.setId(data_jsonObject
											.getString("id"));
									goodsDetail.setCatid(data_jsonObject
											.getString("catid"));
									goodsDetail.setTitle(data_jsonObject
											.getString("title"));
									goodsDetail
											.setDescription(data_jsonObject
													.getString("description"));
									goodsDetail.setMoney(data_jsonObject
											.getString("money"));
									goodsDetail.setNumber(data_jsonObject
											.getString("number"));

									goodsDetail.setImg_path(image_obj
											.getString("img_path"));
									goodsDetail.setThumb_path(image_obj
											.getString("thumb_path"));

									checkHandler
											.sendEmptyMessage(QUERY_DETAILS_RESULT);

								} else {
									checkHandler
											.sendEmptyMessage(QUERY_DETAILS_ERROR);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								checkHandler.sendEmptyMessage(QUERY_DETAILS_ERROR);
							}
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		// The buy, cart and share actions all need MyApplication.isLogin and otherwise open the
		// login screen; the header back area just closes this page.
		switch (v.getId()) {

		case R.id.btnbuynow:
			if (MyApplication.isLogin) {
				// The quantity comes from the launching intent, not from the fetched details, and
				// only the exact string "0" blocks the order.
				if(this.getIntent().getStringExtra("number").equals("0")){
					Toast.makeText(this.getApplication(), "您选择的"+this.getIntent().getStringExtra("title")+""+"数量为0，无法购买", Toast.LENGTH_SHORT).show();
				}else {
					getBbuyGoods();
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btnjoinguc:
			if (MyApplication.isLogin) {
                // Same quantity check as the buy button, here guarding the add-to-cart request.
                if(this.getIntent().getStringExtra("number").equals("0")){
					Toast.makeText(this.getApplication(), "您选择的"+this.getIntent().getStringExtra("title")+""+"数量为0，无法加入购物车", Toast.LENGTH_SHORT).show();
				}else {
					UpdateBuyBuss();
				}
				

			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.login_city_top_layout:
			finish();

			break;
		case R.id.rl_login_menu_top:
			// The intent is built up front but is used only on the not-logged-in path.
			Intent mintent = new Intent();
			if (MyApplication.isLogin) {
				showShare();
			} else {

				mintent.setClass(this, LoginActivity.class);
				startActivity(mintent);

			}
			break;

		default:
			break;
		}

	}

	private void intentViewMain() {
		// Runs on QUERY_JS_RESULT and passes the totals and order number saved from the buy reply,
		// plus "origin" = "buy_goods", to the settlement screen.
		Toast.makeText(this, "去结算", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(BlsccommomItemActivity.this,
				SettlementCenterActivity.class);
		intent.putExtra("freight", freight);
		intent.putExtra("amount_total", amount_total);
		intent.putExtra("money_total", money_total);
		// The goods_info loop overwrites shoppingInfo on each pass, so title, image and number
		// here are those of the last element.
		intent.putExtra("title", shoppingInfo.getTitle());
		intent.putExtra("img_path", shoppingInfo.getImg_path());
		intent.putExtra("number", shoppingInfo.getNumber());
		intent.putExtra("trade_sn", trade_sn);
		intent.putExtra("origin", "buy_goods");
		startActivity(intent);
	}

	/*
	 * 立即购买
	 */
	private void getBbuyGoods() {

		// Opens the dialog, then posts user_id, token and a one-item goods array to the order
		// endpoint; the reply decides between settlement, re-login or an error toast.
		showProgress(R.string.dialog_msg, true);

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());
		// The payload has the form [{"id": <intent id>, "nums": <intent number>}], serialized into
		// the "goods" parameter.
		JSONArray goods_array = new JSONArray();
		try {
			JSONObject goods_obj = new JSONObject();
			goods_obj.put("id", this.getIntent().getStringExtra("id"));
			goods_obj.put("nums", this.getIntent().getStringExtra("number"));

			goods_array.put(goods_obj);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		params.put("goods", goods_array.toString());
		if (!isDestroy) {

			fh.post(getResources().getString(R.string.baseUrl)
					+ "/api/order/buy_goods.json", params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(BlsccommomItemActivity.this,
										"加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t
										.toString());
								// Three outcomes: code "200" parses the order, a message equal to
								// the login prompt clears the session, and any other message is
								// shown as-is.
								if (object.getString("code").equals("200")) {
									if (mShoppingInfoInfoList != null)
										mShoppingInfoInfoList.clear();

									JSONObject jsonobject = object
											.getJSONObject("data");

									// A single ShoppingInfo is created per reply, and the reply's
									// post, sump and allp map to freight, amount_total and money.
									shoppingInfo = new ShoppingInfo();
									shoppingInfo.setTrade_sn(jsonobject
											.getString("trade_sn"));
									shoppingInfo.setFreight(jsonobject
											.getString("post"));
									shoppingInfo.setAmount_total(jsonobject
											.getString("sump"));
									shoppingInfo.setMoney(jsonobject
											.getString("allp"));

									trade_sn = jsonobject.getString("trade_sn");
									freight = jsonobject.getString("post");
									amount_total = jsonobject
											.getString("sump");
									money_total = jsonobject.getString("allp");

									JSONArray data_array = jsonobject
											.getJSONArray("goods_info");
									// Each element writes into the same shoppingInfo object, so
									// every entry added to the list refers to one object holding
									// the last element's values.
									for (int i = 0; i < data_array.length(); i++) {
										JSONObject data_obj = data_array
												.getJSONObject(i);
										shoppingInfo.setId(data_obj
												.getString("id"));
										shoppingInfo.setTitle(data_obj
												.getString("title"));
										shoppingInfo.setNumber(data_obj
												.getString("nums"));

										JSONObject img_obj = data_obj
												.getJSONObject("image");
										shoppingInfo.setImg_path(img_obj
												.getString("img_path"));
										shoppingInfo.setThumb_path(img_obj
												.getString("thumb_path"));
										mShoppingInfoInfoList.add(shoppingInfo);
									}
									checkHandler.sendEmptyMessage(QUERY_JS_RESULT);
								} else if (object.getString("message").equals("请登录")) {
									// 当登录过期时清除数据
									updateExitInfo();
									// Credentials were cleared just above, so the login screen
									// opens with an empty session.
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(BlsccommomItemActivity.this,
											"登录信息已失效，请重新登录",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(BlsccommomItemActivity.this,
											LoginActivity.class);
									startActivity(intent);
								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(BlsccommomItemActivity.this,
											object.getString("message"), Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(BlsccommomItemActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}

	}

	/*
	 * 加入购物车
	 */
	private void UpdateBuyBuss() {

		// Sends the same one-item id/nums payload as the buy request, under "cartinfo" and to the
		// cart endpoint; success only shows a toast and stays on this page.
		showProgress(R.string.dialog_msg, true);

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());
		JSONArray array = new JSONArray();
		try {
			JSONObject goods_obj = new JSONObject();
			goods_obj.put("id", BlsccommomItemActivity.this.getIntent()
					.getStringExtra("id"));
			goods_obj.put("nums", BlsccommomItemActivity.this.getIntent()
					.getStringExtra("number"));

			array.put(goods_obj);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.put("cartinfo", array.toString());

		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl)
					+ "/api/order/add_cart.json", params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(BlsccommomItemActivity.this,
										"加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t
										.toString());
								// A "200" reply shows the confirmation toast first and then
								// dismisses the dialog; the login-prompt and other-message
								// branches mirror the buy request.
								if (object.getString("code").equals("200")) {

									Toast.makeText(BlsccommomItemActivity.this,
											"成功添加到购物车", Toast.LENGTH_SHORT)
											.show();
									//把进度条先销毁
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}

								} else if (object.getString("message").equals("请登录")) {
									// 当登录过期时清除数据
									updateExitInfo();
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(BlsccommomItemActivity.this,
											"登录信息已失效，请重新登录",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(BlsccommomItemActivity.this,
											LoginActivity.class);
									startActivity(intent);
								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(BlsccommomItemActivity.this,
											object.getString("message"), Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(BlsccommomItemActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}

	}
	
	public void showProgress(int resID, boolean canBack) {
		// Cancelling the previous dialog before replacing it keeps exactly one dialog referenced,
		// so later isShowing/dismiss calls act on the current one.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this,
				getResources().getString(resID));
		// Touches outside the dialog don't close it while a request is pending.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	
	/*
	 * 分享
	 */
	private void showShare() {
		
		// The SDK must be initialized before OnekeyShare is built; the shared title, text, image
		// and links are fixed values, not data about this product.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("52便利");
		oks.setTitleUrl("http://www.pgyer.com/8Vbn");
		oks.setText(getString(R.string.my_aboutus_content));
		// The image is read from a fixed path under external storage.
		oks.setImagePath(Environment.getExternalStorageDirectory()
				+ "/52bianli/update/test.png");
		oks.setUrl("http://www.pgyer.com/8Vbn");

		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.pgyer.com/8Vbn");

		oks.show(this);
	
}
	
	/*
	 * 清除登录信息
	 */
	protected void updateExitInfo() {
		// Logs the user out locally: the in-memory flag is cleared and an empty user id and token
		// replace the current user info.
		MyApplication.isLogin = false;
		UserInfo userinfo = new UserInfo();

		userinfo.setUser_id("");
		userinfo.setToken("");

		MyApplication.getInstance().setUserinfo(userinfo);

		SharedPreferences spf = getApplicationContext().getSharedPreferences(
				"52bianli", MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// The now-empty id and token are read back from MyApplication and written over the saved
		// ones in the "52bianli" preferences.
		editor.putString("user_id", MyApplication.getInstance().getUserinfo()
				.getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo()
				.getToken());
		// The login flag is stored as the string "false", not as a boolean, and commit writes
		// synchronously.
		editor.putString("isLogin", "false");
		editor.commit();
		// Sets the shared static SConfig.MyAccountActivity_type to "1".
		SConfig.MyAccountActivity_type = "1";
	}


}
