/*
 * Shows one product's details and lets a logged-in user buy it at once or add it to the cart.
 * Loading is a chain: onCreate calls getData, and each successful response posts a message to
 * checkHandler, which starts the comments request, then the recommendations request for the
 * product's catid, and finally fills every view in initView. The three requests share the progress
 * dialog opened by getData, which is closed by the last handler step or by a failure callback. The
 * buy and cart actions read the id, title and number extras of the launching intent, and a
 * successful buy passes the order totals and item to SettlementCenterActivity. The isDestroy flag
 * keeps callbacks from posting messages or toasts once onDestroy has run.
 */
package com.cyvaza.srs.main.cywm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.cyvaza.srs.bean.XhdgTuijianInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.gouwuche.SettlementCenterActivity;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.tools.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back area, the share area, both purchase buttons and the
 * three recommendation images, all dispatched by view id in onClick.
 */
public class FoodDetails extends Activity implements View.OnClickListener {
	private View back_top_layout;
	private View rl_login_menu_top;
	private TextView textTitle;
	private ImageView imgleftarrow, imgrightmenu;
	private ImageView food_details_topimg;
	private TextView food_details_name, food_details_description,
			food_details_price;
	private ImageDownloader mDownloader;
	private ScrollView scrollView;
	private InnerListView cywm_food_wypl_listview;
	private WyplAdapter wyplAdapter;
	/**
	 * Filled by a successful buy response; each goods_info entry adds the same shoppingInfo
	 * reference, and the list is cleared at the start of each successful response.
	 */
	private List<ShoppingInfo> mShoppingInfoInfoList = new ArrayList<ShoppingInfo>();
	/**
	 * Comment rows from the comments request, cleared before each fill; initView hands this list
	 * to WyplAdapter, so it must already be filled when initView runs.
	 */
	private List<WypjInfo> wypjInfo_list = new ArrayList<WypjInfo>();
	private WypjInfo wypjInfo;
	/**
	 * Created by the buy response and read by intentViewMain for title, image path and number, so
	 * it is null until a buy succeeds.
	 */
	private ShoppingInfo shoppingInfo;
	/**
	 * Set only by a successful details response; the handler reads its catid and initView reads
	 * its displayed fields, and both happen later in the chain.
	 */
	private GoodsDetailInfo goodsDetail;
	/**
	 * Replaced on every showProgress call. Callbacks call isShowing() on it without a null check,
	 * which works because getData, getBbuyGoods and UpdateBuyBuss each call showProgress before
	 * sending their request.
	 */
	public CustomProgressDialog progressDialog;
	/**
	 * Set in onDestroy; the request methods and their callbacks check it so a closed screen gets
	 * no new requests, handler messages or toasts.
	 */
	private boolean isDestroy = false;
	/**
	 * Order values copied from the buy response (trade_sn, post, sump, allp) and forwarded as
	 * extras to the settlement screen.
	 */
	private String trade_sn, freight, amount_total, money_total;
	private Button btnbuynow, btnjoinguc;
	/**
	 * Recommended items for the product's category; only the first three fill the three slots, and
	 * onClick indexes it by slot number.
	 */
	private List<XhdgTuijianInfo> tuijian_list = new ArrayList<XhdgTuijianInfo>();
	private ImageView img_recommend1, img_recommend2, img_recommend3;
	private TextView text_recommend1, text_recommend2, text_recommend3;

	/**
	 * 100 and 101 belong to the buy request; 200 to 205 are the steps of the load chain, an error
	 * and a result code per request.
	 */
	public static final int QUERY_JS_RESULT = 100;
	public static final int QUERY_JS_ERROR = 101;
	public static final int QUERY_DETAILS_RESULT = 200;
	public static final int QUERY_DETAILS_ERROR = 201;
	public static final int QUERY_WYPL_RESULT = 202;
	public static final int QUERY_WYPL_ERROR = 203;
	public static final int QUERY_TJC_RESULT = 204;
	public static final int QUERY_TJC_ERROR = 205;

