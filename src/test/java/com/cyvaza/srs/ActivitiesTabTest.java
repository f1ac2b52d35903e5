/*
 * Drives the activities tab of the running app against the server field from AppTestBase. Each
 * test starts the app, opens the second tab and waits for its six first-page rows, then taps rows,
 * buttons or the list footer. Row positions count from 1, because position 0 of the XListView
 * adapter is its header and the last position is its load-more footer, so rows() subtracts two.
 * Load-more clicks the footer, then advances the main looper two seconds so any work the click
 * posted within that time runs.
 */
package com.cyvaza.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyvaza.srs.bean.ActiveShopInfo;
import com.cyvaza.srs.hd.ActiveDetailsActivity;
import com.cyvaza.srs.hd.BusessActivity;
import com.cyvaza.srs.hd.ShangJiaActivity;
import com.cyvaza.srs.main.Fragment2;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.tools.XListView;

import org.junit.Test;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** The activities tab, an activity, its store and its web page. */
public class ActivitiesTabTest extends AppTestBase {

	/**
	 * Merchant activities show on the tab, load-more adds their last page; 城市活动 switches lists and
	 * load-more adds the city list's page 2.
	 */
	@Test
	public void browsesMerchantThenCityActivitiesAndLoadsMore() {
		Fragment2 tab = openActivitiesTab(startApp());
		XListView list = (XListView) tab.getView().findViewById(R.id.listActivity);
		assertEquals("超市会员日", row(list, 1).getTitle());
		assertEquals("44", row(list, 6).getCatid());
		loadMore(list);
		// The merchant list grows from 6 to 8 rows after one load-more, so the next page holds
		// two.
		waitFor(() -> rows(list) == 8);

		click(tab.getView(), R.id.btncities);
		// Switching to the city list replaces the rows rather than appending them: the count drops
		// back to 6, with a new first title.
		waitFor(() -> rows(list) == 6 && row(list, 1).getTitle().equals("读书月活动"));

		loadMore(list);
		waitFor(() -> rows(list) == 7);
		// The settle and recheck show that the city load-more added exactly one row and that no
		// further page arrived later.
		settle();
		assertEquals(7, rows(list));
		assertEquals("城市美食节", row(list, 7).getTitle());
		assertEquals("45", row(list, 7).getCatid());
	}

	/** A row opens the activity with its picture from img_path; 进入店铺 opens its store. */
	@Test
	public void opensActivityAndItsStore() {
		BusessActivity busess = openFirstActivity();
		assertEquals("超市会员日", text(busess, R.id.active_title));
		assertEquals("　　超市会员日，活动期间欢迎光临。详情见活动页面。", text(busess, R.id.active_description));
		ImageView img = (ImageView) busess.findViewById(R.id.active_image);
		// The picture loads asynchronously, so this also waits for the progress dialog to close,
		// so the screen has finished loading before the store button is clicked.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable && !busess.progressDialog.isShowing());

		click(busess, R.id.active_btn);
		ShangJiaActivity store = next(busess, ShangJiaActivity.class);
		// The store id travels as a String intent extra, not an int.
		assertEquals("25", store.getIntent().getStringExtra("store_id"));
		waitFor(() -> "惠民社区超市".equals(text(store, R.id.seller_detail_name)));
	}

	/** A tap on the activity's picture opens its web page, served by the server. */
	@Test
	public void opensActivityWebPage() throws Exception {
		BusessActivity busess = openFirstActivity();
		click(busess, R.id.active_image);
		ActiveDetailsActivity page = next(busess, ActiveDetailsActivity.class);
		WebView web = (WebView) page.findViewById(R.id.activedetails_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/page/active/8.html", url);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The \A delimiter makes Scanner return the whole response as one token, fetched over HTTP
		// from the same URL the WebView loaded.
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html, html.contains("<h2>超市会员日</h2>") && html.contains("惠民社区超市"));
	}

	private Fragment2 openActivitiesTab(IndexFragment index) {
		((android.view.ViewGroup) index.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment2 tab = (Fragment2) index.getSupportFragmentManager().findFragmentByTag("tab2");
		XListView list = (XListView) tab.getView().findViewById(R.id.listActivity);
		waitFor(() -> rows(list) == 6);
		return tab;
	}

	private BusessActivity openFirstActivity() {
		Fragment2 tab = openActivitiesTab(startApp());
		XListView list = (XListView) tab.getView().findViewById(R.id.listActivity);
		// Position 1 is the first activity after the header; the same number is passed as the row
		// id.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		return next(tab, BusessActivity.class);
	}

	private static void loadMore(XListView list) {
		ListAdapter a = list.getAdapter();
		// The footer view is built through getView at the last position and its content area
		// clicked, which asks the list to load more.
		a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	private static int rows(XListView list) {
		// A null adapter counts as zero rows, so waitFor can poll before the tab has loaded.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static ActiveShopInfo row(XListView list, int position) {
		return (ActiveShopInfo) list.getAdapter().getItem(position);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
