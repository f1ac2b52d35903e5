/*
 * Shows one product's detail page and lets a logged-in user buy it at once or add it to the cart.
 * onCreate binds the views and calls init. init fetches the product details, and the handler then
 * chains the comment list and the hot-goods recommendations, each step starting only after the
 * previous one reports success. When the last step succeeds, initView fills the comment list and
 * up to three recommendation slots. The buy path posts an order and then opens the settlement
 * screen with the returned totals. The fields filled by the network callbacks (map, the lists and
 * the order totals) are shared between the callbacks, checkHandler and the click handlers.
 */
package com.cyvaza.srs.main.xhdg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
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
import com.cyvaza.srs.adapter.WyplAdapter;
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
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its input from launch extras: "spId" (product id), "title", "shopImg" (image URL) and
 * "number" (quantity as a string). The recommendation clicks relaunch this same class with these
 * same four extras.
 */
public class FlowercakeHuashu extends Activity implements View.OnClickListener, View.OnTouchListener{
	
	private View back_top_layout,rl_login_menu_top;
	private TextView textTitle,textusername,textpinlun;
	private ImageView imgleftarrow,imgrightmenu,img_recommend1,img_recommend2,img_recommend3;
	private FinalBitmap finalBitmap = null;
	/**
	 * Product detail fields from the details response, keyed "title", "description", "money" and
	 * "catid"; the handler later reads "catid" to request the recommendations.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Comment entries filled by getWyplListView; initView hands this same list to WyplAdapter.
	 */
	private List<WypjInfo> wypjInfo_list = new ArrayList<WypjInfo>();
	/**
	 * Recommended goods from getTuijianImageview; index 0, 1 and 2 feed the three recommendation
	 * slots and their click targets.
	 */
	private List<XhdgTuijianInfo> tuijian_list = new ArrayList<XhdgTuijianInfo>();
	private TextView textshopname,textshopprices,textmsg;
	private ImageView hh_img;
	private Button btnbuynow,btnjoinguc;
	private ScrollView scrollView;
	private WypjInfo wypjInfo;
	private ShoppingInfo shoppingInfo;
	/**
	 * Order items parsed from the buy_goods response.
	 */
	private List<ShoppingInfo> mShoppingInfoInfoList = new ArrayList<ShoppingInfo>();
	/**
	 * Order values copied from the buy_goods response and passed on as extras by intentViewMain.
	 */
	private String trade_sn, freight, amount_total, money_total;
	private ImageDownloader mDownloader;
	private WyplAdapter wyplAdapter;
	private InnerListView flower_wypl_listview;
	private TextView text_recommend1,text_recommend2,text_recommend3;
	
	/**
	 * Message codes for checkHandler, grouped in result/error pairs: 100/101 for the buy request,
	 * 200/201 for details, 202/203 for comments, 204/205 for recommendations.
	 */
	public static final int QUERY_JS_RESULT = 100;
	public static final int QUERY_JS_ERROR = 101;
	public static final int QUERY_DETAILS_RESULT = 200;
	public static final int QUERY_DETAILS_ERROR = 201;
	
	public static final int QUERY_WYPL_RESULT = 202;
	public static final int QUERY_WYPL_ERROR = 203;
	public static final int QUERY_TJC_RESULT = 204;
	public static final int QUERY_TJC_ERROR = 205;
	private FinalBitmap bitmap = null;
	/**
	 * Set in onDestroy; every callback checks it so that it stops touching views or the handler
	 * once the activity is gone.
	 */
	private boolean isDestroy = false;
	