	/**
	 * Runs on the thread that creates the activity, since it is built without an explicit Looper.
	 * Each result code starts the next step of the load chain: details result to comments,
	 * comments result to recommendations, recommendations result to initView. The details and
	 * comments error cases only show a toast and do not start the next request.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_JS_ERROR:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case QUERY_JS_RESULT:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Opens settlement only after the buy response has stored the totals and
				// shoppingInfo that intentViewMain reads.
				intentViewMain();
				break;
			case QUERY_DETAILS_ERROR:
				Toast.makeText(FoodDetails.this, "获取商品信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			case QUERY_DETAILS_RESULT:
				// Comments are requested with the same intent id that was used for the details.
				getWyplListView(getIntent().getStringExtra("id"));
				break;
			case QUERY_WYPL_ERROR:
				Toast.makeText(FoodDetails.this, "获取评论信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			case QUERY_WYPL_RESULT:
				// Uses the category id from the details response; goodsDetail is always set here
				// because this case is reached only after QUERY_DETAILS_RESULT.
				getTuijianImageview(goodsDetail.getCatid());
				break;
			case QUERY_TJC_ERROR:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(FoodDetails.this, "获取推荐菜信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			case QUERY_TJC_RESULT:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The views are filled only at this point, after details, comments and
				// recommendations have all arrived.
				initView();
				break;

			}
			return true;
		}
	});

	/**
	 * Builds the settlement intent from the buy response fields and the shoppingInfo built from
	 * goods_info; with several goods entries, title, image and number come from the last one.
	 */
	private void intentViewMain() {
		Toast.makeText(FoodDetails.this, "去结算", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(FoodDetails.this,
				SettlementCenterActivity.class);
		intent.putExtra("freight", freight);
		intent.putExtra("amount_total", amount_total);
		intent.putExtra("money_total", money_total);
		intent.putExtra("title", shoppingInfo.getTitle());
		intent.putExtra("img_path", shoppingInfo.getImg_path());
		intent.putExtra("number", shoppingInfo.getNumber());
		intent.putExtra("trade_sn", trade_sn);
		// The origin extra carries the same name as the endpoint that created the order.
		intent.putExtra("origin", "buy_goods");
		startActivity(intent);
	}

	/**
	 * Posts the product id to the comments endpoint and, on code "200", rebuilds wypjInfo_list
	 * from data.list before posting QUERY_WYPL_RESULT. It opens no dialog of its own and relies on
	 * the one getData opened.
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
								Toast.makeText(FoodDetails.this, "加载数据失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {

							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t.toString());
								// The code field is compared as the string "200"; any other value
								// goes to the error branch.
								if (object.getString("code").equals("200")) {
									if (wypjInfo_list != null) {
										wypjInfo_list.clear();
									}
									JSONObject jsonobject = object
											.getJSONObject("data");
									JSONArray list_array = jsonobject
											.getJSONArray("list");
									for (int i = 0; i < list_array.length(); i++) {
										JSONObject list_obj = list_array
												.getJSONObject(i);
										// A new WypjInfo is created per row, so each list entry is
										// a separate object even though the field is reused.
										wypjInfo = new WypjInfo();
										wypjInfo.setId(list_obj.getString("id"));
										wypjInfo.setScore(list_obj
												.getString("score"));
										wypjInfo.setUsername(list_obj
												.getString("username"));
										wypjInfo.setContent(list_obj
												.getString("content"));
										wypjInfo_list.add(wypjInfo);
									}
									if (!isDestroy) {
										checkHandler
												.sendEmptyMessage(QUERY_WYPL_RESULT);
									}
								} else {
									if (!isDestroy) {
										checkHandler
												.sendEmptyMessage(QUERY_WYPL_ERROR);
									}
								}
							} catch (JSONException e) {
								// A missing key or malformed body only prints the stack trace; no
								// handler message is sent, so the recommendations request is not
								// started.
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Wires the header, purchase buttons and recommendation images, sets the title from the
	 * intent's title extra, and starts the load chain with the intent's id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cywm_food_details_activity);
		back_top_layout = findViewById(R.id.login_city_top_layout);
		back_top_layout.setOnClickListener(this);
		rl_login_menu_top = findViewById(R.id.rl_login_menu_top);
		rl_login_menu_top.setOnClickListener(this);

		textTitle = (TextView) findViewById(R.id.login_title_top);
		textTitle.setText(getIntent().getStringExtra("title"));
		textTitle.setVisibility(View.VISIBLE);
		imgleftarrow = (ImageView) findViewById(R.id.login_city_top);

		imgleftarrow.setVisibility(View.VISIBLE);
		imgrightmenu = (ImageView) findViewById(R.id.login_menu_top);
		imgrightmenu.setBackgroundResource(R.drawable.menu_share);
		imgrightmenu.setVisibility(View.VISIBLE);

		btnbuynow = (Button) findViewById(R.id.food_detail_btnbuynow);
		btnbuynow.setOnClickListener(this);

		btnjoinguc = (Button) findViewById(R.id.food_detail_btnjoinguc);
		btnjoinguc.setOnClickListener(this);

		// Starts the chain before the recommendation views below are looked up; those views are
		// used only in initView, which runs after the async responses, so this order works.
		getData(getIntent().getStringExtra("id"));

		img_recommend1 = (ImageView) findViewById(R.id.recommend_cywm_img1);
		img_recommend2 = (ImageView) findViewById(R.id.recommend_cywm_img2);
		img_recommend3 = (ImageView) findViewById(R.id.recommend_cywm_img3);
		text_recommend1 = (TextView) findViewById(R.id.recommend_cywm_text1);
		text_recommend2 = (TextView) findViewById(R.id.recommend_cywm_text2);
		text_recommend3 = (TextView) findViewById(R.id.recommend_cywm_text3);
		img_recommend1.setOnClickListener(this);
		img_recommend2.setOnClickListener(this);
		img_recommend3.setOnClickListener(this);

	}

	/**
	 * Fills the page once all three requests have returned: product image, name, price and
	 * description, the comment list, and up to three recommendation slots picked by how many
	 * recommendations came back.
	 */
	private void initView() {
		food_details_topimg = (ImageView) findViewById(R.id.food_details_topimg);
		// The top image is full screen width and 50 pixels shorter; for a 720 pixel screen it
		// becomes 720 by 670.
		int height = SConfig.screen_width - 50;
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(SConfig.screen_width, height);
		food_details_topimg.setLayoutParams(para);

		// An empty image path shows the placeholder drawable instead of starting a download.
		if (!goodsDetail.getImg_path().isEmpty()) {
			// The view is tagged with its URL before the download starts, and the tag is reset to
			// an empty string once the bitmap is set.
			food_details_topimg.setTag(goodsDetail.getImg_path());
			if (null == mDownloader) {
				mDownloader = new ImageDownloader();
			}
			if (null != mDownloader) {

				mDownloader.imageDownload(goodsDetail.getImg_path(),
						food_details_topimg, "/52便利", this,
						new OnImageDownload() {

							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mimageView) {

								if (null != food_details_topimg) {
									food_details_topimg.setImageBitmap(bitmap);
									food_details_topimg.setTag("");
								}
							}
						});
			}

		} else {
			food_details_topimg.setBackgroundResource(R.drawable.zwtp);
		}

		food_details_name = (TextView) findViewById(R.id.food_details_name);
		food_details_name.setText("商品名称:" + goodsDetail.getTitle());
		food_details_price = (TextView) findViewById(R.id.food_details_price);
		// money must parse as an integer and is read as hundredths: "1250" becomes 1250000, then
		// 1250 after dividing by 1000, then 12.5, shown as "价格: ¥12.5".
		int temp_number = Integer.valueOf(goodsDetail.getMoney()) * 1000;
		temp_number = temp_number / 1000;
		float temp_n = temp_number / 100.0f;
		food_details_price.setText("价格: ¥" + temp_n);

		food_details_description = (TextView) findViewById(R.id.food_details_description);
		food_details_description.setText("商品介绍:" + goodsDetail.getDescription());

		scrollView = (ScrollView) findViewById(R.id.cywm_food_details_scrollview);
		cywm_food_wypl_listview = (InnerListView) findViewById(R.id.cywm_food_wypl_listview);
		// The adapter gets the list filled by the comments response; the inner list is linked to
		// the outer ScrollView and its height is capped at 400 through setMaxHeight.
		wyplAdapter = new WyplAdapter(FoodDetails.this, wypjInfo_list);
		cywm_food_wypl_listview.setAdapter(wyplAdapter);
		cywm_food_wypl_listview.setParentScrollView(scrollView);
		cywm_food_wypl_listview.setMaxHeight(400);

		// 推荐菜
		if (tuijian_list.size() == 0) {
			// With no recommendations, all three slots are cleared and their images hidden.
			text_recommend1.setText("");
			img_recommend1.setVisibility(View.GONE);
			text_recommend2.setText("");
			img_recommend2.setVisibility(View.GONE);
			text_recommend3.setText("");
			img_recommend3.setVisibility(View.GONE);
		} else if (tuijian_list.size() == 1) {
			// With one recommendation, only slot 1 is filled and slots 2 and 3 are cleared and
			// hidden.
			text_recommend1.setText(tuijian_list.get(0).getTitle());
			if (!tuijian_list.get(0).getImg_path().isEmpty()) {
				img_recommend1.setTag(tuijian_list.get(0).getImg_path());
				if (null == mDownloader) {
					mDownloader = new ImageDownloader();
				}
				if (null != mDownloader) {

					mDownloader.imageDownload(tuijian_list.get(0).getImg_path(),
							img_recommend1, "/52便利", this, new OnImageDownload() {

								@Override
								public void onDownloadSucc(Bitmap bitmap,
										String c_url, ImageView mimageView) {

									if (null != img_recommend1) {
										img_recommend1.setImageBitmap(bitmap);
										img_recommend1.setTag("");
									}
								}
							});
				}

			} else {
				img_recommend1.setBackgroundResource(R.drawable.zwtp);
			}
			text_recommend2.setText("");
			img_recommend2.setVisibility(View.GONE);
			text_recommend3.setText("");
			img_recommend3.setVisibility(View.GONE);
		}
		else if (tuijian_list.size() == 2) {
			// With two recommendations, pass 0 fills slot 1 and pass 1 fills slot 2; each empty
			// image path gets the placeholder.
			for (int j = 0; j < 2; j++) {
				if (j == 0) {
					text_recommend1.setText(tuijian_list.get(j).getTitle());
					if (!tuijian_list.get(j).getImg_path().isEmpty()) {
						img_recommend1.setTag(tuijian_list.get(j).getImg_path());
						if (null == mDownloader) {
							mDownloader = new ImageDownloader();
						}
						if (null != mDownloader) {

							mDownloader.imageDownload(tuijian_list.get(j).getImg_path(),
									img_recommend1, "/52便利", this, new OnImageDownload() {

										@Override
										public void onDownloadSucc(Bitmap bitmap,
												String c_url, ImageView mimageView) {

											if (null != img_recommend1) {
												img_recommend1.setImageBitmap(bitmap);
												img_recommend1.setTag("");
											}
										}
									});
						}

					} else {
						img_recommend1.setBackgroundResource(R.drawable.zwtp);
					}
				} else if (j == 1) {
					text_recommend2.setText(tuijian_list.get(j).getTitle());
					if (!tuijian_list.get(j).getImg_path().isEmpty()) {
						img_recommend2.setTag(tuijian_list.get(j).getImg_path());
						if (null == mDownloader) {
							mDownloader = new ImageDownloader();
						}
						if (null != mDownloader) {

							mDownloader.imageDownload(tuijian_list.get(j).getImg_path(),
									img_recommend2, "/52便利", this, new OnImageDownload() {

										@Override
										public void onDownloadSucc(Bitmap bitmap,
												String c_url, ImageView mimageView) {

											if (null != img_recommend2) {
												img_recommend2.setImageBitmap(bitmap);
												img_recommend2.setTag("");
											}
										}
									});
						}

					} else {
						img_recommend2.setBackgroundResource(R.drawable.zwtp);
					}
				}
				// Runs on both passes and hides the third slot each time.
				text_recommend3.setText("");
				img_recommend3.setVisibility(View.GONE);
			}

		} 
		else if (tuijian_list.size() >= 3) {
			// With three or more, only indexes 0 to 2 are shown; any further items are ignored
			// here and cannot be opened from onClick.
			for (int j = 0; j < 3; j++) {
				if (j == 0) {
					text_recommend1.setText(tuijian_list.get(j).getTitle());
					if (!tuijian_list.get(j).getImg_path().isEmpty()) {
						img_recommend1.setTag(tuijian_list.get(j).getImg_path());
						if (null == mDownloader) {
							mDownloader = new ImageDownloader();
						}
						if (null != mDownloader) {

							mDownloader.imageDownload(tuijian_list.get(j).getImg_path(),
									img_recommend1, "/52便利", this, new OnImageDownload() {

										@Override
										public void onDownloadSucc(Bitmap bitmap,
												String c_url, ImageView mimageView) {

											if (null != img_recommend1) {
												img_recommend1.setImageBitmap(bitmap);
												img_recommend1.setTag("");
											}
										}
									});
						}

					} else {
						img_recommend1.setBackgroundResource(R.drawable.zwtp);
					}
				} else if (j == 1) {
					text_recommend2.setText(tuijian_list.get(j).getTitle());
					if (!tuijian_list.get(j).getImg_path().isEmpty()) {
						img_recommend2.setTag(tuijian_list.get(j).getImg_path());
						if (null == mDownloader) {
							mDownloader = new ImageDownloader();
						}
						if (null != mDownloader) {

							mDownloader.imageDownload(tuijian_list.get(j).getImg_path(),
									img_recommend2, "/52便利", this, new OnImageDownload() {

										@Override
										public void onDownloadSucc(Bitmap bitmap,
												String c_url, ImageView mimageView) {

											if (null != img_recommend2) {
												img_recommend2.setImageBitmap(bitmap);
												img_recommend2.setTag("");
											}
										}
									});
						}

					} else {
						img_recommend2.setBackgroundResource(R.drawable.zwtp);
					}
				} else if (j == 2) {
					text_recommend3.setText(tuijian_list.get(j).getTitle());
					if (!tuijian_list.get(j).getImg_path().isEmpty()) {
						img_recommend3.setTag(tuijian_list.get(j).getImg_path());
						if (null == mDownloader) {
							mDownloader = new ImageDownloader();
						}
						if (null != mDownloader) {

							mDownloader.imageDownload(tuijian_list.get(j).getImg_path(),
									img_recommend3, "/52便利", this, new OnImageDownload() {

										@Override
										public void onDownloadSucc(Bitmap bitmap,
												String c_url, ImageView mimageView) {

											if (null != img_recommend3) {
												img_recommend3.setImageBitmap(bitmap);
												img_recommend3.setTag("");
											}
										}
									});
						}

					} else {
						img_recommend3.setBackgroundResource(R.drawable.zwtp);
					}
				}
			}
		}
	}

