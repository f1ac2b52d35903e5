package com.cyvaza.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvaza.srs.bean.ShoppingDingDanInfo;
import com.cyvaza.srs.gouwuche.SettlementCenterActivity;
import com.cyvaza.srs.hd.BusessActivity;
import com.cyvaza.srs.hd.ShangJiaActivity;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.main.blsc.BlsccommomItemActivity;
import com.cyvaza.srs.main.blsc.IndexBldActivity;
import com.cyvaza.srs.main.blsc.IndexBldActivityItem;
import com.cyvaza.srs.main.blsc.IndexBlscActivity;
import com.cyvaza.srs.main.cywm.CywmDetails;
import com.cyvaza.srs.main.cywm.FoodDetails;
import com.cyvaza.srs.main.cywm.IndexCywm;
import com.cyvaza.srs.main.xhdg.FlowercakeHfxy;
import com.cyvaza.srs.main.xhdg.FlowercakeHuashu;
import com.cyvaza.srs.main.xhdg.IndexXhdg;
import com.cyvaza.srs.my.LoginActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The store page and item jobs, from the home tab through a store to an item. */
public class StoreItemTest extends AppTestBase {

	/** A flower shop lists its goods, and its menu filter narrows them to one section, nothing picked. */
	@Test
	public void storeGoodsListAndMenuFilter() throws Exception {
		startApp();
		FlowercakeHfxy store = flowerShop();
		final ListView goods = rows(store.getView(), R.id.list_flowercake_hfxy);
		assertTrue(texts(goods).contains("11枝红玫瑰"));
		row(goods, 1, R.id.linxhdg_goods_nums_add); // 11枝红玫瑰 168.00
		waitFor(() -> ReflectionHelpers.getField(store, "popupWindow") != null); // built when the menu has loaded
		click(store.getView(), R.id.rl_login_menu_top);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.xhdg_menu_listview);
		int i = texts(menu).indexOf("百合");
		menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		waitFor(() -> goods.getAdapter().getCount() == 3); // header, 香水百合花束, footer
		assertTrue(texts(goods).contains("香水百合花束"));
		assertFalse(texts(goods).contains("11枝红玫瑰"));
		row(goods, 1, R.id.linxhdg_goods_nums_add); // 香水百合花束 198.00
		assertEquals(Arrays.asList("198.0"), texts(store.getView().findViewById(R.id.flower_prcie)));
	}

	/** The menu filter in a store opened from an activity: its menu button pops up the filter too. */
	@Test
	public void activityStoreMenuFilter() throws Exception {
		IndexFragment index = startApp();
		ViewGroup tabs = (ViewGroup) index.findViewById(android.R.id.tabs);
		tabs.getChildAt(1).performClick();
		settle();
		Fragment activities = index.getSupportFragmentManager().findFragmentByTag("tab2");
		BusessActivity active = tap(index, rows(activities.getView(), R.id.listActivity), 1, BusessActivity.class);
		click(active, R.id.active_btn);
		ShangJiaActivity store = next(active, ShangJiaActivity.class);
		final ListView goods = rows(store.getWindow().getDecorView(), R.id.cywm_menu_list);
		settle();
		click(store, R.id.rl_login_menu_top);
		ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.cywm_menu_listview);
		int i = texts(menu).indexOf("粮油生鲜");
		menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		waitFor(() -> goods.getAdapter().getCount() == 4);
		assertTrue(texts(goods).containsAll(Arrays.asList("东北大米(5kg)", "花生油(5L)")));
		assertFalse(texts(goods).contains("瓜子"));
	}

	/** A restaurant's introduction tab shows the server's store details. */
	@Test
	public void storeIntroduction() throws Exception {
		startApp();
		CywmDetails store = restaurant();
		click(store.getView(), R.id.cywm_btnjieshao);
		waitFor(() -> texts(store.getView()).contains("上海市浦东新区长寿路107号"));
		List<String> shown = texts(store.getView().findViewById(R.id.cywm_linear_ctjs));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("老弄堂本帮菜", "30分钟", "20",
				"配送费5元，满50元免配送费，配送范围：浦东新区", "09:00-22:00")));
	}

	/** The +/- buttons on a mall store's goods, then 结算 orders them and opens the settlement screen. */
	@Test
	public void stepperAndCheckout() throws Exception {
		login();
		IndexFragment index = startApp();
		IndexBldActivityItem store = mallStore(index);
		View root = store.getWindow().getDecorView();
		ListView goods = rows(root, R.id.blsc_list_info);
		row(goods, 2, R.id.nums_add); // 牛肉干 28.00
		row(goods, 2, R.id.nums_add);
		row(goods, 1, R.id.nums_add); // 原味薯片 6.50
		row(goods, 2, R.id.nums_minus);
		assertEquals(Arrays.asList("¥34.5"), texts(root.findViewById(R.id.blsc_prcie)));
		click(root, R.id.blsc_jiesuan);
		waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
		Intent settle = shadowOf(store).peekNextStartedActivity();
		@SuppressWarnings("unchecked")
		ShoppingDingDanInfo order = ((List<ShoppingDingDanInfo>) settle.getSerializableExtra("mCpdd_list")).get(0);
		assertEquals("3450", order.getAmount_total());
		assertEquals("3450", order.getMoney_total()); // free delivery from 30.00
		assertEquals(2, order.getShoppingDingDanArray().size());
		assertTrue(order.getTrade_sn().length() > 0);
		next(store, SettlementCenterActivity.class);
	}

	/** The heart collects a restaurant, and a second tap uncollects it, both on the server. */
	@Test
	public void collectAndUncollectStore() throws Exception {
		login();
		startApp();
		CywmDetails store = restaurant();
		click(store.getView(), R.id.cywm_btnjieshao);
		settle();
		ImageView heart = (ImageView) store.getView().findViewById(R.id.cywm_ctjs_shoucangimg);
		heart.performClick();
		waitFor(() -> collections().length() == 1);
		assertEquals("1", collections().getJSONObject(0).getString("store_id"));
		waitFor(() -> drawable(heart) == R.drawable.shoucang_select);
		heart.performClick();
		waitFor(() -> collections().length() == 0);
		waitFor(() -> drawable(heart) == R.drawable.shoucang);
	}

	/** A flower shop collected before shows the full heart on entry, and a tap uncollects it. */
	@Test
	public void collectedStoreShowsItAndUncollects() throws Exception {
		login();
		api("user/add_collection", "store_id", "11");
		startApp();
		FlowercakeHfxy store = flowerShop();
		rows(store.getView(), R.id.list_flowercake_hfxy);
		waitFor(() -> ((TextView) store.getView().findViewById(R.id.hfxy_name)).length() > 0);
		click(store.getView(), R.id.btnjieshao);
		final ImageView heart = (ImageView) store.getView().findViewById(R.id.hfxy_shoucangimg);
		waitFor(() -> drawable(heart) == R.drawable.shoucang_select);
		heart.performClick();
		waitFor(() -> collections().length() == 0);
		waitFor(() -> drawable(heart) == R.drawable.shoucang);
	}

	/** A dish's details, reviews and recommendations; a recommendation opens its own item; its share. */
	@Test
	public void itemDetailsReviewsRecommendations() throws Exception {
		login();
		startApp();
		CywmDetails store = restaurant();
		FoodDetails item = tap(store.getActivity(), rows(store.getView(), R.id.cywm_menu_list), 1, FoodDetails.class);
		View root = item.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("清炒时蔬"));
		List<String> shown = texts(root);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("商品名称:红烧肉",
				"商品介绍:红烧肉，老弄堂本帮菜出品。", "小王", "　　肉烧得很入味，肥而不腻。", "腌笃鲜", "油爆虾")));
		click(item, R.id.rl_login_menu_top);
		Intent send = shadowOf(item).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.pgyer.com/8Vbn"));
		click(item, R.id.recommend_cywm_img1);
		FoodDetails other = next(item, FoodDetails.class);
		waitFor(() -> texts(other.getWindow().getDecorView()).contains("商品名称:清炒时蔬"));
	}

	/** A flower's recommendation opens that flower with its picture (the shopImg extra). */
	@Test
	public void recommendedFlowerShowsItsPicture() throws Exception {
		startApp();
		FlowercakeHfxy store = flowerShop();
		FlowercakeHuashu item = tap(store.getActivity(), rows(store.getView(), R.id.list_flowercake_hfxy), 1,
				FlowercakeHuashu.class);
		waitFor(() -> texts(item.getWindow().getDecorView()).contains("19枝粉玫瑰"));
		click(item, R.id.recommend_img2);
		assertTrue(shadowOf(item).peekNextStartedActivity().getStringExtra("shopImg").endsWith("/img/goods_202.png"));
		FlowercakeHuashu other = next(item, FlowercakeHuashu.class);
		final ImageView picture = (ImageView) other.findViewById(R.id.flower_huashu);
		waitFor(() -> picture.getDrawable() != null);
		assertTrue(texts(other.getWindow().getDecorView()).contains("商品名称:19枝粉玫瑰"));
	}

	/** 立即购买 on a flower orders it on the server and opens the settlement screen with it. */
	@Test
	public void buyNow() throws Exception {
		login();
		startApp();
		FlowercakeHfxy store = flowerShop();
		FlowercakeHuashu item = tap(store.getActivity(), rows(store.getView(), R.id.list_flowercake_hfxy), 2,
				FlowercakeHuashu.class);
		waitFor(() -> texts(item.getWindow().getDecorView()).contains("商品名称:19枝粉玫瑰"));
		click(item, R.id.btnbuynow);
		waitFor(() -> shadowOf(item).peekNextStartedActivity() != null);
		Intent settle = shadowOf(item).peekNextStartedActivity();
		assertEquals("19枝粉玫瑰", settle.getStringExtra("title"));
		assertEquals("1", settle.getStringExtra("number"));
		assertEquals("22800", settle.getStringExtra("money_total"));
		assertEquals("0", settle.getStringExtra("freight"));
		JSONArray orders = api("order/goods_order_lists").getJSONObject("data").getJSONArray("list");
		assertEquals(settle.getStringExtra("trade_sn"), orders.getJSONObject(0).getString("trade_sn"));
		next(item, SettlementCenterActivity.class);
	}

	/** 加入购物车 on a mall item keeps it in the cart, which the cart tab then shows. */
	@Test
	public void addToCart() throws Exception {
		login();
		IndexFragment index = startApp();
		IndexBldActivityItem store = mallStore(index);
		BlsccommomItemActivity item = tap(store, rows(store.getWindow().getDecorView(), R.id.blsc_list_info), 2,
				BlsccommomItemActivity.class);
		waitFor(() -> texts(item.getWindow().getDecorView()).contains("加入购物车"));
		settle();
		click(item, R.id.btnjoinguc);
		waitFor(() -> "成功添加到购物车".equals(toast()));
		ViewGroup tabs = (ViewGroup) index.findViewById(android.R.id.tabs);
		tabs.getChildAt(2).performClick();
		settle();
		Fragment cart = index.getSupportFragmentManager().findFragmentByTag("tab3");
		waitFor(() -> texts(cart.getView()).contains("牛肉干"));
	}

	/** Logged out, buying an item opens LoginActivity and orders nothing. */
	@Test
	public void loggedOutBuyOpensLogin() throws Exception {
		startApp();
		CywmDetails store = restaurant();
		FoodDetails item = tap(store.getActivity(), rows(store.getView(), R.id.cywm_menu_list), 1, FoodDetails.class);
		waitFor(() -> texts(item.getWindow().getDecorView()).contains("清炒时蔬"));
		click(item, R.id.food_detail_btnbuynow);
		next(item, LoginActivity.class);
	}

	/** A "请登录" reply (the token ended on the server) logs the user out and opens LoginActivity. */
	@Test
	public void staleLoginIsLoggedOut() throws Exception {
		login();
		startApp();
		CywmDetails store = restaurant();
		FoodDetails item = tap(store.getActivity(), rows(store.getView(), R.id.cywm_menu_list), 1, FoodDetails.class);
		waitFor(() -> texts(item.getWindow().getDecorView()).contains("清炒时蔬"));
		api("user/logout");
		click(item, R.id.food_detail_btnjoinguc);
		waitFor(() -> !loggedIn());
		assertEquals("登录信息已失效，请重新登录", toast());
		SharedPreferences prefs = app().getSharedPreferences("52bianli", 0);
		assertEquals("false", prefs.getString("isLogin", null));
		assertEquals("", prefs.getString("token", null));
		next(item, LoginActivity.class);
	}

	/* ------------------------------------------------------------------ paths and helpers */

	/** Home → 餐饮外卖 → the first restaurant (老弄堂本帮菜, store 1). */
	private CywmDetails restaurant() {
		return push(R.id.lincywm, IndexCywm.class, R.id.listview_cywm_zy, CywmDetails.class);
	}

	/** Home → 鲜花蛋糕 → the first flower shop (花语鲜花店, store 11). */
	private FlowercakeHfxy flowerShop() {
		return push(R.id.linxhdg, IndexXhdg.class, R.id.listcontent, FlowercakeHfxy.class);
	}

	/** Home → 便利商城 → 便利店 → the first store (好邻居便利店, store 21). */
	private IndexBldActivityItem mallStore(IndexFragment index) {
		click(top().getView(), R.id.linblsc);
		IndexBlscActivity mall = next(index, IndexBlscActivity.class);
		settle();
		click(mall, R.id.linbld);
		IndexBldActivity stores = next(mall, IndexBldActivity.class);
		return tap(stores, rows(stores.getWindow().getDecorView(), R.id.listcontent), 1, IndexBldActivityItem.class);
	}

	/** Taps a home tile that pushes a store list, then its first row, which pushes a store page. */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T push(int tile, final Class<?> list, int listId, final Class<T> store) {
		click(top().getView(), tile);
		waitFor(() -> list.isInstance(top()) && top().getView() != null);
		ListView lv = rows(top().getView(), listId);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		waitFor(() -> store.isInstance(top()) && top().getView() != null);
		return (T) top();
	}

	private Fragment top() {
		return IndexFragment.fragmentStack.get(0).currentActivity();
	}

	/** The list under root, once the server's rows are in it. */
	private ListView rows(View root, int id) {
		final ListView lv = (ListView) root.findViewById(id);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		shadowOf(Looper.getMainLooper()).idle();
		return lv;
	}

	/** Taps row i of the list and builds the activity it starts. */
	private <T extends Activity> T tap(Activity from, ListView lv, int i, Class<T> type) {
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		shadowOf(Looper.getMainLooper()).idle();
		return next(from, type);
	}

	/** Taps the view id in the shown row i (row 0 is the list header). */
	private void row(ListView lv, int i, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		click(lv.getChildAt(i), id);
	}

	private static int drawable(ImageView v) {
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The logged-in user's collections, as the server lists them. */
	private JSONArray collections() throws Exception {
		return api("user/collection_list").getJSONObject("data").getJSONArray("list");
	}
}
