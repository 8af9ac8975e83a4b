/*
 * Tests SingleViewActivity as the main screen opens it, against devices from DeviceStandIn and
 * three cells that start saves with LayoutInfoEditer. open builds PageViewActivity, double-taps a
 * cell and pauses the main screen. It then starts the single view from the intent the main screen
 * launched, and mark hides all earlier requests from requests(). Streaming is driven by hand:
 * until draws a frame on the video view's renderer, idles the main looper and sleeps, for about
 * ten seconds at most. Gestures are MotionEvents built by touch and dispatched straight to a view.
 */
package com.telvelia.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jni.ShadowTelveliaJNILib;
import standin.DeviceStandIn;

/**
 * The single view, opened as the app opens it: a double tap on a streaming cell
 * of the main screen. Cells: 0 a PTZ camera with local storage, 1 a fisheye camera without storage,
 * 2 the PTZ camera through the VAST server.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleViewTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private DeviceStandIn devices;
	private SingleViewActivity activity;
	/**
	 * Size of the request log when the single view starts. requests() drops every entry before it.
	 */
	private int mark;

	@Before
	public void start() throws Exception {
		// The server lists only the ptz camera, which cell 2 reaches through it.
		devices = DeviceStandIn.start("camera ptz user=root password=pw streams=3 ptz=1 storage=1 rtsp=0\n"
				+ "camera fish user=root password=pw streams=2 fisheye=1\n"
				+ "server vast user=admin password=admin cameras=ptz\n");
		// Cell 0 reaches the PTZ camera directly with device type 0.
		LayoutInfoEditer.setLayoutInfo(context, 0, cell(0, "ptz", 3));
		LayoutInfo fish = cell(0, "fish", 2);
		fish.ISFisheye = 1;
		fish.SupportPlayBack = "0";
		LayoutInfoEditer.setLayoutInfo(context, 1, fish);
		// Cell 2 points at the same camera with device type 1 and the VAST fields. The tests
		// expect its live and playback requests on the server under the names ptz and rec_ptz.
		LayoutInfo vast = cell(1, "ptz", 3);
		vast.UserDefineName = "vast ptz";
		vast.VASTIP = "127.0.0.1";
		vast.VASTPort = devices.port("vast");
		vast.VASTUserName = vast.VASTPassword = "admin";
		vast.VASTLiveName = "ptz";
		vast.VASTPlaybackName = "rec_ptz";
		LayoutInfoEditer.setLayoutInfo(context, 2, vast);
	}

	@After
	public void stop() {
		devices.stop();
	}

	/**
	 * Addresses the named camera directly, with RtspPort set to its HTTP port. ModelName
	 * M-<camera> is what the info panel later shows, and PTZVersion is 12 only for ptz.
	 */
	private LayoutInfo cell(int type, String camera, int streams) {
		LayoutInfo info = new LayoutInfo();
		info.DeviceType = type;
		info.UserDefineName = camera;
		info.ModelName = "M-" + camera;
		info.CameraIP = "127.0.0.1";
		info.CameraPort = info.RtspPort = devices.port(camera);
		info.CameraUserName = "root";
		info.CameraPassword = "pw";
		info.Stream = streams;
		info.PTZVersion = camera.equals("ptz") ? 12 : 0;
		info.SupportPlayBack = "1";
		return info;
	}

	/**
	 * Depth-first search for the first view of the type whose tag equals tag, or of the type alone
	 * when tag is null. The main screen's cells carry their index as tag.
	 */
	private static View find(View view, Class<?> type, Object tag) {
		if (type.isInstance(view) && (tag == null || tag.equals(view.getTag())))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type, tag);
			if (found != null)
				return found;
		}
		return null;
	}

	// Double tap on the main screen's cell; the main screen then pauses as under the single view.
	private void open(int index) throws Exception {
		// setup runs create, start and resume, so the cells begin connecting.
		ActivityController<PageViewActivity> main = Robolectric.buildActivity(PageViewActivity.class).setup();
		idle();
		View cell = find(main.get().getWindow().getDecorView(), StreamingView2.class, index);
		// Two ACTION_DOWN events at one point, with no up between them, make the double tap.
		touch(cell, MotionEvent.ACTION_DOWN, 10, 10);
		touch(cell, MotionEvent.ACTION_DOWN, 10, 10);
		// the main screen's three cells have connected before it pauses
		for (int i = 0; i < 100 && devices.requests().size() < 3; i++)
			Thread.sleep(50);
		main.pause();
		// Requests logged from here on belong to the single view.
		mark = devices.requests().size();
		// The tapped cell reaches the single view only through this started intent.
		activity = Robolectric.buildActivity(SingleViewActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
	}

	/**
	 * Looked up again on every call rather than kept in a field.
	 */
	private StreamingView2 video() {
		return (StreamingView2) find(activity.findViewById(R.id.streamingLerout), StreamingView2.class, null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Draws frames as the GL thread would until the condition holds.
	private void until(Callable<Boolean> condition) throws Exception {
		// Each round draws one frame, runs posted messages and sleeps 50 ms. After 200 rounds, the
		// final assertTrue fails if the condition is still false.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			video().renderer.onDrawFrame(null);
			idle();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	private void streaming() throws Exception {
		// A streamingStatus of 1 or more counts as streaming.
		until(() -> video().streamingStatus >= 1);
	}

	private List<String> requests() {
		List<String> all = devices.requests();
		// Example: with mark 3 and five logged requests, only the fourth and fifth are returned.
		return all.subList(mark, all.size());
	}

	private void requested(String line) throws Exception {
		until(() -> requests().contains(line));
	}

	/**
	 * For requests whose end varies, such as the ETIME of a playback range.
	 */
	private boolean requestStarting(String prefix) {
		return requests().stream().anyMatch(line -> line.startsWith(prefix));
	}

	private static void touch(View view, int action, float... xy) {
		// xy holds one x,y pair per pointer, and each pointer's id is its index. Three floats give
		// one pointer, and the third float is dropped.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time equals event time, and the event goes to the view directly, not through the
		// window.
		long t = SystemClock.uptimeMillis();
		// x and y precision are 1; every other field is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * A down then an up with no moves between them. Points far apart act as a swipe; equal or near
	 * points act as a tap.
	 */
	private void swipe(float fromX, float fromY, float toX, float toY) {
		touch(video(), MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(video(), MotionEvent.ACTION_UP, toX, toY);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Menu menu() {
		return TestUtil.openMenu(activity);
	}

	private LayoutInfo saved(int index) {
		return LayoutInfoEditer.getLayoutInfo(context, index);
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void liveViewSwipesThroughTheSavedCellsAndTapShowsTheCameraInfo() throws Exception {
		open(0);
		streaming();
		assertEquals("ptz", text(R.id.deviceLableText));
		assertEquals("Normal>", text(R.id.statusText));
		// Opening cell 0 issued a live.sdp request for the camera.
		assertTrue(requests().contains("GET /live.sdp?channel=1&stream=0"));
		// A leftward swipe shows the next saved cell, and a rightward swipe shows the previous
		// one.
		swipe(300, 50, 50, 50);
		assertEquals("fish", text(R.id.deviceLableText));
		streaming();
		swipe(50, 50, 300, 50);
		assertEquals("ptz", text(R.id.deviceLableText));
		// back from the first cell wraps round to the last saved one
		swipe(50, 50, 300, 50);
		assertEquals("vast ptz", text(R.id.deviceLableText));
		// The server cell streams through the server's Media/Live path, with the camera name from
		// VASTLiveName.
		requested("GET /Media/Live/Normal?camera=ptz&streamindex=1");
		streaming();
		// A 10-pixel move still counts as a tap and opens the camera info. The equal-point tap
		// below closes it.
		swipe(100, 50, 110, 60);
		assertEquals("Camera info>", text(R.id.statusText));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.infoLayout).getVisibility());
		assertEquals("Name: vast ptz", text(R.id.deviceName));
		assertEquals("Model: M-ptz", text(R.id.deviceModel));
		swipe(100, 50, 100, 50);
		assertEquals("Normal>", text(R.id.statusText));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.infoLayout).getVisibility());
	}

	@Test
	public void ptzSwipeAndPinchReachTheCameraDirectlyOrThroughTheServerAndARefusalIsShown() throws Exception {
		open(0);
		streaming();
		// Item 0 (PTZ) is enabled for the streaming PTZ camera. Choosing it makes swipes move the
		// camera instead of changing cell.
		assertTrue(menu().getItem(0).isEnabled());
		TestUtil.chooseMenuItem(activity, 0);
		assertEquals("PTZ>", text(R.id.statusText));
		// A mostly horizontal leftward swipe, expected to arrive as move=left on channel 0.
		swipe(300, 50, 50, 100);
		touch(video(), MotionEvent.ACTION_DOWN, 100, 50);
		// A second pointer goes down with a span of 100 pixels and lifts at 250. The test expects
		// that widening to arrive as zoom=tele.
		touch(video(), MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 50, 200, 50);
		touch(video(), MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 300, 50);
		touch(video(), MotionEvent.ACTION_UP, 50, 50);
		requested("GET /cgi-bin/camctrl/camctrl.cgi?channel=0&move=left");
		requested("GET /cgi-bin/camctrl/camctrl.cgi?channel=0&zoom=tele");

		// Choosing item 0 again leaves PTZ mode, so the rightward swipe wraps from cell 0 to cell
		// 2.
		TestUtil.chooseMenuItem(activity, 0);
		swipe(50, 50, 300, 50);
		streaming();
		TestUtil.chooseMenuItem(activity, 0);
		// An upward swipe on the server cell goes through the server's CamConfig path, with the
		// camera name.
		swipe(100, 300, 100, 50);
		requested("GET /CamConfig/ptz/cgi-bin/camctrl/camctrl.cgi?move=up");

		// The test expects each PTZ command to read the saved cell again, so the wrong password
		// saved now ends in the refusal dialog.
		LayoutInfo vast = saved(2);
		vast.VASTPassword = "wrong";
		LayoutInfoEditer.setLayoutInfo(context, 2, vast);
		swipe(100, 50, 100, 300);
		until(() -> "You are not authorized to access the PTZ operation.".equals(dialogMessage()));
	}

	@Test
	public void setupSavesTheStreamAndReconnectsAndSavesTheFisheyeView() throws Exception {
		open(1);
		streaming();
		// a fisheye camera showing its original view offers no ePTZ
		assertFalse(menu().getItem(1).isEnabled());
		assertTrue(menu().getItem(2).isEnabled());
		TestUtil.chooseMenuItem(activity, 2);
		assertEquals("Setup>", text(R.id.statusText));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fisheyeViewLayout).getVisibility());
		// With 2 streams saved for the fish cell, the test expects the third option to be hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.streamOption3).getVisibility());
		View option2 = activity.findViewById(R.id.streamOption2);
		// Option 2 saves UserSetStream 2 and reconnects. The request then names stream=1, one
		// less.
		touch(option2, MotionEvent.ACTION_DOWN, 5, 5);
		touch(option2, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(2, saved(1).UserSetStream);
		requested("GET /live.sdp?channel=1&stream=1");
		streaming();
		// viewOption3 saves FisheyeView 2.
		activity.findViewById(R.id.viewOption3).performClick();
		assertEquals(2, saved(1).FisheyeView);
	}

	// Chooses yesterday at the pickers' time, plays and waits for the first frame time.
	private String playback() throws Exception {
		TestUtil.chooseMenuItem(activity, 3);
		assertEquals("Playback>", text(R.id.statusText));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.packLayout).getVisibility());
		// Moves the date picker back one day.
		activity.findViewById(R.id.date_minus).performClick();
		DatePicker date = (DatePicker) activity.findViewById(R.id.datePicker);
		TimePicker time = (TimePicker) activity.findViewById(R.id.timePicker);
		String start = String.format("%04d%02d%02d_%02d%02d00", date.getYear(), date.getMonth(),
				date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
		View play = activity.findViewById(R.id.playButton);
		// The play button reacts to a touch down and up, not to performClick.
		touch(play, MotionEvent.ACTION_DOWN, 5, 5);
		touch(play, MotionEvent.ACTION_UP, 5, 5);
		until(() -> text(R.id.playbackTimeText).length() > 0);
		// Substrings 0-4, 4-6 and 6-8 give year, month and day, and 9-11 and 11-13 give hour and
		// minute, as the time label shows them.
		String shown = start.substring(0, 4) + "/" + start.substring(4, 6) + "/" + start.substring(6, 8) + " "
				+ start.substring(9, 11) + ":" + start.substring(11, 13);
		assertTrue(text(R.id.playbackTimeText).startsWith(shown));
		return start;
	}

	@Test
	public void playbackFromTheServerPausesResumesAndReturnsToLive() throws Exception {
		open(2);
		streaming();
		assertTrue(menu().getItem(3).isEnabled());
		String start = playback();
		// Playback from cell 2 goes to the server's Media/Database path. It names the location
		// from VASTPlaybackName and the chosen start as STIME.
		assertTrue(requestStarting("GET /Media/Database/Normal?LOCATION=rec_ptz&STIME=" + start + "&ETIME="));
		assertEquals("live", menu().getItem(0).getTitle());
		assertEquals("snapshot", menu().getItem(4).getTitle());
		// A tap in playback toggles pause. After the first tap, the test expects the action button
		// background created from player_pause.
		swipe(100, 50, 100, 50);
		assertEquals(R.drawable.player_pause,
				shadowOf(activity.findViewById(R.id.playBackAction).getBackground()).getCreatedFromResId());
		String paused = text(R.id.playbackTimeText);
		// About 1.25 s of frames drawn while paused must leave the shown time unchanged.
		for (int i = 0; i < 25; i++) {
			video().renderer.onDrawFrame(null);
			Thread.sleep(50);
		}
		idle();
		assertEquals(paused, text(R.id.playbackTimeText));
		swipe(100, 50, 100, 50);
		until(() -> !paused.equals(text(R.id.playbackTimeText)));

		// Item 0, titled live during playback, returns to live. The last request must then be the
		// live one again.
		TestUtil.chooseMenuItem(activity, 0);
		assertEquals("Normal>", text(R.id.statusText));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.playbackLayout).getVisibility());
		streaming();
		assertEquals("GET /Media/Live/Normal?camera=ptz&streamindex=1", requests().get(requests().size() - 1));

		// the fisheye camera has no storage
		swipe(50, 50, 300, 50);
		streaming();
		TestUtil.chooseMenuItem(activity, 3);
		assertTrue(dialogMessage().startsWith("Playback only available for the cameras with local storage"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.packLayout).getVisibility());
	}

	@Test
	public void cameraCellWithoutRtspPortIsCorrectedOnOpenAndPlaysBackFromItsStorage() throws Exception {
		// Clearing RtspPort and SupportPlayBack means opening the cell must query the camera and
		// save both again.
		LayoutInfo ptz = saved(0);
		ptz.RtspPort = 0;
		ptz.SupportPlayBack = null;
		LayoutInfoEditer.setLayoutInfo(context, 0, ptz);
		open(0);
		until(() -> saved(0).SupportPlayBack != null);
		assertEquals("1", saved(0).SupportPlayBack);
		// the camera's own RTSP port, apart from its HTTP port
		assertTrue(saved(0).RtspPort != 0 && saved(0).RtspPort != devices.port("ptz"));
		streaming();
		String start = playback();
		// Playback straight from the camera asks for mod.sdp, with the start time and .000
		// appended.
		assertTrue(requestStarting("GET /mod.sdp?stime=" + start + ".000&etime="));
	}

	@Test
	public void ePTZAndSnapshotFollowTheStream() throws Exception {
		open(0);
		// Item 5 (snapshot) stays disabled until the stream runs.
		assertFalse(menu().getItem(5).isEnabled());
		streaming();
		assertTrue(menu().getItem(0).isEnabled());
		assertTrue(menu().getItem(1).isEnabled());
		assertTrue(menu().getItem(5).isEnabled());
		// ePTZ: a drag moves the picture, a pinch to twice the span zooms in twice
		TestUtil.chooseMenuItem(activity, 1);
		assertEquals("ePTZ>", text(R.id.statusText));
		// A drag by 20,40, then a second pointer whose span grows from 100 to 200. The test
		// expects eptz to hold zoom 2 and offset 20,40.
		touch(video(), MotionEvent.ACTION_DOWN, 100, 100);
		touch(video(), MotionEvent.ACTION_MOVE, 120, 140);
		touch(video(), MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 140, 220, 140);
		touch(video(), MotionEvent.ACTION_MOVE, 120, 140, 320, 140);
		assertArrayEquals(new float[] { 2, 20, 40 }, ShadowTelveliaJNILib.eptz(video().handle), 0.001f);

		TestUtil.chooseMenuItem(activity, 5);
		// One frame is drawn after choosing the snapshot, and the test then expects exactly one
		// non-empty picture file.
		video().renderer.onDrawFrame(null);
		File[] files = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].length() > 0);

		// Stopping the devices ends the stream with status -1. The live-only items are then
		// disabled again.
		devices.stop();
		until(() -> video().streamingStatus == -1);
		assertFalse(menu().getItem(0).isEnabled());
		assertFalse(menu().getItem(1).isEnabled());
		assertFalse(menu().getItem(5).isEnabled());
	}
}
