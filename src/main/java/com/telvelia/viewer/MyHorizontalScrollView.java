/*
 * Adds no behaviour to HorizontalScrollView: the constructor passes both arguments straight to the
 * superclass, so it scrolls and measures like its parent.
 */
package com.telvelia.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

// The device list's scroller: LayoutEdit reads its scroll position to find the touched camera.
public class MyHorizontalScrollView extends HorizontalScrollView {
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
