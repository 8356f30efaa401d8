/*
 * Vertical picker that draws up to five entries around the selected index, each one larger and
 * more opaque the nearer it is to the centre. Dragging shifts the entries by mMoveLen and steps
 * the selection each time the offset passes half an item. Releasing snaps back to the centre and
 * reports the selected text to the listener.
 */
package com.fenrozo.net.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚动选择器：选中项居中，上下拖动切换，松手停在最近的一项
 */
public class PickerView extends View {
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private Paint mPaint;
	/**
	 * Vertical drag offset in pixels, kept within half an item height in either direction while
	 * dragging.
	 */
	private float mMoveLen = 0;
	private float mLastDownY;
	private onSelectListener mSelectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(Color.BLACK);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	public void setSelected(int selected) {
		// onDraw only draws indexes inside the list, so a value out of range leaves the centre
		// empty.
		mCurrentSelected = selected;
		mMoveLen = 0;
		invalidate();
	}

	// 每一项的高度，一屏显示5项
	private float itemHeight() {
		return getHeight() / 5f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		for (int i = -2; i <= 2; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float y = centerY + i * h + mMoveLen;
			// scale is 1 at the centre and falls linearly to 0 half the view height away; for
			// example, with height 500 an item one row (100) off centre gets 1 - 100/250 = 0.6.
			float scale = Math.max(0, 1 - Math.abs(y - centerY) / (getHeight() / 2f));
			// Text size runs from 40% to 70% of the item height as scale goes from 0 to 1, and
			// alpha below runs from 80 to 255.
			mPaint.setTextSize(h * (0.4f + 0.3f * scale));
			// 文字比控件宽时缩小到刚好放下
			String text = mDataList.get(index);
			float width = mPaint.measureText(text);
			if (width > getWidth()) {
				mPaint.setTextSize(mPaint.getTextSize() * getWidth() / width);
			}
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting the average of ascent and descent centres the glyphs vertically on y.
			canvas.drawText(text, getWidth() / 2f,
					y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float h = itemHeight();
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// 拖过半项则切换到相邻一项
			while (mMoveLen > h / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= h;
			}
			while (mMoveLen < -h / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += h;
			}
			// At the first or last entry the loops stop, so this clamp stops the list from sliding
			// more than half an item past its ends.
			mMoveLen = Math.max(-h / 2, Math.min(h / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
