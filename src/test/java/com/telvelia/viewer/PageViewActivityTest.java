/*
 * Robolectric tests of the main screen's options. They cover the about panel and back-key exit
 * dialog, the menu tip shown only until the first menu open, and the landscape-only full screen
 * choice that persists. They also check that the auto-start toggle makes the boot receiver launch
 * the main screen.
 */
package com.telvelia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PageViewActivityTest {

	private PageViewActivity start() {
		PageViewActivity activity = Robolectric.buildActivity(PageViewActivity.class).setup().get();
		// Runs posted start-up work before the test looks at views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void aboutPanelOpensFromTheMenuAndBackClosesItThenAsksToExit() {
		PageViewActivity activity = start();
		View about = activity.findViewById(R.id.aboutLayout);
		assertEquals(View.GONE, about.getVisibility());
		TestUtil.chooseMenuItem(activity, 2);
		assertEquals(View.VISIBLE, about.getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.aboutlink)).getText().toString()
				.contains("Technical Support"));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, about.getVisibility());
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative answer keeps the activity running, and the positive one on the next back
		// finishes it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuTipFadesOnTheFirstMenuOpenOnly() {
		PageViewActivity activity = start();
		// Storage is fresh in every test, so this is the first run and the tip is shown.
		View tip = activity.findViewById(R.id.tipLiveView);
		assertEquals(View.VISIBLE, tip.getVisibility());
		TestUtil.openMenu(activity);
		assertEquals(View.INVISIBLE, tip.getVisibility());
		// Hiding the tip is remembered, so a newly started activity shows it gone.
		assertEquals(View.GONE, start().findViewById(R.id.tipLiveView).getVisibility());
	}

	@Test
	public void fullScreenIsOfferedInLandscapeOnlyAndSaved() {
		ActivityController<PageViewActivity> controller = Robolectric.buildActivity(PageViewActivity.class).setup();
		PageViewActivity activity = controller.get();
		// Portrait has two menu items, and landscape adds full screen as item 1.
		assertEquals(2, TestUtil.openMenu(activity).size());
		turn(controller, "+land");
		assertEquals(3, TestUtil.openMenu(activity).size());
		TestUtil.chooseMenuItem(activity, 1);
		assertTrue(LayoutInfoEditer.getFullScreen(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.lableView).getVisibility());
		assertNull(activity.getActionBar());
		turn(controller, "+port");
		assertEquals(2, TestUtil.openMenu(activity).size());
		// A new activity reads the saved choice, so it starts full screen even in portrait.
		assertTrue(start().fullscreen);
	}

	/**
	 * Sets the resource qualifiers, then passes the resulting configuration to the activity as a
	 * configuration change.
	 */
	private static void turn(ActivityController<PageViewActivity> controller, String orientation) {
		RuntimeEnvironment.setQualifiers(orientation);
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
	}

	@Test
	public void autoStartChoiceIsSavedAndStartsTheAppAfterBoot() {
		Context context = RuntimeEnvironment.getApplication();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		new BootReceiver().onReceive(context, boot);
		// Until auto start is chosen, the boot broadcast starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		PageViewActivity activity = start();
		// The toggle saves auto start, so the next boot broadcast launches the main screen.
		activity.findViewById(R.id.toggleon).performClick();
		new BootReceiver().onReceive(context, boot);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PageViewActivity.class.getName(), started.getComponent().getClassName());
	}
}
