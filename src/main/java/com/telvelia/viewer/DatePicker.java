package com.telvelia.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

// SKELETON: to be written
public class DatePicker extends LinearLayout {
	public TextView date_display, month_display, year_display, textDay, textMonth, textYear;
	public DatePicker(Context context, AttributeSet attrs) { super(context, attrs); }
	public int getYear() { return 0; }
	public int getMonth() { return 0; }
	public int getDayOfMonth() { return 0; }
}
