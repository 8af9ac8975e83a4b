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
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PageViewActivityTest {

	private PageViewActivity start() {
		PageViewActivity activity = Robolectric.buildActivity(PageViewActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private Menu prepareMenu(PageViewActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void aboutPanelOpensFromTheMenuAndBackClosesItThenAsksToExit() {
		PageViewActivity activity = start();
		View about = activity.findViewById(R.id.aboutLayout);
		assertEquals(View.GONE, about.getVisibility());
		activity.onOptionsItemSelected(prepareMenu(activity).findItem(2));
		assertEquals(View.VISIBLE, about.getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.aboutlink)).getText().toString()
				.contains("Technical Support"));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, about.getVisibility());
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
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
		// The action bar prepares the menu as the activity starts: that is the first menu open.
		PageViewActivity activity = start();
		assertFalse(LayoutInfoEditer.getMenuTip(activity));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tipLiveView).getVisibility());

		PageViewActivity again = start();
		View tip = again.findViewById(R.id.tipLiveView);
		assertEquals(View.GONE, tip.getVisibility());
		prepareMenu(again);
		assertEquals(View.GONE, tip.getVisibility());
	}

	@Test
	public void fullScreenIsOfferedInLandscapeOnlyAndSaved() {
		assertEquals(2, prepareMenu(start()).size());
		RuntimeEnvironment.setQualifiers("+land");
		PageViewActivity activity = start();
		Menu menu = prepareMenu(activity);
		assertEquals(3, menu.size());
		activity.onOptionsItemSelected(menu.findItem(1));
		assertTrue(LayoutInfoEditer.getFullScrenn(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.lableView).getVisibility());
		assertTrue(start().fullscreen);
	}

	@Test
	public void layoutEditOpensOnTheCurrentPage() {
		PageViewActivity activity = start();
		activity.onOptionsItemSelected(prepareMenu(activity).findItem(0));
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LayoutEdit.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getExtras().getInt("PageIndex"));
	}

	@Test
	public void autoStartChoiceIsSavedAndStartsTheAppAfterBoot() {
		Context context = RuntimeEnvironment.getApplication();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		new BootReceiver().onReceive(context, boot);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		PageViewActivity activity = start();
		activity.findViewById(R.id.toggleon).performClick();
		new BootReceiver().onReceive(context, boot);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PageViewActivity.class.getName(), started.getComponent().getClassName());
	}
}
