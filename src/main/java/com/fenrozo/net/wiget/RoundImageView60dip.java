/*
 * Draws the image clipped to a circle centred in the view.
 */
package com.fenrozo.net.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（店铺logo）
 */
public class RoundImageView60dip extends ImageView {
	private Path path = new Path();

	public RoundImageView60dip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 以较短边为直径裁成圆形
		path.reset();
		// A 120×80 view gives radius 40 centred at (60, 40). The path is rebuilt on each draw, so
		// size changes are followed.
		path.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from affecting anything drawn after this view's content.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
