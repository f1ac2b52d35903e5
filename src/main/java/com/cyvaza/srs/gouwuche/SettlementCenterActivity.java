/*
 * Data flows from three sources into the final settle_order post. The intent extras give trade_sn
 * and the totals. SharedPreferences or the address chooser give the address, and getContact then
 * fills contactname and telephone by matching that address against the user's address list, page
 * by page. The time picker, the invoice screen and the payment radio buttons fill the remaining
 * fields. Submission needs a non-empty address and time. On success it records the payment class
 * in SConfig and finishes; on a login failure it clears the stored login and opens LoginActivity.
 */
package com.cyvaza.srs.gouwuche;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.ShoppingDingDanArray;
import com.cyvaza.srs.bean.ShoppingDingDanInfo;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.my.MyAddressActivity;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.DateTimerPickerDialog;
import com.cyvaza.srs.tools.Tools;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settlement screen for an order already created by buy_goods or create_order. It is handed
 * either the "mCpdd_list" extra (store lists and cart) or flat extras (buy-now on an item page),
 * takes address, time, invoice and payment, and submits them to settle_order.json.
 */
public class SettlementCenterActivity extends Activity implements View.OnClickListener{

	/**
	 * onActivityResult ignores the request code and branches on resultCode 120 or 110 instead.
	 */
	private static final int REQUEST_ADDRESS = 120;
	private static final int REQUEST_FAPIAO = 110;

	private ImageView mImgTitle;
	private TextView mTxtTitle;
	private LinearLayout mLLtop;

	private RelativeLayout mRlAddress, mRlFapiao;
	private TextView mTxtAddress, mTxtTime, mTxtFapiao;
	private TextView mTxtShangpinzongjia, mTxtYunfei, mTxtYingfujine, mTxtZonge;
	private RadioButton mRbHuodaofukuan, mRbWeixin, mRbZhifubao, mRbYinlian;
	private LinearLayout mLinGoods;
	private Button mBtnJiesuan;

	/**
	 * Set in initData and sent unchanged with settle_order.
	 */
	private String trade_sn = "";
	/**
	 * contactname and telephone stay empty until getContact finds the matching address entry. If
	 * nothing matches, they are submitted empty.
	 */
	private String address = "", contactname = "", telephone = "";
	/**
	 * Empty until the picker sets it, and the submit button refuses an empty value.
	 */
	private String delivery_time = "";
	/**
	 * Filled only from the invoice screen's result, and submitted empty if that screen was never
	 * used.
	 */
	private String invoice_head = "", invoice_body = "", usernote = "";

