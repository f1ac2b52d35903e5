package com.cyvaza.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TabWidget;

import com.cyvaza.srs.main.Fragment1;
import com.cyvaza.srs.main.Fragment4;
import com.cyvaza.srs.main.IndexFragment;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.main.cywm.IndexCywm;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Start and tabs: from the splash to the tab screen, and moving about in it. */
public class LaunchTest extends AppTestBase {

	/** The splash leads to the four tabs with the home fragment, and restores the login. */
	@Test
	public void startShowsHomeAndRestoresLogin() throws Exception {
		login();
		IndexFragment index = startApp();
		assertEquals(4, ((TabWidget) index.findViewById(android.R.id.tabs)).getTabCount());
		assertTrue(IndexFragment.fragmentStack.get(0).currentActivity() instanceof Fragment1);
		assertTrue(MyApplication.isLogin);
		assertEquals(app().getSharedPreferences("52bianli", 0).getString("token", ""),
				MyApplication.getInstance().getUserinfo().getToken());
		assertTrue(texts(index.getWindow().getDecorView()).contains("上海市"));
	}

	/** With no saved login the app starts logged out. */
	@Test
	public void startWithoutPrefsIsLoggedOut() {
		startApp();
		assertFalse(MyApplication.isLogin);
	}

	/** Tabs switch; a screen pushed on tab 1 goes back with the back key. */
	@Test
	public void tabsSwitchAndBackPopsTabOne() {
		IndexFragment index = startApp();
		TabWidget tabs = (TabWidget) index.findViewById(android.R.id.tabs);
		tabs.getChildTabViewAt(3).performClick();
		settle();
		Fragment my = index.getSupportFragmentManager().findFragmentByTag("tab4");
		assertTrue(my instanceof Fragment4 && my.isVisible());

		tabs.getChildTabViewAt(0).performClick();
		settle();
		Fragment1 home = (Fragment1) IndexFragment.fragmentStack.get(0).currentActivity();
		int size = IndexFragment.fragmentStack.get(0).getFragmentSize();
		assertEquals(1, size); // coming back to tab 1 adds no second home
		click(home.getView(), R.id.lincywm);
		settle();
		assertTrue(IndexFragment.fragmentStack.get(0).currentActivity() instanceof IndexCywm);

		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertTrue(IndexFragment.fragmentStack.get(0).currentActivity() == home);
		assertEquals(size, IndexFragment.fragmentStack.get(0).getFragmentSize());
	}

	/** Tabs when the system makes the tab screen again (its saved state restored): tab 1 still works. */
	@Test
	public void recreatedTabScreenKeepsTabOne() {
		startApp();
		IndexFragment index = (IndexFragment) started.recreate().get();
		settle();
		((TabWidget) index.findViewById(android.R.id.tabs)).getChildTabViewAt(0).performClick();
		settle();
		assertTrue(IndexFragment.fragmentStack.get(0).currentActivity() instanceof Fragment1);
	}

	/** Leaving the app while a tab's request is out; the late replies find no screen and do nothing. */
	@Test
	public void leavingWithRequestsPending() throws Exception {
		login();
		for (int tab = 0; tab < 4; tab++) {
			IndexFragment index = startApp();
			TabWidget tabs = (TabWidget) index.findViewById(android.R.id.tabs);
			tabs.getChildTabViewAt(tab == 0 ? 1 : tab).performClick();
			if (tab == 0) { // home makes its view again and asks anew
				settle();
				tabs.getChildTabViewAt(0).performClick();
			}
			index.getSupportFragmentManager().executePendingTransactions(); // the tab asks, no reply yet
			started.pause().stop().destroy();
			settle();
		}
	}

	/** Start and the my tab with no SD card mounted. */
	@Test
	public void myTabWithoutSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		IndexFragment index = startApp();
		((TabWidget) index.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
		settle();
		assertTrue(index.getSupportFragmentManager().findFragmentByTag("tab4").isVisible());
	}
}
