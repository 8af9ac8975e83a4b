package com.telvelia.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: to be written
public class MyLinearLayout extends LinearLayout {
	public MyLinearLayout(Context context, AttributeSet attrs) { super(context, attrs); }
	public void startDragging() {}
	public void stopDragging() {}
}
