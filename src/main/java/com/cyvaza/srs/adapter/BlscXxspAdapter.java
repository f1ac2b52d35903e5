/*
 * Shows a list of goods with per-row quantity steppers, keeps a running purchase total, and
 * submits the chosen goods as an order. Each row's plus and minus buttons change that item's count
 * string and move price_buy, which is copied into SConfig.add_price_buy so the bottom bar from
 * buy_now_rl_xxsp shows the new total on the next redraw. The bar's checkout button sends every
 * item with a non-zero count to the buy_goods endpoint when logged in, or opens the login screen
 * otherwise. A successful reply is parsed into one order record and handed to the settlement
 * screen, while a login rejection clears the stored credentials and returns to login.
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

public class BlscXxspAdapter extends BaseAdapter{

	private FinalBitmap finalBitmap = null;
    private List<SellerGoodsDetailsInfo> list;
    private Activity context;
    public CustomProgressDialog progressDialog;
    public ViewHolder holder;
    private LayoutInflater layoutInflater;
    private ImageDownloader mDownloader;
    /**
     * Starts from whatever SConfig.add_price_buy holds when the adapter is built, and both the
     * plus and minus buttons write it back there.
     */
    public int price_buy = SConfig.add_price_buy;
    private ShoppingDingDanInfo shoppingDingDanInfo;
	private ShoppingDingDanArray shoppingDingDanArray;
    private ListView mListView;
    /**
     * Filled only by a successful submission, and it holds one order whose goods list is
     * mDanArray_list.
     */
    private List<ShoppingDingDanInfo> mCpdd_list = new ArrayList<ShoppingDingDanInfo>();
  	private List<ShoppingDingDanArray> mDanArray_list = new ArrayList<ShoppingDingDanArray>();
  	private boolean isDestroy = false;
  	/**
  	 * Bottom bar holding the total text and the checkout button; it is shared by every row and is
  	 * not part of any row.
  	 */
  	private View buy_now_rl_xxsp;

    public BlscXxspAdapter(Activity context,
			List<SellerGoodsDetailsInfo> goods_list,View buy_now_rl_xxsp, XListView xListView) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = goods_list;
		this.buy_now_rl_xxsp = buy_now_rl_xxsp;
		this.mListView = xListView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 // Each call inflates a new row and makes a new holder, ignoring convertView, and stores
		 // that holder in the shared public field, so the field refers to the row built last.
		 holder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(
                R.layout.blsc_xxsp_list_item, null); 
        // Thumbnail size is a fifth of the screen width by a seventh of its height; on a 1080 by
        // 1920 screen that gives 216 by 274 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SConfig.screen_width * 1/5 ,
        		SConfig.screen_height*1/7);
        holder.flowername = (TextView) view.findViewById(R.id.blsc_xxsp_title);
        holder.price = (TextView) view.findViewById(R.id.blsc_xxsp_prices);
        holder.shopImg = (ImageView) view.findViewById(R.id.blsc_xxsp_img) ;
        holder.shopImg.setLayoutParams(params);
        holder.addordelete = (TextView) view.findViewById(R.id.blsc_xxsp_nums);
        holder.add = (ImageView) view.findViewById(R.id.xxsp_nums_add);
        holder.muins = (ImageView) view.findViewById(R.id.xxsp_nums_minus);
        // These two views come from the bottom bar, so every row rebinds the same total text and
        // checkout button.
        holder.blsc_price = (TextView) buy_now_rl_xxsp.findViewById(R.id.blsc_prcie);
        holder.btn_jiesuan = (Button)buy_now_rl_xxsp.findViewById(R.id.blsc_jiesuan);
        view.setTag(holder);
        // The placeholder stays until the download callback replaces it.
        holder.shopImg.setImageResource(R.drawable.zwtp);
        if(!list.get(position).getThumb_path().isEmpty()){
			// The URL is stored as the view's tag so the download callback can find this view
			// again through the list.
			holder.shopImg.setTag(list.get(position).getThumb_path());
			final String tag = (String) holder.shopImg.getTag();
			// One downloader is created on first use and reused for all later rows.
			if(null == mDownloader){
				mDownloader = new ImageDownloader();
			}
			if(null != mDownloader){
				mDownloader.imageDownload(list.get(position).getThumb_path(), holder.shopImg,
						"/52便利",context, new OnImageDownload() {
					
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url,
							ImageView mimageView) {
						// Looks the view up by URL in the list rather than using the passed view,
						// so a row now tagged with another URL is left alone; clearing the tag
						// afterwards stops a second callback for the same URL from matching.
						ImageView mImageView = (ImageView)mListView.findViewWithTag(c_url);
						if(null != mImageView && null != tag){
							mImageView.setImageBitmap(bitmap);
							mImageView.setTag("");
						}
					}
				});
			}
		}else {
			holder.shopImg.setBackgroundResource(R.drawable.zwtp);
			// A late download for the URL this row showed before no longer finds it.
			holder.shopImg.setTag("");
		}
        // getMoney must hold a whole-number string or this throws NumberFormatException. The value
        // is shown divided by 100: for "1250" the steps give 1250000, then 1250 after the integer
        // division, then 12.5, shown as ¥12.5.
        int price = Integer.valueOf(list.get(position).getMoney());
        float prices = (float) (Math.round(price * 1000) / 1000) / 100;
        holder.price.setText("¥" + prices);
        holder.flowername.setText(list.get(position).getTitle());
        holder.addordelete.setText(list.get(position).getNumber());
        holder.muins.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Decrements only while the count is not the string "0", so the count stops at
				// zero and the total falls only when a unit is removed; count "3" with money
				// "1250" becomes "2" and price_buy drops by 1250.
				if(!list.get(position).getNumber().equals("0")){
					list.get(position).setNumber(String.valueOf(Integer.parseInt(list.get(position).getNumber())-1));
					price_buy -= Integer.valueOf(list.get(position).getMoney());
					// Written to the static so the next getView shows it in the bar;
					// notifyDataSetChanged triggers that redraw.
					SConfig.add_price_buy = price_buy;
					notifyDataSetChanged();
				}
			}
		});
        
        holder.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count must parse as an integer. The bar is made visible so the total shows
				// once an item is added.
				list.get(position).setNumber(String.valueOf(Integer.parseInt(list.get(position).getNumber())+1));
				buy_now_rl_xxsp.setVisibility(View.VISIBLE);
				price_buy +=Integer.valueOf(list.get(position).getMoney());
				SConfig.add_price_buy = price_buy;
				notifyDataSetChanged();
				buy_now_rl_xxsp.setVisibility(View.VISIBLE);				
			}
		});
        // Same divide-by-100 steps as the row price, applied to the static total: 2500 shows as
        // 25.0.
        float added_price = (float) (Math.round(SConfig.add_price_buy * 1000) / 1000) / 100;
        holder.blsc_price.setText(added_price + "");
        holder.btn_jiesuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击结算，提交所选商品
				if (MyApplication.isLogin) {
					// Submission needs a positive total. Otherwise a short toast is shown.
					if(price_buy > 0){
						AddBuyGoods();
					}else{
						Toast.makeText(context, "未选择商品", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Without a login nothing is submitted and the login screen opens instead.
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return view;
	}
	
	/**
	 * 商品提交
	 */
	private void AddBuyGoods(){
		// The blocking dialog shown here is closed by the reply handlers below.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Sends the logged-in user's id and token held by the application; the checkout button
		// calls this only when MyApplication.isLogin is true.
		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token",MyApplication.getInstance().userinfo.getToken());
		JSONArray goods_array = new JSONArray();
		try {
			// Only goods with a count other than "0" are sent, as id and count pairs; one item
			// with id 7 and count 2 gives [{"id":"7","nums":"2"}].
			for(int i = 0; i < list.size(); i++){
				if(!list.get(i).getNumber().equals("0")){
					JSONObject goods_obj = new JSONObject();
					goods_obj.put("id", list.get(i).getId());
					goods_obj.put("nums", list.get(i).getNumber());
					goods_array.put(goods_obj);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The whole array goes as one JSON string parameter.
		params.put("goods",goods_array.toString());
		fh.post(context.getResources().getString(R.string.baseUrl)+ "/api/order/buy_goods.json", params, new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// A failed request closes the dialog and shows a toast unless isDestroy is set.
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
				try {
					JSONObject object = new JSONObject(t.toString());
					// Only code "200" is parsed as an order; any other code goes to the message
					// check below.
					if(object.getString("code").equals("200")){
						// Both lists are cleared so a repeated checkout does not carry older
						// orders or goods into the new one.
						if (null != mCpdd_list) {
							mCpdd_list.clear();
						}
						if (null != mDanArray_list) {
							mDanArray_list.clear();
						}
						JSONObject data_obj = object.getJSONObject("data");
						shoppingDingDanInfo = new ShoppingDingDanInfo();
						shoppingDingDanInfo.setTrade_sn(data_obj.getString("trade_sn"));
						// Freight, total amount and total money come from the post, sump and allp
						// keys and stay as strings.
						shoppingDingDanInfo.setFreight(data_obj.getString("post"));
						shoppingDingDanInfo.setAmount_total(data_obj.getString("sump"));
						shoppingDingDanInfo.setMoney_total(data_obj.getString("allp"));
						JSONArray goodsinfo_array = data_obj.getJSONArray("goods_info");
						for(int i = 0; i < goodsinfo_array.length(); i++){
							JSONObject goodsinfo_obj = goodsinfo_array.getJSONObject(i);
							// Each goods_info entry becomes one line item with image paths from
							// its nested image object; a missing key throws JSONException and
							// lands in the catch below.
							shoppingDingDanArray = new ShoppingDingDanArray();
							shoppingDingDanArray.setId(goodsinfo_obj.getString("id"));
							shoppingDingDanArray.setTitle(goodsinfo_obj.getString("title"));
							shoppingDingDanArray.setNumber(goodsinfo_obj.getString("nums"));
							JSONObject img_obj = goodsinfo_obj.getJSONObject("image");
							shoppingDingDanArray.setImg_path(img_obj.getString("img_path"));
							shoppingDingDanArray.setThumb_path(img_obj.getString("thumb_path"));
							mDanArray_list.add(shoppingDingDanArray);
							// The same list object is set on every pass, so the order ends up
							// holding all parsed items.
							shoppingDingDanInfo.setShoppingDingDanArray(mDanArray_list);
						}
						mCpdd_list.add(shoppingDingDanInfo);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						intentViewMain();
					}else{
						// A message of exactly 请登录 clears the stored login and opens the login
						// screen; any other message is shown as it is.
						if(object.getString("message").equals("请登录")){
							updateExitInfo();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(context, "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}else{
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A parse failure shows the network toast only if the dialog was still
					// showing.
					e.printStackTrace();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						Toast.makeText(context, "网络连接错误，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
	}

	
	/**
	 * 清除登录信息
	 */
	protected void updateExitInfo() {
		// Clears the session in memory, then copies the empty id and token into the prefs file
		// with isLogin set to "false"; commit writes them before returning.
		MyApplication.isLogin = false;
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		MyApplication.getInstance().setUserinfo(userinfo);
		SharedPreferences spf = context.getSharedPreferences(
                "52bianli", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
        editor.putString("user_id", MyApplication.getInstance().getUserinfo()
                .getUser_id());
        editor.putString("token", MyApplication.getInstance().getUserinfo()
                .getToken());
        editor.putString("isLogin", "false");
        editor.commit();
        SConfig.MyAccountActivity_type = "1";
	}

	/**
	 * 跳转
	 */
	private void intentViewMain() {
		Intent intent = new Intent(context, SettlementCenterActivity.class);
		// ArrayList implements Serializable, so the cast holds for the list built here.
		intent.putExtra("mCpdd_list", (Serializable)mCpdd_list);
		intent.putExtra("origin", "buy_goods");
		context.startActivity(intent);
	}

	/**
	 * 显示进度条
	 */
	public void showProgress(int resID, boolean canBack) {
		// Any earlier dialog is cancelled first so only one stays on screen.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(context, context
				.getResources().getString(resID));
				// Touching outside the dialog does not close it.
				progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public class ViewHolder {

		TextView flowername;// 商品名字
		TextView price;// 商品价格
		ImageView shopImg; // 商品图片
		TextView addordelete;// 商品数量
		/**
		 * Total text and the checkout button below are bottom-bar views, not row views.
		 */
		TextView blsc_price;
		ImageView add;// +号
		ImageView muins;// -号
		Button btn_jiesuan;// 结算按钮
	}
}
