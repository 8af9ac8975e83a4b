package com.telvelia.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

// SKELETON: to be written
public class MyHorizontalScrollView extends HorizontalScrollView {
	public MyHorizontalScrollView(Context context, AttributeSet attrs) { super(context, attrs); }
}
