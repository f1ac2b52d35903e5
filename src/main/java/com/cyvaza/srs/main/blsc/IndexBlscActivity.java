/*
 * Shows the convenience-mall home screen: nine category tiles, each opening a goods screen for one
 * server-supplied category. onCreate binds the header and tiles through init and, when online,
 * calls getDataForBLSC. That method shows a progress dialog, posts a request, and on a "200" reply
 * rebuilds list from the response's data array. onClick reads list by a fixed index per tile, so a
 * tap before the reply arrives, or after a failed or rejected request, carries empty extras.
 * onDestroy sets isDestroy, which the request call and the failure handler check before running.
 */
package com.cyvaza.srs.main.blsc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 便利商城
 */
public class IndexBlscActivity extends Activity implements View.OnClickListener {
	private TextView textTitle;
	private ImageView imageView;
	private View blsc_top_layout;
	private LinearLayout linbld, linxxsp, linrpyl, linyjrz, linfruit, linlysx,
			linttc, lintjsp, lintea;
	/**
	 * Category entries in server order, each a map with "catid" and "catname"; an entry's position
	 * decides which tile it belongs to.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Holds the entry being parsed; a new HashMap is assigned on each loop pass, so the entries in
	 * list are never the same object.
	 */
	private HashMap<String, String> map;
	/**
	 * The single dialog owned by this screen; showProgress replaces it and the request callbacks
	 * dismiss it.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * Becomes true in onDestroy and is never reset; the request start and onFailure skip their
	 * work once it is set.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blsc_index_activity);
		textTitle = (TextView) findViewById(R.id.login_title_top);
		textTitle.setText("便利商城");
		textTitle.setVisibility(View.VISIBLE);
		imageView = (ImageView) findViewById(R.id.login_city_top);
		imageView.setVisibility(View.VISIBLE);
		init();

		// With no network no request is sent and list stays empty, so every tile opens its screen
		// with empty catid and catname.
		if (Tools.isConnectingToInternet(this)) {
			getDataForBLSC();
		} else {
			Tools.toast(this, "网络不可用！");
		}
	}

	/**
	 * Fetches the category list once per onCreate and fills list; the tiles only read it, and it
	 * has no other writer.
	 */
	private void getDataForBLSC() {
		// The dialog is created before the post so it is non-null when either callback checks
		// isShowing.
		showProgress(R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Fixed catid sent as the only form parameter.
		params.put("catid", "17");
		if (!isDestroy) {
			fh.post(
					getResources().getString(R.string.baseUrl)
							+ "/api/content/get_cates.json", params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							// On failure only the dialog is closed; list keeps whatever it held,
							// which on first load is nothing.
							if (!isDestroy) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject obj = new JSONObject(t.toString());
								if (obj.getString("code").equals("200")) {
									// Cleared only on a "200" reply, so the new entries replace
									// old ones; a reply with 9 categories fills indexes 0 to 8,
									// one per tile.
									if (list != null) {
										list.clear();
									}
									JSONArray cat_array = obj.getJSONArray("data");
									for (int i = 0; i < cat_array.length(); i++) {
										JSONObject cat_obj = cat_array
												.getJSONObject(i);
										map = new HashMap<String, String>();
										// getString throws JSONException if catid or catname is
										// missing; the catch then runs, list keeps the entries
										// added so far, and the dismiss below is skipped.
										map.put("catid", cat_obj.getString("catid"));
										map.put("catname",
												cat_obj.getString("catname"));
										list.add(map);
									}
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}

								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									// A non-"200" code leaves list as it was and shows the
									// server's message field as a toast.
									Toast.makeText(getApplicationContext(),
											obj.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Parse errors are only printed; the user sees no message.
								e.printStackTrace();
							}
						}
					});
		}
	}

	// 初始化控件
	private void init() {
		// Every tile and the header register this activity as their listener; onClick tells them
		// apart by view id.
		linbld = (LinearLayout) findViewById(R.id.linbld);
		linbld.setOnClickListener(this);
		linxxsp = (LinearLayout) findViewById(R.id.linxxsp);
		linxxsp.setOnClickListener(this);
		linrpyl = (LinearLayout) findViewById(R.id.linrpyl);
		linrpyl.setOnClickListener(this);
		linyjrz = (LinearLayout) findViewById(R.id.linyjrz);
		linyjrz.setOnClickListener(this);
		linfruit = (LinearLayout) findViewById(R.id.linfruit);
		linfruit.setOnClickListener(this);
		linlysx = (LinearLayout) findViewById(R.id.linlysx);
		linlysx.setOnClickListener(this);
		linttc = (LinearLayout) findViewById(R.id.linttc);
		linttc.setOnClickListener(this);
		lintjsp = (LinearLayout) findViewById(R.id.lintjsp);
		lintjsp.setOnClickListener(this);
		lintea = (LinearLayout) findViewById(R.id.lintea);
		lintea.setOnClickListener(this);
		// The header layout serves as the back control; onClick finishes the activity when it is
		// tapped.
		blsc_top_layout = findViewById(R.id.login_city_top_layout);
		blsc_top_layout.setOnClickListener(this);
	}

	/**
	 * Each tile passes the catid and catname of the list entry at its own index: linbld 0, linxxsp
	 * 1, through lintea 8. linbld opens IndexBldActivity and the other tiles all open
	 * IndexXxspActivity. With no entry at its index both extras are empty strings and the screen
	 * still opens.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linbld:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), IndexBldActivity.class);
			// Each case checks size against its own index, so with 3 entries the first three tiles
			// get data and the other six get empty strings.
			if (list.size() > 0) {
				intent.putExtra("catid", list.get(0).get("catid"));
				intent.putExtra("catname", list.get(0).get("catname"));
				startActivity(intent);
			} else {
				intent.putExtra("catid", "");
				intent.putExtra("catname", "");
				startActivity(intent);
			}
			// Called right after startActivity so the new screen slides in from the right while
			// this one slides out to the left.
			overridePendingTransition(R.anim.activity_translate_in_from_right,
					R.anim.activity_translate_out_to_left);
			break;
		case R.id.linxxsp:
			Intent intent1 = new Intent();
			intent1.setClass(getApplicationContext(), IndexXxspActivity.class);
			if (list.size() > 1) {
				intent1.putExtra("catid", list.get(1).get("catid"));
				intent1.putExtra("catname", list.get(1).get("catname"));
				startActivity(intent1);
			} else {
				intent1.putExtra("catid", "");
				intent1.putExtra("catname", "");
				startActivity(intent1);
			}
			overridePendingTransition(R.anim.activity_translate_in_from_right,
					R.anim.activity_translate_out_to_left);
			break;
		case R.id.linrpyl:
			Intent intent2 = new Intent();
			intent2.setClass(getApplicationContext(), IndexXxspActivity.class);
			if (list.size() > 2) {
				intent2.putExtra("catid", list.get(2).get("catid"));
				intent2.putExtra("catname", list.get(2).get("catname"));
				startActivity(intent2);
			} else {
				intent2.putExtra("catid", "");
				intent2.putExtra("catname", "");
				startActivity(intent2);
			}
			overridePendingTransition(R.anim.activity_translate_in_from_right,
					R.anim.activity_translate_out_to_left);
			break;
		case R.id.linyjrz:
			Intent intent3 = new Intent();
			intent3.setClass(getApplicationContext(), IndexXxspActivity.class);
			if (list.size() > 3) {
				intent3.putExtra("catid", list.get(3).get("catid"));
				intent3.putExtra("catname", list.get(3).get("catname"));
				startActivity(intent3);
			} else {
				intent3.putExtra("catid", "");
				intent3.putExtra("catname", "");
				startActivity(intent3);
			}
			overridePendingTransition(R.anim.activity_translate_in_from_right,
					R.anim.activity_translate_out_to_left);
			break;
		case R.id.linfruit:
			Intent intent4 = new Intent();
			intent4.setClass(getApplicationContext(), IndexXxspActivity.class);
			if (list.size() > 4) {
				intent4.putExtra("catid", list.get(4).get("catid"));
				intent4.putExtra("catname", list.get(4).get("catname"));
				startActivity(intent4);
			} else {
				intent4.putExtra("catid", "");
				intent4.putExtra("catname", "");
				startActivity(intent4);
			}
			overridePendingTransition(R.anim.activity_translate_in_from_right,
					R.anim.activity_translate_out_to_left);
			break;
		case R.id.linlysx:
			Intent intent5 = new Intent();
			intent5.setClass(getApplicationContext(), IndexXxspActivity.class);
			if (list.size() > 5) {
				intent5.putExtra("catid", list.get(5).get("catid"));
				intent5.putExtra("catname", list.get(5).get("catname"));
				startActivity(intent5);
			} else {
				intent5.putExtra("catid", "");
				intent5.putExtra("catname", "");
				startActivity(intent5);
			}
			break;
		case R.id.linttc:
			Intent intent6 = new Intent();
			intent6.setClass(getApplicationContext(), IndexXxspActivity.class);
			if (list.size() > 6) {
				intent6.putExtra("catid", list.get(6).get("catid"));
				intent6.putExtra("catname", list.get(6).get("catname"));
				startActivity(intent6);
			} else {
				intent6.putExtra("catid", "");
				intent6.putExtra("catname", "");
				startActivity(intent6);
			}
			overridePendingTransition(R.anim.activity_translate_in_from_right,
					R.anim.activity_translate_out_to_left);
			break;
		case R.id.lintjsp:
			Intent intent7 = new Intent();
			intent7.setClass(getApplicationContext(), IndexXxspActivity.class);
			if (list.size() > 7) {
				intent7.putExtra("catid", list.get(7).get("catid"));
				intent7.putExtra("catname", list.get(7).get("catname"));
				startActivity(intent7);
			} else {
				intent7.putExtra("catid", "");
				intent7.putExtra("catname", "");
				startActivity(intent7);
			}
			overridePendingTransition(R.anim.activity_translate_in_from_right,
					R.anim.activity_translate_out_to_left);
			break;
		case R.id.lintea:
			Intent intent8 = new Intent();
			intent8.setClass(getApplicationContext(), IndexXxspActivity.class);
			if (list.size() > 8) {
				intent8.putExtra("catid", list.get(8).get("catid"));
				intent8.putExtra("catname", list.get(8).get("catname"));
				startActivity(intent8);
			} else {
				intent8.putExtra("catid", "");
				intent8.putExtra("catname", "");
				startActivity(intent8);
			}
			overridePendingTransition(R.anim.activity_translate_in_from_right,
					R.anim.activity_translate_out_to_left);
			break;
		// Tapping the header closes this screen and returns to the one below it.
		case R.id.login_city_top_layout:
			finish();
			break;
		default:
			break;
		}
	}

	// dialog消息提示
	public void showProgress(int resID, boolean canBack) {
		// Any earlier dialog is cancelled first, so at most one dialog from this activity is
		// showing at a time.
		if (progressDialog != null)
			progressDialog.cancel();
		this.progressDialog = new CustomProgressDialog(this,
				getResources().getString(resID));
		// Touches outside the dialog do not close it; the request callbacks dismiss it.
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.show();
	}
}
