package com.telvelia.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Callable;

import jni.ShadowTelveliaJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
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
			LayoutInfoEditer.setLayoutInfo(RuntimeEnvironment.getApplication(), i, info);
		}
	}

	private static StreamingView2 cell(Activity activity, int index) {
		return (StreamingView2) activity.getWindow().getDecorView().findViewWithTag(index);
	}

	// Draws frames as the GL thread would, until the view streams (or has stopped).
	private static void frames(final StreamingView2 view, final boolean streaming) throws Exception {
		TestUtil.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				view.renderer.onDrawFrame(null);
				return streaming ? view.streamingStatus >= 1 : view.streamingStatus == -1;
			}
		});
	}

	private static void touch(View view, int action, float... xy) {
		int[] ids = new int[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		((StreamingView2) view).StreamingView.onTouch(view,
				MotionEvent.obtain(0, 0, action, ids.length, ids, coords, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void savedCellStreamsAndReconnectsAfterTheCameraWasGone() throws Exception {
		DeviceStandIn standIn = DeviceStandIn.start(CAMERA);
		saveCells(standIn);
		Config.useTimer = false;
		ActivityController<PageViewActivity> controller = Robolectric.buildActivity(PageViewActivity.class);
		try {
			PageViewActivity activity = controller.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			StreamingView2 good = cell(activity, 0);
			StreamingView2 refused = cell(activity, 1);
			frames(good, true);
			frames(refused, false);
			assertEquals(401, refused.disconnectStatus);
			// a cell shows the camera's last stream
			assertTrue(standIn.requests().contains("GET /live.sdp?channel=1&stream=1"));

			// ePTZ: a drag moves the picture, a pinch to twice the span zooms in twice
			touch(good, MotionEvent.ACTION_DOWN, 100, 100);
			touch(good, MotionEvent.ACTION_MOVE, 120, 140);
			touch(good, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 140, 220, 140);
			touch(good, MotionEvent.ACTION_MOVE, 120, 140, 320, 140);
			touch(good, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 140, 320, 140);
			touch(good, MotionEvent.ACTION_UP, 120, 140);
			assertArrayEquals(new float[] { 2, 20, 40 }, ShadowTelveliaJNILib.eptz(good.handle), 0.001f);

			standIn.stop();
			frames(good, false);
			assertEquals(0, good.disconnectStatus);

			// the camera is back (on another port: the old one may be taken meanwhile); the reconnect
			// timer's message restarts the stopped cells from the saved cells
			standIn = DeviceStandIn.start(CAMERA);
			saveCells(standIn);
			Message reconnect = new Message();
			reconnect.what = 200;
			activity.MyhandleMessage(reconnect);
			frames(good, true);
			frames(refused, false);
			assertEquals(401, refused.disconnectStatus);
		} finally {
			Config.useTimer = true;
			controller.pause().stop().destroy();
			standIn.stop();
		}
	}
}
