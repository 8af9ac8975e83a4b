/*
 * Touch routing depends only on the dragging flag. While it is true, onInterceptTouchEvent takes
 * the gesture from the children, which Android sends ACTION_CANCEL, and the rest of the gesture
 * goes to this view's own listener.
 */
package com.telvelia.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The device list's frame. While a camera is dragged out of the list it takes its children's
 * touch events, so the touch listener LayoutEdit sets on it gets the moves and the drop.
 */
public class MyLinearLayout extends LinearLayout {
	private boolean dragging = false;

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startDragging() {
		dragging = true;
	}

	/**
	 * Must follow every startDragging, or the children never receive touches again.
	 */
	public void stopDragging() {
		dragging = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return dragging;
	}
}
