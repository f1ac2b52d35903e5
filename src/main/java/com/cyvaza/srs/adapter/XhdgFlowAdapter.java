/*
 * Adapter for a list of flower goods in which each row shows a thumbnail, a unit price and a
 * quantity with plus and minus controls. Each tap changes that item's quantity string and a
 * running total held both in price_buy and in SConfig.add_price_buy. The total is shown in a
 * checkout bar view that lies outside the list and is passed in by the caller. When the user is
 * logged in and the total is above zero, the checkout button posts every item with a non-zero
 * quantity to the buy_goods endpoint. A successful reply is parsed into one order and opened in
 * SettlementCenterActivity, while a login-expired reply clears the stored credentials and opens
 * LoginActivity.
 */
package com.cyvaza.srs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.ShoppingDingDanArray;
import com.cyvaza.srs.bean.ShoppingDingDanInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.bean.XhdgHfxyInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.gouwuche.SettlementCenterActivity;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XhdgFlowAdapter extends BaseAdapter {

	private List<XhdgHfxyInfo> list;
	private Activity context;
	private LayoutInflater layoutInflater;
	public ViewHolder holder;
	private ImageDownloader mDownloader;
	private FinalBitmap finalBitmap = null;
	private String defaultNumber = "0";
	private int nums = 0;
	/**
	 * Starts from the shared total when the adapter is built. Both click handlers write it back to
	 * SConfig.add_price_buy, so the two values stay equal while this adapter is in use.
	 */
	public int price_buy =SConfig.add_price_buy;
	/**
	 * A single view shared by all rows, so every getView call looks up the same price text and
	 * checkout button in it.
	 */
	public View flower_buy_jisuan;
	public CustomProgressDialog progressDialog;
	private ShoppingDingDanInfo shoppingDingDanInfo;
	private ShoppingDingDanArray shoppingDingDanArray;
	/**
	 * After a successful order this holds exactly one order, and the goods list below holds that
	 * order's lines; both lists are cleared before each reply is parsed.
	 */
	private List<ShoppingDingDanInfo> mCpdd_list = new ArrayList<ShoppingDingDanInfo>();
	private List<ShoppingDingDanArray> mDanArray_list = new ArrayList<ShoppingDingDanArray>();
	/**
	 * onFailure only touches the dialog and shows its toast while this is false.
	 */
	private boolean isDestroy = false;
	/**
	 * Used by the download callback to find a row's image through the URL tag set in getView.
	 */
	private ListView mListView;

	public XhdgFlowAdapter(Activity ctx, List<XhdgHfxyInfo> items,
			View view_jisuan, XListView xlv) {
		context = ctx;
		layoutInflater = LayoutInflater.from(context);
		this.list = items;
		this.flower_buy_jisuan = view_jisuan;
		this.mListView = xlv;
	}

	public class ViewHolder {
		TextView addordelete;
		ImageView shopImg;
		TextView flowername;
		TextView price,flower_price;
		ImageView storeImg;
		ImageView add;
		ImageView muins;

		LinearLayout addnum;
		LinearLayout minnum;

		Button btn_jiesuan;
	}

	 public int getCount() {
	        return list.size();
	    }

	    
	    /**
	     * Returns the position itself rather than the item, so callers receive an Integer.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    
	    public long getItemId(int position) {
	        return position;
	    }

	    
	    /**
	     * Inflates a new row on every call and ignores the recycled view, so the holder field
	     * always ends up pointing at the last row that was built.
	     */
	    public View getView(final int position, View view, ViewGroup parent) {
	    	holder = new ViewHolder();
	    	view = LayoutInflater.from(context).inflate(R.layout.flower_hfxy_listitem, null);
	       
	    	// Thumbnail size is a fifth of the screen width by a seventh of the screen height; on
	    	// a 1080x1920 screen that is 216x274.
	    	LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(SConfig.screen_width*1/5,SConfig.screen_height*1/7);
	    	holder.flowername = (TextView) view.findViewById(R.id.hfxy_title);
			holder.price = (TextView) view.findViewById(R.id.hfxy_prices);
			holder.shopImg = (ImageView) view.findViewById(R.id.hfxy_shop);
			holder.shopImg.setLayoutParams(linearParams);
			 
			holder.addordelete = (TextView) view.findViewById(R.id.hfxy_nums);
			holder.add = (ImageView) view.findViewById(R.id.nums_add);
			holder.muins = (ImageView) view.findViewById(R.id.nums_minus);
			
			holder.addnum = (LinearLayout) view.findViewById(R.id.linxhdg_goods_nums_add);
			holder.minnum = (LinearLayout) view.findViewById(R.id.linexhdg_goods_nums_minus);
			//鲜花结算
			holder.flower_price = (TextView) flower_buy_jisuan.findViewById(R.id.flower_prcie);
			holder.btn_jiesuan = (Button) flower_buy_jisuan.findViewById(R.id.flower_jiesuan);
			view.setTag(holder);
			// A placeholder is shown until either image loader delivers a bitmap.
			holder.shopImg.setImageResource(R.drawable.zwtp);
			if (!list.get(position).getThumb_path().isEmpty()) {
				// Tagging the view with its URL lets the callback find the view inside the list
				// with findViewWithTag.
				holder.shopImg.setTag(list.get(position)
						.getThumb_path());
				if (mDownloader == null) {
					mDownloader = new ImageDownloader();
				}
				if (null != mDownloader) {
					mDownloader.imageDownload(list.get(position)
							.getThumb_path(), holder.shopImg, "/52便利",
							context, new OnImageDownload() {
								public void onDownloadSucc(Bitmap bmp,
										String url, ImageView shopImageView) {
									// The view is looked up again in the list rather than taken
									// from the callback argument, so a row that has since been
									// replaced by a newer inflated view is not found and is left
									// alone.
									ImageView iv = (ImageView) mListView
											.findViewWithTag(url);
									if (iv != null) {
										iv.setImageBitmap(bmp);
										// Clearing the tag stops later lookups for the same URL
										// from matching this view again.
										iv.setTag("");
									}
								}
							});
				}
			} else {
				holder.shopImg.setBackgroundResource(R.drawable.zwtp);
				// A late download for the URL this row showed before no longer finds it.
				holder.shopImg.setTag("");
			}
			// A new FinalBitmap is created on every call, and it loads the same path into the same
			// view, including when the path is empty.
			finalBitmap = FinalBitmap.create(context);
			finalBitmap.display(holder.shopImg,list.get(position).getThumb_path());
			// 价格以分为单位，显示时换算成元
			int danjia = Integer.valueOf(list.get(position).getMoney());
			danjia = Math.round(danjia * 1000);
			float m = (danjia /1000) /100F;
			holder.price.setText("¥" + m);
			holder.flowername.setText(list.get(position).getTitle());
			holder.addordelete.setText(list.get(position).getNumber());  

			// 减少
			holder.minnum.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Quantities are strings, so the lower bound is a string comparison with "0";
					// at zero a tap does nothing and the total is left unchanged.
					if (!list.get(position).getNumber().equals("0")) {
						list.get(position).setNumber(
								(Integer.parseInt(list.get(position)
										.getNumber()) - 1)
										+ "");
						price_buy = price_buy
								- Integer.valueOf(list.get(position)
										.getMoney());
						// Mirrors the total into the shared config, which getView reads when it
						// prints the checkout bar.
						SConfig.add_price_buy = price_buy;
						notifyDataSetChanged();
					}
				}
			});
			//增加
			holder.addnum.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					list.get(position)
							.setNumber(
									(Integer.parseInt(list.get(position)
											.getNumber()) + 1) + "");
					// The first increase makes the checkout bar visible; a decrease never hides
					// it.
					flower_buy_jisuan.setVisibility(View.VISIBLE);
					price_buy = price_buy
							+ Integer.valueOf(list.get(position).getMoney());
					SConfig.add_price_buy = price_buy;
					// Redraws every row, which reprints this row's quantity and the bar's total.
					notifyDataSetChanged();
				}
			});
			
			// Worked example: a total of 2550 becomes 2550000, then 2550, then 25.5, which is
			// shown with no currency sign.
			int tip_price = Math.round(SConfig.add_price_buy * 1000);
			float tip_price_f =tip_price/1000;
			float jisuan = tip_price_f/100F;
			 holder.flower_price.setText("" + jisuan);
		//结算
			holder.btn_jiesuan.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (MyApplication.isLogin) {
						// Checks the adapter's own total, not the config value.
						if (price_buy > 0) {
							AddBuyGoods();
						}else{
							Toast.makeText(context, "未选择商品", Toast.LENGTH_SHORT).show();
						}
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
	        return view;
	    }
	
	/**
	 * 提交购物表单
	 */
	public void AddBuyGoods() {
		// Any earlier dialog is cancelled first, so only one dialog is open at a time.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().userinfo
				.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());
		// 提交购物车商品ID和数量信息
		JSONArray goods_array = new JSONArray();
		try {
			// Only lines with a non-zero quantity are sent; items with quantities 0, 2 and 1
			// produce a two-element array.
			for (int i = 0; i < list.size(); i++) {
				if (!list.get(i).getNumber().equals("0")) {
					JSONObject goods_obj = new JSONObject();
					goods_obj.put("id", list.get(i).getId());
					goods_obj.put("nums", list.get(i).getNumber());
					goods_array.put(goods_obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The goods array is sent as one JSON text parameter, not as separate form fields.
		params.put("goods", goods_array.toString());
		fh.post(context.getResources().getString(R.string.baseUrl)
				+ "/api/order/buy_goods.json", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (!isDestroy) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonobject = new JSONObject(t.toString());
					// The status code is compared as the string "200".
					if (jsonobject.getString("code").equals("200")) {
						if (mCpdd_list != null) {
							mCpdd_list.clear();
						}
						if (mDanArray_list != null) {
							mDanArray_list.clear();
						}
						JSONObject data_obj = jsonobject.getJSONObject("data");
						shoppingDingDanInfo = new ShoppingDingDanInfo();
						shoppingDingDanInfo.setTrade_sn(data_obj.getString("trade_sn"));
						shoppingDingDanInfo.setFreight(data_obj.getString("post"));
						shoppingDingDanInfo.setAmount_total(data_obj.getString("sump"));
						shoppingDingDanInfo.setMoney_total(data_obj.getString("allp"));
						JSONArray goodsinfo_array = data_obj.getJSONArray("goods_info");
						for (int j = 0;j < goodsinfo_array.length(); j++) {
							JSONObject goodsinfo_obj = goodsinfo_array.getJSONObject(j);
							shoppingDingDanArray = new ShoppingDingDanArray();
							shoppingDingDanArray.setId(goodsinfo_obj.getString("id"));
							shoppingDingDanArray.setTitle(goodsinfo_obj.getString("title"));
							shoppingDingDanArray.setNumber(goodsinfo_obj.getString("nums"));
							// Each goods entry must contain an image object; if a key is missing,
							// a JSONException is thrown and the catch block below handles it.
							JSONObject img_obj = goodsinfo_obj.getJSONObject("image");
							shoppingDingDanArray.setImg_path(img_obj.getString("img_path"));
							shoppingDingDanArray.setThumb_path(img_obj.getString("thumb_path"));
							mDanArray_list.add(shoppingDingDanArray);
							// The same list reference is set on each pass, so after the loop the
							// order holds every parsed line.
							shoppingDingDanInfo.setShoppingDingDanArray(mDanArray_list);
						}
						mCpdd_list.add(shoppingDingDanInfo);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						intentViewMain();
					} else {
						// This exact message text is treated as meaning the login has expired.
						if (jsonobject.getString("message").equals("请登录")) {
							updateExitInfo();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(context, "登录信息已失效，请重新登录",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context,
									LoginActivity.class);
							context.startActivity(intent);
						} else {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(context,
									jsonobject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (progressDialog.isShowing()) {
						// The network error toast only appears when the dialog was still showing.
						progressDialog.dismiss();
						Toast.makeText(context, "网络连接错误，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	private void intentViewMain() {
		Intent intent = new Intent(context, SettlementCenterActivity.class);
		// The cast works because mCpdd_list is an ArrayList, which is Serializable.
		intent.putExtra("mCpdd_list", (Serializable) mCpdd_list);
		intent.putExtra("origin", "buy_goods");
		context.startActivity(intent);
	}
	
	
	/**
	 * 进度条
	 */
	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null)
			progressDialog.cancel();
		progressDialog = new CustomProgressDialog(context, context.getResources().getString(resID));
		// Touches outside the dialog do not close it; canBack is not read here.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	/**
	 * 更新用户登录信息, 设置为未登录
	 */
	protected void updateExitInfo() {
		// Replaces the user with an empty id and token and saves the same empty values to the
		// preferences, so a later read of the preferences also finds the user logged out.
		MyApplication.isLogin = false;
		UserInfo info = new UserInfo();
		info.setUser_id("");
		info.setToken("");
		MyApplication.getInstance().setUserinfo(info);
		SharedPreferences spf = context.getSharedPreferences("52bianli",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("user_id", MyApplication.getInstance().getUserinfo()
				.getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo()
				.getToken());
		// The login flag is stored as the string "false", not as a boolean.
		editor.putString("isLogin", "false");
		// commit writes to the preferences synchronously before the flag below is set.
		editor.commit();
		SConfig.MyAccountActivity_type = "1";
	}

}
