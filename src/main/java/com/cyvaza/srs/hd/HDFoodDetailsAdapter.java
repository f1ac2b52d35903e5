/*
 * Backs a product list whose rows show a thumbnail, a name, a price and a quantity with plus and
 * minus controls, and drives a checkout bar (buy_now_rl) outside the list. Quantity clicks change
 * the item's number string and the running total price_buy. They copy that total into
 * SConfig.add_price_buy and call notifyDataSetChanged, so rows redraw and the bar's total
 * refreshes. The checkout button sends a logged-in user to AddBuyGoods, which posts every non-zero
 * quantity to the order API. Success builds one order and opens SettlementCenterActivity; an
 * expired login clears stored credentials through updateExitInfo and opens LoginActivity.
 */
package com.cyvaza.srs.hd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.ImageDownloader;
import com.cyvaza.srs.adapter.OnImageDownload;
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

public class HDFoodDetailsAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Activity context;
	private List<SellerGoodsDetailsInfo> list;
	private View buy_now_rl;
	/**
	 * Running total in hundredths, seeded from SConfig.add_price_buy when the adapter is built and
	 * written back after each change, so a new adapter starts from the last total.
	 */
	public int price_buy=SConfig.add_price_buy;
	/**
	 * Holds the single order built by the last successful AddBuyGoods; it is cleared before each
	 * rebuild and passed to SettlementCenterActivity.
	 */
	private List<ShoppingDingDanInfo> mCpdd_list = new ArrayList<ShoppingDingDanInfo>();
	private ShoppingDingDanInfo shoppingDingDanInfo;
	private ShoppingDingDanArray shoppingDingDanArray;
	/**
	 * The same list object is attached to each new order, so it is cleared before being refilled.
	 */
	private List<ShoppingDingDanArray> mDanArray_list = new ArrayList<ShoppingDingDanArray>();
	public CustomProgressDialog progressDialog;
	private boolean isDestroy=false;
	private FinalBitmap finalBitmap;

	private ImageDownloader mDownloader;
	/**
	 * Used to find a row's ImageView by its URL tag when a download finishes, since the holder's
	 * view may by then belong to another row.
	 */
	private ListView mListView;

	public HDFoodDetailsAdapter(Activity context,List<SellerGoodsDetailsInfo> list,View buy_now_rl,XListView listView){
		this.context=context;
		layoutInflater=LayoutInflater.from(context);
		this.list=list;
		this.buy_now_rl = buy_now_rl;
		mListView = listView;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the item; callers read list for the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up once per inflated row and cached in its tag; recycled rows reuse the
		// holder.
		if (convertView == null ) {
			holder = new ViewHolder();
			
			// The thumbnail is a fifth of screen width by a seventh of screen height, e.g. 200x256
			// on a 1000x1792 screen.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					SConfig.screen_width*1/5, (SConfig.screen_height * 1) / 7);
			convertView=layoutInflater.from(context).inflate(R.layout.cywm_details_listview_item, null);
			holder.goods_img=((ImageView)convertView.findViewById(R.id.goodsdetails_item_img));
			holder.goods_img.setLayoutParams(linearParams);
			holder.goods_name=((TextView)convertView.findViewById(R.id.goodsdetails_item_name));
			holder.goods_price=((TextView)convertView.findViewById(R.id.goodsdetails_item_money));
			holder.goodsdetail_numbers = ((TextView)convertView.findViewById(R.id.goodsdetail_numbers));
			holder.add = ((ImageView)convertView.findViewById(R.id.goods_nums_add));
			holder.muins = ((ImageView)convertView.findViewById(R.id.goods_nums_minus));
			holder.linadd = ((LinearLayout)convertView.findViewById(R.id.linear_goods_nums_add));
			holder.linmuins = ((LinearLayout)convertView.findViewById(R.id.linear_goods_nums_minus));
			
			//底部结算布局
			holder.price = ((TextView)buy_now_rl.findViewById(R.id.cywm_prcie));
			// price and btn_jiesuan come from the shared bar, not the row, so every row points at
			// the same total view and button and sets the same listener on it.
			holder.btn_jiesuan = ((Button)buy_now_rl.findViewById(R.id.cywm_jiesuan));
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
			
			if(!(list.get(position).getThumb_path().isEmpty())){
				// The tag records which URL this view waits for; after recycling, the row is
				// retagged with another URL, so an older download no longer matches it.
				holder.goods_img.setTag(list.get(position).getThumb_path());
				
				if(mDownloader==null)
					mDownloader=new ImageDownloader();
				if(mDownloader!=null)
					mDownloader.imageDownload(list.get(position).getThumb_path(), holder.goods_img, "/52便利", context, new OnImageDownload(){

					@Override
					public void onDownloadSucc(Bitmap bitmap_image, String c_url,ImageView imgView) {
						// findViewWithTag compares with equals, so only a view still tagged with
						// c_url gets the bitmap; clearing the tag then stops a later result for
						// that URL from matching it again.
						ImageView imgview = (ImageView)mListView.findViewWithTag(c_url);
						if(imgview != null){
							imgview.setImageBitmap(bitmap_image);
							imgview.setTag("");
						}
					}

				});				
			}else{
				holder.goods_img.setBackgroundResource(R.drawable.zwtp);
				holder.goods_img.setImageDrawable(null);
				// A late download for the URL this row showed before no longer finds it.
				holder.goods_img.setTag("");
			}
			
			holder.goods_name.setText(list.get(position).getTitle());
			int danjia = Integer.valueOf(list.get(position).getMoney());
			// Money is an integer string in hundredths: "1250" gives danjia 1250,
			// Math.round(1250000)/1000 divides as integers back to 1250, and the float division by
			// 100 shows ¥12.5.
			float num = Math.round(danjia*1000)/1000;
			num = num / 100;
			holder.goods_price.setText("¥"+ num);
			holder.goodsdetail_numbers.setText(list.get(position).getNumber());
			holder.linmuins.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Counts stay at zero or above; minus does nothing once the number is the
					// string "0".
					if(!list.get(position).getNumber().equals("0")){
						int number =Integer.parseInt(list.get(position).getNumber()) -1;
						list.get(position).setNumber(String.valueOf(number));
						// Removes one unit price, e.g. 3750 minus 1250 leaves 2500.
						price_buy -=Integer.valueOf(list.get(position).getMoney());
						SConfig.add_price_buy = price_buy;
						//总价
						notifyDataSetChanged();
					}
				}
			});
			
			holder.linadd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int number =Integer.parseInt(list.get(position).getNumber()) +1;
					list.get(position).setNumber(String.valueOf(number));
					// The bar becomes visible on the first add; the shown code does not hide it
					// again when counts drop back to zero.
					buy_now_rl.setVisibility(View.VISIBLE);
					price_buy+=Integer.valueOf(list.get(position).getMoney());
					notifyDataSetChanged();
					
					SConfig.add_price_buy=price_buy;
					buy_now_rl.setVisibility(View.VISIBLE);
				}
			});
			
			// The bar's total is read from SConfig.add_price_buy and formatted like the item
			// price, e.g. 3750 shows 37.5.
			float num_all = Math.round(SConfig.add_price_buy*1000)/1000;
			num_all = num_all / 100;
			holder.price.setText(String.valueOf(num_all));
			//结算
			holder.btn_jiesuan.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//结算前判断是否登录以及选择商品
					if(MyApplication.isLogin){
						// Only a positive total sends the order; a zero total shows a toast
						// instead.
						if(price_buy>0){
							//上网获取该商家购买商品列表
							AddBuyGoods();
						}else{
							Toast.makeText(context, "未选择商品", Toast.LENGTH_SHORT).show();
						}
					}else{
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
		return convertView;
		}

	/**
	 * Posts user_id and token from the stored user info, plus a goods field with a JSON array of
	 * {id, nums} for each item whose number is not "0". For example, items with counts 2 and 0
	 * send one entry.
	 */
	public void AddBuyGoods() {
		showProgress(R.string.dialog_msg, true);

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());

		JSONArray goods_array = new JSONArray();
		try {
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

		params.put("goods", goods_array.toString());
		fh.post(context.getResources().getString(R.string.baseUrl)
				+ "/api/order/buy_goods.json", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// On a network failure the dialog closes and a toast reports it, unless
						// isDestroy is set.
						if (!isDestroy) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT).show();;
							
						}
					}

					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);

						try {
							JSONObject object = new JSONObject(o.toString());
							// A code of "200" means the order was built; otherwise the message
							// "请登录" means the login has expired, and any other message is shown as
							// a toast.
							if (object.getString("code").equals("200")) {
								if (mCpdd_list != null) {
									mCpdd_list.clear();
								}
								if (mDanArray_list != null) {
									mDanArray_list.clear();
								}
								JSONObject data_obj = object.getJSONObject("data");
								// Freight and the two totals are copied as strings from the post,
								// sump and allp keys of data.
								shoppingDingDanInfo = new ShoppingDingDanInfo();
								shoppingDingDanInfo.setTrade_sn(data_obj.getString("trade_sn"));
								shoppingDingDanInfo.setFreight(data_obj.getString("post"));// 运费
								shoppingDingDanInfo.setAmount_total(data_obj.getString("sump"));
								shoppingDingDanInfo.setMoney_total(data_obj.getString("allp"));
								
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
									// The same list object is set on the order after each item, so
									// at the end the order holds every goods_info entry.
									shoppingDingDanInfo.setShoppingDingDanArray(mDanArray_list);
								}
								mCpdd_list.add(shoppingDingDanInfo);
								
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// The dialog is closed before SettlementCenterActivity opens.
								intentViewMain();
							} else if(object.getString("message").equals("请登录")){
								// Credentials are cleared before LoginActivity opens, so the login
								// screen starts logged out.
								updateExitInfo();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(context, "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										context,
										LoginActivity.class);
								context.startActivity(intent);
							}else{
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	private void intentViewMain(){
		Intent intent = new Intent(context,SettlementCenterActivity.class);
		// The list goes as a Serializable extra, with origin set to "buy_goods".
		intent.putExtra("mCpdd_list", (Serializable)mCpdd_list);
		intent.putExtra("origin", "buy_goods");
		context.startActivity(intent);
	}
	
	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		// Uses the host activity as the dialog's context, because the adapter itself is not a
		// Context.
		progressDialog = new CustomProgressDialog(context, context
				.getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	private class ViewHolder{
		/**
		 * Click listeners go on the surrounding linadd and linmuins layouts, not on the add and
		 * muins images.
		 */
		ImageView goods_img,add,muins;
		TextView goods_name,goods_price,goodsdetail_numbers,price;
		LinearLayout linmuins,linadd;
		Button btn_jiesuan;
	}
	
	/**
	 * 清除本地保存的登录信息
	 */
	protected void updateExitInfo() {
		// Replaces the user info with an empty id and token, then writes those same values and
		// isLogin "false" to the preferences.
		MyApplication.isLogin = false;
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");

		MyApplication.getInstance().setUserinfo(userinfo);

		SharedPreferences spf = context.getSharedPreferences(
				"52bianli", Context.MODE_PRIVATE);
		// 先找到SharedPreferences 对象
		SharedPreferences.Editor editor = spf.edit(); // 获取编辑器
		editor.putString("user_id", MyApplication.getInstance().getUserinfo()
				.getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo()
				.getToken());
		editor.putString("isLogin", "false");
		// commit writes synchronously, so the cleared values are stored before the caller goes on
		// to open LoginActivity.
		editor.commit();

		SConfig.MyAccountActivity_type = "1";
	}
}
