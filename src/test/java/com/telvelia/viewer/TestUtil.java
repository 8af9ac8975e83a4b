/*
 * Helpers for Robolectric tests, built on the main looper running only when idled. waitFor polls a
 * condition, and openMenu and chooseMenuItem drive the options menu as a key press and a tap
 * would.
 */
package com.telvelia.viewer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import java.util.concurrent.Callable;

public class TestUtil {
	// Runs the main looper until the condition holds, as background threads post their results there.
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s. The condition is checked before each idle, so one that is already
		// true returns without running the looper.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	// Opens the options menu as a user does, with the menu key on the window (a menu left open is
	// closed first), and returns it.
	public static Menu openMenu(Activity activity) {
		// Closing first makes the menu key open the menu rather than toggle one left open.
		activity.closeOptionsMenu();
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu();
	}

	// Opens the menu and taps the item with this id; a disabled item does nothing. The menu closes.
	public static void chooseMenuItem(Activity activity, int id) {
		openMenu(activity);
		// Performs the item with this id as a tap on the options panel would. The idle after it
		// lets the item's effects land before returning.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
