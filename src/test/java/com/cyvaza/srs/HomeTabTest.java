package com.cyvaza.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvaza.srs.main.Fragment1;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.main.IndexKfActivity;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.main.blsc.BlsccommomItemActivity;
import com.cyvaza.srs.main.blsc.IndexBldActivity;
import com.cyvaza.srs.main.blsc.IndexBldActivityItem;
import com.cyvaza.srs.main.blsc.IndexBlscActivity;
import com.cyvaza.srs.main.blsc.IndexXxspActivity;
import com.cyvaza.srs.main.cywm.CywmDetails;
import com.cyvaza.srs.main.cywm.IndexCywm;
import com.cyvaza.srs.main.ggys.IndexYsActivity;
import com.cyvaza.srs.main.ggys.IndexYsListview;
import com.cyvaza.srs.main.jz.IndexJzActivity;
import com.cyvaza.srs.main.jz.IndexJzListview;
import com.cyvaza.srs.main.xhdg.FlowercakeHfxy;
import com.cyvaza.srs.main.xhdg.IndexXhdg;
import com.cyvaza.srs.main.xy.IndexXyActivity;
import com.cyvaza.srs.main.xy.IndexXyListview;
import com.cyvaza.srs.my.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The home tab's jobs, from the app's start through a user's taps, against the server replacement. */
public class HomeTabTest extends AppTestBase {

	/** City, top left: province popup, then city popup; the city becomes the title and the stores' area. */
	@Test
	public void choosesCity() {
		startApp();
		Fragment1 home = (Fragment1) top();
		waitFor(() -> home.city_list.size() > 0);
		click(home.getView(), R.id.login_city_top_layout);
		ListView provinces = popupList(R.id.city_listview_popu);
		assertEquals(Arrays.asList("北京市", "天津市", "上海市", "广东省", "江苏省"), rows(provinces));
		provinces.performItemClick(null, 0, 0);
		ListView cities = popupList(R.id.city_listview_popu_info);
		assertEquals(Arrays.asList("北京市", "朝阳区", "海淀区"), rows(cities));
		cities.performItemClick(null, 1, 0);
		assertEquals("朝阳区", ((TextView) home.getView().findViewById(R.id.login_city_name)).getText().toString());
		assertEquals("101", MyApplication.cityId);
		// the restaurants now come from that area
		click(home.getView(), R.id.lincywm);
		ListView stores = listIn(IndexCywm.class, R.id.listview_cywm_zy, 1);
		assertEquals(1, rows(stores).size());
		assertTrue(rows(stores).get(0).contains("京味炸酱面"));
	}

