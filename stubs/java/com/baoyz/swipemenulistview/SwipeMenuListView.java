// Stand-in for baoyz SwipeMenuListView: a ListView whose rows carry a menu. Each row the adapter
// gives is held in a horizontal strip beside a hidden menu of the creator's items (TextViews with
// their titles); smoothOpenMenu(position) or a horizontal swipe left on a row shows it (a swipe
// right hides it), and a tap on item `index` calls onMenuItemClick(position, menu, index) and
// closes the menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;
	private int openPosition = INVALID_POSITION;
	private int downPosition;
	private float downX;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	public void smoothOpenMenu(int position) {
		openPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() instanceof MenuStrip) {
				((View) getChildAt(i).getTag()).setVisibility(
						getFirstVisiblePosition() + i == position ? VISIBLE : GONE);
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// a swipe, not a tap: the row and its views get no click
				ev.setAction(MotionEvent.ACTION_CANCEL);
				smoothOpenMenu(dx < 0 ? downPosition : INVALID_POSITION);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// the menu beside a row; the row's holder keeps it as its tag
	private static class MenuStrip extends LinearLayout {
		MenuStrip(Context context) {
			super(context);
		}
	}

	private class MenuAdapter extends BaseAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					notifyDataSetChanged();
				}

				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		public int getCount() {
			return adapter.getCount();
		}

		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout holder = (LinearLayout) convertView;
			View row = adapter.getView(position, holder == null ? null : holder.getChildAt(0), parent);
			if (holder == null) {
				holder = new LinearLayout(getContext());
				holder.addView(row, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			} else if (holder.getChildAt(0) != row) {
				holder.removeViewAt(0);
				holder.addView(row, 0, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			// the menu is made afresh for the row's current position
			if (holder.getChildCount() > 1) {
				holder.removeViewAt(1);
			}
			final SwipeMenu menu = new SwipeMenu(getContext());
			if (creator != null) {
				creator.create(menu);
			}
			MenuStrip strip = new MenuStrip(getContext());
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				final int index = i;
				TextView button = new TextView(getContext());
				button.setText(item.title);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				button.setTextColor(item.titleColor);
				button.setBackgroundDrawable(item.background);
				button.setGravity(Gravity.CENTER);
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						smoothOpenMenu(INVALID_POSITION);
						if (listener != null) {
							listener.onMenuItemClick(position, menu, index);
						}
					}
				});
				strip.addView(button, new LinearLayout.LayoutParams(
						item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			strip.setVisibility(position == openPosition ? VISIBLE : GONE);
			holder.addView(strip, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
			holder.setTag(strip);
			return holder;
		}
	}
}
