/*
 * Adds a header row whose content height follows downward drags, and a footer hint driven by
 * upward drags or a tap; onTouchEvent turns a release past the ready distance into an onRefresh or
 * onLoadMore call. Refresh and load each have a busy flag that blocks repeats until the caller
 * ends them with stopRefresh or stopLoadMore. setPullLoadEnable(false) also clears the load flag
 * and hides the footer.
 */
package com.belmetor.c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.c.R;

/**
 * 下拉刷新、上拉加载更多的列表
 * 
 * The header (pull to refresh) is item 0 and the footer (load more) the last item, so callers read
 * their rows with parent.getAdapter().getItem(position), which gives null for both.
 */
public class XListView extends ListView {
	/** 拉动距离超过此值(dp)松开后刷新或加载 */
	private static final int PULL_DISTANCE = 60;
	/** 手指移动距离与头部伸展距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is under way; the next event then seeds it from its own raw Y, so that
	 * event's delta is 0.
	 */
	private float mLastY = -1;
	/**
	 * Upward finger travel in pixels while the last row is visible, built up over one gesture and
	 * cleared on down and on release.
	 */
	private float mPullUp;
	private int mReadyHeight;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterHint;

	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	private IXListViewListener mListViewListener;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 60 dp at density 2.0 gives a ready distance of 120 px.
		mReadyHeight = (int) (PULL_DISTANCE * context.getResources().getDisplayMetrics().density);
		View header = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);
		// Starts collapsed; only the inner content's layout height changes, and the header row
		// itself stays in the list.
		setHeaderHeight(0);

		View footer = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		// Load-more starts off, so the footer hint stays hidden until a caller enables it.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 是否可上拉加载更多；关闭时隐藏底部
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Heights below 0 are clamped, so dragging up past the collapsed point goes no further.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Reached by a tap on the footer hint or by a long enough upward drag; the busy flag makes
		// any second trigger before stopLoadMore do nothing.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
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
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A downward move at the top opens the header, and while it is open an upward move
			// shrinks it. Example: a 90 px drag down grows it by 90 / 1.8 = 50 px.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 下拉：头部随手指伸展
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mReadyHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 上拉：到底后继续上拉
				mPullUp -= deltaY;
				mFooterHint.setText(mPullUp > mReadyHeight ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		// Every other action, including up and cancel, ends the gesture here.
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > mReadyHeight) {
				mPullRefreshing = true;
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				// The header stays open at the ready height until stopRefresh collapses it.
				setHeaderHeight(mReadyHeight);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			if (mPullUp > mReadyHeight) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// The list's own scrolling still gets every event.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、上拉加载的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
