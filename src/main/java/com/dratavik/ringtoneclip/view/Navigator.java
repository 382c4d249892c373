/*
 * Draws a centred row of dots, one per page, with the dot at mPosition white and the rest grey.
 * Neither setter redraws, so a caller must call invalidate after changing the size or position.
 */
package com.dratavik.ringtoneclip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面指示点：每页一个点，当前页的点高亮
 */
public class Navigator extends View {
	private int mSize;
	private int mPosition;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Navigator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int size) {
		mSize = size;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getHeight() / 4f;
		float step = radius * 4;
		// Dots are height/2 wide and one height apart, with the row centred: width 300, height 20
		// and size 3 give radius 5 and centres at 130, 150 and 170.
		float left = (getWidth() - step * mSize) / 2 + step / 2;
		for (int i = 0; i < mSize; i++) {
			mPaint.setColor(i == mPosition ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(left + step * i, getHeight() / 2f, radius, mPaint);
		}
	}
}
