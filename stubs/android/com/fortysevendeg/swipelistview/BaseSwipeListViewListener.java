/*
 * Stand-in for the listener base class of the swipe list view library (fortysevendeg
 * SwipeListView, not served anywhere): the callbacks SwipeListView makes, each doing nothing, for
 * callers to override.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	/**
	 * A tap on the front view of the row at position.
	 */
	public void onClickFrontView(int position) {
	}

	/**
	 * A tap on the uncovered back view of the row at position.
	 */
	public void onClickBackView(int position) {
	}

	/**
	 * The rows at these positions were dismissed; positions come highest first.
	 */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