	/**
	 * Constructed while the activity is being created, so it runs on the main thread, and the
	 * network callbacks use it to move from one loading step to the next. Each error case
	 * dismisses the shared progress dialog, since no later step will.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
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
				
			// Details loaded, so the comments are requested next, for the same "spId" extra the
			// details used.
			case QUERY_DETAILS_RESULT:
				
				String spId = getIntent().getStringExtra("spId");
                getWyplListView(spId);
				break;
				
            case QUERY_DETAILS_ERROR:
				
                if (progressDialog.isShowing()) {
                	progressDialog.dismiss();
				}
                
                Toast.makeText(FlowercakeHuashu.this, "获取商品信息失败", Toast.LENGTH_SHORT).show();
				break;
				
            // Comments loaded, so the recommendations are requested by the category id that init
            // stored in map.
            case QUERY_WYPL_RESULT:
            	
            	String catid = map.get("catid");
            	getTuijianImageview(catid);
            	break;
            	
            case QUERY_WYPL_ERROR:
            	
                if (progressDialog.isShowing()) {
                	progressDialog.dismiss();
				}
                
                Toast.makeText(FlowercakeHuashu.this, "获取评论信息失败", Toast.LENGTH_SHORT).show();
            	break;
            	
            // Last step of the loading chain: the views are built only now, after both lists are
            // filled, and the dialog shown by init is closed.
            case QUERY_TJC_RESULT:
            	
            	initView();
            	
                if (progressDialog.isShowing()) {
                	progressDialog.dismiss();
				}
            	break;
            	
            case QUERY_TJC_ERROR:

                if (progressDialog.isShowing()) {
                	progressDialog.dismiss();
				}
                
                Toast.makeText(FlowercakeHuashu.this, "获取推荐商品信息失败", Toast.LENGTH_SHORT).show();
                break;
				
			default:
				break;
			}
			return true;
		}
	});
	
	/**
	 * 进入订单页面.
	 */
	private void intentViewMain() {

		// Reads title, image path and number from shoppingInfo, which getBbuyGoods fills just
		// before it sends QUERY_JS_RESULT, so this must run only after that response.
		Toast.makeText(FlowercakeHuashu.this, "去结算", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(FlowercakeHuashu.this, SettlementCenterActivity.class);
		intent.putExtra("freight", freight);
		intent.putExtra("amount_total", amount_total);
		intent.putExtra("money_total", money_total);
		intent.putExtra("title", shoppingInfo.getTitle());
		intent.putExtra("img_path", shoppingInfo.getImg_path());
		intent.putExtra("number", shoppingInfo.getNumber());
		intent.putExtra("trade_sn", trade_sn);
		intent.putExtra("origin", "buy_goods");
		startActivity(intent);
		overridePendingTransition(R.anim.activity_translate_in_from_right,
				R.anim.activity_translate_out_to_left);
	}
	
	/**
	 * Builds the comment list over wypjInfo_list and fills up to three recommendation slots from
	 * tuijian_list. Slots with no matching entry get empty text and a hidden image.
	 */
	private void initView() {
		
		scrollView = (ScrollView) findViewById(R.id.flower_item_scrollview);
		flower_wypl_listview = (InnerListView) findViewById(R.id.flower_wypl_listview);
		wyplAdapter = new WyplAdapter(FlowercakeHuashu.this, wypjInfo_list);
		flower_wypl_listview.setAdapter(wyplAdapter);
		flower_wypl_listview.setParentScrollView(scrollView);
		flower_wypl_listview.setMaxHeight(400);
		bitmap = FinalBitmap.create(FlowercakeHuashu.this);
    	
	    // One branch per list size. An entry with a null image path gets a placeholder background
	    // instead of a network image.
	    if (tuijian_list.size() == 0) {
	    	               
	    	text_recommend1.setText("");
	    	img_recommend1.setVisibility(View.GONE);
        	                   
        	text_recommend2.setText("");
        	img_recommend2.setVisibility(View.GONE);
        	                    
        	text_recommend3.setText("");
        	img_recommend3.setVisibility(View.GONE);
        	                    
		} else if (tuijian_list.size() == 1) {

			text_recommend1.setText(tuijian_list.get(0).getTitle());
			if (tuijian_list.get(0).getImg_path() != null) {
				bitmap.display(img_recommend1, tuijian_list.get(0).getImg_path());
			} else {
				img_recommend1.setBackgroundResource(R.drawable.zwtp);
			}
        	                   
        	text_recommend2.setText("");
        	img_recommend2.setVisibility(View.GONE);
        	                    
        	text_recommend3.setText("");
        	img_recommend3.setVisibility(View.GONE);
		}else if (tuijian_list.size() == 2) {

            // Two entries: j=0 fills slot 1 and j=1 fills slot 2. Each pass also clears slot 3's
            // text and sets its image visible.
            for(int j=0;j<2;j++) {


                if(j == 0) {
                    text_recommend1.setText(tuijian_list.get(j).getTitle());
                    if (tuijian_list.get(j).getImg_path() != null) {
                        bitmap.display(img_recommend1, tuijian_list.get(j).getImg_path());
                    } else {
                        img_recommend1.setBackgroundResource(R.drawable.zwtp);
                    }
                } else if(j == 1){
                    text_recommend2.setText(tuijian_list.get(j).getTitle());
                    if (tuijian_list.get(j).getImg_path() != null) {
                        bitmap.display(img_recommend2, tuijian_list.get(j).getImg_path());
                    } else {
                        img_recommend2.setBackgroundResource(R.drawable.zwtp);
                    }
                }
                text_recommend3.setText("");
                img_recommend3.setVisibility(View.VISIBLE);

            }

        } else if (tuijian_list.size() >= 3) {
           // Three or more entries: only indices 0 to 2 are shown, and this branch uses the
           // food_zy placeholder where the smaller sizes use zwtp.
           for(int j=0;j<3;j++){

               if(j == 0) {
                   text_recommend1.setText(tuijian_list.get(j).getTitle());
                   if (tuijian_list.get(j).getImg_path() != null) {
                       bitmap.display(img_recommend1, tuijian_list.get(j).getImg_path());
                   } else {
                       img_recommend1.setBackgroundResource(R.drawable.food_zy);
                   }
               } else if(j == 1){
                   text_recommend2.setText(tuijian_list.get(j).getTitle());
                   if (tuijian_list.get(j).getImg_path() != null) {
                       bitmap.display(img_recommend2, tuijian_list.get(j).getImg_path());
                   } else {
                       img_recommend2.setBackgroundResource(R.drawable.food_zy);
                   }
               }else if(j == 2){
                   text_recommend3.setText(tuijian_list.get(j).getTitle());
                   if (tuijian_list.get(j).getImg_path() != null) {
                       bitmap.display(img_recommend3, tuijian_list.get(j).getImg_path());
                   } else {
                       img_recommend3.setBackgroundResource(R.drawable.food_zy);
                   }
               }
           }
		}
	}
	
	/**
	 * Posts the product id to the comment list endpoint. On code "200" it rebuilds wypjInfo_list
	 * and sends QUERY_WYPL_RESULT; any other code sends QUERY_WYPL_ERROR.
	 */
	private void getWyplListView(String spId) {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String storeRequestUrl = null;
		params.put("id", spId);
		storeRequestUrl = getResources().getString(R.string.baseUrl)
				+ "/api/appraise/comment_lists.json";
		
		// The request is skipped once the activity is destroyed, so no callback fires for a screen
		// that is gone.
		if (!isDestroy) {
			fh.post(storeRequestUrl, params, new AjaxCallBack<Object>() {
				
				@Override      
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(FlowercakeHuashu.this, "加载数据失败",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject object = new JSONObject(t.toString());
						// The response code is compared as a string, so a code of "200" passes and
						// anything else goes to the error branch.
						if (object.getString("code").equals("200")) {
							if(wypjInfo_list != null) {
								// Cleared before refilling, so a repeated load replaces the
								// comments instead of appending duplicates.
								wypjInfo_list.clear();
							}
							JSONObject wypj_obj = object.getJSONObject("data");
							JSONArray list_array = wypj_obj.getJSONArray("list");
							for (int i = 0; i < list_array.length(); i++) {

								JSONObject list_obj = list_array.getJSONObject(i);
								wypjInfo = new WypjInfo();
								wypjInfo.setId(list_obj.getString("id"));
								wypjInfo.setScore(list_obj.getString("score"));
								wypjInfo.setUsername(list_obj.getString("username"));
								wypjInfo.setContent(list_obj.getString("content"));
								wypjInfo_list.add(wypjInfo);
							}
							
							// A malformed body ends in the catch below, where the exception is
							// only printed and no handler message follows.
							if (!isDestroy) {
								checkHandler.sendEmptyMessage(QUERY_WYPL_RESULT);
							}
						
						} else {
							if (!isDestroy) {
								checkHandler.sendEmptyMessage(QUERY_WYPL_ERROR);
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
	 * Binds the title bar, buttons and recommendation views, and registers this activity as the
	 * click listener for each of them before init starts the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.flower_itemhuashu);
		
		back_top_layout = this.findViewById(R.id.login_city_top_layout);
		back_top_layout.setOnClickListener(this);
		
		textTitle = (TextView) this.findViewById(R.id.login_title_top);
		// The title comes from the launch extra, not from the details response.
		String title = getIntent().getStringExtra("title");
		textTitle.setText(title);
		textTitle.setVisibility(View.VISIBLE);
		
		imgleftarrow = (ImageView) this.findViewById(R.id.login_city_top);
		imgleftarrow.setVisibility(View.VISIBLE);
		
		this.imgrightmenu = (ImageView) this.findViewById(R.id.login_menu_top);
		imgrightmenu.setBackgroundResource(R.drawable.menu_share);
		imgrightmenu.setVisibility(View.VISIBLE);
		
		btnbuynow = (Button) this.findViewById(R.id.btnbuynow);
		btnbuynow.setOnClickListener(this);
		
		btnjoinguc = (Button) this.findViewById(R.id.btnjoinguc);
		btnjoinguc.setOnClickListener(this);

		textshopname = (TextView) this.findViewById(R.id.hs_shopname);
		textshopprices = (TextView) this.findViewById(R.id.hs_shopprice);
		textmsg = (TextView) this.findViewById(R.id.hs_miaoshu);
		hh_img = (ImageView) this.findViewById(R.id.flower_huashu);
		img_recommend1 = (ImageView) this.findViewById(R.id.recommend_img1);
		img_recommend2 = (ImageView) this.findViewById(R.id.recommend_img2);
		img_recommend3 = (ImageView) this.findViewById(R.id.recommend_img3);
		text_recommend1 = (TextView) this.findViewById(R.id.recommend_text1);
		text_recommend2 = (TextView) this.findViewById(R.id.recommend_text2);
		text_recommend3 = (TextView) this.findViewById(R.id.recommend_text3);
		
		img_recommend1.setOnClickListener(this);
		img_recommend2.setOnClickListener(this);
		img_recommend3.setOnClickListener(this);

		rl_login_menu_top = this.findViewById(R.id.rl_login_menu_top);
		rl_login_menu_top.setOnClickListener(this);

		// Must run after the views above are bound, because its callbacks write into textshopname,
		// textshopprices, textmsg and hh_img.
		init();
	}
	
    /**
     * First request of the loading chain. It shows the progress dialog that the later steps
     * dismiss, then posts the "spId" extra to the details endpoint.
     */
    private void init() {
        
        // The only showProgress call in the loading chain, so the one dialog stays up across all
        // three requests.
        showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String storeRequestUrl = null;
		params.put("id", getIntent().getStringExtra("spId"));
		storeRequestUrl = getResources().getString(R.string.baseUrl)
				+ "/api/content/get_details.json";
		
		if (!isDestroy) {
			fh.post(storeRequestUrl, params, new AjaxCallBack<Object>() {
				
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
						Toast.makeText(getApplicationContext(), "加载数据失败",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject object = new JSONObject(t.toString());
						if (object.getString("code").equals("200")) {
							JSONObject active = object.getJSONObject("data");
							map.put("title", active.getString("title"));
							map.put("description", active.getString("description"));
							map.put("money", active.getString("money"));
							map.put("catid", active.getString("catid"));
							JSONObject image_obj = active.getJSONObject("image");
							
							textshopname.setText("商品名称:"+map.get("title"));
							
							// The money field is parsed as an integer count of hundredths.
							// Example: "1999" gives 1999*1000 = 1999000, rounded and divided by
							// 1000 back to 1999, then the float division by 100 gives 19.99.
							int moneyint = Integer.valueOf(map.get("money"));
							float moneys = (float) (Math.round(moneyint*1000)/1000)/100;
							
							textshopprices.setText("价格:"+"\u00A5"+moneys);
							textmsg.setText("商品介绍:"+map.get("description"));
							
							// The response's img_path only decides whether an image is loaded at
							// all; the picture itself comes from the "shopImg" launch extra.
							if(!image_obj.getString("img_path").isEmpty()){
								finalBitmap = FinalBitmap.create(FlowercakeHuashu.this);
							    finalBitmap.display(hh_img, getIntent().getExtras().getString("shopImg")); 
							} else {
								hh_img.setBackgroundResource(R.drawable.zwtp);
							}
							
							
							   // Fixes the product image at full screen width and a height 50
							   // pixels less. Example: a width of 720 gives a 720 x 670 image.
							   int height = SConfig.screen_width-50;
					           LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(SConfig.screen_width, height);
					           hh_img.setLayoutParams(params);
					            
					            // Moves on to the comment request through the handler.
					            checkHandler.sendEmptyMessage(QUERY_DETAILS_RESULT);
						
						} else {
							if (!isDestroy) {
								checkHandler.sendEmptyMessage(QUERY_DETAILS_ERROR);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
    }
    
    private void getPinlun() {
        
        showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String storeRequestUrl = null;
		
		params.put("id", "20");
		storeRequestUrl = getResources().getString(R.string.baseUrl)
				+ "/api/appraise/comment_lists.json";
		
		if (!isDestroy) {
			fh.post(storeRequestUrl, params, new AjaxCallBack<Object>() {
				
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
						Toast.makeText(getApplicationContext(), "加载数据失败",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject object = new JSONObject(t.toString());
						if (object.getString("code").equals("200")) {
							JSONObject pinglun = object.getJSONObject("data");
							JSONArray data_array = pinglun.getJSONArray("list");
							for(int i=0;i<data_array.length();i++){
								JSONObject active = data_array.getJSONObject(i);
								map.put("id", active.getString("id"));
								map.put("score", active.getString("score"));
								map.put("username", active.getString("username"));
								map.put("content", active.getString("content"));
							}
							
							textpinlun.setText(map.get("content"));
							textusername.setText(map.get("username"));
							
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						} else {
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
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
	 * Sharing, buying and adding to the cart all need MyApplication.isLogin; without it they open
	 * LoginActivity instead. The back area closes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//left top back button
		case R.id.login_city_top_layout:
			this.finish();
			break;
		case R.id.rl_login_menu_top:

			Intent intent = new Intent();
			if (MyApplication.isLogin) {
				showShare();
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.btnbuynow:

			if (MyApplication.isLogin) {
				
				// Assumes the launch intent carries a "number" extra. A value of "0" blocks the
				// order and shows a toast instead of posting.
				if (getIntent().getStringExtra("number").equals("0")) {
					
					Toast.makeText(
							getApplication(),
							"您选择的" + getIntent().getStringExtra("title") + "数量为0，无法立即购买",
							Toast.LENGTH_SHORT).show();
				} else {
					getBbuyGoods();
				}
				
			} else {
				Intent intent2 = new Intent();
				intent2.setClass(this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.btnjoinguc:

			if (MyApplication.isLogin) {
				
				if (getIntent().getStringExtra("number").equals("0")) {
					
					Toast.makeText(
							getApplication(),
							"您选择的" + getIntent().getStringExtra("title") + "数量为0，无法加入购物车",
							Toast.LENGTH_SHORT).show();
				} else {
					UpdateBuyBuss();
				}
				
			} else {
				Intent intent2 = new Intent();
				intent2.setClass(this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
			
		case R.id.recommend_img1:
            
			Intent intent_img1 = new Intent();
			intent_img1.setClass(FlowercakeHuashu.this, FlowercakeHuashu.class);
		    
			// Each recommendation opens a new instance of this same activity, and only when the
			// list holds an entry at that slot's index; otherwise the click does nothing.
			if (tuijian_list.size() > 0) {
				
				intent_img1.putExtra("spId", tuijian_list.get(0).getId());
				intent_img1.putExtra("title", tuijian_list.get(0).getTitle());
				intent_img1.putExtra("shopImg", tuijian_list.get(0).getImg_path());
				// Recommended items always open with a quantity of "1", so the zero-quantity check
				// in the buy and cart cases passes for them.
				intent_img1.putExtra("number", "1");
				
				startActivity(intent_img1);
				overridePendingTransition(
						R.anim.activity_translate_in_from_right,
						R.anim.activity_translate_out_to_left);
			}     

			break;
			
		case R.id.recommend_img2:

			Intent intent_img2 = new Intent();
			intent_img2.setClass(FlowercakeHuashu.this, FlowercakeHuashu.class);
			
            if (tuijian_list.size() > 1) {
            	
    			intent_img2.putExtra("spId", tuijian_list.get(1).getId());
				intent_img2.putExtra("title", tuijian_list.get(1).getTitle());
				intent_img2.putExtra("shopImg", tuijian_list.get(1).getImg_path());
				intent_img2.putExtra("number", "1");
				
				startActivity(intent_img2);
				overridePendingTransition(
						R.anim.activity_translate_in_from_right,
						R.anim.activity_translate_out_to_left);
            }
            
            break;
            
		case R.id.recommend_img3:

			Intent intent_img3 = new Intent();
			intent_img3.setClass(FlowercakeHuashu.this, FlowercakeHuashu.class);
			
            if (tuijian_list.size() > 2) {
            	
    			intent_img3.putExtra("spId", tuijian_list.get(2).getId());
				intent_img3.putExtra("title", tuijian_list.get(2).getTitle());
				intent_img3.putExtra("shopImg", tuijian_list.get(2).getImg_path());
				intent_img3.putExtra("number", "1");
				
				startActivity(intent_img3);
				overridePendingTransition(
						R.anim.activity_translate_in_from_right,
						R.anim.activity_translate_out_to_left);
            }
            
            break;
		}
	}
	
	/**
	 * 立即购买.
	 */
	private void getBbuyGoods() {

		// Posts the user id, token and a one-item goods list to the order endpoint. On success the
		// totals are stored and QUERY_JS_RESULT leads to intentViewMain.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String storeRequestUrl = null;

		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token", MyApplication.getInstance().getUserinfo().getToken());

		// The goods parameter is a JSON array string with one object, e.g.
		// [{"id":"42","nums":"1"}], built from the "spId" and "number" extras.
		JSONArray json_array = new JSONArray();
		try {
			
			JSONObject json = new JSONObject();
			json.put("id", getIntent().getStringExtra("spId"));
			json.put("nums", getIntent().getStringExtra("number"));
			json_array.put(json);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	
		params.put("goods", json_array.toString());
		storeRequestUrl = getResources().getString(R.string.baseUrl) + "/api/order/buy_goods.json";

		if (!isDestroy) {
			fh.post(storeRequestUrl, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(FlowercakeHuashu.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject object = new JSONObject(t.toString());
						if (object.getString("code").equals("200")) {
							if(mShoppingInfoInfoList != null){
								mShoppingInfoInfoList.clear();
							}
							JSONObject jsonobject = object.getJSONObject("data");
							// The response fields post, sump and allp map to freight, amount total
							// and money total, both on shoppingInfo and in the plain fields that
							// intentViewMain sends on.
							shoppingInfo = new ShoppingInfo();		
							shoppingInfo.setTrade_sn(jsonobject.getString("trade_sn"));
							shoppingInfo.setFreight(jsonobject.getString("post"));
							shoppingInfo.setAmount_total(jsonobject.getString("sump"));
							shoppingInfo.setMoney(jsonobject.getString("allp"));
							trade_sn = jsonobject.getString("trade_sn");
							freight = jsonobject.getString("post");
							amount_total = jsonobject.getString("sump");
							money_total = jsonobject.getString("allp");

							JSONArray data_array = jsonobject.getJSONArray("goods_info");
							// The same shoppingInfo instance is filled on each pass and added each
							// time, so after the loop its fields hold the last goods_info entry
							// and the list holds that one object once per entry.
							for (int i = 0; i < data_array.length(); i++) {
								
								JSONObject data_obj = data_array.getJSONObject(i);
								shoppingInfo.setId(data_obj.getString("id"));
								shoppingInfo.setTitle(data_obj.getString("title"));
								shoppingInfo.setNumber(data_obj.getString("nums"));
								JSONObject img_obj = data_obj.getJSONObject("image");
								shoppingInfo.setImg_path(img_obj.getString("img_path"));
								shoppingInfo.setThumb_path(img_obj.getString("thumb_path"));
								mShoppingInfoInfoList.add(shoppingInfo);
							}
							
							if (!isDestroy) {

								checkHandler.sendEmptyMessage(QUERY_JS_RESULT);
							}

						} else {
							// When the server's message matches the login-required text, the
							// stored session is cleared and the login screen opens; any other
							// message is shown to the user as it is.
							if (object.getString("message").equals("请登录")) {

								updateExitInfo();
								
								if (progressDialog.isShowing()) {
									
									progressDialog.dismiss();
								}

								Toast.makeText(FlowercakeHuashu.this, "登录信息已失效，请重新登录",
										Toast.LENGTH_SHORT).show();

								Intent intent = new Intent(FlowercakeHuashu.this, LoginActivity.class);
								startActivity(intent);

							} else {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(FlowercakeHuashu.this, object.getString("message"),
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
	 * 加入购物车.
	 */
	private void UpdateBuyBuss() {

		// Posts the user id, token and a one-item cart list to the add-cart endpoint. Success only
		// shows a toast and closes the dialog, and the user stays on this page.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String storeRequestUrl = null;

		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token", MyApplication.getInstance().getUserinfo().getToken());

		JSONArray list_array = new JSONArray();
		try {

			JSONObject list_obj = new JSONObject();
			list_obj.put("id", getIntent().getStringExtra("spId"));
			list_obj.put("nums", getIntent().getStringExtra("number"));
			list_array.put(list_obj);

		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
		
		// Same one-object JSON array shape as the goods parameter in getBbuyGoods, sent under the
		// name "cartinfo".
		params.put("cartinfo", list_array.toString());
		storeRequestUrl = getResources().getString(R.string.baseUrl) + "/api/order/add_cart.json";

		if (!isDestroy) {
			fh.post(storeRequestUrl, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(FlowercakeHuashu.this, "加载数据失败",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject object = new JSONObject(t.toString());
						// Unlike the error branch, this success branch does not check isDestroy
						// before showing its toast.
						if (object.getString("code").equals("200")) {

							Toast.makeText(FlowercakeHuashu.this, "成功添加到购物车", Toast.LENGTH_SHORT).show();

							if (progressDialog.isShowing()) {
								
								progressDialog.dismiss();
							}
							
						} else {
							if (!isDestroy) {
								
								if (object.getString("message").equals("请登录")) {
									
									updateExitInfo();
									
									if (progressDialog.isShowing()) {
										
										progressDialog.dismiss();
									}

									Toast.makeText(
											FlowercakeHuashu.this,
											"登录信息已失效，请重新登录",
											Toast.LENGTH_SHORT)
											.show();

									Intent intent = new Intent(
											FlowercakeHuashu.this,
											LoginActivity.class);
									startActivity(intent);
								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(FlowercakeHuashu.this, object.getString("message"),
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
	 * Shared by every request on this screen. It is null until showProgress first runs, and each
	 * callback that dismisses it relies on that call having come first.
	 */
	public CustomProgressDialog progressDialog;
	/**
	 * Shows a non-cancelable-by-outside-touch dialog with the text of resID.
	 */
	public void showProgress(int resID, boolean canBack) {

		// Cancels any dialog that is already open, so at most one dialog from this activity is
		// shown at a time.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this, getResources()
				.getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	/**
	 * Posts the category id to the hot-goods endpoint. On code "200" it fills tuijian_list and
	 * sends QUERY_TJC_RESULT; on any other code it sends QUERY_TJC_ERROR.
	 */
	private void getTuijianImageview(String catid) {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String storeRequestUrl = null;

		params.put("catid", catid);
		storeRequestUrl = getResources().getString(R.string.baseUrl)
				+ "/api/content/get_hot_goods.json";

		if (!isDestroy) {
			fh.post(storeRequestUrl, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (!isDestroy) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(FlowercakeHuashu.this, "加载数据失败",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject object = new JSONObject(t.toString());
						if (object.getString("code").equals("200")) {
							JSONArray list_array = object.getJSONArray("data");
							// Each entry's id, title, nums and image paths are appended to
							// tuijian_list, whose order decides which slot each item fills.
							for (int i = 0; i < list_array.length(); i++) {
								
								JSONObject active_obj = list_array.getJSONObject(i);
								JSONObject active_image = active_obj.getJSONObject("image");
								XhdgTuijianInfo tuijianInfo = new XhdgTuijianInfo();
								tuijianInfo.setId(active_obj.getString("id"));
								tuijianInfo.setTitle(active_obj.getString("title"));
								tuijianInfo.setNums(active_obj.getString("nums"));
								tuijianInfo.setImg_path(active_image.getString("img_path"));
								tuijianInfo.setThumb_path(active_image.getString("thumb_path"));
								tuijian_list.add(tuijianInfo);
							}
							
							if (!isDestroy) {
								checkHandler.sendEmptyMessage(QUERY_TJC_RESULT);
							}

						} else {
							if (!isDestroy) {
								checkHandler.sendEmptyMessage(QUERY_TJC_ERROR);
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
	 * Returning true consumes every touch event on any view this listener is attached to.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnTouchListener(this);
	}

	/**
	 * Starts ShareSDK and opens the one-key share panel with a fixed title, link, text from
	 * resources and an image path under external storage. It is reached only while logged in.
	 */
	private void showShare() {

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle("52便利");
		oks.setTitleUrl("http://www.pgyer.com/8Vbn");
		oks.setText(getString(R.string.my_aboutus_content));
		oks.setImagePath(Environment.getExternalStorageDirectory()+ "/52bianli/update/test.png");
		oks.setUrl("http://www.pgyer.com/8Vbn");
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.pgyer.com/8Vbn");

		oks.show(this);
	}
	
	/**
	 * Ends the local session after the server rejects the token. It clears the login flag and the
	 * in-memory user, persists the cleared values and sets SConfig.MyAccountActivity_type.
	 */
	protected void updateExitInfo() {

		MyApplication.isLogin = false;
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");

		MyApplication.getInstance().setUserinfo(userinfo);

		SharedPreferences spf = this.getApplicationContext().getSharedPreferences("52bianli", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();

		// Reads the values back from the user object just installed, so the stored user_id and
		// token become the empty strings set above.
		editor.putString("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo().getToken());
		// The login flag is stored as the string "false", not as a boolean preference, and commit
		// writes it synchronously.
		editor.putString("isLogin", "false");
		editor.commit();
		
		SConfig.MyAccountActivity_type = "1";
	}
	
	/**
	 * Raises isDestroy so that requests still in flight skip their toasts, dialog work and handler
	 * messages.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		isDestroy = true;
	}
}
