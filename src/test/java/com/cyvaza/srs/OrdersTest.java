/*
 * Tests for the my orders screen and the order detail and rating screens. The orders come either
 * straight from api calls (goodsOrder, order/add_service_order) or from driving the checkout and
 * service booking screens. myOrders opens the list from the my tab. rows counts data rows without
 * an XListView's header and footer, touch sends a down and up pair that acts as a tap or a swipe,
 * and pickTime sets a time slot in the dialog. Lists fill from server replies, so the tests poll
 * with waitFor and then settle before reading rows. Afterwards they query the server with api to
 * confirm that deletes and comments reached it.
 */
package com.cyvaza.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyvaza.srs.gouwuche.BillRemarkActivity;
import com.cyvaza.srs.gouwuche.SettlementCenterActivity;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.main.cywm.FoodDetails;
import com.cyvaza.srs.main.jz.IndexJzActivity;
import com.cyvaza.srs.main.jz.IndexJzListview;
import com.cyvaza.srs.my.GoodsAppriseActivity;
import com.cyvaza.srs.my.GoodsOrderDetailActivity;
import com.cyvaza.srs.my.MyAddressActivity;
import com.cyvaza.srs.my.MyOrderActivity;
import com.cyvaza.srs.my.OrderAppriseActivity;
import com.cyvaza.srs.my.ServiceOrderDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


/** My orders, their details and rating, for orders the checkout and booking screens made. */
public class OrdersTest extends AppTestBase {


	/** Buys 2 of goods 101 and settles it cash on delivery; returns the trade_sn. */
	private String goodsOrder() throws Exception {
		// order/buy_goods returns the new trade_sn under data. The goods JSON asks for quantity 2
		// of id 101, which the list test later shows as 2份 and ￥76.0 (2 × 38.00).
		String sn = api("order/buy_goods", "goods", "[{\"id\":\"101\",\"nums\":\"2\"}]").getJSONObject("data")
				.getString("trade_sn");
		api("order/settle_order", "trade_sn", sn, "payment", "货到付款", "delivery_time", "06-01 星期一 12:00-14:00",
				"address", "长寿路100号", "contactname", "张三", "telephone", "13800138000");
		return sn;
	}