	/**
	 * Sets the list's layout height to the sum of its measured item heights plus the dividers
	 * between them. Returns with no change when no adapter is set.
	 */
	public void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listViewItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes an UNSPECIFIED spec of size 0, so each item reports its natural
			// height.
			listViewItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There is one divider fewer than items: three items of 80 pixels with a 2 pixel divider
		// give 240 + 2 * 2 = 244.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * First step of the load chain: posts the id to the details endpoint and, on code "200",
	 * builds goodsDetail from data and data.image, then posts QUERY_DETAILS_RESULT.
	 */
	private void getData(String id) {
		// Opening the dialog here lets every later callback in the chain call progressDialog
		// methods.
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
								Toast.makeText(FoodDetails.this, "加载数据失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {

							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t.toString());
								if (object.getString("code").equals("200")) {
									JSONObject data_obj = object
											.getJSONObject("data");
									JSONObject image_obj = data_obj
											.getJSONObject("image");

									// Every field is read with getString, so a missing key such as
									// image or catid throws JSONException and nothing is posted.
									goodsDetail = new GoodsDetailInfo();
									goodsDetail.setId(data_obj.getString("id"));
									goodsDetail.setCatid(data_obj.getString("catid"));
									goodsDetail.setTitle(data_obj
											.getString("title"));
									goodsDetail.setDescription(data_obj
											.getString("description"));
									goodsDetail.setMoney(data_obj
											.getString("money"));
									goodsDetail.setNumber(data_obj
											.getString("number"));
									goodsDetail.setImg_path(image_obj
											.getString("img_path"));
									goodsDetail.setThumb_path(image_obj
											.getString("thumb_path"));

									if (!isDestroy) {
										checkHandler
												.sendEmptyMessage(QUERY_DETAILS_RESULT);
									}
								} else {
									if (!isDestroy) {
										checkHandler
												.sendEmptyMessage(QUERY_DETAILS_ERROR);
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
	 * Recommendation images open another FoodDetails for that item; the header, buy and cart
	 * actions are handled by the later cases.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.recommend_cywm_img1:
			Intent intent_img1 = new Intent();
			intent_img1.setClass(this, FoodDetails.class);
			// Clicking a slot with no matching recommendation does nothing, so hidden or empty
			// slots cannot index past the list.
			if (tuijian_list.size() > 0) {
				intent_img1.putExtra("id", tuijian_list.get(0).getId());
				intent_img1.putExtra("title", tuijian_list.get(0).getTitle());
				// A recommended item always opens with number "1", which lets the buy and cart
				// checks below pass.
				intent_img1.putExtra("number", "1");
				startActivity(intent_img1);
				overridePendingTransition(R.anim.activity_translate_in_from_right,
						R.anim.activity_translate_out_to_left);
			}

			break;
		case R.id.recommend_cywm_img2:
			Intent intent_img2 = new Intent();
			intent_img2.setClass(this, FoodDetails.class);
			if (tuijian_list.size() > 1) {
				intent_img2.putExtra("id", tuijian_list.get(1).getId());
				intent_img2.putExtra("title", tuijian_list.get(1).getTitle());
				intent_img2.putExtra("number", "1");
				startActivity(intent_img2);
				overridePendingTransition(R.anim.activity_translate_in_from_right,
						R.anim.activity_translate_out_to_left);
			}

			break;
		case R.id.recommend_cywm_img3:
			Intent intent_img3 = new Intent();
			intent_img3.setClass(this, FoodDetails.class);
			if (tuijian_list.size() > 2) {
				intent_img3.putExtra("id", tuijian_list.get(2).getId());
				intent_img3.putExtra("title", tuijian_list.get(2).getTitle());
				intent_img3.putExtra("number", "1");
				startActivity(intent_img3);
				overridePendingTransition(R.anim.activity_translate_in_from_right,
						R.anim.activity_translate_out_to_left);
			}

			break;
		case R.id.login_city_top_layout:
			finish();
			break;
		case R.id.rl_login_menu_top:
			intent = new Intent();
			// Sharing needs a login; without one the login screen opens instead.
			if (MyApplication.isLogin == true) {
				showShare();
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.food_detail_btnbuynow:

			if (MyApplication.isLogin == true) {
				// The launching intent must carry a number extra; "0" blocks the purchase with a
				// toast and sends no request.
				if (this.getIntent().getStringExtra("number").equals("0")) {
					Toast.makeText(getApplication(),
							"您选择的" + this.getIntent().getStringExtra("title")
									+ "数量为0，无法购买", Toast.LENGTH_SHORT).show();
				} else {
					getBbuyGoods();
				}
			} else {
				Intent intent2 = new Intent();
				intent2.setClass(this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.food_detail_btnjoinguc:

			if (MyApplication.isLogin == true) {
				if (this.getIntent().getStringExtra("number").equals("0")) {
					Toast.makeText(getApplication(),
							"您选择的" + this.getIntent().getStringExtra("title")
									+ "数量为0，无法加入购物车", Toast.LENGTH_SHORT).show();
				} else {
					UpdateBuyBuss();
				}
			} else {
				Intent intent2 = new Intent();
				intent2.setClass(this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the logged-in user's id and token with a one-entry goods array built from the intent's
	 * id and number. On code "200" it stores the totals and item details and posts
	 * QUERY_JS_RESULT, which opens settlement; other codes are handled in the branch below.
	 */
	private void getBbuyGoods() {

		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());
		// For id "12" and number "2" the goods parameter becomes [{"id":"12","nums":"2"}].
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
								Toast.makeText(FoodDetails.this, "加载数据失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {

							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t.toString());
								if (object.getString("code").equals("200")) {
									if (mShoppingInfoInfoList != null) {
										mShoppingInfoInfoList.clear();
									}
									JSONObject jsonobject = object
											.getJSONObject("data");
									// One ShoppingInfo is created per response and overwritten on
									// each goods_info pass, so after the loop it holds the last
									// entry's id, title, number and images.
									shoppingInfo = new ShoppingInfo();
									shoppingInfo.setTrade_sn(jsonobject
											.getString("trade_sn"));
									shoppingInfo.setFreight(jsonobject
											.getString("post"));
									shoppingInfo.setAmount_total(jsonobject
											.getString("sump"));
									shoppingInfo.setMoney(jsonobject
											.getString("allp"));

									// These mirror fields of shoppingInfo because intentViewMain
									// reads the totals from them.
									trade_sn = jsonobject.getString("trade_sn");
									freight = jsonobject.getString("post");
									amount_total = jsonobject.getString("sump");
									money_total = jsonobject.getString("allp");

									JSONArray data_array = jsonobject
											.getJSONArray("goods_info");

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

									// The handler dismisses the dialog before opening settlement.
									checkHandler
											.sendEmptyMessage(QUERY_JS_RESULT);

								} else {
									if (!isDestroy) {
										// The message "请登录" wipes the local credentials and opens
										// the login screen. Any other error message is shown.
										if (object.getString("message").equals(
												"请登录")) {
											updateExitInfo();

											if (progressDialog.isShowing()) {
												progressDialog.dismiss();
											}

											Toast.makeText(FoodDetails.this,
													"登录信息已失效，请重新登录",
													Toast.LENGTH_SHORT).show();
											Intent intent = new Intent(
													FoodDetails.this,
													LoginActivity.class);
											startActivity(intent);
										} else {
											if (progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
											Toast.makeText(FoodDetails.this,
													object.getString("message"),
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
	 * Adds the current product to the cart using the same user id, token and one-entry array as
	 * getBbuyGoods, sent under the cartinfo key. A success only shows a toast and closes the
	 * dialog; it does not leave the page.
	 */
	private void UpdateBuyBuss() {

		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());
		JSONObject goods_obj;
		JSONArray array = new JSONArray();
		try {
			goods_obj = new JSONObject();
			goods_obj.put("id", this.getIntent().getStringExtra("id"));
			goods_obj.put("nums", this.getIntent().getStringExtra("number"));
			array.put(goods_obj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The array is sent as a JSON string, for example [{"id":"12","nums":"2"}].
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
								Toast.makeText(FoodDetails.this, "加载数据失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {

							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t.toString());
								if (object.getString("code").equals("200")) {
									// No handler message is used here; the callback updates the UI
									// directly.
									Toast.makeText(FoodDetails.this, "成功添加到购物车",
											Toast.LENGTH_SHORT).show();

									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								} else {
									if (!isDestroy) {
										if (object.getString("message").equals(
												"请登录")) {
											// Same expired-login handling as in getBbuyGoods:
											// clear the stored login, close the dialog, toast, and
											// open the login screen.
											updateExitInfo();

											if (progressDialog.isShowing()) {
												progressDialog.dismiss();
											}

											Toast.makeText(FoodDetails.this,
													"登录信息已失效，请重新登录",
													Toast.LENGTH_SHORT).show();
											Intent intent = new Intent(
													FoodDetails.this,
													LoginActivity.class);
											startActivity(intent);
										} else {
											if (progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
											Toast.makeText(FoodDetails.this,
													object.getString("message"),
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
	 * Cancels any earlier dialog before creating a new one, so only one is tracked at a time. The
	 * dialog cannot be dismissed by touching outside it.
	 */
	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}

		progressDialog = new CustomProgressDialog(this,
				getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/** 显示分享的入口 */
	private void showShare() {
		// The share SDK is initialised on every tap before the one-key share dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("52便利");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.pgyer.com/8Vbn");
		// text是分享文本
		oks.setText(getString(R.string.my_aboutus_content));
		// imagePath是图片的本地路径
		oks.setImagePath(Environment.getExternalStorageDirectory()
				+ "/52bianli/update/test.png");
		oks.setUrl("http://www.pgyer.com/8Vbn");
		// comment是对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.pgyer.com/8Vbn");

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Posts the category id to the recommendations endpoint and appends one XhdgTuijianInfo per
	 * element of the data array, then posts QUERY_TJC_RESULT. Items are added without clearing the
	 * list, and the chain calls this once per activity.
	 */
	private void getTuijianImageview(String id) {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("catid", id);
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl)
					+ "/api/content/get_hot_goods.json", params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);

							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(FoodDetails.this, "加载数据失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {

							super.onSuccess(t);
							try {
								JSONObject object = new JSONObject(t.toString());
								// A non-"200" code posts QUERY_TJC_ERROR, which closes the dialog
								// and shows a toast; initView then never runs.
								if (object.getString("code").equals("200")) {
									JSONArray list_array = object
											.getJSONArray("data");
									for (int i = 0; i < list_array.length(); i++) {
										JSONObject active_obj = list_array
												.getJSONObject(i);
										JSONObject active_image = active_obj
												.getJSONObject("image");

										XhdgTuijianInfo tuijianInfo = new XhdgTuijianInfo();
										tuijianInfo.setId(active_obj
												.getString("id"));
										tuijianInfo.setTitle(active_obj
												.getString("title"));
										tuijianInfo.setNums(active_obj
												.getString("nums"));
										tuijianInfo.setImg_path(active_image
												.getString("img_path"));
										tuijianInfo.setThumb_path(active_image
												.getString("thumb_path"));
										tuijian_list.add(tuijianInfo);
									}
									if (!isDestroy) {
										checkHandler
												.sendEmptyMessage(QUERY_TJC_RESULT);
									}
								} else {
									if (!isDestroy) {
										checkHandler
												.sendEmptyMessage(QUERY_TJC_ERROR);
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
	 * Logs the user out locally: clears the global login flag, installs a UserInfo with empty id
	 * and token, and saves that state to shared preferences.
	 */
	protected void updateExitInfo() {
		MyApplication.isLogin = false;

		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		MyApplication.getInstance().setUserinfo(userinfo);

		SharedPreferences spf = getApplicationContext().getSharedPreferences(
				"52bianli", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Writes back the empty id and token just set, so the stored credentials are blanked
		// rather than removed.
		editor.putString("user_id", MyApplication.getInstance().getUserinfo()
				.getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo()
				.getToken());
		editor.putString("isLogin", "false");
		// commit() writes synchronously, so the cleared login is saved before the login screen is
		// started.
		editor.commit();

		// Sets this shared flag to "1" as part of the logout state.
		SConfig.MyAccountActivity_type = "1";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// From here on, pending request callbacks skip their toasts and handler messages.
		isDestroy = true;
	}
}
