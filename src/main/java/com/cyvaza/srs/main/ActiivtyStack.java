/*
 * Pushing only records the fragment, and the caller adds it to fm itself. popActivity removes the
 * given fragment wherever it sits in the stack, not only at the top. commitAllowingStateLoss lets
 * that removal go through even after the host has saved its state.
 */
package com.cyvaza.srs.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Stack;

/**
 * 首页选项卡的Fragment栈：压栈的Fragment由调用方add到fm，出栈时从fm移除，下面一层随之显示。
 */
public class ActiivtyStack {
	private Stack<Fragment> fragmentStack = new Stack<Fragment>();
	private FragmentManager fm;

	public ActiivtyStack(FragmentManager fm) {
		this.fm = fm;
	}

	public void pushActivity(Fragment fragment) {
		fragmentStack.push(fragment);
	}

	/** 栈顶的Fragment，栈空时为null */
	public Fragment currentActivity() {
		if (fragmentStack.isEmpty()) {
			return null;
		}
		return fragmentStack.peek();
	}

	public void popActivity(Fragment fragment) {
		if (fragment != null) {
			fragmentStack.remove(fragment);
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	public int getFragmentSize() {
		return fragmentStack.size();
	}
}