	/** After the banner has turned a page, a tap on it opens that poster's store. */
	@Test
	public void opensStoreFromBanner() {
		startApp();
		ViewPager pager = (ViewPager) top().getView().findViewById(R.id.whatsnew_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		idle(2700); // the banner turns to page 1 by itself
		assertEquals(1, pager.getCurrentItem());
		tap(pager);
		ListView goods = listIn(FlowercakeHfxy.class, R.id.list_flowercake_hfxy, 1);
		assertEquals("鲜花满城", title(top().getView()));
		assertTrue(String.join("|", rows(goods)).contains("19枝粉玫瑰"));
	}

	/** 客服 opens the customer service page; a tap on the number calls it. */
	@Test
	public void callsCustomerService() {
		IndexFragment index = startApp();
		click(top().getView(), R.id.rl_login_menu_top);
		IndexKfActivity kf = next(index, IndexKfActivity.class);
		String number = ((TextView) kf.findViewById(R.id.index_kefu_phonenum)).getText().toString();
		click(kf, R.id.index_kefu_phonenum);
		Intent call = shadowOf(kf).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	/** Restaurants: the stores with load-more, the category popup filters them, a store opens its page. */
	@Test
	public void browsesRestaurants() {
		startApp();
		click(top().getView(), R.id.lincywm);
		ListView stores = listIn(IndexCywm.class, R.id.listview_cywm_zy, 6);
		View page = top().getView();
		ViewPager banner = (ViewPager) page.findViewById(R.id.whatsnew_viewpager_cywm);
		waitFor(() -> banner.getAdapter() != null);
		loadMore(stores);
		waitFor(() -> rows(stores).size() == 8);
		click(page, R.id.rl_login_menu_top);
		ListView menu = popupList(R.id.cywm_menu_listview);
		waitFor(() -> menu.getAdapter().getCount() == 4);
		assertEquals("中式快餐", rows(menu).get(0));
		menu.performItemClick(null, 0, 0);
		waitFor(() -> rows(stores).size() == 2);
		assertTrue(rows(stores).get(0).contains("老弄堂本帮菜"));
		tapRow(stores, 0);
		ListView goods = listIn(CywmDetails.class, R.id.cywm_menu_list, 1);
		assertEquals("老弄堂本帮菜", title(top().getView()));
		assertTrue(rows(goods).get(0).contains("红烧肉"));
	}

	/** Flowers and cakes: banner, stores, category popup; a store opens its page. */
	@Test
	public void browsesFlowersAndCakes() {
		startApp();
		click(top().getView(), R.id.linxhdg);
		ListView stores = listIn(IndexXhdg.class, R.id.listcontent, 6);
		View page = top().getView();
		assertTrue(((ViewPager) page.findViewById(R.id.whatsnew_viewpager2)).getAdapter() != null);
		loadMore(stores); // the last page: nothing more to pull
		waitFor(() -> rows(stores).size() == 7);
		assertFalse((Boolean) ReflectionHelpers.getField(stores, "mEnablePullLoad"));
		click(page, R.id.rl_login_menu_top);
		ListView menu = popupList(R.id.cywm_menu_listview);
		waitFor(() -> menu.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("鲜花", "蛋糕", "绿植盆栽"), rows(menu));
		menu.performItemClick(null, 1, 0);
		waitFor(() -> rows(stores).size() == 2);
		tapRow(stores, 0);
		ListView goods = listIn(FlowercakeHfxy.class, R.id.list_flowercake_hfxy, 1);
		assertEquals("甜心蛋糕房", title(top().getView()));
		assertTrue(rows(goods).get(0).contains("8寸水果蛋糕"));
	}

	/** The convenience mall's first tile: banner, stores, category popup; a store opens its goods. */
	@Test
	public void browsesConvenienceMall() {
		IndexFragment index = startApp();
		click(top().getView(), R.id.linblsc);
		IndexBlscActivity mall = next(index, IndexBlscActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(mall, R.id.linbld);
		IndexBldActivity bld = next(mall, IndexBldActivity.class);
		assertEquals("便利店", title(bld.getWindow().getDecorView()));
		ListView stores = (ListView) bld.findViewById(R.id.listcontent);
		waitFor(() -> rows(stores).size() == 6);
		assertTrue(((ViewPager) bld.findViewById(R.id.whatsnew_viewpager_bld)).getAdapter() != null);
		click(bld, R.id.rl_login_menu_top);
		ListView menu = popupList(R.id.cywm_menu_listview);
		waitFor(() -> menu.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("24小时便利店", "社区超市"), rows(menu));
		menu.performItemClick(null, 1, 0);
		waitFor(() -> rows(stores).size() == 6);
		loadMore(stores); // page 2 of 社区超市
		waitFor(() -> rows(stores).size() == 7);
		assertTrue(rows(stores).get(6).contains("便捷社区超市"));
		tapRow(stores, 0);
		IndexBldActivityItem store = next(bld, IndexBldActivityItem.class);
		ListView goods = (ListView) store.findViewById(R.id.blsc_list_info);
		waitFor(() -> rows(goods).size() > 0);
		assertEquals("惠民社区超市", title(store.getWindow().getDecorView()));
		assertTrue(rows(goods).get(0).contains("瓜子"));
	}

	/** A mall tile lists one category's goods across the city's stores; a row opens the goods. */
	@Test
	public void browsesMallCategoryGoods() {
		IndexFragment index = startApp();
		click(top().getView(), R.id.linblsc);
		IndexBlscActivity mall = next(index, IndexBlscActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(mall, R.id.linxxsp);
		IndexXxspActivity xxsp = next(mall, IndexXxspActivity.class);
		assertEquals("休闲食品", title(xxsp.getWindow().getDecorView()));
		ListView goods = (ListView) xxsp.findViewById(R.id.blsc_common_goods_info);
		waitFor(() -> rows(goods).size() == 6);
		// goods of several stores: 好邻居便利店's crisps, 全天便利's nuts
		assertTrue(rows(goods).get(0).contains("原味薯片"));
		assertTrue(rows(goods).get(2).contains("坚果大礼包"));
		tapRow(goods, 2);
		BlsccommomItemActivity item = next(xxsp, BlsccommomItemActivity.class);
		waitFor(() -> texts(item.getWindow().getDecorView()).contains("商品名称:坚果大礼包"));
	}

	/** The mall tile check: a tile tapped before the categories arrived hands an empty catid, and the goods screen says so. */
	@Test
	public void mallGoodsWithoutCategory() {
		Intent tile = new Intent(app(), IndexXxspActivity.class).putExtra("catid", "").putExtra("catname", "");
		Robolectric.buildActivity(IndexXxspActivity.class, tile).setup();
		waitFor(() -> "参数为空".equals(toast()));
	}

	/** The three service lists open their booking forms; a booking is kept on the server. */
	@Test
	public void booksHomeService() throws Exception {
		login();
		IndexFragment index = startApp();
		int[] tiles = { R.id.linjz, R.id.linxy, R.id.linggyh };
		Class<?>[] lists = { IndexJzListview.class, IndexXyListview.class, IndexYsListview.class };
		Class<?>[] forms = { IndexJzActivity.class, IndexXyActivity.class, IndexYsActivity.class };
		List<String> firsts = new ArrayList<String>();
		IndexJzActivity form = null;
		for (int i = 0; i < 3; i++) {
			click(top().getView(), tiles[i]);
			@SuppressWarnings("unchecked")
			Activity list = next(index, (Class<Activity>) lists[i]);
			ListView rows = (ListView) list.findViewById(R.id.jz_sy_listview);
			waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
			firsts.add(rows(rows).get(0));
			rows.performItemClick(null, 0, 0);
			@SuppressWarnings("unchecked")
			Activity f = next(list, (Class<Activity>) forms[i]);
			assertEquals(firsts.get(i), title(f.getWindow().getDecorView()));
			form = (IndexJzActivity) f;
		}
		assertEquals(Arrays.asList("日常保洁", "衣物干洗", "名片印刷"), firsts);
		type(form, R.id.jz_edit_name, "李四");
		type(form, R.id.jz_edit_phone, "13900001111");
		type(form, R.id.jz_edit_address, "长寿路1号");
		type(form, R.id.jz_edit_remarks, "请带名片样本");
		click(form, R.id.textchoosetime);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker hours = (NumberPicker) picker.findViewById(R.id.np_hour);
		drag(hours);
		set(picker);
		String time = ((TextView) form.findViewById(R.id.textchoosetime)).getText().toString();
		assertTrue(time, time.length() > 0);
		click(form, R.id.jz_submit_orders);
		IndexJzActivity done = form;
		waitFor(() -> done.isFinishing());
		assertEquals("预约成功", toast());
		JSONObject order = serviceOrders().getJSONObject(0);
		assertEquals("141", order.getString("type"));
		assertEquals("名片印刷", order.getString("title"));
		assertEquals("李四", order.getString("contactname"));
		assertEquals(time, order.getString("service_time"));
	}

	/** The booking checks: no time chosen, then the time the untouched picker shows; no phone; a logged-out user. */
	@Test
	public void bookingChecks() {
		IndexFragment index = startApp();
		click(top().getView(), R.id.linjz);
		IndexJzListview list = next(index, IndexJzListview.class);
		ListView rows = (ListView) list.findViewById(R.id.jz_sy_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		rows.performItemClick(null, 0, 0);
		IndexJzActivity form = next(list, IndexJzActivity.class);
		type(form, R.id.jz_edit_phone, "13900001111");
		click(form, R.id.jz_submit_orders);
		assertEquals("请选择服务时间", toast());
		click(form, R.id.textchoosetime);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		set(picker);
		assertEquals(((NumberPicker) picker.findViewById(R.id.np_date)).getDisplayedValues()[0] + " 14:00-16:00",
				((TextView) form.findViewById(R.id.textchoosetime)).getText().toString());
		// a slot picked on the wheel shows its hour in the title
		click(form, R.id.textchoosetime);
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker slots = (NumberPicker) again.findViewById(R.id.np_hour);
		drag(slots);
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(slots.getDisplayedValues()[slots.getValue()].substring(0, 2)));
		String hour = DateUtils.formatDateTime(app(), at.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
		assertTrue(shadowOf(again).getTitle().toString().contains(hour.substring(0, hour.indexOf(':') + 1)));
		set(again);
		type(form, R.id.jz_edit_phone, " ");
		click(form, R.id.jz_submit_orders);
		assertEquals("联系电话不能为空，请重新输入", toast());
		type(form, R.id.jz_edit_phone, "13900001111");
		click(form, R.id.jz_submit_orders);
		next(form, LoginActivity.class);
	}

	// ------------------------------------------------------------------ helpers

	private Fragment top() {
		return IndexFragment.fragmentStack.get(0).currentActivity();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String title(View root) {
		return ((TextView) root.findViewById(R.id.login_title_top)).getText().toString();
	}

	/** Waits for a fragment of that type on top of the home tab, then for rows in its list. */
	private ListView listIn(Class<? extends Fragment> type, int listId, int atLeast) {
		waitFor(() -> type.isInstance(top()) && top().getView() != null);
		ListView list = (ListView) top().getView().findViewById(listId);
		waitFor(() -> rows(list).size() >= atLeast);
		return list;
	}

	private ListView popupList(int id) {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(id);
	}

	/** The texts of each data row (headers and footers left out). */
	private List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		if (a == null) {
			return out;
		}
		ListAdapter data = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		for (int i = 0; data != null && i < data.getCount(); i++) {
			out.add(String.join(" ", texts(data.getView(i, null, list))));
		}
		return out;
	}

	/** Taps data row i. */
	private void tapRow(ListView list, int i) {
		int pos = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's footer ("load more") and lets the delayed load run. */
	private void loadMore(ListView list) {
		ListAdapter a = list.getAdapter();
		View footer = a.getView(a.getCount() - 1, null, list);
		footer.performClick();
		idle(2100);
	}

	/** A finger tap: down and up at the same point. */
	private void tap(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drags the spinner up until it moves on by one, as a user turns it. */
	private void drag(NumberPicker picker) {
		long t = SystemClock.uptimeMillis();
		float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
		int from = picker.getValue();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		while (picker.getValue() == from && y > 0) {
			y -= 2;
			t += 20;
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the picker's 设置. */
	private void set(AlertDialog picker) {
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The logged-in user's service orders, as the server keeps them. */
	private JSONArray serviceOrders() throws Exception {
		return api("order/service_order_lists").getJSONObject("data").getJSONArray("list");
	}
}
