/*
 * Provides a bottom checkout sheet and an order-creation request. The static showSheet inflates
 * the sheet into a Dialog pinned to the bottom of the screen. Its checkbox only shows a toast,
 * while its checkout button opens SettlementCenterActivity and dismisses the dialog.
 * getCreateOrder shows a progress dialog, posts the user id, token and cart ids, and on a "200"
 * code parses the order totals and goods list into ShoppingInfo objects. isDestroy is checked
 * before the post and again in the failure callback.
 */
package com.cyvaza.srs.gouwuche;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.ShoppingInfo;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingActionSheet {
	public CustomProgressDialog progressDialog;
	private Context mContext;
	/**
	 * Refilled from the goods list of each successful create-order response.
	 */
	private List<ShoppingInfo> mShoppingInfoInfoList = new ArrayList<ShoppingInfo>();
	private ShoppingInfo shoppingInfo;
	private boolean isDestroy = false;

	/**
	 * Three contexts play different roles: context builds the dialog, activity2 shows the checkbox
	 * toast, and activity starts the settlement screen.
	 */
	public static Dialog showSheet(Context context,final FragmentActivity activity,final FragmentActivity activity2) {
		final Dialog dlg = new Dialog(context, R.style.ShoppingActionSheet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.jiesuan_actionsheet, null);
		// A 10000-pixel minimum width is wider than the window, so the sheet is laid out at the
		// full width the window allows.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		CheckBox checkbox = (CheckBox)layout.findViewById(R.id.checkbox);
		Button btn_jiesuan = (Button)layout.findViewById(R.id.btn_jiesuan);
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(activity2, "亲，要全选么？", Toast.LENGTH_SHORT).show();
			}
		});
		btn_jiesuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SettlementCenterActivity.class);
				activity.startActivity(intent);
				Toast.makeText(activity, "去结算咯", Toast.LENGTH_SHORT).show();
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// With Gravity.BOTTOM, the negative y offset together with lp.x = 0 keeps the sheet
		// against the bottom edge.
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Outside touches do not close the sheet; the checkout button dismisses it, and the
		// returned Dialog lets the caller dismiss it too.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		dlg.show();
		
		return dlg;
	}
	
	/**
	 * The private constructor means instances can only be made inside this class.
	 */
	private ShoppingActionSheet(){
		
	}
	//提交订单
	private void getCreateOrder(){
		// The cart ids come from the current shoppingInfo, so it must be set before this call.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().userinfo.getUser_id());
		params.put("token", MyApplication.getInstance().userinfo.getToken());
		params.put("cart_ids", shoppingInfo.getCart_id());
		try {
			if (!isDestroy) {
				fh.post(getResources().getString(R.string.baseUrl) + "/api/order/create_order.json", params, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if (!isDestroy) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(mContext, "加载数据失败", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject object = new JSONObject(t.toString());
							// The code is compared as a string, so a numeric 200 in the JSON is
							// read through getString.
							if (object.getString("code").equals("200")) {
								// The list is cleared before refilling, so repeated calls do not
								// add to the earlier results.
								if (mShoppingInfoInfoList != null) {
									mShoppingInfoInfoList.clear();
								}
								JSONObject jsonobject = object.getJSONObject("data");
								shoppingInfo = new ShoppingInfo();
								shoppingInfo.setTrade_sn(jsonobject.getString("trade_sn"));
								shoppingInfo.setFreight(jsonobject.getString("freight"));
								shoppingInfo.setAmount_total(jsonobject.getString("amount_total"));
								shoppingInfo.setMoney(jsonobject.getString("money_total"));
									// For each element of the goods array, its id, title, count
									// and image paths are set on shoppingInfo, and that object is
									// added to the list.
									JSONArray data_array = object.getJSONArray("goods_info ");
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
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Any earlier progress dialog is cancelled first, so at most one is showing; outside touches
	 * cannot close the new one.
	 */
	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		try {
			progressDialog = new CustomProgressDialog(mContext, getResources().getString(resID));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	private JSONArray getResources() {
		return null;
	}
	/**
	 * A callback that receives an int identifying the pressed button.
	 */
	public interface OnActionSheetSelected {
		void OnClick(int whichButton);
	}
}
