/*
 * Acts only on the boot-completed broadcast, and only when the "ToggleOnOff" flag in the
 * "Auto_Start" preferences is true; a flag that was never set counts as false.
 */
package com.telvelia.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the main screen when the device has booted, if the about panel's auto start is on.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& context.getSharedPreferences("Auto_Start", Context.MODE_PRIVATE)
						.getBoolean("ToggleOnOff", false)) {
			Intent start = new Intent(context, PageViewActivity.class);
			// A receiver's context is not an activity, so the started activity needs a task of its
			// own.
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}
}
