/*
 * Shows the details of one goods order. onCreate starts a POST for the order named by the
 * launching Intent's "trade_sn" extra, then finds the views. The success callback parses the JSON
 * into mGoodsOrderdetailInfo and appends each goods_info entry to goodsOrderDetailTitleList, then
 * posts a message to checkHandler. checkHandler's initOrderData copies the fields into the views
 * and attaches OrderDetailAdapter over that same list. isDestroy, set in onDestroy, is checked
 * before the request starts and again before the callbacks show a toast or post a message. The
 * list's height is then fixed to the total height of its rows, so every line item shows at once.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.GoodsOrderDetailTitle;
import com.cyvaza.srs.bean.GoodsOrderdetailInfo;
import com.cyvaza.srs.main.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsOrderDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView mImgTitle;
	private TextView mTxtTitle;
	private LinearLayout mLLtop;
	private ListView mListView;
	private ImageView mImgUrl;
	private TextView mTxt_store_name, mTxt_store_address, mTxt_store_phone;
	private TextView mTxt_trade_sn, mTxt_addtime, mTxt_contactname, mTxt_address;
	private TextView mTxt_telephone, mTxt_delivery_time, mTxt_payment, mTxt_nums, mTxt_money;
	private TextView txt_invoice_head, txt_invoice_body, txt_usernote;

	private FinalBitmap finalBitmap;
	private OrderDetailAdapter madpter;

	/**
	 * Filled only by the success callback and read by initOrderData, so it stays null until a
	 * response with code "200" has been parsed.
	 */
	private GoodsOrderdetailInfo mGoodsOrderdetailInfo;

	ArrayList<GoodsOrderdetailInfo> mGoodsOrderdetailInfoList = new ArrayList<GoodsOrderdetailInfo>();
	private GoodsOrderDetailTitle goodsOrderDetailTitle;
	/**
	 * The same list object is handed to OrderDetailAdapter, so rows appended by the callback are
	 * what the adapter shows; nothing in this class clears it.
	 */
	private List<GoodsOrderDetailTitle> goodsOrderDetailTitleList = new ArrayList<GoodsOrderDetailTitle>();

	/**
	 * Set in onDestroy; when true, the request is not started, and a response that arrives later
	 * shows no toast and posts no message.
	 */
	private boolean isDestroy = false;

	/**
	 * The two message codes checkHandler switches on: RESULT binds the parsed order, and ERROR
	 * shows a failure toast.
	 */
	public static final int QUERY_DDXQ_RESULT = 200;
	public static final int QUERY_DDXQ_ERROR = 201;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		// The request is asynchronous, so starting it before initView is fine. Its result reaches
		// the views only through checkHandler, whose messages run on the main thread after
		// onCreate has returned and the view fields are assigned.
		initData();
		initView();
	}
	
	private void initData() {
		getGoodsOrderDetailsData();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Returning true marks every message as handled, including codes the switch ignores.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_DDXQ_RESULT:
				initOrderData();
				break;
			case QUERY_DDXQ_ERROR:
				Toast.makeText(getApplicationContext(), "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
			return true;
		}
	});

	/**
	 * Relies on initView having assigned every view field and on mGoodsOrderdetailInfo being
	 * non-null. It is reached only through the RESULT message, which is sent after the whole
	 * object and its goods list are parsed.
	 */
	private void initOrderData() {
		mTxt_store_name.setText(mGoodsOrderdetailInfo.getStore_name());
		mTxt_store_address.setText(mGoodsOrderdetailInfo.getStore_address());
		mTxt_store_phone.setText(mGoodsOrderdetailInfo.getStore_phone());
		mTxt_trade_sn.setText(mGoodsOrderdetailInfo.getTrade_sn());
		mTxt_addtime.setText(mGoodsOrderdetailInfo.getAddtime());
		mTxt_contactname.setText(mGoodsOrderdetailInfo.getContactname());
		mTxt_address.setText(mGoodsOrderdetailInfo.getAddress());
		mTxt_telephone.setText(mGoodsOrderdetailInfo.getTelephone());
		mTxt_delivery_time.setText(mGoodsOrderdetailInfo.getDelivery_time());
		mTxt_payment.setText(mGoodsOrderdetailInfo.getPayment());
		// The count has a measure word appended, e.g. "3" is shown as "3份".
		mTxt_nums.setText(mGoodsOrderdetailInfo.getNums()+"份");
		txt_invoice_body.setText(mGoodsOrderdetailInfo.getInvoice_body());
		txt_invoice_head.setText(mGoodsOrderdetailInfo.getInvoice_head());
		txt_usernote.setText(mGoodsOrderdetailInfo.getUsernote());
		int order_details = Integer.valueOf(mGoodsOrderdetailInfo.getMoney());
		// Money is an integer count of hundredths; dividing by 100 gives the yuan amount, e.g.
		// "1250" → 12.5, shown as "￥12.5"; "1200" shows "￥12.0". A non-integer string such as
		// "12.50" throws NumberFormatException.
		double details = order_details / 100.0;
		mTxt_money.setText("￥"+details);
		
		// FinalBitmap loads the order image from img_path into the header ImageView.
		finalBitmap = FinalBitmap.create(this);
		finalBitmap.display(mImgUrl, mGoodsOrderdetailInfo.getImg_path());
		
		// The adapter wraps the already-filled list, and it must be set before the height
		// calculation below, which reads rows back through listView.getAdapter().
		madpter = new OrderDetailAdapter(this, goodsOrderDetailTitleList);
		mListView.setAdapter(madpter);
		
		setListViewHeightBasedOnChildren(mListView);
	}

	/**
	 * Binds every view field that initOrderData later writes to, and turns the title bar into a
	 * back control whose clicks go to onClick.
	 */
	private void initView() {
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
		mListView = (ListView) findViewById(R.id.listview_orderdetail);
		mImgUrl = (ImageView) findViewById(R.id.img_servicedetail);
		mTxt_store_name = (TextView) findViewById(R.id.txt_ordershop);
		mTxt_store_address = (TextView) findViewById(R.id.txt_diningroom_address);
		mTxt_store_phone = (TextView) findViewById(R.id.txt_diningroom_phone);
		mTxt_trade_sn = (TextView) findViewById(R.id.txt_orderno);
		mTxt_addtime = (TextView) findViewById(R.id.txt_ordertime);
		mTxt_contactname = (TextView) findViewById(R.id.txt_contacts);
		mTxt_address = (TextView) findViewById(R.id.txt_deliveryaddress);
		mTxt_telephone = (TextView) findViewById(R.id.txt_deliveryphone);
		mTxt_delivery_time = (TextView) findViewById(R.id.txt_deliverytime);
		mTxt_payment = (TextView) findViewById(R.id.txt_payment);
		mTxt_nums = (TextView) findViewById(R.id.txt_ordergoodscount);
		mTxt_money = (TextView) findViewById(R.id.txt_ordergoodsprice);
		txt_invoice_head = (TextView) findViewById(R.id.txt_invoice_head);
		txt_invoice_body = (TextView) findViewById(R.id.txt_invoice_body);
		txt_usernote = (TextView) findViewById(R.id.txt_usernote);
		
		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("订单详情");
		mImgTitle.setImageResource(R.drawable.left_arrow);
		mLLtop.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar layout carries the left arrow set in initView; tapping it closes the
		// screen.
		case R.id.login_city_top_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Each row shows a goods item's title, "x" plus its number, and its amount converted from
	 * hundredths to yuan.
	 */
	class OrderDetailAdapter extends BaseAdapter {
		private Context mContext;
		private List<GoodsOrderDetailTitle> mGoodsOrderdetailList;

		private OrderDetailAdapter(Context context, List<GoodsOrderDetailTitle> goodsOrderdetailInfoList) {
			mContext = context;
			mGoodsOrderdetailList = goodsOrderdetailInfoList;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of a NullPointerException.
			return mGoodsOrderdetailList != null ? mGoodsOrderdetailList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mGoodsOrderdetailList != null ? mGoodsOrderdetailList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The first use of a row inflates it and caches its three TextViews in a ViewHolder
			// tag; recycled rows reuse the tag and skip the findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_orderdetail_item, parent, false);
				holder = new ViewHolder();
				holder.ordergoods = (TextView) convertView.findViewById(R.id.txt_ordergoods);
				holder.ordercount = (TextView)convertView.findViewById(R.id.txt_ordergoodscount);
				holder.orderprice = (TextView)convertView.findViewById(R.id.txt_ordergoodsprice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ordergoods.setText(mGoodsOrderdetailList.get(position).getTitle());
			holder.ordercount.setText("x"+mGoodsOrderdetailList.get(position).getNumber());
			// Parsed the same way as the order total, e.g. "350" → 3.5 → "￥3.5". A string that is
			// not an integer throws NumberFormatException.
			int order_detail = Integer.valueOf(mGoodsOrderdetailList.get(position).getAmount());
			double detail = order_detail / 100.0;
			holder.orderprice.setText("￥"+detail);
			return convertView;
		}
	}
	
	private class ViewHolder {
		private TextView ordergoods;
		private TextView ordercount;
		private TextView orderprice;
	}
	
	private void getGoodsOrderDetailsData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// user_id and token come from the user info held by the MyApplication singleton; the
		// endpoint is the baseUrl string resource plus a fixed path.
		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token", MyApplication.getInstance().getUserinfo().getToken());
		params.put("trade_sn", getIntent().getStringExtra("trade_sn"));
		
		if (!isDestroy) {
			fh.post(getResources().getString(R.string.baseUrl) + "/api/order/goods_order_details.json", params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (!isDestroy) {
								Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject jsonobject = new JSONObject(t.toString());
								// The code is compared as a string. Any value other than "200"
								// sends ERROR, which shows the generic toast, and also shows the
								// server's "message" text.
								if (jsonobject.getString("code").equals("200")) {
									JSONObject object = jsonobject.getJSONObject("data");
									mGoodsOrderdetailInfo = new GoodsOrderdetailInfo();
									mGoodsOrderdetailInfo.setTrade_sn(object.getString("trade_sn"));
									mGoodsOrderdetailInfo.setStore_name(object.getString("store_name"));
									mGoodsOrderdetailInfo.setStore_address(object.getString("store_address"));
									mGoodsOrderdetailInfo.setStore_phone(object.getString("store_phone"));
									mGoodsOrderdetailInfo.setBusiness_hours(object.getString("business_hours"));
									// addtime arrives as a string of epoch seconds and is stored
									// already formatted by getDateToString.
									long ltime = Long.valueOf(object.getString("addtime"));
									mGoodsOrderdetailInfo.setAddtime(getDateToString(ltime));
									mGoodsOrderdetailInfo.setMoney(object.getString("money"));
									mGoodsOrderdetailInfo.setNums(object.getString("nums"));
									mGoodsOrderdetailInfo.setContactname(object.getString("contactname"));
									mGoodsOrderdetailInfo.setAddress(object.getString("address"));
									mGoodsOrderdetailInfo.setTelephone(object.getString("telephone"));
									mGoodsOrderdetailInfo.setDelivery_time(object.getString("delivery_time"));
									mGoodsOrderdetailInfo.setPayment(object.getString("payment"));
									mGoodsOrderdetailInfo.setInvoice_head(object.getString("invoice_head"));
									mGoodsOrderdetailInfo.setInvoice_body(object.getString("invoice_body"));
									mGoodsOrderdetailInfo.setUsernote(object.getString("usernote"));
									JSONObject obj = object.getJSONObject("image");
									mGoodsOrderdetailInfo.setImg_path(obj.getString("img_path"));
									mGoodsOrderdetailInfo.setThumb_path(obj.getString("thumb_path"));
									// An empty goods_info array leaves the list empty, so the
									// adapter reports zero rows.
									JSONArray array = object.getJSONArray("goods_info");
									for (int i = 0; i < array.length(); i++) {
										JSONObject object_obj = array.getJSONObject(i);
										goodsOrderDetailTitle = new GoodsOrderDetailTitle();
										goodsOrderDetailTitle.setTitle(object_obj.getString("title"));
										goodsOrderDetailTitle.setNumber(object_obj.getString("number"));
										goodsOrderDetailTitle.setAmount(object_obj.getString("amount"));
										goodsOrderDetailTitleList.add(goodsOrderDetailTitle);
									}
									mGoodsOrderdetailInfo.setList(goodsOrderDetailTitleList);
									if (!isDestroy) {
										checkHandler.sendEmptyMessage(QUERY_DDXQ_RESULT);
									}
								} else {
									if (!isDestroy) {
										checkHandler.sendEmptyMessage(QUERY_DDXQ_ERROR);
										Toast.makeText(getApplicationContext(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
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
	 * 订单时间转换
	 */
	public static String getDateToString(long time) {
		// Date takes milliseconds, so the seconds value is multiplied by 1000, e.g. 90 → 90000 ms.
		// The output is formatted in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date(time * 1000);
		return format.format(d);
	}
	
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there are no rows to measure, so the height is left unchanged.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is built fresh with a null convertView. measure(0, 0) passes UNSPECIFIED
			// specs, so the row reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 + 80 = 264 px. With no
		// rows, the divider term is −divider, giving 80 minus the divider height.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 80;
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
