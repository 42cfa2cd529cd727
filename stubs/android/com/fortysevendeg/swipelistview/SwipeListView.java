/*
 * Stand-in for the swipe list view library (fortysevendeg SwipeListView, not served anywhere): a
 * ListView whose rows have a front view over a back view. The front view of a row is its view
 * with the id swipelist_frontview (the library's default id name, looked up by name in the app's
 * resources), a direct child of the row; the back view is what it uncovers. A horizontal drag on
 * a row moves its front view left; on release the row opens (leaving offsetLeft px of the front
 * view in place) when dragged past half that way, else it closes. A tap is a normal item click and
 * also reaches the listener as a front or back view click.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeListView extends ListView {

	private static final int ANIMATION_TIME = 200;

	private final int frontViewId;
	private final int touchSlop;
	private BaseSwipeListViewListener swipeListViewListener;
	private float offsetLeft;

	/** The front view under the current touch, where it started, and whether it is dragged. */
	private View frontView;
	private float downX, downY, startTranslation;
	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frontViewId = context.getResources().getIdentifier("swipelist_frontview", "id",
				context.getPackageName());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A row that scrolls away or is bound to new data comes back closed.
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				View front = view.findViewById(frontViewId);
				if (front != null) {
					front.animate().cancel();
					front.setTranslationX(0);
				}
			}
		});
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	/**
	 * Width in px of the front view left in place when a row is opened.
	 */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void closeAnimate(int position) {
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		View front = row == null ? null : row.findViewById(frontViewId);
		if (front != null) {
			front.animate().translationX(0).setDuration(ANIMATION_TIME);
		}
	}

	public void closeOpenedItems() {
		for (int i = 0; i < getChildCount(); i++) {
			closeAnimate(getFirstVisiblePosition() + i - getHeaderViewsCount());
		}
	}

	/**
	 * Fades the row out, then hands its position to the listener's onDismiss, which removes it
	 * from the data.
	 */
	public void dismiss(final int position) {
		final View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		Runnable dismissed = new Runnable() {
			@Override
			public void run() {
				if (row != null) {
					row.setAlpha(1);
				}
				if (swipeListViewListener != null) {
					swipeListViewListener.onDismiss(new int[] { position });
				}
			}
		};
		if (row == null) {
			dismissed.run();
		} else {
			row.animate().alpha(0).setDuration(ANIMATION_TIME).withEndAction(dismissed);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		View front = view.findViewById(frontViewId);
		if (swipeListViewListener != null && front != null) {
			// Right of the moved front view lies the back view it uncovered.
			if (downX > view.getLeft() + front.getRight() + front.getTranslationX()) {
				swipeListViewListener.onClickBackView(position - getHeaderViewsCount());
			} else {
				swipeListViewListener.onClickFrontView(position - getHeaderViewsCount());
			}
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			swiping = false;
			downX = ev.getX();
			downY = ev.getY();
			View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			frontView = row == null ? null : row.findViewById(frontViewId);
			if (frontView != null) {
				frontView.animate().cancel();
				startTranslation = frontView.getTranslationX();
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			// The list drops the press it began, so the drag is not taken for a tap.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		float openX = offsetLeft - getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			frontView.setTranslationX(Math.max(openX, Math.min(0, startTranslation + ev.getX() - downX)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			frontView.animate().translationX(frontView.getTranslationX() < openX / 2 ? openX : 0)
					.setDuration(ANIMATION_TIME);
			break;
		}
		return true;
	}

	/**
	 * A drag starts a swipe once it goes sideways past the touch slop before going as far up or
	 * down.
	 */
	private boolean startSwipe(MotionEvent ev) {
		swiping = frontView != null && Math.abs(ev.getX() - downX) > touchSlop
				&& Math.abs(ev.getY() - downY) < touchSlop;
		if (swiping) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return swiping;
	}
}
