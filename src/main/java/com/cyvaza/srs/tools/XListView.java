/*
 * ListView with a pull-down header and a load-more footer, both driven from onTouchEvent. Dragging
 * down at the top grows the header by the drag distance divided by OFFSET_RADIO; releasing it
 * taller than mHeaderViewHeight calls startRefresh, which holds the header open and calls
 * onRefresh until the owner calls stopRefresh, and otherwise the header collapses. With load more
 * enabled, pulling up more than PULL_LOAD_MORE_DELTA at the last row, or tapping the footer, calls
 * startLoadMore, which calls onLoadMore once until stopLoadMore. Every touch event is still passed
 * on to ListView after this handling.
 */
package com.cyvaza.srs.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaza.srs.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部(xlistview_header)是第0行，所以条目点击的位置要减1；
 * 底部(xlistview_footer)点击或在底部上拉时加载更多。
 */
public class XListView extends ListView {

	/** 拖动距离与头部伸展高度之比 */
	private final static float OFFSET_RADIO = 1.8f;
	/** 在底部上拉超过这个距离(px)松开即加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no last position, so the next event, even a MOVE that arrived without a DOWN, seeds
	 * it instead of producing a jump.
	 */
	private float mLastY = -1;
	/**
	 * Total upward travel in pixels since the DOWN while at the last row.
	 */
	private float mPullUp = 0;

	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/** 头部完全展开的高度，超过它松开就刷新 */
	private int mHeaderViewHeight;
	/**
	 * Current header height, kept here so each move can add to it; 0 means collapsed.
	 */
	private int mHeaderVisibleHeight = 0;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Zero height hides the header until it is pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		// 60 dp in pixels, e.g. 180 px at density 3, is both the refresh threshold and the height
		// held while refreshing.
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Not selectable; as row 0 it shifts item positions by one.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		View.OnClickListener footerClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		};
		mFooterView.setOnClickListener(footerClick);
		mFooterContent.setOnClickListener(footerClick);
		addFooterView(mFooterView, null, false);
		// Load more starts disabled, so the footer content stays hidden until the owner enables
		// it.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 开启或关闭下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 开启或关闭加载更多：关闭时底部隐藏 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears any pending loading state and shows the normal hint.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/** 停止刷新，收起头部 */
	public void stopRefresh() {
		// Calls outside a refresh are ignored.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	/** 停止加载更多，底部恢复 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/** 上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		// Negative heights from upward drags clamp to 0.
		mHeaderVisibleHeight = height < 0 ? 0 : height;
		mHeaderView.getLayoutParams().height = mHeaderVisibleHeight;
		mHeaderView.requestLayout();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		setHeaderHeight(mHeaderViewHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Taps or pulls while disabled or already loading are ignored, so onLoadMore fires once
		// per load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is partly open, upward moves shrink it instead of scrolling the
			// list, because the test passes whenever mHeaderVisibleHeight > 0.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// 在顶部下拉：头部随手指伸展
				setHeaderHeight(mHeaderVisibleHeight + (int) (deltaY / OFFSET_RADIO));
				// Example at density 2, threshold 120 px: about 180 px of drag gives a 100 px
				// header and the normal hint, about 234 px gives 130 px and the ready hint.
				mHeaderHint.setText(mHeaderVisibleHeight > mHeaderViewHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || deltaY < 0)) {
				// 在底部上拉
				mPullUp -= deltaY;
				// deltaY is negative when the finger moves up, so subtracting it grows mPullUp;
				// two 30 px upward moves give 60, past 50, and show the ready hint.
				mFooterHint.setText(mPullUp > PULL_LOAD_MORE_DELTA
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// UP, CANCEL and every other action end the gesture: the next event reseeds mLastY,
			// and an open header either starts refreshing or collapses.
			mLastY = -1;
			if (mHeaderVisibleHeight > 0 && !mPullRefreshing) {
				if (mEnablePullRefresh && mHeaderVisibleHeight > mHeaderViewHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// The footer pull counts only past 50 px; startLoadMore still checks that loading is
			// enabled.
			if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// Passing the event on keeps ListView's own scrolling and item clicks working alongside
		// the pull handling.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