	/**
	 * Both network callbacks read this and skip all view and dialog work once it is set.
	 */
	private boolean isDestroy = false; // 标记当前Activity是否已经destroy.
	/**
	 * Replaced by each showProgress call and dismissed by the settle_order callbacks.
	 */
	public CustomProgressDialog progressDialog; // 圆形进度条对话框。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settlementcenter);
		// initView must run first, because initData adds rows to mLinGoods and sets text on the
		// total views that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		mImgTitle = (ImageView) findViewById(R.id.login_city_top);
		mTxtTitle = (TextView) findViewById(R.id.login_title_top);
		mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);

		mRlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		mTxtAddress = (TextView) findViewById(R.id.txt_jiesuan_shouhuodizhi);
		mTxtTime = (TextView) findViewById(R.id.textchoosetime);
		mRlFapiao = (RelativeLayout) findViewById(R.id.rl_fapiao);
		mTxtFapiao = (TextView) findViewById(R.id.txt_jiesuan_fapiao);
		mTxtShangpinzongjia = (TextView) findViewById(R.id.txt_jiesuan_shangpinzongjia);
		mTxtYunfei = (TextView) findViewById(R.id.txt_jiesuan_yunfei);
		mTxtYingfujine = (TextView) findViewById(R.id.txt_jiesuan_yingfujine);
		mTxtZonge = (TextView) findViewById(R.id.txt_jiesuan_zonge);
		mRbHuodaofukuan = (RadioButton) findViewById(R.id.rb_jiesuan_huodaofukuan);
		mRbWeixin = (RadioButton) findViewById(R.id.rb_jiesuan_weixin);
		mRbZhifubao = (RadioButton) findViewById(R.id.rb_jiesuan_zhifubao);
		mRbYinlian = (RadioButton) findViewById(R.id.rb_jiesuan_yinlian);
		mLinGoods = (LinearLayout) findViewById(R.id.lin_goods_jiesuan_info);
		mBtnJiesuan = (Button) findViewById(R.id.btn_jiesuan);

		mImgTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText("结算中心");
		mImgTitle.setImageResource(R.drawable.left_arrow);

		// MyAddressActivity writes the default address here whenever it shows it.
		SharedPreferences spf = getSharedPreferences("52bianli", MODE_PRIVATE);
		// A missing key gives an empty string, so the length check below skips the contact lookup.
		address = spf.getString("shouhuo_address", "");
		mTxtAddress.setText(address);
		if (address.length() > 0) {
			// Starts at page 1, and getContact fetches further pages itself until it finds a match
			// or reaches the last page.
			getContact(1);
		}

		mLLtop.setOnClickListener(this);
		mRlAddress.setOnClickListener(this);
		mTxtTime.setOnClickListener(this);
		mRlFapiao.setOnClickListener(this);
		mBtnJiesuan.setOnClickListener(this);
	}

	/**
	 * The store lists and the cart hand one ShoppingDingDanInfo in "mCpdd_list"; buy-now hands
	 * flat extras. Money is in fen.
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		String freight, amount_total, money_total;
		// The cast is unchecked, so a different Serializable stored under this key only fails when
		// an element is read.
		List<ShoppingDingDanInfo> mCpdd_list = (List<ShoppingDingDanInfo>) getIntent()
				.getSerializableExtra("mCpdd_list");
		if (mCpdd_list != null && mCpdd_list.size() > 0) {
			// Only the first order in the list is settled; any further entries are ignored.
			ShoppingDingDanInfo info = mCpdd_list.get(0);
			trade_sn = info.getTrade_sn();
			freight = info.getFreight();
			amount_total = info.getAmount_total();
			money_total = info.getMoney_total();
			if (info.getShoppingDingDanArray() != null) {
				for (ShoppingDingDanArray goods : info.getShoppingDingDanArray()) {
					addGoods(goods.getTitle(), goods.getNumber(), goods.getThumb_path());
				}
			}
		} else {
			// Buy-now path: a single goods row is built from the title, number and img_path
			// extras.
			trade_sn = getIntent().getStringExtra("trade_sn");
			freight = getIntent().getStringExtra("freight");
			amount_total = getIntent().getStringExtra("amount_total");
			money_total = getIntent().getStringExtra("money_total");
			addGoods(getIntent().getStringExtra("title"), getIntent().getStringExtra("number"),
					getIntent().getStringExtra("img_path"));
		}
		// Shows the goods total, the freight and the amount due, and the amount due also fills the
		// grand total. For example, money_total "2650" shows ￥26.5 in both places.
		mTxtShangpinzongjia.setText(getMoney(amount_total));
		mTxtYunfei.setText(getMoney(freight));
		mTxtYingfujine.setText(getMoney(money_total));
		mTxtZonge.setText(getMoney(money_total));
	}

	private void addGoods(String title, String number, String img_path) {
		// Inflated against mLinGoods with attachToRoot false so the row gets that parent's layout
		// params, then added explicitly below.
		View row = LayoutInflater.from(this).inflate(R.layout.settlementcenter_lin, mLinGoods, false);
		((TextView) row.findViewById(R.id.txt_jiesuan_shangpin)).setText(title);
		((TextView) row.findViewById(R.id.txt_jiesuan_shangpincount)).setText("x" + number);
		// FinalBitmap loads img_path into this row's ImageView.
		FinalBitmap.create(this).display((ImageView) row.findViewById(R.id.img_jiesuan_url), img_path);
		mLinGoods.addView(row);
	}

	// 分转元, e.g. "1250" → "￥12.5"
	private String getMoney(String fen) {
		// Precondition: fen must be integer text. null, or text such as "12.50", makes
		// Integer.valueOf throw NumberFormatException.
		int money = Integer.valueOf(fen);
		// Dividing by 100.0 keeps the fraction, and the double is printed as is, so 1200 shows
		// "12.0" and 5 shows "0.05".
		double yuan = money / 100.0;
		return "￥" + yuan;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both network callbacks check this flag before touching the dialog or toasting.
		isDestroy = true;
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the branches that start another screen; the other branches leave
		// it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			finish();
			break;
		case R.id.rl_address:
			// MyAddressActivity acts as a chooser when this extra is present and returns 120.
			intent.setClass(this, MyAddressActivity.class);
			intent.putExtra("SettlementCenterActivity", "SettlementCenterActivity");
			startActivityForResult(intent, REQUEST_ADDRESS);
			break;
		case R.id.textchoosetime:
			// The picker starts at the current time, and its callback overwrites delivery_time
			// with the date and time joined by a space.
			DateTimerPickerDialog dialog = new DateTimerPickerDialog(this, System.currentTimeMillis());
			dialog.setOnDateTimeSetListener(new DateTimerPickerDialog.OnDateTimeSetListener() {
				public void OnDateTimeSet(AlertDialog d, long date, String data, String time) {
					delivery_time = data + " " + time;
					mTxtTime.setText(delivery_time);
				}
			});
			dialog.show();
			break;
		case R.id.rl_fapiao:
			intent.setClass(this, BillRemarkActivity.class);
			startActivityForResult(intent, REQUEST_FAPIAO);
			break;
		case R.id.btn_jiesuan:
			// The address is checked before the time, so when both are missing only the address
			// prompt appears.
			if (address == null || address.trim().length() == 0) {
				Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
				break;
			}
			if (delivery_time.length() == 0) {
				Toast.makeText(this, "请选择配送时间", Toast.LENGTH_SHORT).show();
				break;
			}
			// The network check comes last, after both local validations have passed.
			if (Tools.isConnectingToInternet(this)) {
				getSettleOrder();
			} else {
				Tools.toast(this, "网络不可用！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data Intent leaves every field as it was.
		if (data == null) {
			return;
		}
		if (resultCode == 120) {
			// Only the joined address comes back; the receiver and phone are found by it.
			address = data.getStringExtra("address");
			// Cleared before the lookup so a new address that matches no entry is never sent with
			// the previous receiver and phone.
			contactname = "";
			telephone = "";
			mTxtAddress.setText(address);
			getContact(1);
		} else if (resultCode == 110) {
			// person is 个人, 单位 or 不开发票; unit is the invoice title; the content is the
			// text of whichever content button was checked.
			invoice_head = notNull(data.getStringExtra("person"));
			String unit = notNull(data.getStringExtra("unit"));
			if (unit.length() > 0) {
				invoice_head = invoice_head + " " + unit;
			}
			invoice_body = "";
			// Keys are tried in this order and each one present overwrites the body, so the last
			// present key wins. If none is present, the body stays empty.
			String[] keys = {"shipin", "canyin", "liangyou", "yanjiu"};
			for (String key : keys) {
				if (data.getCharSequenceExtra(key) != null) {
					invoice_body = data.getCharSequenceExtra(key).toString();
				}
			}
			usernote = notNull(data.getStringExtra("remark"));
			// The on-screen summary adds only non-empty parts after the head, so with no content
			// and no note it shows the head alone.
			String fapiao = invoice_head;
			if (invoice_body.length() > 0) {
				fapiao = fapiao + " " + invoice_body;
			}
			if (usernote.length() > 0) {
				fapiao = fapiao + " 备注：" + usernote;
			}
			mTxtFapiao.setText(fapiao);
		}
	}

	private String notNull(String s) {
		// Lets the concatenations above treat a missing extra as empty instead of producing the
		// text "null".
		return s == null ? "" : s;
	}

	/**
	 * Checks three buttons in a fixed order and falls back to 货到付款 when none is checked, so
	 * mRbHuodaofukuan itself is never read. The returned label also decides SConfig.hdfk_type
	 * after a successful submit.
	 */
	private String getPayment() {
		if (mRbWeixin.isChecked()) {
			return "微信支付";
		} else if (mRbZhifubao.isChecked()) {
			return "支付宝支付";
		} else if (mRbYinlian.isChecked()) {
			return "银联支付";
		}
		return "货到付款";
	}

	/* 收货人、电话：在地址列表中找到所选地址的那一条 */
	private void getContact(final int page) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token", MyApplication.getInstance().getUserinfo().getToken());
		params.put("page", String.valueOf(page));
		// Only success is handled, so a failed request leaves contactname and telephone empty.
		fh.post(getResources().getString(R.string.baseUrl) + "/api/user/address_list.json", params, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject object = new JSONObject(t.toString());
					// Replies are dropped once the activity is destroyed or when the code is not
					// 200.
					if (isDestroy || !object.getString("code").equals("200")) {
						return;
					}
					JSONObject data = object.getJSONObject("data");
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						// A literal "null" parent counts as empty before parent, child and address
						// are joined for comparison. For example, parent "null", child "A区" and
						// address "3号" match "A区3号".
						String parent = obj.getString("parent").equals("null") ? "" : obj.getString("parent");
						if ((parent + obj.getString("child") + obj.getString("address")).equals(address)) {
							contactname = obj.getString("name");
							telephone = obj.getString("mobile");
							// The first match wins, and no later pages are fetched.
							return;
						}
					}
					// No match on this page, so the next page is requested, up to total_page. Each
					// page is a separate request.
					if (page < data.getInt("total_page")) {
						getContact(page + 1);
					}
				} catch (JSONException e) {
					// A malformed page ends the walk and leaves the contact fields as they are.
					e.printStackTrace();
				}
			};
		});
	}

	/* 提交订单 */
	private void getSettleOrder() {
		showProgress(R.string.dialog_msg, true);
		// Held as final so the success callback classifies the payment that was actually sent,
		// even if the radio buttons change meanwhile.
		final String payment = getPayment();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
		params.put("token", MyApplication.getInstance().getUserinfo().getToken());
		params.put("trade_sn", trade_sn);
		params.put("payment", payment);
		params.put("delivery_time", delivery_time);
		params.put("invoice_head", invoice_head);
		params.put("invoice_body", invoice_body);
		params.put("usernote", usernote);
		params.put("contactname", contactname);
		params.put("address", address);
		params.put("telephone", telephone);
		fh.post(getResources().getString(R.string.baseUrl) + "/api/order/settle_order.json", params, new AjaxCallBack<Object>() {
			// Dismisses the dialog and reports the failure unless the activity is destroyed; the
			// screen stays open for another try.
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (!isDestroy) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
				}
			};

			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (isDestroy) {
					return;
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject object = new JSONObject(t.toString());
					if (object.getString("code").equals("200")) {
						// SConfig: 0 transfer, 1 cloud_online (在线支付), 2 cloud_unionpay (刷卡支付).
						if (payment.equals("微信支付") || payment.equals("支付宝支付")) {
							SConfig.hdfk_type = 1;
						} else if (payment.equals("银联支付")) {
							SConfig.hdfk_type = 2;
						} else {
							SConfig.hdfk_type = 0;
						}
						Toast.makeText(SettlementCenterActivity.this, "订单提交成功", Toast.LENGTH_SHORT).show();
						finish();
					} else if (object.getString("message").equals("请登录")) {
						updateExitInfo();
						Toast.makeText(SettlementCenterActivity.this, "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(SettlementCenterActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(SettlementCenterActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// For an unparsable reply the dialog is already dismissed and nothing else is
					// shown.
					e.printStackTrace();
				}
			};
		});
	}

	public void showProgress(int resID, boolean canBack) {
		// Any earlier dialog is cancelled before the new one replaces it, so the callbacks always
		// dismiss the latest.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this, getResources().getString(resID));
		progressDialog.show();
	}

	/* 清除SharedPreferences */
	protected void updateExitInfo() {
		// Clears both the in-memory user and the stored one. Requests made after this carry an
		// empty id and token.
		MyApplication.isLogin = false;
		UserInfo info = new UserInfo();
		info.setUser_id("");
		info.setToken("");
		MyApplication.getInstance().setUserinfo(info);
		SharedPreferences spf = getApplicationContext().getSharedPreferences("52bianli", MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("user_id", "");
		editor.putString("token", "");
		editor.putString("isLogin", "false");
		editor.commit();
		SConfig.MyAccountActivity_type = "1";
	}
}
