/*
 * Shows a screen listing the subcategories of category 18, loaded from the server's get_cates.json
 * endpoint each time the activity resumes with a network connection. onResume checks connectivity
 * and calls getListviewData, which shows a fresh progress dialog and posts the request. The
 * success callback clears and refills the shared list of catid/catname maps, then binds a new
 * YslistAdapter over that same list. Tapping a row opens IndexYsActivity with that row's catname
 * as "title" and catid as "type". The isDestroy flag, set in onDestroy, makes callbacks that
 * arrive after destruction skip their UI work.
 */
package com.cyvaza.srs.main.ggys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 广告印刷列表界面
 *
 */
public class IndexYsListview extends Activity implements View.OnClickListener{
	private ImageView imageView ;
	private TextView textTitle ;
	private ListView listView;
	/**
	 * Rows of the current category list, each map holding "catid" and "catname"; the adapter and
	 * the click handler both read this one list object, so row positions match list indexes.
	 */
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>() ;
 	private HashMap<String , String> map ;
	/**
	 * Set once onDestroy has run; checked before posting and at the top of the failure and success
	 * callbacks so a late response leaves dismissed views alone.
	 */
	private boolean isDestroy = false ;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	private YslistAdapter adapter;
	
	public CustomProgressDialog progressDialog ;
	private View login_city_top_layout;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ggys_cjdd_sylistview) ;
		textTitle = (TextView)findViewById(R.id.login_title_top) ;
		textTitle.setText("广告印刷") ;
		textTitle.setVisibility(View.VISIBLE) ;
		imageView = (ImageView)findViewById(R.id.login_city_top) ;
		login_city_top_layout = (View)findViewById(R.id.login_city_top_layout) ;
		login_city_top_layout.setOnClickListener(this);
		imageView.setVisibility(View.VISIBLE) ;
		listView = (ListView)findViewById(R.id.jz_sy_listview) ;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent() ;
				intent.setClass(getApplicationContext(), IndexYsActivity.class) ;
				intent.putExtra("title", list.get(position).get("catname")) ;
				intent.putExtra("type", list.get(position).get("catid")) ;
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in_from_right,R.anim.activity_translate_out_to_left);
			}
		}) ;
	}
	
	/**
	 * 获取列表数据
	 */
	private void getListviewData() {
		// Each load shows a new dialog, and showProgress cancels the previous one first, so
		// repeated onResume calls keep a single dialog on screen.
		showProgress(R.string.dialog_msg,true) ;
		FinalHttp fh = new FinalHttp() ;
		AjaxParams params = new AjaxParams() ;
		// Fixed parent category id sent to the server; the response lists that category's
		// children.
		params.put("catid", "18") ;
		if(!isDestroy)
		fh.post(getResources().getString(R.string.baseUrl) + "/api/content/get_cates.json", params, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if(!isDestroy){
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(isDestroy) return ;
				try {
					JSONObject object = new JSONObject(t.toString()) ;
					// The code field is compared as a string; any value other than "200" dismisses
					// the dialog and shows the server's message instead of touching the list.
					if(object.getString("code").equals("200")){
						if(list != null){
							// Clearing before refilling makes a reload replace the rows rather
							// than append, e.g. two resumes returning 3 categories each still
							// leave 3 rows.
							list.clear();
						}
						//获得分类列表
						JSONArray active_array = object.getJSONArray("data") ;
						for(int i=0;i<active_array.length();i++){
							JSONObject active_obj = active_array.getJSONObject(i) ;
							map = new HashMap<String, String>() ;
							map.put("catid", active_obj.getString("catid")) ;//分类id
							map.put("catname", active_obj.getString("catname")) ;//分类名称
							list.add(map) ;
						}
						// A new adapter is set on every successful load; it wraps the same list
						// instance, now holding the fresh rows.
						adapter = new YslistAdapter(IndexYsListview.this, list) ;
						listView.setAdapter(adapter) ;
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}else{
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
				}
			}

		}) ;
	}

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
		super.onResume();
		// Loading here rather than in onCreate refreshes the list every time the user comes back
		// from a detail screen.
		if(Tools.isConnectingToInternet(this)){
			getListviewData() ;
		}else{
			Tools.toast(this, "网络不可用！");
		}
	}

	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this, getResources().getString(
				resID));
		progressDialog.show();

	}
	
	/**
	 * Renders one text row per category from the catname value; it keeps the list reference it is
	 * handed, so getCount follows the activity's list as it is cleared and refilled.
	 */
	class YslistAdapter extends BaseAdapter{
		/**
		 * 上下文
		 */
		private Context context ;
		/**
		 * 集合
		 */
		private List<Map<String, String>> list ;

		public YslistAdapter(Context context ,List<Map<String, String>> list) {
			this.context = context ;
			this.list = list ;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder{
			TextView textjzListitem ;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null ;
			if(convertView == null){
				holder = new ViewHolder() ;
				// A new row view is inflated only when the ListView has none to recycle; recycled
				// rows reuse the ViewHolder stored in their tag to skip findViewById.
				convertView = LayoutInflater.from(IndexYsListview.this).inflate(R.layout.ggys_cjdd_sylistviewitem, null) ;
				holder.textjzListitem = (TextView)convertView.findViewById(R.id.ggys_shouye_text) ;
				convertView.setTag(holder) ;
			}else{
				holder = (ViewHolder)convertView.getTag() ;
			}
			holder.textjzListitem.setText(list.get(position).get("catname")) ;

			return convertView ;
		}
		
	}
}
