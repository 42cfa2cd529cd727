/*
 * Custom Android view that draws a vertical picker of adapter items and scrolls them by touch.
 * Drags reach doScroll through the GestureDetector. Flings and the final snap run the Scroller,
 * and computeScroll turns its progress into more doScroll calls. doScroll moves currentItem
 * whenever the offset passes half an item and notifies listeners. onDraw paints the rows around
 * currentItem, shifted by the offset.
 */
package com.tj.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列显示适配器的若干项，居中的是当前项，拖动或甩动来滚动。
 * The current item is always the one nearest the centre line; a wheel at rest has it centred.
 */
public class WheelView extends View {

	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** How far the items are drawn below their rest place, within half an item either way. */
	private int scrollingOffset = 0;
	/**
	 * Scroller position already passed to doScroll; reset to 0 whenever a new scroll starts from
	 * 0.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector detector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		// Default size is 18 sp; the item height comes from it, so setTextSize changes layout too.
		paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				// Keeps a parent such as a scroll view from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is old minus new Y, so a finger moving down gives a positive delta and
				// moves the items down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Starts from 0 with no Y bounds; the ends of a non-cyclic wheel are enforced
				// inside doScroll instead.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * 设置适配器；当前项超出新的项数时取最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * 当前项右侧显示的单位文字
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；超出范围时取最近的一端
	 */
	public void setCurrentItem(int index) {
		// Stops any fling or snap and drops the partial offset, so the item shows centred.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		if (adapter != null && adapter.getItemsCount() > 0) {
			// With 28 items, 30 becomes 27 and -2 becomes 0; with no items currentItem is left as
			// it was.
			changeItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, index)));
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		// Listeners hear only real changes, so selecting the index already current notifies no
		// one.
		if (old != index) {
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int getItemHeight() {
		return (int) (paint.getTextSize() * 2);
	}

	/**
	 * Moves the items down by delta px; whole items passed change the current item.
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// With 40 px items, offset 0 plus delta 50 rounds 1.25 to 1 item, so the item above
		// becomes current and 10 px of offset remains.
		int items = Math.round((float) scrollingOffset / itemHeight);
		int index = currentItem - items;
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Wraps negative indexes too: -1 with 12 items becomes 11.
			index = (index % count + count) % count;
		} else {
			// 不循环时停在两端
			int last = count - 1;
			// Past an end the offset is set to exactly the whole items available, so after the
			// subtraction below it is 0 and the wheel can't move beyond that end.
			if (index <= 0 && scrollingOffset > 0) {
				items = currentItem;
				index = 0;
				scrollingOffset = items * itemHeight;
			} else if (index >= last && scrollingOffset < 0) {
				items = currentItem - last;
				index = last;
				scrollingOffset = items * itemHeight;
			}
		}
		scrollingOffset -= items * itemHeight;
		changeItem(index);
		invalidate();
	}

	/**
	 * Scrolls the nearest item back onto the centre line.
	 */
	private void justify() {
		lastScrollY = 0;
		// Scrolls by minus the offset over 200 ms; computeScroll hands each step to doScroll.
		scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release the detector doesn't handle, such as the end of a slow drag with no fling, is
		// snapped to the centre.
		if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// A fling that stops off-centre gets a snap scroll to finish on an item.
			if (scroller.isFinished() && scrollingOffset != 0) {
				justify();
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 0 : adapter.getMaximumLength();
		// Room for the widest item plus two digit widths, and twice the label's width since the
		// label is drawn right of centre.
		float width = paint.measureText("0") * (length + 2);
		if (label != null) {
			width += paint.measureText(label) * 2;
		}
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// 当前项上下的分隔线
		paint.setColor(Color.parseColor("#31c10a"));
		// Lines half an item above and below the centre frame the current item.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		// The text baseline sits this far below an item's centre.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		int count = adapter.getItemsCount();
		// Runs i from -3 to 3, one row beyond the five visible on each side, so rows sliding in
		// while offset is non-zero are drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Row i sits i item heights from the centre, moved by the scroll offset.
			float y = centerY + i * itemHeight + scrollingOffset + baseline;
			paint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#aaaaaa"));
			canvas.drawText(text, centerX, y, paint);
			if (i == 0 && label != null) {
				// The label starts half the item text's width plus one label width right of
				// centre.
				canvas.drawText(label, centerX + paint.measureText(text) / 2
						+ paint.measureText(label), y, paint);
			}
		}
	}
}
