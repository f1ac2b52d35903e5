package com.cyvaza.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.gouwuche.BillRemarkActivity;
import com.cyvaza.srs.gouwuche.SettlementCenterActivity;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.main.cywm.FoodDetails;
import com.cyvaza.srs.my.GoodsOrderDetailActivity;
import com.cyvaza.srs.my.LoginActivity;
import com.cyvaza.srs.my.MyAddressActivity;
import com.cyvaza.srs.my.MyOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Cart and checkout: from the cart tab or buy-now, through the settlement screen. */
public class CartCheckoutTest extends AppTestBase {

	private IndexFragment index;
	private Fragment cart;

	/** Logs in, puts 2 x 红烧肉 (38元) and 1 x 糖醋小排 (36元) in the cart and opens the cart tab. */
	private ListView openCart() throws Exception {
		login();
		api("order/add_cart", "cartinfo", "[{\"id\":\"101\",\"nums\":\"2\"},{\"id\":\"102\",\"nums\":\"1\"}]");
		index = startApp();
		((ViewGroup) index.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
		settle();
		cart = index.getSupportFragmentManager().findFragmentByTag("tab3");
		final ListView list = (ListView) cart.getView().findViewById(R.id.listview_gouwuche);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() >= 2);
		return list;
	}

	private void tick(ListView list, int row) {
		find(list.getChildAt(row), CheckBox.class).performClick();
		settle();
	}

	private String total() {
		return ((TextView) cart.getView().findViewById(R.id.txt_heji)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger put down at (x, y), moved slowly to (x2, y + dy) and lifted. */
	private static void drag(View v, float x, float x2, float y, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 4,
					y + dy * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x2, y + dy, 0));
	}

	/** Ticks the 糖醋小排 row and taps 结算: the settlement screen for that order. */
	private SettlementCenterActivity checkOut() throws Exception {
		ListView list = openCart();
		tick(list, 1);
		cart.getView().findViewById(R.id.btn_jiesuan).performClick();
		waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
		return next(index, SettlementCenterActivity.class);
	}

