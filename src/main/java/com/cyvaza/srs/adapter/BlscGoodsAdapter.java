/*
 * Lists a seller's goods with plus and minus buttons that change each item's quantity. A running
 * total is kept both in price_buy and in the static SConfig.add_price_buy, and every row binding
 * writes it into a checkout bar outside the list. Checkout needs a login and a positive total,
 * then posts the non-zero quantities to the order endpoint. A successful reply is parsed into one
 * order record with its goods and passed to the settlement screen. A login-expired reply clears
 * the stored session and opens the login screen. Amounts are whole numbers that are shown divided
 * by 100.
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
import com.cyvaza.srs.bean.SellerGoodsDetailsInfo;
import com.cyvaza.srs.bean.ShoppingDingDanArray;
import com.cyvaza.srs.bean.ShoppingDingDanInfo;
import com.cyvaza.srs.bean.UserInfo;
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

public class BlscGoodsAdapter extends BaseAdapter
{

	private LayoutInflater layoutInflater;
	private Activity context;
	private List<SellerGoodsDetailsInfo> list;
	private View buy_now_rl;
	/**
	 * Created by showProgress before each request; the request callbacks call methods on it, so it
	 * must be set before they run.
	 */
	public CustomProgressDialog progressDialog;
	/**
	 * Overwritten by every getView call, so it refers to the most recently bound row.
	 */
	public ViewHolder holder;
	private ImageDownloader mDownloader;
	private ListView mListView;
	private FinalBitmap finalBitmap= null;
    /**
     * Copied from the shared total when the adapter is built, so a total left from earlier still
     * counts; the add and minus handlers keep both values in step.
     */
    public int price_buy = SConfig.add_price_buy;

	private ShoppingDingDanInfo shoppingDingDanInfo;
	private ShoppingDingDanArray shoppingDingDanArray;
	/**
	 * Reused across checkouts and cleared on each successful reply; mCpdd_list ends up holding one
	 * order, and that order keeps a reference to mDanArray_list itself.
	 */
	private List<ShoppingDingDanInfo> mCpdd_list = new ArrayList<ShoppingDingDanInfo>();
	private List<ShoppingDingDanArray> mDanArray_list = new ArrayList<ShoppingDingDanArray>();
	private boolean isDestroy = false;
	
	public BlscGoodsAdapter(Activity context,
			List<SellerGoodsDetailsInfo> goods_list, View buy_now_rl,
			XListView listView) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = goods_list;
		this.buy_now_rl = buy_now_rl;
		this.mListView = listView;
	}
	
	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public class ViewHolder
	{
		ImageView shopImg;
		TextView flowername;
		TextView price;
		TextView addordelete;
		ImageView add;
		ImageView muins;
		TextView blsc_price;
		Button btn_jiesuan;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		holder = new ViewHolder();
		 // convertView is ignored, so each call inflates a new row.
		 View view = LayoutInflater.from(context).inflate(R.layout.blsc_goods_list_item, null);
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SConfig.screen_width*1/5, SConfig.screen_height*1/7);
		 
		 holder.flowername = (TextView) view.findViewById(R.id.blsc_goods_title);
		 holder.price = (TextView) view.findViewById(R.id.blsc_goods_prices);
		 
		 holder.shopImg = (ImageView) view.findViewById(R.id.blsc_goods_img);
		 holder.shopImg.setLayoutParams(params);
		 
		 holder.addordelete = (TextView) view.findViewById(R.id.blsc_goods_nums);
		 holder.add = (ImageView) view.findViewById(R.id.nums_add);
		 holder.muins = (ImageView) view.findViewById(R.id.nums_minus);
		 
		 // These lookups search the checkout bar, not the row, so every row binding reaches the
		 // same price text and button.
		 holder.blsc_price = (TextView) buy_now_rl.findViewById(R.id.blsc_prcie);
		 holder.btn_jiesuan = (Button) buy_now_rl.findViewById(R.id.blsc_jiesuan);
		 
		 view.setTag(holder);
		 
		 holder.shopImg.setImageResource(R.drawable.zwtp);
		 
		 
		 if(!list.get(position).getThumb_path().isEmpty()){
			 
				  holder.shopImg.setTag(list.get(position)
                          .getThumb_path());
				  // The tag was just set from a non-empty path, so the null check in the callback
				  // only ever tests the view.
				  final String tag = (String) holder.shopImg.getTag();
				  
				if (mDownloader == null) {// 下载类
					mDownloader = new ImageDownloader();
				}
				if (mDownloader != null) {
					mDownloader.imageDownload(
							list.get(position)
                                    .getThumb_path(),
                                    holder.shopImg, "/52便利",
							context, new OnImageDownload() {
								@Override
								public void onDownloadSucc(
										Bitmap bitmap,String c_url,ImageView mimageView) {

										// A rebuilt row no longer carries this URL tag, so a late
										// bitmap lands only on a view still showing it.
										ImageView imageView = (ImageView) mListView
												.findViewWithTag(c_url);
										if (imageView != null && tag != null) {
											imageView
													.setImageBitmap(bitmap);
											imageView.setTag("");
										}


								}
							});
				}
		 }else{
			 holder.shopImg.setBackgroundResource(R.drawable.zwtp);
			 // A late download for the URL this row showed before no longer finds it.
			 holder.shopImg.setTag("");
		 }
		 
		 int danjia = Integer.valueOf(list.get(position).getMoney());
		 // Rounding and dividing by 1000 gives danjia back unchanged for ordinary values; the
		 // float division then gives currency units, e.g. 1250 is shown as "¥12.5".
		 float prices = (float)(Math.round(danjia*1000)/1000)/100;
		 
		 
		 
		 
		 holder.price.setText("¥"+prices);
		 holder.flowername.setText(list.get(position).getTitle());
		 // The quantity is a string shown as it is; the add and minus handlers parse it with
		 // parseInt, so it must hold an integer.
		 holder.addordelete.setText(list.get(position).getNumber());
		 
		 holder.muins.setOnClickListener(new View.OnClickListener() 
		 {
			
			@Override
			public void onClick(View v) 
			{
				 
				// Comparing the string with "0" keeps the quantity from going below zero.
				if(!list.get(position).getNumber().equals("0")){
					 
					list.get(position).setNumber(String.valueOf(Integer.parseInt(list.get(position).getNumber())-1));
					price_buy -= Integer.valueOf(list.get(position).getMoney());
                    SConfig.add_price_buy = price_buy;
				 
				 // Rebinding all rows refreshes the quantity text and, through the checkout-bar
				 // binding below, the displayed total.
				 BlscGoodsAdapter.this.notifyDataSetChanged();
				}
			}
		});
		 
		 holder.add.setOnClickListener(new View.OnClickListener() 
		 {
			
			@Override
			public void onClick(View v) 
			{
				list.get(position).setNumber(String.valueOf(Integer.parseInt(list.get(position).getNumber())+1));
                // Adding reveals the checkout bar; the minus handler never hides it, even when the
                // total reaches zero.
                buy_now_rl.setVisibility(View.VISIBLE);
				price_buy += Integer.valueOf(list.get(position).getMoney());
                SConfig.add_price_buy = price_buy;
				BlscGoodsAdapter.this.notifyDataSetChanged();
				buy_now_rl.setVisibility(View.VISIBLE);
			}
		});

        // Reads the static total rather than price_buy, e.g. 2350 is shown as "¥23.5".
        float price_prices = (float)(Math.round(SConfig.add_price_buy*1000)/1000)/100;
        holder.blsc_price.setText("¥"+price_prices);

		 // Each bound row sets this listener again on the one shared button, so the last one set
		 // wins; all of them act on this adapter's state.
		 holder.btn_jiesuan.setOnClickListener(new View.OnClickListener() 
		 {
 			@Override
			public void onClick(View v) 
			 {
 				if(MyApplication.isLogin)
 				{
 					// price_buy, not the item quantities, decides whether anything counts as
 					// selected.
 					if(price_buy>0){
 						AddBuyGoods();
 					}else{
 						Toast.makeText(context, "未选择商品", Toast.LENGTH_SHORT).show();
 					}
 					

				}else{
					
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			 }
		 });
		 
		 return view;
	}
	
	
	/**
	 * @Description:提交购买的商品信息
	 */
	public void AddBuyGoods()
	{
		// Must come first, because the callbacks below call methods on progressDialog.
		showProgress(R.string.dialog_msg, true);
		
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());
		
		// Only items whose quantity is not "0" are sent, each as an object with id and nums, where
		// nums stays the quantity string.
		JSONArray goods_array = new JSONArray();
		try
		{
			for(int i =0;i<list.size();i++){
				if(!list.get(i).getNumber().equals("0")){
					
					JSONObject goods_obj = new JSONObject();
			
					goods_obj.put("id", list.get(i).getId());
					goods_obj.put("nums", list.get(i).getNumber());
					
					goods_array.put(goods_obj);
				}
					
			}
			
		}
		catch (JSONException e1)
		{
			// A failed put is only logged, and the request still goes out with whatever entries
			// were added before it.
			e1.printStackTrace();
		}
		
		params.put("goods", goods_array.toString());
		
		fh.post(context.getResources().getString(R.string.baseUrl)+"/api/order/buy_goods.json", params, new AjaxCallBack<Object>() 
		{
			@Override
			public void onFailure(Throwable t, String strMsg) 
			{
				super.onFailure(t, strMsg);
				
				// isDestroy is checked only on the failure path; the success path runs regardless
				// of it.
				if(!isDestroy){
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try 
				{
					JSONObject object = new JSONObject(t.toString());
					// If the reply's code is not 200 and it has no message key, getString throws,
					// and that lands in the catch below.
					if(object.getString("code").equals("200")){
						if (mCpdd_list != null)
						{
							mCpdd_list.clear();
						}
						
						if (mDanArray_list != null)
						{
							mDanArray_list.clear();
						}
						
						// A missing key anywhere in data throws JSONException and skips
						// navigation, leaving the lists partly filled until the next success
						// clears them.
						JSONObject data_obj = object.getJSONObject("data");
						
						shoppingDingDanInfo = new ShoppingDingDanInfo();
						shoppingDingDanInfo.setTrade_sn(data_obj.getString("trade_sn"));
						shoppingDingDanInfo.setFreight(data_obj.getString("post"));
						shoppingDingDanInfo.setAmount_total(data_obj.getString("sump"));
						shoppingDingDanInfo.setMoney_total(data_obj.getString("allp"));

						
						JSONArray goodsinfo_array  = data_obj.getJSONArray("goods_info");
						for(int j = 0;j<goodsinfo_array.length();j++){
							JSONObject goodsinfo_obj = goodsinfo_array.getJSONObject(j);
							
							shoppingDingDanArray = new ShoppingDingDanArray();
							shoppingDingDanArray.setId(goodsinfo_obj.getString("id"));
							shoppingDingDanArray.setTitle(goodsinfo_obj.getString("title"));
							shoppingDingDanArray.setNumber(goodsinfo_obj.getString("nums"));
							

							
							JSONObject img_obj = goodsinfo_obj.getJSONObject("image");
							shoppingDingDanArray.setImg_path(img_obj.getString("img_path"));
							shoppingDingDanArray.setThumb_path(img_obj.getString("thumb_path"));

							mDanArray_list.add(shoppingDingDanArray);
							// Each pass sets the same list object, so the order ends up holding
							// every goods entry.
							shoppingDingDanInfo.setShoppingDingDanArray(mDanArray_list);
						}
						mCpdd_list.add(shoppingDingDanInfo);
						
						if (progressDialog.isShowing()) 
						{
							progressDialog.dismiss();
						}
						
						intentViewMain();
						
					}else if(object.getString("message").equals("请登录")){
						// The server's message text decides the login-expired case; the session is
						// reset before the login screen opens.
						updateExitInfo();
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						Toast.makeText(context, "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}else{
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				
				} catch (JSONException e) 
				{
					e.printStackTrace();
					// The error toast shows only if the dialog was still visible.
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
						Toast.makeText(context, "网络连接错误，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	
	

	private void intentViewMain() 
	{
		Intent intent = new Intent(context, SettlementCenterActivity.class);
		// The cast works because mCpdd_list is an ArrayList, which implements Serializable.
		intent.putExtra("mCpdd_list", (Serializable)mCpdd_list);
		
		intent.putExtra("origin", "buy_goods");
		context.startActivity(intent);
	}

	/**
	 * 设置显示进度条
	 * 
	 * @param resID 资源id
	 */
	public void showProgress(int resID, boolean canBack)
	{
		// Cancelling the previous dialog first means repeated checkouts do not stack up progress
		// dialogs from this adapter.
		if (progressDialog != null) 
		{
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(context, context.getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	
	
	/**
	 * Clears the session in memory and on disk. The app-wide login flag goes false, and the user
	 * info is replaced by one with an empty id and token. Those empty values, plus isLogin as the
	 * string "false", are written to the "52bianli" preferences with a synchronous commit.
	 */
	protected void updateExitInfo()
	{
		MyApplication.isLogin = false;
		
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		
		MyApplication.getInstance().setUserinfo(userinfo);
		
		SharedPreferences spf = context.getSharedPreferences("52bianli", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo().getToken());
		editor.putString("isLogin", "false");
		editor.commit();
		
		SConfig.MyAccountActivity_type = "1";
		
	}
	

}
