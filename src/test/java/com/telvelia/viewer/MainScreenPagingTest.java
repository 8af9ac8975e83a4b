/*
 * Robolectric tests of the main screen. One test checks that a swipe turns the page, updating the
 * title and page dot while only the shown page stays a child of the paged view. The other checks
 * that the device-count analytics event is logged at most once a day, using a set clock.
 */
package com.telvelia.viewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.PageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenPagingTest {

	private static PageViewActivity start() {
		PageViewActivity activity = Robolectric.buildActivity(PageViewActivity.class).setup().get();
		// Runs posted start-up work so the views have sizes and pages before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void swipe(ViewGroup view, float fromX, float toX) {
		// Three events 50 ms apart along the vertical middle, then the looper is idled so the page
		// turn can settle.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertPage(Activity activity, ViewGroup pagedView, String title, int dot) {
		assertEquals(title, ((TextView) activity.findViewById(R.id.lableView)).getText().toString());
		assertEquals(dot, ((PageIndicator) activity.findViewById(R.id.page_indicator_other)).getActiveDot());
		ViewGroup page = (ViewGroup) pagedView.getChildAt(0);
		// Only the shown page is a child, and it holds two columns of two cells each.
		assertEquals(1, pagedView.getChildCount());
		assertEquals(2, page.getChildCount());
		for (int i = 0; i < 2; i++)
			assertEquals(2, ((ViewGroup) page.getChildAt(i)).getChildCount());
	}

	@Test
	public void swipeTurnsThePageAndBack() {
		PageViewActivity activity = start();
		ViewGroup pagedView = (ViewGroup) activity.findViewById(R.id.paged_view);
		// The title is saved after start, so it shows only once page 1 is redrawn after the swipe
		// back.
		LayoutInfoEditer.saveLayoutTitle(activity, 0, "Hall");
		assertPage(activity, pagedView, "Page 1", 0);
		float w = pagedView.getWidth();
		// Moving from 80% to 20% of the width swipes left, to the next page.
		swipe(pagedView, w * 0.8f, w * 0.2f);
		assertPage(activity, pagedView, "Page 2", 1);
		swipe(pagedView, w * 0.2f, w * 0.8f);
		assertPage(activity, pagedView, "Hall", 0);
	}

	private static int events() {
		int n = 0;
		// Counts only FlurryAgent lines that start with event and ignores the tag's other
		// messages.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.msg.startsWith("event"))
				n++;
		return n;
	}

	@Test
	public void deviceCountIsLoggedOnceADay() {
		// Robolectric's clock starts at 1970, where the app's "never logged" time 0 would lie
		long day = 1700000000000L;
		SystemClock.setCurrentTimeMillis(day);
		ServerInfo info = new ServerInfo();
		info.IP = "127.0.0.1";
		ServetInfoEdit.addServerInfo(RuntimeEnvironment.getApplication(), 0, info);
		start();
		assertEquals(1, events());
		// The event is log item 1, and a single saved camera is reported in the 0~5 range.
		assertEquals("event CameraOnly {CameraCount=0~5}", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
		ServetInfoEdit.addServerInfo(RuntimeEnvironment.getApplication(), 1, info);
		// an hour later the counts differ, but the day is not over
		SystemClock.setCurrentTimeMillis(day + 3600000L);
		start();
		assertEquals(1, events());
		// A full day after the first event, the count is sent again.
		SystemClock.setCurrentTimeMillis(day + 86400000L);
		start();
		assertEquals(2, events());
	}
}
