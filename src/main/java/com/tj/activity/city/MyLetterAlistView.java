/*
 * Paints 27 labels evenly down its height, A to Z then "#". It maps each touch's y to one of them.
 * It keeps the index last reported, so the listener hears of a letter only when the finger enters
 * it, and lifting or cancelling clears that index for the next touch.
 */
package com.tj.activity.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z bar beside the city list. Touching or sliding over a letter reports it once to the
 * listener.
 */
public class MyLetterAlistView extends View {

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	/**
	 * Index of the letter under the finger, -1 when not touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public MyLetterAlistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#666666"));
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal slice of the height, for example 20 px each on a 540 px view.
		float singleHeight = (float) getHeight() / letters.length;
		// 70% of the smaller of slice height and width keeps a label inside its slice on a narrow
		// bar.
		paint.setTextSize(Math.min(singleHeight, getWidth()) * 0.7f);
		for (int i = 0; i < letters.length; i++) {
			// The baseline sits 0.8 of the way down each slice.
			canvas.drawText(letters[i], getWidth() / 2f, singleHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, y 100 on a 540 px view gives 100/540*27 = 5, the letter "F". The cast
		// truncates toward zero, so a point just above the top still maps to 0.
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the index lets the next touch report the same letter again.
			choose = -1;
			break;
		default:
			// Sliding within one label sends nothing more, and an index outside 0 to 26, such as y
			// at or below the bottom, is ignored.
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
			}
			break;
		}
		// Consuming every event keeps the move events coming after the first touch.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
