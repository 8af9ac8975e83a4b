package com.telvelia.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

// SKELETON: to be written
public class TimePicker extends LinearLayout {
	public TextView hour_display, min_display, am_pm, textHour, textMin;
	public TimePicker(Context context, AttributeSet attrs) { super(context, attrs); }
	public int getCurrentHour() { return 0; }
	public int getCurrentMinute() { return 0; }
}
