/*
 * Decides whether the device counts as a tablet from the size bits of its screen configuration.
 */
package com.telvelia.viewer;

import android.content.Context;
import android.content.res.Configuration;

public class TelveliaUtil {
	// a large or extra large screen
	public static boolean isTabletDevice(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// The size constants rise with screen size, so xlarge passes as well.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
