/*
 * Shows a list of goods, each row with plus and minus controls, and keeps a running total that is
 * mirrored into the static SConfig.add_price_buy so it outlives this adapter. Each quantity tap
 * changes the item's number and the total, then calls notifyDataSetChanged so every row and the
 * shared total bar below the list are redrawn. The checkout button posts every non-zero quantity
 * to the order API, parses the returned order into one ShoppingDingDanInfo and opens
 * SettlementCenterActivity with it. AddBuyGoods creates the progress dialog through showProgress
 * before posting, and its callbacks depend on that dialog existing.
 */
package com.cyvaza.srs.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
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

public class FoodDetailsAdapter extends BaseAdapter {

	private FinalBitmap finalBitmap;
	private FragmentActivity context;
	private LayoutInflater layoutInflater;
	private List<SellerGoodsDetailsInfo> list;
	/**
	 * Starts from the static total, so a newly created adapter carries on the amount already
	 * chosen; each tap updates both values together.
	 */
	public int price_buy = SConfig.add_price_buy;
	private ShoppingDingDanInfo shoppingDingDanInfo;
	private ListView mListView;
	private View buy_now_rl;
	private ShoppingDingDanArray shoppingDingDanArray;
	public CustomProgressDialog progressDialog;
	/**
	 * Rebuilt on each successful order response and handed to the settlement screen as an Intent
	 * extra.
	 */
	private List<ShoppingDingDanInfo> mCpdd_list = new ArrayList<ShoppingDingDanInfo>();
	private List<ShoppingDingDanArray> mDanArray_list = new ArrayList<ShoppingDingDanArray>();;
	private boolean isDestroy = false;
	private ArrayList viewList = new ArrayList();
	private ArrayList bitmapList = new ArrayList();
	private int hdfk_type = 4;
	private ImageDownloader mDownloader;

	public FoodDetailsAdapter(FragmentActivity context,
			List<SellerGoodsDetailsInfo> list, View buy_now_rl, XListView mListView) {
		super();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.buy_now_rl = buy_now_rl;
		this.mListView = mListView;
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

		// A new row is inflated on every call and convertView is ignored, so each row gets fresh
		// listeners bound to its own position.
		ViewHolder holder = new ViewHolder();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				SConfig.screen_width * 1 / 5, SConfig.screen_height * 1 / 7);

		convertView = LayoutInflater.from(this.context).inflate(
				R.layout.cywm_details_listview_item, null);
		holder.goods_img = (ImageView) convertView
				.findViewById(R.id.goodsdetails_item_img);
		holder.goods_img.setLayoutParams(params);
		holder.goods_name = (TextView) convertView
				.findViewById(R.id.goodsdetails_item_name);
		holder.goods_price = (TextView) convertView
				.findViewById(R.id.goodsdetails_item_money);
		holder.goodsdetail_numbers = (TextView) convertView
				.findViewById(R.id.goodsdetail_numbers);
		holder.add = (ImageView) convertView.findViewById(R.id.goods_nums_add);
		holder.muins = (ImageView) convertView.findViewById(R.id.goods_nums_minus);
		holder.linadd = (LinearLayout) convertView.findViewById(R.id.linear_goods_nums_add);
		holder.linmuins = (LinearLayout) convertView.findViewById(R.id.linear_goods_nums_minus);

		// The total label and checkout button live in the shared bar passed to the constructor,
		// not in the row, so every getView call rewrites the same label and replaces the same
		// button listener.
		holder.price = (TextView) buy_now_rl.findViewById(R.id.cywm_prcie);
		holder.btn_jiesuan = (Button) buy_now_rl.findViewById(R.id.cywm_jiesuan);

