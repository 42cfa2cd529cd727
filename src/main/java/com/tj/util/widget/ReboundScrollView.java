package com.tj.util.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * A ScrollView whose content can be pulled past its top or bottom edge by half the finger's
 * travel, and springs back when released.
 */
public class ReboundScrollView extends ScrollView {
	private View contentView;
	/**
	 * Where the content sits at rest.
	 */
	private Rect normal = new Rect();
	private float downY;
	private boolean canPullDown, canPullUp;
	private boolean moved = false;
	private int touchSlop;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (contentView != null) {
			normal.set(contentView.getLeft(), contentView.getTop(),
					contentView.getRight(), contentView.getBottom());
		}
	}

	/**
	 * True once the finger has dragged in the current touch, until the next touch begins, so a
	 * click ending a drag or a pull can be told apart from a tap.
	 */
	public boolean hasmove() {
		return moved;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				// The edges are judged where the touch starts.
				canPullDown = !canScrollVertically(-1);
				canPullUp = !canScrollVertically(1);
				moved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int deltaY = (int) (ev.getY() - downY);
				if (Math.abs(deltaY) > touchSlop) {
					moved = true;
				}
				if ((canPullDown && deltaY > 0) || (canPullUp && deltaY < 0)) {
					int offset = deltaY / 2;
					contentView.layout(normal.left, normal.top + offset,
							normal.right, normal.bottom + offset);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (contentView.getTop() != normal.top) {
					TranslateAnimation anim = new TranslateAnimation(0, 0,
							contentView.getTop() - normal.top, 0);
					anim.setDuration(300);
					contentView.startAnimation(anim);
					contentView.layout(normal.left, normal.top, normal.right,
							normal.bottom);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
