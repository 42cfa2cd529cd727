/*
 * Draws a grey track, then a bar filled in proportion to cur over max, then centred text. Every
 * setter stores its value and calls invalidate, so onDraw reads the current values on the next
 * frame.
 */
package com.tj.activity.Case;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar filled to cur/max in its colour, with the description and "cur/max" written on it.
 */
public class CustomProgressBar extends View {

	private int maxProgress = 100;
	private int curProgress = 0;
	private int progressColor = Color.GREEN;
	private String progressDesc = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		// 16 scaled pixels, so the text follows the user's font-size setting.
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgressDesc(String progressDesc) {
		this.progressDesc = progressDesc;
		invalidate();
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
		invalidate();
	}

	public void setCurProgress(int curProgress) {
		this.curProgress = curProgress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.parseColor("#dddddd"));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		// A max of zero or less skips the fill, which avoids dividing by zero.
		if (maxProgress > 0) {
			paint.setColor(progressColor);
			// Integer math with the multiply done first. For example, width 300, cur 30 and max
			// 120 give 9000/120 = 75 px, and a cur above max is capped at the full width.
			canvas.drawRect(0, 0, getWidth() * Math.min(curProgress, maxProgress) / maxProgress,
					getHeight(), paint);
		}
		paint.setColor(Color.parseColor("#333333"));
		// ascent is negative, so this centres the text box vertically. For example, height 40,
		// ascent -15 and descent 4 give a baseline at 25.5.
		canvas.drawText(progressDesc + " " + curProgress + "/" + maxProgress, getWidth() / 2,
				(getHeight() - paint.ascent() - paint.descent()) / 2, paint);
	}
}
