/*
 * Address list that adds, on top of XListView's pull refresh and load more, a touch lock driven by
 * the adapter's mLockOnTouch and mScrollView fields. setAdapter keeps the adapter as an
 * AddressAdapter, and dispatchTouchEvent reads it on every event, so passing an adapter of any
 * other type fails the cast. The nested listener interface is separate from XListView's own and is
 * adapted by forwarding both callbacks.
 */
package com.cyvaza.srs.my;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.cyvaza.srs.tools.XListView;

/**
 * 地址列表：XListView的下拉刷新、加载更多，加上与main.HorizontalSlideDeleteListView相同的
 * 条目横向滑动触摸锁，配合MyAddressActivity.AddressAdapter使用。
 */
public class HorizontalSlideDeleteListView extends XListView {
	private MyAddressActivity.AddressAdapter mAdapter;

	public HorizontalSlideDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public void setXListViewListener(final IXListViewListener l) {
		super.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				l.onRefresh();
			}

			@Override
			public void onLoadMore() {
				l.onLoadMore();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 锁定期间消费DOWN和MOVE并收回已滑开的条目，UP时解锁
		if (mAdapter != null && mAdapter.mLockOnTouch) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (mAdapter.mScrollView != null) { // 有已滑开的条目
					mAdapter.scrollView(mAdapter.mScrollView, View.FOCUS_LEFT); // 收回已滑开的条目
					mAdapter.mScrollView = null;
				}
				return true;
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				mAdapter.mLockOnTouch = false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (MyAddressActivity.AddressAdapter) adapter;
	}
}
