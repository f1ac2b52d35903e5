/*
 * Loads a list of washing service categories and opens IndexXyActivity for the row the user taps.
 * Each time the screen resumes and the device is online, getListviewData posts a fixed catid to
 * the categories endpoint. On a "200" reply it rebuilds the shared list from the data array and
 * binds a new XylistAdapter to it. The progress dialog shown before the request is dismissed in
 * the reply callbacks, and isDestroy stops late replies from touching the screen after onDestroy.
 */
package com.cyvaza.srs.main.xy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

public class IndexXyListview extends Activity implements View.OnClickListener {
	private ListView listView;
	private TextView textTitle;
	private ImageView imageView;
	private View login_city_top_layout;
	/**
	 * Rows shown by the ListView; each map holds one category's "catid" and "catname". The adapter
	 * wraps this same list object, and the click handler indexes it by position, so a row and its
	 * click data stay in step.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private HashMap<String, String> map;
	private XylistAdapter adapter;
	public CustomProgressDialog progressDialog; // 圆形进度条对话框。
	/**
	 * Set in onDestroy; the request callbacks check it so that a reply arriving after the screen
	 * is gone skips the dialog and toast work.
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
		setContentView(R.layout.wash_cjdd_sylistview);
		init();
	}

	private void init() {

			textTitle = (TextView) findViewById(R.id.login_title_top);
			textTitle.setText("洗衣");
			textTitle.setVisibility(View.VISIBLE);

			imageView = (ImageView) findViewById(R.id.login_city_top);
			login_city_top_layout = (View) findViewById(R.id.login_city_top_layout);
			login_city_top_layout.setOnClickListener(this);
			imageView.setVisibility(View.VISIBLE);

			listView = (ListView) findViewById(R.id.jz_sy_listview);
			// A tapped row passes its catname as the "title" extra and its catid as the "type"
			// extra. Using position directly on list works because the adapter shows rows in list
			// order.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							IndexXyActivity.class);
					intent.putExtra("title", list.get(position).get("catname"));
					intent.putExtra("type", list.get(position).get("catid"));
			        
					Log.i("------>", "洗衣服务Id:"+list.get(position).get("catid"));
					startActivity(intent);
					overridePendingTransition(R.anim.activity_translate_in_from_right, R.anim.activity_translate_out_to_left);
				}
			});
		

	}

	/**
	 * Shows the progress dialog, then posts catid 16 as a form parameter. The failure, non-200 and
	 * parse-error branches each dismiss the dialog and show a toast.
	 */
	private void getListviewData() {
		this.showProgress(R.string.dialog_msg, true); // 引入圆形进度条。
		FinalHttp fh = new FinalHttp();
		final AjaxParams params = new AjaxParams();
		params.put("catid", "16");

		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl)
					+ "/api/content/get_cates.json", params,
					new AjaxCallBack<Object>() {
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

								Toast.makeText(getApplicationContext(),
										"加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object responseBody) {
							super.onSuccess(responseBody);
							// Returning before any parsing keeps a late reply from rebuilding the
							// list of a destroyed screen.
							if (isDestroy) return;
							try {
								JSONObject jsonobject = new JSONObject(
										responseBody.toString());
								// The status field is read with getString and compared to "200".
								// Any other code shows the server's message field instead.
								if (jsonobject.getString("code").equals("200")) {
									if (list != null) {
										// Clearing first makes a reload, such as the one after
										// coming back to this screen, replace the rows instead of
										// adding a second copy.
										list.clear();
									}
									JSONArray active_array = jsonobject
											.getJSONArray("data");
									for (int i = 0; i < active_array.length(); i++) {
										JSONObject active_obj = active_array
												.getJSONObject(i);
										map = new HashMap<String, String>();
										map.put("catid", active_obj.getString("catid"));
										map.put("catname",
												active_obj.getString("catname"));
										list.add(map);
									}
									Log.i("------>", "洗衣主页:" + list);
									adapter = new XylistAdapter(
											IndexXyListview.this, list);
									// A fresh adapter is set on each successful load, but it wraps
									// the same list instance.
									listView.setAdapter(adapter);
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}

								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(getApplicationContext(),
											jsonobject.getString("message"),
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(), "加载数据失败",
										Toast.LENGTH_SHORT).show();
							}
						}

					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Loading in onResume rather than onCreate refetches the categories whenever the screen
		// returns to the foreground. When offline only a toast appears, and the list keeps its
		// last rows.
		super.onResume();
		if (Tools.isConnectingToInternet(this)) {
			getListviewData();
		} else {
			Tools.toast(this, "网络不可用！");
		}

	}

	/**
	 * Cancels any dialog still held before creating and showing a new one with the given string
	 * resource, so repeated loads do not stack dialogs.
	 */
	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}

		progressDialog = new CustomProgressDialog(this, getResources()
				.getString(resID));
		progressDialog.show();
	}

	/**
	 * Rows come straight from the list passed in. getItem and getItemId both return the position
	 * itself, not the map.
	 */
	class XylistAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> list;

		public XylistAdapter(Context context, List<Map<String, String>> list) {
			this.context = context;
			this.list = list;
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row reuses the ViewHolder kept in its tag, so findViewById runs only when
			// a row is first inflated.
			if (view == null) {
				holder = new ViewHolder();

				view = LayoutInflater.from(IndexXyListview.this).inflate(
						R.layout.wash_cjdd_sylistviewitem, null);
				holder.textjzListitem = (TextView) view
						.findViewById(R.id.wash_shouye_text);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}
			
				holder.textjzListitem.setText(list.get(position).get("catname"));
			
			return view;
		}

		private class ViewHolder {
			TextView textjzListitem;
		}
	}
}
