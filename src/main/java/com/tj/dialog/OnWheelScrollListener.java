package com.tj.dialog;

/**
 * Wheel scrolled listener interface.
 * <p>
 * It contains callback methods to be invoked when wheel scrolling
 * <ul>
 * <li>is started: <code>onScrollingStarted()</code> callback method
 * invoked</li>
 * <li>is finished: <code>onScrollingFinished()</code> callback method
 * invoked</li>
 * </ul>
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);

}
