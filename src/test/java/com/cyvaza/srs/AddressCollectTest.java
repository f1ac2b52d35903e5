package com.cyvaza.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvaza.srs.hd.ShangJiaActivity;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.my.AddAddressActivity;
import com.cyvaza.srs.my.MyAddressActivity;
import com.cyvaza.srs.my.MyCollectActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The my tab's addresses and collections. */
public class AddressCollectTest extends AppTestBase {

	/** The address screen lists the server's addresses, the default one marked. */
	@Test
	public void listAddresses() throws Exception {
		login();
		ListView list = addressList(addressScreen());
		List<String> row = texts(row(list, 0));
		assertEquals("张三", row.get(0));
		assertTrue(row.contains("13800138000"));
		assertTrue(row.contains("(默认)"));
		assertTrue(row.contains("上海市浦东新区长寿路100号"));
	}

	/** A new address is kept on the server and listed when the form closes. */
	@Test
	public void addAddress() throws Exception {
		login();
		MyAddressActivity addresses = addressScreen();
		ListView list = addressList(addresses);
		click(addresses, R.id.btn_addAddress);
		AddAddressActivity add = next(addresses, AddAddressActivity.class);
		type(add, R.id.et_detail_address, "南京西路1号");
		type(add, R.id.et_takername, "李四");
		type(add, R.id.et_takerphone, "13912345678");
		click(add, R.id.address_save);
		waitFor(() -> add.isFinishing());
		assertEquals(100, shadowOf(add).getResultCode());
		answer(addresses, add);
		waitFor(() -> rows(list) == 2);
		assertTrue(texts(row(list, 1)).containsAll(Arrays.asList("李四", "13912345678", "上海市南京西路1号")));
	}

	/** Address form checks: address, name and phone are required, in that order. */
	@Test
	public void addAddressChecksItsFields() throws Exception {
		login();
		MyAddressActivity addresses = addressScreen();
		click(addresses, R.id.btn_addAddress);
		AddAddressActivity add = next(addresses, AddAddressActivity.class);
		click(add, R.id.address_save);
		assertEquals("详细地址不能为空，请重新输入", toast());
		type(add, R.id.et_detail_address, "南京西路1号");
		click(add, R.id.address_save);
		assertEquals("收货人姓名不能为空，请重新输入", toast());
		type(add, R.id.et_takername, "李四");
		click(add, R.id.address_save);
		assertEquals("收货人联系电话不能为空，请重新输入", toast());
		api("user/logout"); // the server refuses the next address
		type(add, R.id.et_takerphone, "13912345678");
		click(add, R.id.address_save);
		waitFor(() -> "请登录".equals(toast()));
		assertFalse(add.isFinishing());
	}

	/** A row swiped left shows 删除, which deletes the address on the server. */
	@Test
	public void swipeToDeleteAddress() throws Exception {
		login();
		api("user/add_address", "name", "李四", "mobile", "13912345678", "city_id", "3", "address", "南京西路1号");
		ListView list = addressList(addressScreen());
		waitFor(() -> rows(list) == 2);
		View row = row(list, 1);
		swipe(row, 300, 100);
		assertTrue(row.getScrollX() > 0);
		click(row, R.id.item_delete);
		waitFor(() -> "删除成功！".equals(toast()) && rows(list) == 1);
		assertEquals("张三", texts(row(list, 0)).get(0));
	}

