/*
 * Gives PullToRefreshBase a ListView whose Pullable answers allow refreshing only from the top.
 * Pulling down is allowed when the list is empty or its first row is fully in place; pulling up
 * never is.
 */
package com.fenrozo.net.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.fenrozo.net.pulltorefresh.Pullable;
import com.fenrozo.net.refresh.EmptyViewMethodAccessor;

/**
 * 下拉刷新列表：pulling the list down from its top calls onRefresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new InternalListView(context);
	}

	static class InternalListView extends ListView implements EmptyViewMethodAccessor, Pullable {

		public InternalListView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Sets the empty view directly on ListView, for callers going through
			// EmptyViewMethodAccessor.
			super.setEmptyView(emptyView);
		}

		@Override
		public boolean canPullDown() {
			// && binds tighter than ||. The result is true with no children; otherwise only when
			// position 0 is first visible and its top is not above the top padding, e.g. top 0
			// with padding 0 allows the pull.
			return getChildCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
		}

		@Override
		public boolean canPullUp() {
			return false;
		}
	}
}
