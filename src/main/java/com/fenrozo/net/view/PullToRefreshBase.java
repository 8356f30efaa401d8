/*
 * Wraps a subclass-made view in a PullToRefreshLayout. The constructor calls createRefreshableView
 * and adds the result at full size. setOnRefreshListener adapts a no-argument listener to the
 * layout's callback. Callers end a refresh with onRefreshComplete.
 */
package com.fenrozo.net.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenrozo.net.pulltorefresh.PullToRefreshLayout;

/**
 * 下拉刷新控件的基类: a PullToRefreshLayout around the view the subclass makes, which only
 * refreshes (pulling down from its top).
 */
public abstract class PullToRefreshBase<T extends View> extends PullToRefreshLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private T mRefreshableView;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// createRefreshableView runs inside this constructor, before the subclass's field
		// initialisers and constructor body, so implementations must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(final OnRefreshListener listener) {
		super.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		});
	}

	public final void onRefreshComplete() {
		refreshFinish(0);
	}
}
