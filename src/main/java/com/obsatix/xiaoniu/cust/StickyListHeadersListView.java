/*
 * Extends ListView with grouped headers and load-more. setAdapter wraps the caller's
 * StickyListHeadersAdapter in HeaderAdapter, which stacks each row under its header view and hides
 * the header unless the header id changes. dispatchDraw then paints the top visible row's header
 * over the list. The view is its own scroll listener: it starts one load when scrolling stops on
 * the last row and forwards every event to the page's listener. mRefreshing blocks further loads
 * until onRefreshComplete, and mNoMoreData stops them for good.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分组列表：每组第一行的上面显示该组的标题（标题来自 StickyListHeadersAdapter），
 * 最上面看得见的行所在组的标题固定在列表顶上，下一组的标题上来时把它推上去。
 * 上拉到最后一行停下时调用 onPullUpRefresh 加载下一页，直到 onRefreshComplete 之前不再调用；
 * setmNoMoreData(true) 之后不再加载。
 */
public class StickyListHeadersListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onPullUpRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	// 页面自己设的滚动监听，滚动事件转给它
	private OnScrollListener mOnScrollListener;
	private boolean mNoMoreData = false;
	private boolean mRefreshing = false;
	// 固定在顶上的标题
	private View mPinnedHeader;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This calls super directly because the overridden setOnScrollListener only stores the
		// page's listener; the view itself must stay ListView's scroll listener.
		super.setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setmNoMoreData(boolean noMoreData) {
		mNoMoreData = noMoreData;
	}

	/* 下一页加载完毕，可以再次上拉加载 */
	public void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * Use this overload, not ListView's: dispatchDraw casts getAdapter() to HeaderAdapter and
	 * would throw ClassCastException on a plain ListAdapter.
	 */
	public void setAdapter(StickyListHeadersAdapter adapter) {
		super.setAdapter(new HeaderAdapter(adapter));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 20 rows, a load fires only when row 19 is visible as scrolling becomes idle. With 0
		// rows it never fires.
		if (scrollState == SCROLL_STATE_IDLE && mOnRefreshListener != null && !mNoMoreData && !mRefreshing
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			// The flag is set before calling out, so a state change caused by the listener cannot
			// start a second load.
			mRefreshing = true;
			mOnRefreshListener.onPullUpRefresh();
		}
		// The page's own listener still sees every state change, including the one that started a
		// load.
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/* 画完各行后在顶上画第一个看得见的行所在组的标题，下一组显示标题的行顶到它时把它往上推 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getAdapter() == null || getChildCount() == 0) {
			return;
		}
		// The same header view is passed back each frame as convertView, so the adapter rebinds it
		// to the first visible position's group.
		mPinnedHeader = ((HeaderAdapter) getAdapter()).mAdapter.getHeaderView(getFirstVisiblePosition(),
				mPinnedHeader, this);
		// The pinned header is not attached to the list, so it is measured and laid out here at
		// full width and natural height.
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinnedHeader.layout(0, 0, getWidth(), mPinnedHeader.getMeasuredHeight());
		int top = 0;
		// The scan starts at the second child because the first visible row's header is the one
		// pinned. The first later row with a visible header starts the next group. If that row's
		// top is 40 and the header is 60 high, top becomes -20 and the pinned header moves up 20.
		// A top at 60 or below leaves it at 0.
		for (int i = 1; i < getChildCount(); i++) {
			View item = getChildAt(i);
			// This relies on HeaderAdapter placing the header as child 0 of each row.
			if (((ViewGroup) item).getChildAt(0).getVisibility() == View.VISIBLE) {
				top = Math.min(0, item.getTop() - mPinnedHeader.getHeight());
				break;
			}
		}
		// Saving and restoring keeps the translation from affecting later drawing on this canvas.
		canvas.save();
		canvas.translate(0, top);
		mPinnedHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * 每行是一个竖排的 LinearLayout：标题在上，原来的行在下。标题 id 与上一行不同时才显示标题。
	 * 位置、id 和行的类型都与原来的 adapter 相同。
	 */
	private class HeaderAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter mAdapter;

		HeaderAdapter(StickyListHeadersAdapter adapter) {
			mAdapter = adapter;
			// Forwards the wrapped adapter's change events, so the list refreshes when the caller
			// notifies its own adapter.
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			// Types pass through, so recycling only returns a wrapper whose row child came from
			// the same row type.
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout item = (LinearLayout) convertView;
			View header = null;
			View row = null;
			if (item == null) {
				item = new LinearLayout(getContext());
				item.setOrientation(LinearLayout.VERTICAL);
			} else {
				// The old header and row are detached and handed back to the inner adapter as
				// convertViews. They are then re-added with the header at index 0, which
				// dispatchDraw reads.
				header = item.getChildAt(0);
				row = item.getChildAt(1);
				item.removeAllViews();
			}
			header = mAdapter.getHeaderView(position, header, item);
			row = mAdapter.getView(position, row, item);
			item.addView(header);
			item.addView(row);
			// Only the previous position's id is compared, so a group must be contiguous. For
			// example, ids a, a, b, a show headers at rows 0, 2 and 3.
			if (position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1)) {
				header.setVisibility(View.VISIBLE);
			} else {
				header.setVisibility(View.GONE);
			}
			return item;
		}
	}
}
