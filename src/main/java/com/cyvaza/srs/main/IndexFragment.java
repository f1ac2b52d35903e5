/*
 * Hosts the app's four bottom tabs in a FragmentTabHost and keeps a fragment stack for the first
 * tab. onCreate builds the tab indicators from the SConfig screen size, prepares the photo cache
 * directory and image loader, and hooks the first tab so that tapping it brings back Fragment1.
 * The back key pops that stack when it holds more than one fragment, and otherwise needs two
 * presses within three seconds to leave.
 */
package com.cyvaza.srs.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.tools.FileUtil;
import com.cyvaza.srs.tools.ImageUtil;

import java.util.ArrayList;

/**
 * Main screen with four tabs. TabTag, IndicatorImg and cls are indexed together in the loop below,
 * so they must keep the same length and order.
 */
public class IndexFragment extends FragmentActivity {
	private FragmentTabHost mTabHost;
	private String[] TabTag = new String[] { "tab1", "tab2", "tab3","tab4" };
	/**
	 * Entry 0 is the stack used by the first tab; the list is recreated empty on every onCreate.
	 */
	public static ArrayList<ActiivtyStack> fragmentStack;
	private int[] IndicatorImg = new int[] { R.drawable.tab_selector_shouye,
			R.drawable.tab_selector_huodong,
			R.drawable.tab_selector_gouwuche,
			R.drawable.tab_selector_me};
	private Class[] cls = new Class[] { FragmentLayout.class,
			Fragment2.class, Fragment3.class, Fragment4.class };
	/**
	 * Double-press flag: true means the next back press only warns; that press sets it false and a
	 * handler restores it after 3000 ms.
	 */
	private static boolean BACK = true;
	public static String huodong="";
	public static String storeId ="";
	public static String titleName ="";
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Made before super.onCreate, where a restored FragmentLayout appends its entry.
		fragmentStack = new ArrayList<ActiivtyStack>();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),R.id.realtabcontent_fragmentlayout);
		for (int i = 0; i < IndicatorImg.length; i++) {
			View indicator = getIndicatorView(i);
			mTabHost.addTab(mTabHost.newTabSpec(TabTag[i]).setIndicator(
					indicator), cls[i], null);
			mTabHost.getTabWidget().setDividerDrawable(null);
		}
		//判断是否有照片缓存目录
		FileUtil.initDir();
		ImageUtil.initImageLoader(this);
		
		mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(0);
				// The first nine characters of the fragment's toString, which begins with its
				// class name, tell whether Fragment1 is already on top.
				String str = fragmentStack.get(0).currentActivity()
						.toString().substring(0, 9);
				if (!str.equals("Fragment1")) {
					FragmentTransaction ft = FragmentLayout.fm
							.beginTransaction();
					fragmentStack.get(0).pushActivity(new Fragment1());
					ft.add(R.id.realtabcontent_fragmentlayout,
							fragmentStack.get(0).currentActivity());
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					// commitAllowingStateLoss lets the transaction go through even if the activity
					// state has already been saved.
					ft.commitAllowingStateLoss();
				}
				
			}
		});
	}

	private View getIndicatorView(int i) {
		View v = getLayoutInflater().inflate(R.layout.tab_indicator, null);
		ImageView img = (ImageView) v.findViewById(R.id.textView1);

		// Each indicator is a quarter of the screen wide and a tenth high, e.g. 1080×1920 gives
		// 270×192; SConfig must already hold the screen size, which LogoActivity sets.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SConfig.screen_width/4,
				SConfig.screen_height/10);
		v.setLayoutParams(params);
		img.setBackgroundResource(IndicatorImg[i]);

		return v;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String str = "";
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			str = fragmentStack.get(0).currentActivity().toString().substring(0, 9);
			// Popping happens only on a fresh press (repeat count 0), when the first tab's stack
			// has more than one entry and Fragment1 is not on top.
			if (event.getRepeatCount() == 0 && fragmentStack.get(0).getFragmentSize() > 1&&!str.equals("Fragment1")) {
				switch (mTabHost.getCurrentTab()) {
				case 0:
					if (fragmentStack.get(0).getFragmentSize() > 1) {
						fragmentStack.get(0).popActivity(fragmentStack.get(0).currentActivity());
						// Returning without calling super keeps the activity open after the pop.
						return false;
					}
					break;
				default:
					break;
				}
			}else{
				if (BACK) {
					Toast.makeText(IndexFragment.this, "再次点击返回键退出系统", Toast.LENGTH_SHORT)
							.show();
					BACK = false;

					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							BACK = true;
						}
					}.sendEmptyMessageDelayed(0, 3000);
					return false;
				}
			}
						
		}

		// Reached on a second back press within three seconds, on other keys, or on a tab other
		// than the first, so the default handling applies.
		return super.onKeyDown(keyCode, event);
	}
	
}
