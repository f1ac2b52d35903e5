/*
 * Shows the signed-in user's saved stores in a paged, pull-to-load list. The user can open a
 * store, or pick one entry in edit mode and delete it on the server. Each page comes from a POST
 * to the collection list endpoint and is parsed into CollectInfo objects in mCollectInfoList,
 * which the activity and its CollectAdapter share by reference. Each item's type string drives its
 * row: "1" shows the selection area and "0" hides it, and both the edit toggle and a successful
 * delete rewrite every item's type and rebuild the adapter. The picked row is kept in the activity
 * field index, which the adapter's radio buttons set and the delete button reads.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.adapter.ImageDownloader;
import com.cyvaza.srs.adapter.OnImageDownload;
import com.cyvaza.srs.bean.CollectInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.hd.ShangJiaActivity;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.Tools;
import com.cyvaza.srs.tools.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener{
	
	private ImageView mImgTitle;
	private TextView mTxtTitle;
	private TextView mTxtEdit;
	private XListView mListView;
	private CollectAdapter madpter;
	private LinearLayout mLLtop;
	private RelativeLayout mRLmenu;
	private Button mBtnDelete;
	/**
	 * Holds every loaded page in order; this same list object is handed to each new
	 * CollectAdapter, so changes made here are what the rows show.
	 */
	ArrayList<CollectInfo> mCollectInfoList = new ArrayList<CollectInfo>();
	private String user_id;
	private String token;
	/**
	 * Position in mCollectInfoList of the row picked for deletion in edit mode; -1 means no row is
	 * picked.
	 */
	private int index=-1;
	/**
	 * Number of the most recently requested page, starting at 1; onLoadMore increments it before
	 * asking for the next page.
	 */
	private int total_page_i = 1;
	/**
	 * Page count reported by the server in the latest successful list response.
	 */
	private int total_page;
	private Handler mHandler;
	private FinalBitmap finalBitmap;
	/**
	 * Set once the activity is destroyed; checked before posting requests and inside response
	 * handlers that touch dialogs or toasts.
	 */
	private boolean isDestroy = false;
	/**
	 * True while edit mode is on, so the next tap on the edit menu switches it off again.
	 */
	private boolean TAG_isvisible = false;
	public CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		// Without a connection no request is made and the list stays empty, but the views are
		// still set up.
		if (Tools.isConnectingToInternet(this)) {
			initData();
		} else {
			Tools.toast(MyCollectActivity.this, "网络不可用！");
		}
		initView();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		
	}
	
	/**
	 * Reads the stored credentials and requests page 1 with type "0", so rows from the first load
	 * start outside edit mode.
	 */
	private void initData(){
		user_id =  MyApplication.getInstance().getUserinfo().getUser_id();
		token = MyApplication.getInstance().getUserinfo().getToken();
		getCollectionListData(user_id, token, "0",String.valueOf(total_page_i));
		
	}
	private void initView(){
		mImgTitle = (ImageView)findViewById(R.id.login_city_top);
		mTxtTitle = (TextView)findViewById(R.id.login_title_top);
		mTxtEdit = (TextView)findViewById(R.id.login_title_kf);
		mListView = (XListView) findViewById(R.id.listview_collect);
		mListView.setPullLoadEnable(true);  //加载更多是否隐藏,
		mListView.setPullRefreshEnable(false);  //下拉刷新是否隐藏
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		//3.列表点击事件
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						Intent intent = new Intent(getApplicationContext(), ShangJiaActivity.class);
						// Rows from mCollectInfoList sit one position lower than the list view's
						// positions, so position 1 maps to index 0 and a tap at position 0 opens
						// nothing.
						if(position>0){
							intent.putExtra("store_id",mCollectInfoList.get(position-1).getStore_id());
							intent.putExtra("title",mCollectInfoList.get(position-1).getName());
						startActivity(intent);
						}
						
					}
		
				});
			mLLtop = (LinearLayout)findViewById(R.id.login_city_top_layout);
			mRLmenu = (RelativeLayout)findViewById(R.id.rl_login_menu_top);
			mBtnDelete = (Button)findViewById(R.id.btn_delete);
			// The delete button starts hidden and is shown only while edit mode is on.
			mBtnDelete.setVisibility(View.GONE);
			mImgTitle.setVisibility(View.VISIBLE);
			mTxtTitle.setVisibility(View.VISIBLE);
			mTxtEdit.setVisibility(View.VISIBLE);
			mTxtTitle.setText("我的收藏");
			mImgTitle.setImageResource(R.drawable.left_arrow);
			mTxtEdit.setText("编辑");
			mLLtop.setOnClickListener(this);
			mRLmenu.setOnClickListener(this);
			mBtnDelete.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			finish();
			break;
		case R.id.rl_login_menu_top:
			//编辑
			
			if(Tools.isConnectingToInternet(this)) {   //判断是否联网
				// Entering edit mode: every item is marked type "1" so getView shows its selection
				// area, then the adapter is rebuilt over the same list and the delete button is
				// shown.
				if(!TAG_isvisible) {
					for(int i = 0;i<mCollectInfoList.size();i++) {  //是编辑状态    1
						mCollectInfoList.get(i).setType("1");
					}
					madpter = new CollectAdapter(MyCollectActivity.this, mCollectInfoList, mListView);
					madpter.notifyDataSetChanged();
					mListView.setAdapter(madpter);
					mBtnDelete.setVisibility(View.VISIBLE);
					TAG_isvisible = true;
				}else {                         //非编辑状态    0
					for(int i = 0;i<mCollectInfoList.size();i++) {  //非编辑状态
						mCollectInfoList.get(i).setType("0");
					}
					madpter = new CollectAdapter(MyCollectActivity.this, mCollectInfoList, mListView);
					madpter.notifyDataSetChanged();
					mListView.setAdapter(madpter);
					mBtnDelete.setVisibility(View.GONE);
					TAG_isvisible = false;
				}
				
			}else {
				Tools.toast(MyCollectActivity.this, "网络不可用！");
			}
			break;
		case R.id.btn_delete:
			// Nothing is picked yet; index only leaves -1 when a row's radio button becomes
			// checked.
			if(index==-1) {
				Toast.makeText(getApplicationContext(), "请选择要删除的数据", Toast.LENGTH_SHORT).show();
			}else {
				// The button is hidden and the pick cleared at once, before the server answers;
				// the list itself changes only in the delete success handler.
				getDeteleacollectionData(user_id, token,index);
				mBtnDelete.setVisibility(View.GONE);
				index = -1;
				break;
			}
		default:
			break;
		}
		
	}
	
	/**
	 * Requests one page of saved stores and copies type into every parsed item. Page "1" shows the
	 * progress dialog and replaces the list, while other pages append without a dialog. The page
	 * argument is final because the response handler compares it.
	 */
	private void getCollectionListData(String user_id, String token, String type,final String total_page_i) {
		if(total_page_i.equals("1")){
			showProgress(R.string.dialog_msg, true);
		}
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id);
		params.put("token",token);
		params.put("page",total_page_i);
		// Once the activity is destroyed, no request is sent at all.
		if(!isDestroy){
			fh.post(MyCollectActivity.this.getResources().getString(R.string.baseUrl)+ "/api/user/collection_list.json", params, new AjaxCallBack<Object>() {
						//开始
						@Override
						public void onStart() {
							super.onStart();
						}
			
						//失败
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (!MyCollectActivity.this.isDestroy) {
								// On a failed request the dialog is closed if it is showing and a
								// load error toast appears; the list keeps what it already had.
								if (MyCollectActivity.this.progressDialog.isShowing()) {
									MyCollectActivity.this.progressDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}
			
						//成功
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							JSONObject jsonobject;
							try {
								jsonobject = new JSONObject(t.toString());
								// Success is a "code" of "200". The payload sits under data, with
								// total_page and a list of entries, each holding an image object
								// with img_path and thumb_path. A missing key throws a
								// JSONException, which is only printed: entries parsed before it
								// stay in the list and the adapter is not rebuilt.
								if(jsonobject.getString("code").equals("200")) {
									if(mCollectInfoList!=null && total_page_i.equals("1")) {
										// The first page replaces the list; later pages append to it.
										mCollectInfoList.clear();
									}
									JSONObject	object = jsonobject.getJSONObject("data");
									total_page = object.getInt("total_page");
									JSONArray object_array = object.getJSONArray("list");
									for(int i=0; i<object_array.length(); i++){
										JSONObject object_obj = object_array.getJSONObject(i);
										JSONObject	list_image = object_obj.getJSONObject("image");
										CollectInfo collectinfo = new CollectInfo();
										collectinfo.setId(object_obj.getString("id"));
										collectinfo.setStore_id(object_obj.getString("store_id"));
										collectinfo.setName(object_obj.getString("name"));
										collectinfo.setLng(object_obj.getString("lng"));
										collectinfo.setLat(object_obj.getString("lat"));
										collectinfo.setNum(object_obj.getString("num"));
										collectinfo.setScore(object_obj.getString("score"));
										collectinfo.setSum(object_obj.getString("sum"));
										collectinfo.setImg_path(list_image.getString("img_path"));
										collectinfo.setThumb_path(list_image.getString("thumb_path"));
										collectinfo.setType(type);
										mCollectInfoList.add(collectinfo);
									}
									// An empty result, or a server total of one page, turns off
									// load-more because there is nothing further to fetch.
									if(mCollectInfoList.size() == 0) {
										mListView.setPullLoadEnable(false);  //加载更多是否隐藏,
										mListView.setPullRefreshEnable(false);  //下拉刷新是否隐藏
									}
									if(total_page == 1) {
										mListView.setPullRefreshEnable(false);  //下拉刷新是否隐藏
										mListView.setPullLoadEnable(false);  //加载更多是否隐藏,
									}
									// Page 1 also closes the dialog opened when its request began;
									// later pages never opened one.
									if(total_page_i.equals("1")){
										madpter = new CollectAdapter(MyCollectActivity.this, mCollectInfoList, mListView);
										mListView.setAdapter(madpter);
										if (MyCollectActivity.this.progressDialog.isShowing()) {
											MyCollectActivity.this.progressDialog.dismiss();
										}
									}else{
										madpter = new CollectAdapter(MyCollectActivity.this, mCollectInfoList, mListView);
										madpter.notifyDataSetChanged();
										mListView.setAdapter(madpter);
									}
													
									
								}else if (!MyCollectActivity.this.isDestroy) {
									if (jsonobject.getString("message").equals("请登录")) {
										updateExitInfo();	// 注销
										if (MyCollectActivity.this.progressDialog.isShowing()) {
											MyCollectActivity.this.progressDialog.dismiss();
										}
										Toast.makeText(MyCollectActivity.this, "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(MyCollectActivity.this,LoginActivity.class);
										startActivity(intent);
									} else {
										if (MyCollectActivity.this.progressDialog.isShowing()) {
											MyCollectActivity.this.progressDialog.dismiss();
										}
										Toast.makeText(MyCollectActivity.this, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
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
	 * 注销
	 */
	protected void updateExitInfo() {
		// Clears the login both in memory and in the "52bianli" preferences: the empty user id and
		// token are written back, and isLogin is stored as the string "false".
		MyApplication.isLogin = false;
		UserInfo userinfo = new UserInfo();
		userinfo.setUser_id("");
		userinfo.setToken("");
		MyApplication.getInstance().setUserinfo(userinfo);
		SharedPreferences spf = getSharedPreferences("52bianli", MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("user_id",  MyApplication.getInstance().getUserinfo().getUser_id());
		editor.putString("token",  MyApplication.getInstance().getUserinfo().getToken());
		editor.putString("isLogin", "false");
		editor.commit();
		SConfig.MyAccountActivity_type = "1";
	}

	/**
	 * Asks the server to delete the entry at position in mCollectInfoList, sending its id; with an
	 * empty list the id parameter is left out. On success the entry is removed locally, every
	 * remaining item goes back to type "0", and edit mode is turned off. On a failure code only
	 * the server message is shown.
	 */
	private void getDeteleacollectionData(String user_id, String token, final int position) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id);
		params.put("token",token);
		if(mCollectInfoList.size()>0){
			
			// position comes from index, which getView sets from the adapter's row position, so it
			// indexes mCollectInfoList directly with no header offset.
			params.put("id",mCollectInfoList.get(position).getId());
		}
		if(!isDestroy){
			fh.post(MyCollectActivity.this.getResources().getString(R.string.baseUrl)+ "/api/user/delete_collection.json", params, new AjaxCallBack<Object>() {
						//开始
						@Override
						public void onStart() {
							super.onStart();
						}
			
						//失败
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (!MyCollectActivity.this.isDestroy) {
								if (MyCollectActivity.this.progressDialog.isShowing()) {
									MyCollectActivity.this.progressDialog.dismiss();
								}
							}
						}
			
						//成功
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							JSONObject jsonobject;
							try {
								jsonobject = new JSONObject(t.toString());
								if(jsonobject.getString("code").equals("200")) {
									if(mCollectInfoList!=null) {
										// remove(int) drops the item at that index and shifts
										// later entries down by one.
										mCollectInfoList.remove(position);
									}
									
									for(int i = 0;i<mCollectInfoList.size();i++) {  //非编辑状态
										mCollectInfoList.get(i).setType("0");
									}
									madpter = new CollectAdapter(MyCollectActivity.this, mCollectInfoList, mListView);
									madpter.notifyDataSetChanged();
									mListView.setAdapter(madpter);
									TAG_isvisible = false;
									Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
				
						}
					});
		}
	}

		/**
		 * Builds rows for the shared list. It keeps the list and list view it is given, and reads
		 * and writes the activity's index to keep at most one row picked.
		 */
		class CollectAdapter extends BaseAdapter{
			private Activity mContext;
			private ArrayList<CollectInfo> mCollectInfoList;
			private List<String> list;
			private ListView mListView;
			private ImageDownloader mDownloader;
		

			private CollectAdapter(Activity context, ArrayList<CollectInfo> list,
					XListView listView) {
				this.mContext = context;
				this.mCollectInfoList = list;
				this.mListView = listView;
		
			}

			@Override
			public int getCount() {
				return mCollectInfoList != null ?mCollectInfoList.size():0;
			}

			@Override
			public Object getItem(int position) {
				return mCollectInfoList != null ? mCollectInfoList.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final ViewHolder holder;
				// New rows are inflated once and their child views cached in a ViewHolder stored
				// as the view tag; recycled rows reuse that holder.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate( R.layout.activity_collect_item, parent, false);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SConfig.screen_width*1/3, SConfig.screen_height*1/7);
					holder.radiobutton = (RadioButton)convertView.findViewById(R.id.radiobutton);
					holder.imgurl = (ImageView) convertView.findViewById(R.id.img_url);
					holder.imglocation = (ImageView) convertView.findViewById(R.id.img_location);
					holder.imgpingjia = (RatingBar)convertView.findViewById(R.id.img_pingjia);
					holder.location = (TextView)convertView.findViewById(R.id.txt_location);
					holder.tradename = (TextView)convertView.findViewById(R.id.txt_tradename);
					holder.saletotal = (TextView)convertView.findViewById(R.id.txt_saletotal);
					holder.layout_check = (LinearLayout)convertView.findViewById(R.id.my_collect_check);
					
				 	convertView.setTag(holder);
				}else {
					holder = (ViewHolder) convertView.getTag();
					
				}
				final CollectInfo collectinfo = mCollectInfoList.get(position);
				if(!collectinfo.getThumb_path().isEmpty()) {
					// The image view is tagged with its URL so the download callback can find it
					// with findViewWithTag. If the row has since been recycled for another store,
					// the tag no longer matches and the bitmap is not applied to it. Clearing the
					// tag after the bitmap is set means that view no longer matches the URL.
					holder.imgurl.setTag(collectinfo.getThumb_path());
					if (mDownloader == null) {
						mDownloader = new ImageDownloader();
					}
					if (mDownloader != null) {
						mDownloader.imageDownload(collectinfo.getThumb_path(), holder.imgurl, "/52便利", mContext, new OnImageDownload() {
							@Override
							public void onDownloadSucc(Bitmap bitmap, String c_url,ImageView mimageView) {
								ImageView imageView = (ImageView) mListView.findViewWithTag(c_url);
								if (imageView != null) {
									imageView.setImageBitmap(bitmap);
									imageView.setTag("");
								}
							}
						});
					}
				}else {
					holder.imgurl.setBackgroundResource(R.drawable.zwtp);
				}
				String m_lng = collectinfo.getLng();
				String m_lat = collectinfo.getLat();
				// Both coordinates at zero is treated as having no current location, shown as
				// "--km".
				if (MyApplication.lng == 0 && MyApplication.lat == 0) {
					holder.location.setText("--km");
				} else {
					// Distances over 1000 are shown in km to one decimal: 2345 becomes 2.345,
					// times 10 rounds to 23, and 23 / 10.0 gives "2.3km". Shorter distances are
					// printed in full with an "m" suffix. The distance is computed up to three
					// times per row.
					if (Tools.DistanceOfTwoPoints(Double.valueOf(m_lng),
							Double.valueOf(m_lat), MyApplication.lng,
							MyApplication.lat) > 1000) {
						double DOFF = Tools.DistanceOfTwoPoints(Double.valueOf(m_lng), Double.valueOf(m_lat), MyApplication.lng,MyApplication.lat) / 1000;
						double km = Math.round(DOFF * 10) / 10.0;
						holder.location.setText(Double.toString(km) + "km");
					} else {
						holder.location.setText(Double.toString(Tools.DistanceOfTwoPoints(Double.valueOf(m_lng), Double.valueOf(m_lat), MyApplication.lng,MyApplication.lat))+ "m");
					}

				}

				holder.imglocation.setImageResource(R.drawable.location);
				// The score and sum fields hold the text "null" when the server sent no value, and
				// both are shown as zero.
				if(collectinfo.getScore().equals("null")) {
					holder.imgpingjia.setRating(Float.valueOf("0"));
				}else {
					holder.imgpingjia.setRating(Float.valueOf(collectinfo.getScore()));
				}
				
				holder.tradename.setText(collectinfo.getName());
				if(collectinfo.getSum().equals("null")) {
					holder.saletotal.setText("月售  0份");
				}else {
					holder.saletotal.setText("月售  "+collectinfo.getSum()+"份");
				}
				// Only "0" and "1" change visibility; any other type leaves whatever state the
				// recycled row had.
				if(collectinfo.getType().equals("0")) {
					holder.layout_check.setVisibility(View.GONE);
				}else if(collectinfo.getType().equals("1")) {
					holder.layout_check.setVisibility(View.VISIBLE);
				}
				// The listener is replaced before the checked state is restored below. A change
				// fired while restoring therefore reports this row's position, not the position
				// the recycled view last showed.
				holder.radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		         //   记录上次选中的位置
		            
		            @Override
		            public void onCheckedChanged(CompoundButton buttonView,
		                    boolean isChecked) {
		                if (isChecked) {
		                    // 想要获取CheckBox所在的列表位置
		                    index = position;
		                    notifyDataSetChanged();
		                }
		            }
		        });
				//进行判断  初始化radiobutton的选中状态
		        if (index == position)
		        {
		            // At most one row, the one whose position equals index, is drawn checked and
		            // every other row is unchecked. After notifyDataSetChanged, this is how a new
		            // pick clears the old one.
		            holder.radiobutton.setChecked(true);
		            holder.radiobutton.setBackgroundResource(R.drawable.checkbox_pressed);
		        }else
		        {
		            holder.radiobutton.setChecked(false);
		            holder.radiobutton.setBackgroundResource(R.drawable.checkbox_normal);
		        }
				
				return convertView;
			}

			
		}

		/**
		 * Caches a row's child views so getView does not look them up again for recycled rows.
		 */
		private class ViewHolder {
	    	private RadioButton radiobutton;
			private ImageView imgurl;
			private ImageView imglocation;
			private RatingBar imgpingjia;
			private TextView location;
			private TextView tradename;
			private TextView saletotal;
			private LinearLayout layout_check;
		}
	/**
	 * Ends the XListView's refresh and load-more indicators and sets the refresh time label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚"); // 刷新时间，可根据需要自己修改

	}
	//下拉刷新
	public void onRefresh() {
	}
	//上啦加载
	public void onLoadMore() {

		// The counter is advanced before the check. With total_page 3, a first call requests page
		// 2, and the next requests page 3 and then disables load-more. Further calls keep raising
		// total_page_i but send nothing.
		total_page_i = total_page_i + 1;
		if (total_page_i <= total_page) {
			// The page request and indicator reset run 2000 ms later on the handler created in
			// initView.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getCollectionListData(user_id, token, "0",String.valueOf(total_page_i));	
					onLoad();
					if (total_page_i==total_page){
						mListView.setPullLoadEnable(false);  //加载更多是否隐藏,
						mListView.setPullRefreshEnable(false);  //下拉刷新是否隐藏
					}
				} 
			}, 2000);
		}
		
	}
	/**
	 * Cancels any earlier dialog before creating a new one so only one is on screen; the new
	 * dialog cannot be dismissed by touching outside it.
	 */
	public void showProgress(int resID, boolean canBack) {
		if (null != progressDialog) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this,getResources().getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
}
