/*
 * Tests PageViewActivity's grid cells against one camera from DeviceStandIn. saveCells stores two
 * cells for it: the first with the right password and the second with a wrong one. frames drives a
 * cell's renderer through TestUtil.waitFor until the cell streams (status 1 or more) or has
 * stopped (-1). The tests deliver timer messages straight to MyhandleMessage instead of waiting
 * for timers. Config's flags are static, so useTimer is restored in finally.
 */
package com.telvelia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
	/**
	 * One camera with two streams on any free port.
	 */
	private static final String CAMERA = "camera cam port=0 user=root password=pw streams=2";

	// cell 0 with the camera's password, cell 1 with a wrong one
	private static void saveCells(DeviceStandIn standIn) {
		for (int i = 0; i < 2; i++) {
			LayoutInfo info = new LayoutInfo();
			info.UserDefineName = "cam";
			info.CameraIP = "127.0.0.1";
			info.CameraPort = standIn.port("cam");
			info.CameraUserName = "root";
			info.CameraPassword = i == 0 ? "pw" : "wrong";
			info.Stream = 2;
			// Saved under indexes 0 and 1, which the main screen's cells carry as their tags.
			LayoutInfoEditer.setLayoutInfo(RuntimeEnvironment.getApplication(), i, info);
		}
	}

	private static StreamingView2 cell(Activity activity, int index) {
		// findViewWithTag compares with equals, so the boxed Integer index matches a tag set from
		// the same int.
		return (StreamingView2) activity.getWindow().getDecorView().findViewWithTag(index);
	}

	// Draws frames as the GL thread would, until the view streams (or has stopped).
	private static void frames(final StreamingView2 view, final boolean streaming) throws Exception {
		TestUtil.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Draws one frame per poll. waitFor idles the main looper between polls and fails
				// after 10 s.
				view.renderer.onDrawFrame(null);
				return streaming ? view.streamingStatus >= 1 : view.streamingStatus == -1;
			}
		});
	}

	@Test
	public void savedCellStreamsAndReconnectsAfterTheCameraWasGone() throws Exception {
		DeviceStandIn standIn = DeviceStandIn.start(CAMERA);
		saveCells(standIn);
		// With the timer off, the test sends the reconnect message itself below.
		Config.useTimer = false;
		ActivityController<PageViewActivity> controller = Robolectric.buildActivity(PageViewActivity.class);
		try {
			PageViewActivity activity = controller.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			StreamingView2 good = cell(activity, 0);
			StreamingView2 refused = cell(activity, 1);
			frames(good, true);
			frames(refused, false);
			// The wrong password stops the second cell with 401, the camera's HTTP refusal.
			assertEquals(401, refused.disconnectStatus);
			// a cell shows the camera's last stream
			assertTrue(standIn.requests().contains("GET /live.sdp?channel=1&stream=1"));

			standIn.stop();
			frames(good, false);
			// A camera that vanished leaves disconnectStatus 0, not an HTTP code.
			assertEquals(0, good.disconnectStatus);

			// the camera is back (on another port: the old one may be taken meanwhile); the reconnect
			// timer's message restarts the stopped cells from the saved cells
			standIn = DeviceStandIn.start(CAMERA);
			// Saved again because the new camera has a new port.
			saveCells(standIn);
			Message reconnect = new Message();
			reconnect.what = 200;
			activity.MyhandleMessage(reconnect);
			frames(good, true);
			frames(refused, false);
			assertEquals(401, refused.disconnectStatus);
		} finally {
			Config.useTimer = true;
			// Runs the whole teardown so the cells stop before the camera does.
			controller.pause().stop().destroy();
			standIn.stop();
		}
	}

	@Test
	public void trialExpiryEndsTheStreamsAndSaysSo() throws Exception {
		DeviceStandIn standIn = DeviceStandIn.start(CAMERA);
		saveCells(standIn);
		ActivityController<PageViewActivity> controller = Robolectric.buildActivity(PageViewActivity.class);
		try {
			PageViewActivity activity = controller.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			frames(cell(activity, 0), true);
			// the trial timer's message, 360 s after the first stream started
			Message timeOut = new Message();
			timeOut.what = 199;
			activity.MyhandleMessage(timeOut);
			// The flag is set as soon as the message is handled.
			assertTrue(Config.isTimeOut);
			frames(cell(activity, 0), false);
			assertEquals("Trial use has expired.\nThis is a 360 sec demo version. Please purchase the standard version at Google Play.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// no stream starts again
			int requests = standIn.requests().size();
			// A pause and resume must not start any stream, so the request count stays the same.
			controller.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
			cell(activity, 0).renderer.onDrawFrame(null);
			assertTrue(cell(activity, 0).streamingStatus < 1);
			assertEquals(requests, standIn.requests().size());
		} finally {
			controller.pause().stop().destroy();
			standIn.stop();
		}
		// Checked after destroy: the activity's teardown has cleared the expiry flag, so later
		// tests start unexpired.
		assertFalse(Config.isTimeOut);
	}
}
