/*
 * Holds one Calendar that starts at the current moment. Each of the six buttons adds +1 or -1 to
 * one calendar field and then rewrites the three number labels. The getters read the same
 * calendar, so callers get whatever date the user stepped to.
 */
package com.telvelia.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Date chooser of the playback panel: day, month and year, each with a plus and a minus button.
 * It starts at the current date.
 */
public class DatePicker extends LinearLayout {
	public TextView date_display, month_display, year_display, textDay, textMonth, textYear;
	private Calendar calendar = Calendar.getInstance();

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.datepicker, this, true);
		
		date_display = (TextView) findViewById(R.id.date_display);
		month_display = (TextView) findViewById(R.id.month_display);
		year_display = (TextView) findViewById(R.id.year_display);
		textDay = (TextView) findViewById(R.id.textDay);
		textMonth = (TextView) findViewById(R.id.textMonth);
		textYear = (TextView) findViewById(R.id.textYear);
		
		addButton(R.id.date_plus, Calendar.DAY_OF_MONTH, 1);
		addButton(R.id.date_minus, Calendar.DAY_OF_MONTH, -1);
		addButton(R.id.month_plus, Calendar.MONTH, 1);
		addButton(R.id.month_minus, Calendar.MONTH, -1);
		addButton(R.id.year_plus, Calendar.YEAR, 1);
		addButton(R.id.year_minus, Calendar.YEAR, -1);
		updateDisplay();
	}
	
	/**
	 * Calendar.add carries over into larger fields: plus on 31 December gives 1 January of the
	 * next year, and month plus on 31 January gives the last day of February.
	 */
	private void addButton(int id, final int field, final int amount) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendar.add(field, amount);
				updateDisplay();
			}
		});
	}
	
	private void updateDisplay() {
		date_display.setText(String.valueOf(getDayOfMonth()));
		month_display.setText(String.valueOf(getMonth()));
		year_display.setText(String.valueOf(getYear()));
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	// 1 for January
	public int getMonth() {
		// Calendar.MONTH counts from 0, so the +1 makes March read as 3, both here and in
		// month_display.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
}