	/** A tap and 确定 makes a row the default; a tap and 取消 on the default clears it. */
	@Test
	public void setAndClearDefaultAddress() throws Exception {
		login();
		api("user/add_address", "name", "李四", "mobile", "13912345678", "city_id", "3", "address", "南京西路1号");
		ListView list = addressList(addressScreen());
		waitFor(() -> rows(list) == 2);
		tap(row(list, 1));
		dialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> rows(list) == 2 && texts(row(list, 0)).contains("(默认)") && texts(row(list, 0)).contains("李四"));
		assertFalse(texts(row(list, 1)).contains("(默认)"));
		tap(row(list, 0));
		dialog(AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> rows(list) == 2 && !texts(row(list, 0)).contains("(默认)") && !texts(row(list, 1)).contains("(默认)"));
	}

	/** Default address checks: 确定 on the default row and 取消 on another row change nothing. */
	@Test
	public void defaultDialogRefusesNoOps() throws Exception {
		login();
		api("user/add_address", "name", "李四", "mobile", "13912345678", "city_id", "3", "address", "南京西路1号");
		ListView list = addressList(addressScreen());
		waitFor(() -> rows(list) == 2);
		tap(row(list, 0));
		dialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("已经是默认地址", toast());
		tap(row(list, 1));
		dialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("不是默认地址,不能取消", toast());
		assertTrue(texts(row(list, 0)).contains("(默认)"));
	}

	/** The collections list its stores with their distance, loads a second page and opens a store. */
	@Test
	public void collectionsPageAndOpenStore() throws Exception {
		login();
		for (int store = 1; store <= 7; store++) {
			api("user/add_collection", "store_id", "" + store);
		}
		MyCollectActivity collect = collectScreen();
		ListView list = (ListView) collect.findViewById(R.id.listview_collect);
		waitFor(() -> rows(list) == 6);
		List<String> first = texts(row(list, 0));
		assertEquals("甜蜜时光甜品站", first.get(0));
		assertTrue(first.contains("1.3km"));
		click(collect, R.id.xlistview_footer_content);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> rows(list) == 7);
		assertEquals("老弄堂本帮菜", texts(row(list, 6)).get(0));
		list.performItemClick(row(list, 6), 7, 7);
		ShangJiaActivity store = next(collect, ShangJiaActivity.class);
		assertEquals("1", store.getIntent().getStringExtra("store_id"));
		waitFor(() -> texts(store.getWindow().getDecorView()).contains("老弄堂本帮菜"));
	}

	/** 编辑, a picked row and 删除 remove the collection on the server. */
	@Test
	public void removeCollection() throws Exception {
		login();
		api("user/add_collection", "store_id", "1");
		api("user/add_collection", "store_id", "2");
		MyCollectActivity collect = collectScreen();
		ListView list = (ListView) collect.findViewById(R.id.listview_collect);
		waitFor(() -> rows(list) == 2);
		click(collect, R.id.rl_login_menu_top);
		assertEquals(View.VISIBLE, collect.findViewById(R.id.btn_delete).getVisibility());
		click(row(list, 0), R.id.radiobutton);
		click(collect, R.id.btn_delete);
		assertEquals("删除成功", toast());
		waitFor(() -> rows(list) == 1);
		assertEquals("老弄堂本帮菜", texts(row(list, 0)).get(0));
		click(collect, R.id.login_city_top_layout);
		MyCollectActivity again = collectScreen();
		ListView list2 = (ListView) again.findViewById(R.id.listview_collect);
		waitFor(() -> rows(list2) == 1);
	}

	/** Collection delete check: 删除 with no row picked asks for one. */
	@Test
	public void removeCollectionNeedsARow() throws Exception {
		login();
		api("user/add_collection", "store_id", "1");
		MyCollectActivity collect = collectScreen();
		ListView list = (ListView) collect.findViewById(R.id.listview_collect);
		waitFor(() -> rows(list) == 1);
		click(collect, R.id.rl_login_menu_top);
		click(collect, R.id.btn_delete);
		assertEquals("请选择要删除的数据", toast());
		settle();
		assertEquals(1, rows(list));
	}

	private IndexFragment index;

	private MyAddressActivity addressScreen() {
		return myTabEntry(R.id.my_address, MyAddressActivity.class);
	}

	private MyCollectActivity collectScreen() {
		return myTabEntry(R.id.my_collect, MyCollectActivity.class);
	}

	/** Starts the app (once), opens the my tab and taps one of its entries. */
	private <T extends Activity> T myTabEntry(int entry, Class<T> screen) {
		if (index == null) {
			index = startApp();
			((ViewGroup) index.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
			settle();
		}
		click(index.getSupportFragmentManager().findFragmentByTag("tab4").getView(), entry);
		return next(index, screen);
	}

	private ListView addressList(MyAddressActivity addresses) {
		ListView list = (ListView) addresses.findViewById(R.id.listview_address);
		waitFor(() -> rows(list) > 0);
		return list;
	}

	/** The rows the list's adapter holds (without the list's header and footer). */
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? 0 : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
	}

	/** The view the list shows for row i (position i + 1, after the header). */
	private static View row(ListView list, int i) {
		list.layout(0, 0, 480, 3000);
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** A finger put down at x = from and lifted at x = to. */
	private static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View v) {
		swipe(v, 200, 200);
	}

	/** Taps a button of the dialog shown. */
	private static void dialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
