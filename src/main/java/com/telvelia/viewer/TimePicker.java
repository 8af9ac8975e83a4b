/*
 * A compound view that inflates its own layout and wires four step buttons to one shared Calendar.
 * After every step it redraws the hour, minute and AM/PM texts from that Calendar. Callers read
 * the chosen time back as a 24-hour hour and a minute.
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
 * Time chooser of the playback panel: hour (shown 1-12 with AM/PM) and minute, each with a plus
 * and a minus button. It starts at the current time.
 */
public class TimePicker extends LinearLayout {
	public TextView hour_display, min_display, am_pm, textHour, textMin;
	private Calendar calendar = Calendar.getInstance();

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.timepicker, this, true);
		
		hour_display = (TextView) findViewById(R.id.hour_display);
		min_display = (TextView) findViewById(R.id.min_display);
		am_pm = (TextView) findViewById(R.id.am_pm);
		textHour = (TextView) findViewById(R.id.textHour);
		textMin = (TextView) findViewById(R.id.textMin);
		
		addButton(R.id.hour_plus, Calendar.HOUR_OF_DAY, 1);
		addButton(R.id.hour_minus, Calendar.HOUR_OF_DAY, -1);
		addButton(R.id.min_plus, Calendar.MINUTE, 1);
		addButton(R.id.min_minus, Calendar.MINUTE, -1);
		updateDisplay();
	}
	
	private void addButton(int id, final int field, final int amount) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calendar.add carries into the larger fields, so one minute back from 0:00 gives
				// 23:59 and the hour and AM/PM follow.
				calendar.add(field, amount);
				updateDisplay();
			}
		});
	}
	
	private void updateDisplay() {
		int hour = calendar.get(Calendar.HOUR);
		// HOUR runs 0-11, so noon and midnight read 0 and are shown as 12.
		hour_display.setText(String.valueOf(hour == 0 ? 12 : hour));
		// Pads to two digits, so minute 5 shows as 05.
		min_display.setText(String.format("%02d", getCurrentMinute()));
		am_pm.setText(calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
	}

	// 0-23
	public int getCurrentHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getCurrentMinute() {
		return calendar.get(Calendar.MINUTE);
	}
}