		convertView.setTag(holder);
		// The row's image view is tagged with its URL so the download callback can find the
		// current row by tag in the list, even after a redraw has replaced the original view.
		if (!list.get(position).getThumb_path().isEmpty()) {
			holder.goods_img.setTag(list.get(position).getThumb_path());
			final String tag = (String) holder.goods_img.getTag();
			// Created lazily on the first row that has an image and then shared by all rows.
			if(mDownloader == null){
				mDownloader = new ImageDownloader();
			}

			if(mDownloader != null){
				mDownloader.imageDownload(list.get(position).getThumb_path(), holder.goods_img, "/52便利", context,new OnImageDownload() {

							@Override
							public void onDownloadSucc(Bitmap bitmap,String c_url, ImageView imageView) {
								// findViewWithTag returns the first view with this URL tag;
								// clearing the tag after setting the bitmap lets a later result
								// for the same URL reach the next row that shows it.
								final ImageView view = (ImageView) mListView.findViewWithTag(c_url);
								if (view != null && tag != null) {
									view.setImageBitmap(bitmap);
									view.setTag("");
								}
							}
						});

			}

		} else {
			holder.goods_img.setBackgroundResource(R.drawable.zwtp);
			holder.goods_img.setImageDrawable(null);
			// A late download for the URL this row showed before no longer finds it.
			holder.goods_img.setTag("");
		}
		holder.goods_name.setText(list.get(position).getTitle());

		// Money is an integer string shown after dividing by 100: "1250" gives 1250*1000 =
		// 1250000, back to 1250 after integer division, then 12.5, shown as "￥12.5".
		int danjia = Integer.valueOf(list.get(position).getMoney());
		float num = (float) (Math.round(danjia * 1000) / 1000) / 100;
		holder.goods_price.setText("￥" + num);
		holder.goodsdetail_numbers.setText(list.get(position).getNumber());