	/** The address row, then the seeded address in the chooser. */
	private void chooseAddress(SettlementCenterActivity settle) {
		click(settle, R.id.rl_address);
		MyAddressActivity chooser = next(settle, MyAddressActivity.class);
		final ListView rows = (ListView) chooser.findViewById(R.id.listview_address);
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > rows.getHeaderViewsCount());
		drag(rows.getChildAt(rows.getHeaderViewsCount()), 100, 100, 20, 0);
		answer(settle, chooser);
		settle();
	}

	/** The time row: moves the slot spinner one step (14:00-16:00 to 16:00-18:00) and taps 设置. */
	private AlertDialog chooseTime(SettlementCenterActivity settle) {
		click(settle, R.id.textchoosetime);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		settle();
		NumberPicker hour = (NumberPicker) dialog.findViewById(R.id.np_hour);
		assertTrue(hour.getHeight() > 0);
		drag(hour, hour.getWidth() / 2, hour.getWidth() / 2, hour.getHeight() * 3 / 4, -hour.getHeight() / 2);
		settle();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		return dialog;
	}

	/** The invoice row: a head with its title, and a remark, then 提交. */
	private void chooseInvoice(SettlementCenterActivity settle, int head, int title, String name, String remark) {
		click(settle, R.id.rl_fapiao);
		BillRemarkActivity bill = next(settle, BillRemarkActivity.class);
		click(bill, head);
		type(bill, title, name);
		type(bill, R.id.et_bill_remark, remark);
		click(bill, R.id.rl_login_menu_top);
		answer(settle, bill);
	}

	/** The screen comes back, as when the screen it started finishes. */
	private void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		settle();
	}

	/** The after-order notices (R.layout.dialog) shown so far. */
	private static List<Dialog> notices() {
		List<Dialog> out = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.dialog_btn) != null) {
				out.add(d);
			}
		}
		return out;
	}

	// The cart lists the server's lines; ticks and select-all keep the total.
	@Test
	public void cartListAndTotal() throws Exception {
		ListView list = openCart();
		assertTrue(texts(list).containsAll(Arrays.asList("红烧肉", "38.0", "2", "糖醋小排", "36.0", "1")));
		tick(list, 0);
		assertEquals("￥76.0元", total());
		tick(list, 1);
		assertEquals("￥112.0元", total());
		tick(list, 0);
		assertEquals("￥36.0元", total());
		click(cart.getView(), R.id.checkbox);
		assertEquals("￥112.0元", total());
		click(cart.getView(), R.id.checkbox);
		assertEquals("￥0元", total());
	}

	// Logged out, the cart tab opens the login screen.
	@Test
	public void cartLoggedOutOpensLogin() throws Exception {
		index = startApp();
		((ViewGroup) index.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
		settle();
		next(index, LoginActivity.class);
	}

	// Swipe a line left, tap 删除: the server drops it and the row goes; no tick is kept.
	@Test
	public void deleteCartLine() throws Exception {
		login();
		api("order/add_cart", "cartinfo", "[{\"id\":\"103\",\"nums\":\"1\"}]"); // 油爆虾, the first line
		final ListView list = openCart();
		tick(list, 1); // 红烧肉
		drag(list.getChildAt(0), 400, 100, 20, 0);
		settle();
		list.getChildAt(0).findViewById(R.id.item_delete).performClick();
		assertEquals("删除成功！", toast());
		waitFor(() -> list.getAdapter().getCount() == 2);
		settle();
		assertEquals("￥0元", total());
		JSONArray left = api("order/get_cart_lists").getJSONArray("data");
		assertEquals(2, left.length());
		assertEquals("红烧肉", left.getJSONObject(0).getString("title"));
		tick(list, 1);
		cart.getView().findViewById(R.id.btn_jiesuan).performClick();
		waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
		List<String> order = texts(next(index, SettlementCenterActivity.class).getWindow().getDecorView());
		assertTrue(order.contains("糖醋小排"));
		assertFalse(order.contains("红烧肉"));
	}

	// Back on the cart, the lines are reloaded unticked and the total starts again at 0.
	@Test
	public void cartReloadStartsAtZero() throws Exception {
		final ListView list = openCart();
		tick(list, 0);
		Object shown = list.getAdapter();
		resume(index);
		waitFor(() -> list.getAdapter() != shown);
		assertEquals("￥0元", total());
		tick(list, 1);
		assertEquals("￥36.0元", total());
	}

	// Ticked lines make an order (create_order) and the settlement screen shows it.
	@Test
	public void checkOutTickedLines() throws Exception {
		SettlementCenterActivity settle = checkOut();
		assertEquals("去结算", toast());
		assertEquals("￥0元", total());
		View screen = settle.getWindow().getDecorView();
		assertTrue(texts(screen).containsAll(Arrays.asList("糖醋小排", "x1")));
		assertEquals("￥36.0", ((TextView) settle.findViewById(R.id.txt_jiesuan_shangpinzongjia)).getText().toString());
		assertEquals("￥5.0", ((TextView) settle.findViewById(R.id.txt_jiesuan_yunfei)).getText().toString());
		assertEquals("￥41.0", ((TextView) settle.findViewById(R.id.txt_jiesuan_yingfujine)).getText().toString());
		assertEquals("￥41.0", ((TextView) settle.findViewById(R.id.txt_jiesuan_zonge)).getText().toString());
	}

	// 结算 with nothing ticked makes no order.
	@Test
	public void checkOutNothingTicked() throws Exception {
		openCart();
		cart.getView().findViewById(R.id.btn_jiesuan).performClick();
		settle();
		assertEquals("未选择商品", toast());
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	// Address, time, invoice and WeChat payment are kept on the order; the order's
	// details show them; the resumed cart shows the after-order notice once.
	@Test
	public void settleOrder() throws Exception {
		SettlementCenterActivity settle = checkOut();
		chooseAddress(settle);
		chooseTime(settle);
		chooseInvoice(settle, R.id.rb_unit, R.id.et_bill_unit, "某某公司", "放门口");
		String time = ((TextView) settle.findViewById(R.id.textchoosetime)).getText().toString();
		click(settle, R.id.rb_jiesuan_weixin);
		click(settle, R.id.btn_jiesuan);
		waitFor(() -> settle.isFinishing());
		assertEquals("订单提交成功", toast());

		resume(index);
		final ListView lines = (ListView) cart.getView().findViewById(R.id.listview_gouwuche);
		waitFor(() -> lines.getAdapter().getCount() == 1); // the settled line has left the cart
		assertEquals(1, notices().size());
		notices().get(0).findViewById(R.id.dialog_btn).performClick();
		assertTrue(!notices().get(0).isShowing());
		resume(index);
		assertEquals(1, notices().size());
		assertEquals(0, SConfig.hdfk_type);

		((ViewGroup) index.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		settle();
		click(index.getSupportFragmentManager().findFragmentByTag("tab4").getView(), R.id.my_order);
		Activity orders = next(index, MyOrderActivity.class);
		final ListView rows = (ListView) orders.findViewById(R.id.horizontallistview_goodsorder);
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
		drag(rows.getChildAt(0), 100, 100, 20, 0);
		Activity details = next(orders, GoodsOrderDetailActivity.class);
		final TextView payment = (TextView) details.findViewById(R.id.txt_payment);
		waitFor(() -> payment.getText().length() > 0);
		assertEquals("微信支付", payment.getText().toString());
		assertEquals("上海市浦东新区长寿路100号", ((TextView) details.findViewById(R.id.txt_deliveryaddress)).getText().toString());
		assertEquals(time, ((TextView) details.findViewById(R.id.txt_deliverytime)).getText().toString());
		assertEquals("单位 某某公司", ((TextView) details.findViewById(R.id.txt_invoice_head)).getText().toString());
		assertEquals("放门口", ((TextView) details.findViewById(R.id.txt_usernote)).getText().toString());
		assertEquals("张三", ((TextView) details.findViewById(R.id.txt_contacts)).getText().toString());
		assertEquals("13800138000", ((TextView) details.findViewById(R.id.txt_deliveryphone)).getText().toString());
	}

	// The order from buy-now: the flat payload is shown; cash on delivery is kept as 待配送 and
	// shows no after-order notice.
	@Test
	public void settleBuyNowOrder() throws Exception {
		login();
		index = startApp();
		click(IndexFragment.fragmentStack.get(0).currentActivity().getView(), R.id.lincywm);
		settle();
		final ListView stores = (ListView) IndexFragment.fragmentStack.get(0).currentActivity().getView()
				.findViewById(R.id.listview_cywm_zy);
		waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() > 2);
		stores.performItemClick(stores.getChildAt(1), 1, 1);
		settle();
		final ListView dishes = (ListView) IndexFragment.fragmentStack.get(0).currentActivity().getView()
				.findViewById(R.id.cywm_menu_list);
		waitFor(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() > 2);
		dishes.performItemClick(dishes.getChildAt(1), 1, 1);
		Activity dish = next(index, FoodDetails.class);
		settle();
		click(dish, R.id.food_detail_btnbuynow);
		waitFor(() -> shadowOf(dish).peekNextStartedActivity() != null);
		SettlementCenterActivity settle = next(dish, SettlementCenterActivity.class);
		assertTrue(texts(settle.getWindow().getDecorView()).containsAll(Arrays.asList("红烧肉", "x1")));
		assertEquals("￥38.0", ((TextView) settle.findViewById(R.id.txt_jiesuan_shangpinzongjia)).getText().toString());
		assertEquals("￥5.0", ((TextView) settle.findViewById(R.id.txt_jiesuan_yunfei)).getText().toString());
		assertEquals("￥43.0", ((TextView) settle.findViewById(R.id.txt_jiesuan_zonge)).getText().toString());
		chooseAddress(settle);
		chooseTime(settle);
		click(settle, R.id.btn_jiesuan);
		waitFor(() -> settle.isFinishing());
		JSONObject order = api("order/goods_order_details", "trade_sn", settle.getIntent().getStringExtra("trade_sn"))
				.getJSONObject("data");
		assertEquals("货到付款", order.getString("payment"));
		assertEquals("1", order.getString("status"));
		assertEquals("上海市浦东新区长寿路100号", order.getString("address"));
		resume(index);
		assertTrue(notices().isEmpty());
	}

	// The address row opens the address list as a chooser; a tap on a row brings its address back.
	@Test
	public void chooseDeliveryAddress() throws Exception {
		SettlementCenterActivity settle = checkOut();
		chooseAddress(settle);
		assertEquals("上海市浦东新区长寿路100号",
				((TextView) settle.findViewById(R.id.txt_jiesuan_shouhuodizhi)).getText().toString());
	}

	// 31 days from today and 3 slots; the moved slot and the day are shown.
	@Test
	public void chooseDeliveryTime() throws Exception {
		SettlementCenterActivity settle = checkOut();
		AlertDialog dialog = chooseTime(settle);
		String today = new SimpleDateFormat("MM-dd").format(new Date());
		String[] days = ((NumberPicker) dialog.findViewById(R.id.np_date)).getDisplayedValues();
		assertEquals(31, days.length);
		assertTrue(days[0].startsWith(today));
		assertEquals(Arrays.asList("12:00-14:00", "14:00-16:00", "16:00-18:00"),
				Arrays.asList(((NumberPicker) dialog.findViewById(R.id.np_hour)).getDisplayedValues()));
		assertEquals(days[0] + " 16:00-18:00", ((TextView) settle.findViewById(R.id.textchoosetime)).getText().toString());
	}

	// Invoice head, title and remark come back (110) and are shown; the invoice screen keeps them.
	@Test
	public void invoiceAndRemark() throws Exception {
		SettlementCenterActivity settle = checkOut();
		chooseInvoice(settle, R.id.rb_person, R.id.et_person_unit, "李四", "少放辣");
		assertEquals("个人 李四 备注：少放辣", ((TextView) settle.findViewById(R.id.txt_jiesuan_fapiao)).getText().toString());
		click(settle, R.id.rl_fapiao);
		BillRemarkActivity bill = next(settle, BillRemarkActivity.class);
		assertTrue(((RadioButton) bill.findViewById(R.id.rb_person)).isChecked());
		assertEquals("李四", ((TextView) bill.findViewById(R.id.et_person_unit)).getText().toString());
		assertEquals("少放辣", ((TextView) bill.findViewById(R.id.et_bill_remark)).getText().toString());
	}
}
