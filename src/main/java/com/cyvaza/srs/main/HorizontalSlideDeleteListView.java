/*
 * Keeps touches away from the list while the ShoppingAdapter's mLockOnTouch flag is set. During
 * the lock, down and move events are consumed: an open row held in mScrollView is scrolled back
 * with FOCUS_LEFT and cleared. The up event clears the lock and is passed on to the list.
 */
package com.cyvaza.srs.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 自定义ListView解决ListView与条目横向滑动的触摸冲突问题
 */
public class HorizontalSlideDeleteListView extends ListView {
	private Fragment3.ShoppingAdapter mAdapter;

	public HorizontalSlideDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mAdapter.mLockOnTouch) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (mAdapter.mScrollView != null) { // 有已滑开的条目
					mAdapter.scrollView(mAdapter.mScrollView, View.FOCUS_LEFT); // 收回已滑开的条目
					mAdapter.mScrollView = null;
				}
				return true; // 锁定期间消费触摸事件
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				mAdapter.mLockOnTouch = false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast means any other adapter type throws ClassCastException, after super has already
		// set it.
		mAdapter = (Fragment3.ShoppingAdapter) adapter;
	}
}
