/*
 * Vertical layout that places one pullable content view between a header tip and a footer tip.
 * Once a move passes the touch slop in a direction the content allows, the layout takes over the
 * gesture and shows a tip. If the user releases beyond a 60 dp threshold, the layout calls the
 * listener. The listener then calls refreshFinish or loadmoreFinish, which sets the result text
 * and hides the tip 500 ms later.
 */
package com.fenrozo.net.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrozo.net.R;

/**
 * 下拉刷新、上拉加载的布局。Its one child from the layout must be Pullable; pulling it down past
 * a threshold while it canPullDown calls onRefresh, pulling it up while it canPullUp calls
 * onLoadMore.
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	private TextView header, footer;
	private float downY;
	// 0 no pull, 1 pulling down, 2 pulling up
	private int state;
	/**
	 * touchSlop is the system's minimum drag distance; threshold is 60 dp converted to pixels, for
	 * example 180 px at density 3.
	 */
	private final int touchSlop, threshold;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = tip(context);
		footer = tip(context);
	}

	private TextView tip(Context context) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(0, 20, 0, 20);
		tip.setVisibility(GONE);
		return tip;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Adding the header at index 0 after inflation puts the content at index 1, which
		// onInterceptTouchEvent reads; the children end up as header, content, footer.
		addView(header, 0);
		addView(footer);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void refreshFinish(int refreshResult) {
		// A result of 0 means success; any other value shows the failure text.
		finish(header, refreshResult == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
	}

	public void loadmoreFinish(int refreshResult) {
		finish(footer, refreshResult == 0 ? R.string.load_succeed : R.string.load_fail);
	}

	private void finish(final TextView tip, int text) {
		tip.setText(text);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				tip.setVisibility(GONE);
			}
		}, 500);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			state = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && state == 0) {
			Pullable content = (Pullable) getChildAt(1);
			float dy = ev.getY() - downY;
			// Moves shorter than touchSlop in either direction leave state at 0, so taps and small
			// jitters still reach the content.
			if (dy > touchSlop && content.canPullDown()) {
				state = 1;
			} else if (dy < -touchSlop && content.canPullUp()) {
				state = 2;
			}
		}
		// Returning true here takes over the rest of the gesture, so later events arrive in
		// onTouchEvent.
		return state != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Also reached when no child took the touch, so the down and the start of a pull are
		// noticed here too.
		onInterceptTouchEvent(ev);
		if (state == 0) {
			return true;
		}
		TextView tip = state == 1 ? header : footer;
		// far compares the distance pulled in the current direction with threshold; for example
		// downY 100, y 300 and threshold 180 give 200 > 180 for a pull down.
		boolean far = (state == 1 ? ev.getY() - downY : downY - ev.getY()) > threshold;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			tip.setVisibility(VISIBLE);
			tip.setText(state == 1 ? (far ? R.string.release_to_refresh : R.string.pull_to_refresh)
					: (far ? R.string.release_to_load : R.string.pullup_to_load));
			break;
		case MotionEvent.ACTION_UP:
			// With no listener set, a release never shows the busy text and the tip is simply
			// hidden.
			if (far && mListener != null) {
				tip.setText(state == 1 ? R.string.refreshing : R.string.loading);
				if (state == 1) {
					mListener.onRefresh(this);
				} else {
					mListener.onLoadMore(this);
				}
			} else {
				tip.setVisibility(GONE);
			}
			state = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			tip.setVisibility(GONE);
			state = 0;
			break;
		}
		return true;
	}
}
