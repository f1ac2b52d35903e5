/*
 * Blocks list scrolling while a service-order row is swiped open, using state kept on the attached
 * adapter: its touch-lock flag and its reference to the open row. While the lock is set, down and
 * move events are swallowed and the open row is scrolled back once, and the up event clears the
 * lock.
 */
package com.cyvaza.srs.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvaza.srs.my.MyOrderActivity;

/***
 * ListView滑动冲突处理
 * 当adapter锁定触摸时，拦截按下与移动事件，并让已滑开的条目复位
 */
public  class HorizontalSlideServiceListview extends ListView{
	private MyOrderActivity.ServiceOrderAdapter serviceAdapter;

	public HorizontalSlideServiceListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// serviceAdapter is set only in setAdapter, so an adapter must be attached before touches
		// arrive.
		if (serviceAdapter.mLockOnTouch) {
			//当开始滑动ListView时...
			if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
				if(serviceAdapter.mScrollView !=null){
					serviceAdapter.scrollView(serviceAdapter.mScrollView, View.FOCUS_LEFT);
					serviceAdapter.mScrollView = null;
				}

				// Returning true consumes the event without passing it to the ListView, so the
				// list neither scrolls nor selects a row.
				return true;
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				serviceAdapter.mLockOnTouch = false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 获取ListView的Adapter，后续会用到
	 */
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Only a MyOrderActivity.ServiceOrderAdapter may be passed here; any other adapter type
		// makes this cast throw.
		serviceAdapter = (MyOrderActivity.ServiceOrderAdapter) adapter;
	}
}