	private MyOrderActivity myOrders(IndexFragment index) {
		((TabWidget) index.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		settle();
		// The my tab's order row is clicked only after settle, so the fragment tagged tab4 has its
		// view.
		click(index.getSupportFragmentManager().findFragmentByTag("tab4").getView(), R.id.my_order);
		return next(index, MyOrderActivity.class);
	}

	/** Rows in a list, without an XListView's header and footer. */
	private static int rows(ListView list) {
		// When an XListView has a header or footer, its adapter is wrapped in a
		// HeaderViewListAdapter whose count includes them. Unwrapping counts only the data rows.
		// Before the first load the adapter may be null, which counts as 0.
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}

	private void waitForRows(final ListView list, final int n) {
		// Polls until the list has exactly n data rows, then settles so the rows are laid out
		// before getChildAt reads them.
		waitFor(() -> rows(list) == n);
		settle();
	}

	/** A finger on a row: down at fromX, up at toX (a tap when they are close, else a swipe). */
	private void touch(ListView list, int position, float fromX, float toX) {
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Both events share down time t, and the up comes 100 ms later. touch(list, 0, 300, 100)
		// drags 200 px to the left, a swipe, while equal fromX and toX make a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
		settle();
	}

	private void tapItem(ListView list, int position) {
		// The position is also passed as the item id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks the last time slot of today in the time dialog that the tap opened. */
	private void pickTime() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker hour = (NumberPicker) d.findViewById(R.id.np_hour);
		// setValue does not notify the change listener, so the listener is called by hand with the
		// move from value 1 to 2. This makes the dialog update its slot before OK is pressed.
		hour.setValue(2);
		shadowOf(hour).getOnValueChangeListener().onValueChange(hour, 1, 2);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void myOrdersListsBothKindsAndSwipeDeletes() throws Exception {
		login();
		goodsOrder();
		api("order/add_service_order", "type", "16", "title", "保洁", "contactname", "李四", "telephone",
				"13900000000", "address", "长寿路1号", "usernote", "", "service_time", "06-02 星期二 14:00-16:00");
		IndexFragment index = startApp();
		MyOrderActivity orders = myOrders(index);
		ListView goods = (ListView) orders.findViewById(R.id.horizontallistview_goodsorder);
		waitForRows(goods, 1);
		// The cash-on-delivery order shows 待配送, its store, 2份, and ￥76.0, which is 2 × 38.0.
		assertTrue(texts(goods).containsAll(java.util.Arrays.asList("待配送", "老弄堂本帮菜", "2份", "￥76.0")));
		// A 200 px swipe to the left scrolls the row open, which shows its delete button.
		touch(goods, 0, 300, 100);
		assertTrue(goods.getChildAt(0).getScrollX() > 0);
		click(goods.getChildAt(0), R.id.shopitem_delete);
		waitForRows(goods, 0);
		// The server list being empty proves the delete reached the server and not only the
		// screen.
		assertEquals(0, api("order/goods_order_lists", "page", "1").getJSONObject("data").getJSONArray("list").length());

		// The service orders are in a second list, shown after this button is clicked.
		click(orders, R.id.btn_serviceorder);
		ListView services = (ListView) orders.findViewById(R.id.listview_serviceorder);
		waitForRows(services, 1);
		assertTrue(texts(services).containsAll(java.util.Arrays.asList("待服务", "保洁", "李四", "06-02 星期二 14:00-16:00")));
		touch(services, 0, 300, 100);
		assertTrue(services.getChildAt(0).getScrollX() > 0);
		click(services.getChildAt(0), R.id.servicesorder_delete);
		waitForRows(services, 0);
		assertEquals(0, api("order/service_order_lists", "page", "1").getJSONObject("data").getJSONArray("list").length());
	}

	@Test
	public void goodsOrderDetailsShowWhatTheCheckoutSubmitted() throws Exception {
		login();
		IndexFragment index = startApp();
		// home → 餐饮外卖 → first store → first dish → 立即购买
		click(IndexFragment.fragmentStack.get(0).currentActivity().getView(), R.id.lincywm);
		ListView stores = (ListView) IndexFragment.fragmentStack.get(0).currentActivity().getView()
				.findViewById(R.id.listview_cywm_zy);
		waitFor(() -> rows(stores) > 0);
		settle();
		tapItem(stores, 1);
		ListView dishes = (ListView) IndexFragment.fragmentStack.get(0).currentActivity().getView()
				.findViewById(R.id.cywm_menu_list);
		waitFor(() -> rows(dishes) > 0);
		settle();
		tapItem(dishes, 1);
		FoodDetails food = next(index, FoodDetails.class);
		// The dish title is taken from the detail screen's intent so it can be found later in the
		// order detail's goods list.
		String dish = food.getIntent().getStringExtra("title");
		click(food, R.id.food_detail_btnbuynow);
		waitFor(() -> shadowOf(food).peekNextStartedActivity() != null);
		SettlementCenterActivity checkout = next(food, SettlementCenterActivity.class);
		// address from the address book, a time slot, a company invoice with a note, Alipay
		click(checkout, R.id.rl_address);
		MyAddressActivity book = next(checkout, MyAddressActivity.class);
		ListView addresses = (ListView) book.findViewById(R.id.listview_address);
		waitFor(() -> rows(addresses) > 0);
		settle();
		// Equal from and to coordinates make this a tap on address row 1.
		touch(addresses, 1, 200, 200);
		answer(checkout, book);
		click(checkout, R.id.textchoosetime);
		pickTime();
		// The chosen slot is read back from the screen, so the detail can be compared with
		// whatever the dialog produced.
		String time = text(checkout, R.id.textchoosetime);
		click(checkout, R.id.rl_fapiao);
		BillRemarkActivity bill = next(checkout, BillRemarkActivity.class);
		click(bill, R.id.rb_unit);
		type(bill, R.id.et_bill_unit, "某某公司");
		type(bill, R.id.et_bill_remark, "不要辣");
		click(bill, R.id.rl_login_menu_top);
		answer(checkout, bill);
		click(checkout, R.id.rb_jiesuan_zhifubao);
		click(checkout, R.id.btn_jiesuan);
		waitFor(() -> checkout.isFinishing());
		assertEquals("订单提交成功", toast());

		MyOrderActivity orders = myOrders(index);
		ListView goods = (ListView) orders.findViewById(R.id.horizontallistview_goodsorder);
		waitForRows(goods, 1);
		// Paid by Alipay, this order lists as 待付款, whereas the cash-on-delivery orders above list
		// as 待配送.
		assertTrue(texts(goods).contains("待付款"));
		touch(goods, 0, 200, 200);
		GoodsOrderDetailActivity detail = next(orders, GoodsOrderDetailActivity.class);
		// The detail fields fill from a server reply, so the test waits until the payment text is
		// present.
		waitFor(() -> text(detail, R.id.txt_payment).length() > 0);
		assertEquals("支付宝支付", text(detail, R.id.txt_payment));
		assertEquals(time, text(detail, R.id.txt_deliverytime));
		assertEquals(text(checkout, R.id.txt_jiesuan_shouhuodizhi), text(detail, R.id.txt_deliveryaddress));
		// The company invoice is shown with the prefix 单位 before the company name.
		assertEquals("单位 某某公司", text(detail, R.id.txt_invoice_head));
		assertEquals("不要辣", text(detail, R.id.txt_usernote));
		// the total (its view shares its id with the goods lines' price) and the goods line
		assertTrue(texts(detail.getWindow().getDecorView()).contains(text(checkout, R.id.txt_jiesuan_yingfujine)));
		assertTrue(texts(detail.findViewById(R.id.listview_orderdetail)).contains(dish));
	}

	@Test
	public void serviceOrderDetailsShowTheBooking() throws Exception {
		login();
		IndexFragment index = startApp();
		// home → 家政 → first service → booking form
		click(IndexFragment.fragmentStack.get(0).currentActivity().getView(), R.id.linjz);
		IndexJzListview services = next(index, IndexJzListview.class);
		ListView kinds = (ListView) services.findViewById(R.id.jz_sy_listview);
		waitFor(() -> rows(kinds) > 0);
		settle();
		tapItem(kinds, 0);
		IndexJzActivity form = next(services, IndexJzActivity.class);
		// The form's title is kept, since the detail screen must show it as the service type.
		String title = text(form, R.id.login_title_top);
		type(form, R.id.jz_edit_name, "王五");
		type(form, R.id.jz_edit_phone, "13700000000");
		type(form, R.id.jz_edit_address, "长寿路2号");
		type(form, R.id.jz_edit_remarks, "带工具");
		click(form, R.id.textchoosetime);
		pickTime();
		String time = text(form, R.id.textchoosetime);
		click(form, R.id.jz_submit_orders);
		waitFor(() -> form.isFinishing());
		assertEquals("预约成功", toast());

		MyOrderActivity orders = myOrders(index);
		click(orders, R.id.btn_serviceorder);
		ListView list = (ListView) orders.findViewById(R.id.listview_serviceorder);
		waitForRows(list, 1);
		touch(list, 0, 200, 200);
		ServiceOrderDetailActivity detail = next(orders, ServiceOrderDetailActivity.class);
		waitFor(() -> text(detail, R.id.txt_customername).length() > 0);
		assertEquals("王五", text(detail, R.id.txt_customername));
		assertEquals("13700000000", text(detail, R.id.txt_customerphone));
		assertEquals("长寿路2号", text(detail, R.id.txt_customeraddress));
		assertEquals("带工具", text(detail, R.id.txt_usernote));
		assertEquals(title, text(detail, R.id.txt_servicetype));
		assertEquals(time, text(detail, R.id.txt_doortime));
		// A new booking has the status 待服务, as in the list test.
		assertEquals("待服务", text(detail, R.id.txt_status));
	}

	@Test
	public void rateAnOrdersGoods() throws Exception {
		login();
		goodsOrder();
		IndexFragment index = startApp();
		MyOrderActivity orders = myOrders(index);
		ListView goods = (ListView) orders.findViewById(R.id.horizontallistview_goodsorder);
		waitForRows(goods, 1);
		click(goods.getChildAt(0), R.id.btn_apprise_pingjia);
		OrderAppriseActivity order = next(orders, OrderAppriseActivity.class);
		ListView items = (ListView) order.findViewById(R.id.listview_orderapprise);
		waitForRows(items, 1);
		// 红烧肉 is goods 101, the only line of the order goodsOrder made.
		assertTrue(texts(items).contains("红烧肉"));
		tapItem(items, 0);
		GoodsAppriseActivity rate = next(order, GoodsAppriseActivity.class);
		click(rate, R.id.btn_submitapprise);
		// An empty comment is rejected with a toast, and the screen stays open for the next
		// attempt.
		assertEquals("评论内容不能为空，请重新输入", toast());
		((RatingBar) rate.findViewById(R.id.ratingbar)).setRating(4);
		type(rate, R.id.txt_ordergoods1, "很好吃");
		click(rate, R.id.btn_submitapprise);
		waitFor(() -> rate.isFinishing());
		assertEquals("评论成功", toast());
		JSONArray list = api("appraise/comment_lists", "id", "101", "page", "1").getJSONObject("data")
				.getJSONArray("list");
		assertEquals("很好吃", list.getJSONObject(0).getString("content"));
		assertEquals(4.0, list.getJSONObject(0).getDouble("score"), 0);
		// a comment the server refuses keeps the screen and its text
		tapItem(items, 0);
		GoodsAppriseActivity again = next(order, GoodsAppriseActivity.class);
		// Logging out on the server ends the token, so the next comment is refused. The toast
		// asserted below is the one shown on that failure.
		api("user/logout");
		type(again, R.id.txt_ordergoods1, "还不错");
		click(again, R.id.btn_submitapprise);
		waitFor(() -> "评论失败，请检查网络状态".equals(toast()));
		assertTrue(!again.isFinishing());
	}

	/** The order list and details with a large order: 1000 x 红烧肉 (38.00) shows ￥38000.0 in the list and the details. */
	@Test
	public void largeOrderAmountsShowInFull() throws Exception {
		login();
		// 1000 × 38.00 = 38000.00. As a double in the range Java prints in plain notation (below
		// 10^7), it prints as 38000.0, so the list shows ￥38000.0 and not an exponent form.
		String sn = api("order/buy_goods", "goods", "[{\"id\":\"101\",\"nums\":\"1000\"}]").getJSONObject("data")
				.getString("trade_sn");
		api("order/settle_order", "trade_sn", sn, "payment", "货到付款", "delivery_time", "06-01 星期一 12:00-14:00",
				"address", "长寿路100号", "contactname", "张三", "telephone", "13800138000");
		MyOrderActivity orders = myOrders(startApp());
		ListView goods = (ListView) orders.findViewById(R.id.horizontallistview_goodsorder);
		waitForRows(goods, 1);
		assertTrue(texts(goods).contains("￥38000.0"));
		touch(goods, 0, 200, 200);
		GoodsOrderDetailActivity detail = next(orders, GoodsOrderDetailActivity.class);
		waitFor(() -> text(detail, R.id.txt_payment).length() > 0);
		settle();
		assertTrue(texts(detail.findViewById(R.id.listview_orderdetail)).contains("￥38000.0"));
		// The amount must appear at least twice on the detail screen: in the goods line and in the
		// order total.
		assertTrue(texts(detail.getWindow().getDecorView()).stream().filter("￥38000.0"::equals).count() >= 2);
	}
}