		holder.linmuins.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quantity never goes below zero, and the total only drops when a unit was
				// actually removed.
				if (!list.get(position).getNumber().equals("0")) {
					list.get(position).setNumber(
							String.valueOf(Integer.parseInt(list.get(position)
									.getNumber()) - 1));
					price_buy = price_buy
							- Integer.valueOf(list.get(position).getMoney());
					SConfig.add_price_buy = price_buy;
					// Re-runs getView for all rows, which redraws the counts and rewrites the
					// shared total label from SConfig.add_price_buy.
					notifyDataSetChanged();

				}

			}
		});
		holder.linadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.get(position).setNumber(
						String.valueOf(Integer.parseInt(list.get(position)
								.getNumber()) + 1));
				// The total bar is made visible on the first add, so the checkout button only
				// appears once something has been chosen.
				buy_now_rl.setVisibility(View.VISIBLE);
				price_buy = price_buy
						+ Integer.valueOf(list.get(position).getMoney());
				SConfig.add_price_buy = price_buy;
				notifyDataSetChanged();
				buy_now_rl.setVisibility(View.VISIBLE);
			}
		});
		// The label is read from the static total, which equals price_buy after any tap here: 2550
		// is shown as 25.5.
		float num_all = (float) (Math.round(SConfig.add_price_buy * 1000) / 1000) / 100;
		holder.price.setText("" + num_all);
		holder.btn_jiesuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-out user is sent to the login screen; when logged in, a total of zero
				// means no item is selected and no request is sent.
				if (MyApplication.isLogin) {
					if (price_buy > 0) {
						AddBuyGoods();
					} else {
						Toast.makeText(context,
								"未选择商品", Toast.LENGTH_SHORT).show();

					}
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}

			}
		});
		return convertView;
	}
	

	/**
	 * Posts the user id, token and a JSON array of the chosen goods. On a code of "200" it builds
	 * the order and opens settlement; other responses show the server message or force a new
	 * login.
	 */
	public void AddBuyGoods() {
		// 显示进度条
		showProgress(R.string.dialog_msg, true);

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String url = context.getResources().getString(
				R.string.baseUrl)
				+ "/api/order/buy_goods.json";

		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());

		JSONArray goods_array = new JSONArray();
		try {
			// Only items with a non-zero number are sent, so quantities 2, 0 and 1 produce two
			// objects with their id and nums.
			for (int i = 0; i < list.size(); i++) {
				if (!list.get(i).getNumber().equals("0")) {
					JSONObject goods_obj = new JSONObject();
					goods_obj.put("id", list.get(i).getId());
					goods_obj.put("nums", list.get(i).getNumber());

					goods_array.put(goods_obj);
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.put("goods", goods_array.toString());

		fh.post(url, params, new AjaxCallBack<Object>() {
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
					JSONObject object = new JSONObject(t.toString());
					if (object.getString("code").equals("200")) {
						if (mCpdd_list != null) {
							mCpdd_list.clear();
						}
						if (mDanArray_list != null) {
							mDanArray_list.clear();
						}

						JSONObject data_obj = object.getJSONObject("data");
						// The server's "post", "sump" and "allp" fields become the freight, amount
						// total and money total.
						shoppingDingDanInfo = new ShoppingDingDanInfo();
						shoppingDingDanInfo.setTrade_sn(data_obj
								.getString("trade_sn"));
						shoppingDingDanInfo.setFreight(data_obj
								.getString("post"));
						shoppingDingDanInfo.setAmount_total(data_obj
								.getString("sump"));
						shoppingDingDanInfo.setMoney_total(data_obj
								.getString("allp"));

						JSONArray goodsinfo_array = data_obj
								.getJSONArray("goods_info");
						for (int j = 0; j < goodsinfo_array.length(); j++) {
							JSONObject goodsinfo_obj = goodsinfo_array
									.getJSONObject(j);
							shoppingDingDanArray = new ShoppingDingDanArray();
							shoppingDingDanArray
									.setId(goodsinfo_obj.getString("id"));
							shoppingDingDanArray.setTitle(goodsinfo_obj
									.getString("title"));
							shoppingDingDanArray.setNumber(goodsinfo_obj
									.getString("nums"));

							JSONObject img_obj = goodsinfo_obj
									.getJSONObject("image");
							shoppingDingDanArray.setImg_path(img_obj
									.getString("img_path"));
							shoppingDingDanArray.setThumb_path(img_obj
									.getString("thumb_path"));
							mDanArray_list.add(shoppingDingDanArray);
							// The same list is set again on each pass, so after the loop the order
							// holds every item; with an empty goods_info it is never set.
							shoppingDingDanInfo
									.setShoppingDingDanArray(mDanArray_list);
						}
						// The list passed to settlement always holds exactly this one order.
						mCpdd_list.add(shoppingDingDanInfo);

						// 隐藏进度条
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						intentViewMain();

					} else {
						// A login-required message means the token is no longer accepted, so the
						// stored credentials are cleared before the login screen opens.
						if (object.getString("message").equals("请登录")) {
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
									object.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error the toast only appears while the dialog is still showing.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						Toast.makeText(context, "网络连接错误，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}
	
	private void intentViewMain() {
		Intent intent = new Intent(context, SettlementCenterActivity.class);
		// The field is declared as a List but holds an ArrayList, which is Serializable, so the
		// cast succeeds.
		intent.putExtra("mCpdd_list", (Serializable) mCpdd_list);
		intent.putExtra("origin", "buy_goods");
		context.startActivity(intent);
    }
	
	/**
	 * Cancels any earlier dialog first so repeated checkout taps do not stack dialogs; touches
	 * outside the dialog do not close it.
	 */
	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(context, context
				.getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Stored as the row's tag but never read back, because rows are always inflated fresh.
	 */
	private class ViewHolder {
		ImageView goods_img;
		TextView goods_name;
		TextView goods_price;
		TextView goodsdetail_numbers;
		ImageView add;
		ImageView muins;
		Button btn_jiesuan;
		TextView price;
		LinearLayout linadd;
		LinearLayout linmuins;
	}
	/**
	 * Logs the user out both in memory and in preferences by writing an empty user id and token
	 * and the string "false"; commit writes synchronously before the login screen is opened.
	 */
	protected void updateExitInfo() {
		MyApplication.isLogin =false;
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		MyApplication.getInstance().setUserinfo(userinfo);
		SharedPreferences spf = context.getSharedPreferences(
				"52bianli", FragmentActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("user_id", MyApplication.getInstance().getUserinfo()
				.getUser_id());
		editor.putString("token", MyApplication.getInstance().getUserinfo()
				.getToken());
		editor.putString("isLogin", "false");
		editor.commit();

		SConfig.MyAccountActivity_type = "1";
	}
}
