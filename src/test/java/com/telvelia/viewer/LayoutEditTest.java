/*
 * Robolectric tests of the layout editor, run against DeviceStandIn cameras and servers on local
 * ports. Each test saves device entries or layout cells into app storage, then opens the editor
 * from the main screen's menu. It drives the editor with menu choices, taps and touch drags, and
 * checks views, stored cells and the requests the devices saw. Helpers share the activities and
 * controllers kept in fields by open, so open must run before view, rows, list or cell. A snapshot
 * is recognised by the colour of its centre pixel.
 */
package com.telvelia.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import greendroid.widget.PageIndicator;
import greendroid.widget.PagedView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutEditTest {
	// cell_empty's colour
	private static final int EMPTY = 0x263238;
	/**
	 * Started before and stopped after every test. The port it gives per name is what each saved
	 * entry points at.
	 */
	private DeviceStandIn devices;
	private ActivityController<PageViewActivity> mainController;
	private PageViewActivity main;
	private Intent editIntent;
	private ActivityController<LayoutEdit> controller;
	private LayoutEdit edit;

	@Before
	public void startDevices() throws Exception {
		// Two cameras with their own credentials, a server office that reaches both cameras, and a
		// server spare listing none.
		devices = DeviceStandIn.start("camera front user=root password=f1\ncamera back user=root password=b2\n"
				+ "server office user=admin password=o3 cameras=front,back\nserver spare user=admin password=s4\n");
	}

	@After
	public void stopDevices() {
		devices.stop();
	}

	/**
	 * Group 0 holds single cameras and group 1 servers, as the rows in the first test show.
	 */
	private void save(int group, String name, String device, String user, String password) {
		ServerInfo info = new ServerInfo();
		info.ServerName = name;
		info.IP = "127.0.0.1";
		info.Port = devices.port(device);
		info.UserName = user;
		info.Password = password;
		ServetInfoEdit.addServerInfo(RuntimeEnvironment.getApplication(), group, info);
	}

	/**
	 * Writes layout cell index straight into storage and picks the password the device spec gives
	 * that camera.
	 */
	private void saveCell(int index, String camera) {
		LayoutInfo info = new LayoutInfo();
		info.CameraIP = "127.0.0.1";
		info.CameraPort = devices.port(camera);
		info.CameraUserName = "root";
		info.CameraPassword = camera.equals("front") ? "f1" : "b2";
		LayoutInfoEditer.setLayoutInfo(RuntimeEnvironment.getApplication(), index, info);
	}

	// main screen -> menu "layout edit" -> the editor on the main screen's page
	private void open() {
		mainController = Robolectric.buildActivity(PageViewActivity.class).setup();
		main = mainController.get();
		TestUtil.chooseMenuItem(main, 0);
		// The editor is started for a result, and its intent is kept so the result can be handed
		// back to main later.
		editIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		mainController.pause();
		controller = Robolectric.buildActivity(LayoutEdit.class, editIntent).setup();
		edit = controller.get();
		// Runs posted work so the editor's pages are built before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Unchecked cast to the type the caller assigns, so a wrong type fails with ClassCastException
	 * at the call.
	 */
	private <T extends View> T view(int id) {
		return (T) edit.findViewById(id);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event times are equal and meta state is 0. The pooled event is recycled once it
		// has been dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void tap(View v) {
		// Down and up land at the same point inside the view, so it sees a click with no move.
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, MotionEvent.ACTION_UP, 1, 1);
	}

	private List<String> rows() {
		ViewGroup deviceLayout = view(R.id.deviceLayout);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < deviceLayout.getChildCount(); i++)
			rows.add(((TextView) deviceLayout.getChildAt(i).findViewById(802)).getText().toString());
		return rows;
	}

	// menu "add device" shows the device sources, then one is tapped
	private void query(int row) {
		// Only the start of a query is checked here. Its result arrives later and is awaited with
		// awaitSnapshots or awaitDialog.
		TestUtil.chooseMenuItem(edit, 0);
		assertEquals(View.VISIBLE, view(R.id.addDeviceScrollView).getVisibility());
		tap(((ViewGroup) view(R.id.deviceLayout)).getChildAt(row));
		assertEquals(View.INVISIBLE, view(R.id.addDeviceScrollView).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.circleProgressBar).getVisibility());
	}

	private ViewGroup list() {
		return view(R.id.imageListLayout);
	}

	private static int colour(LayoutImageView image) {
		Bitmap bitmap = image.getBitmap();
		// Drops alpha so the result compares with plain RGB values, for example 0xFF263238 becomes
		// 0x263238.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
	}

	// JPEG keeps a solid colour within a few steps
	private static boolean near(int expected, int actual) {
		// Every channel must differ by less than 8, so 0x263238 matches 0x2A3035 but not 0x303238.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
	}

	// waits for the list of the queried cameras and their snapshots: the stand-in's colour per camera
	private void awaitSnapshots(final String... cameras) throws Exception {
		TestUtil.waitFor(() -> {
			// The count is checked first so that getChildAt(i) never reads past a list that is
			// still filling.
			if (list().getChildCount() != cameras.length)
				return false;
			for (int i = 0; i < cameras.length; i++) {
				// A camera's expected colour is its name's hashCode. Color.red, green and blue
				// read only the low 24 bits, so the hash's top byte does not matter.
				if (!near(cameras[i].hashCode(), colour((LayoutImageView) list().getChildAt(i))))
					return false;
			}
			return true;
		});
		assertEquals(View.GONE, view(R.id.circleProgressBar).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.addButton).getVisibility());
	}

	private void awaitDialog(final String message) throws Exception {
		// Polls until the newest dialog carries exactly this message, so an earlier dialog with
		// another message keeps it waiting.
		TestUtil.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	private LayoutImageView cell(int column, int row) {
		// The paged view's first child is the page on screen. Its children are columns, and each
		// column's children are cells.
		ViewGroup page = (ViewGroup) ((ViewGroup) view(R.id.paged_view)).getChildAt(0);
		return (LayoutImageView) ((ViewGroup) page.getChildAt(column)).getChildAt(row);
	}

	@Test
	public void deviceSourcesListTheirCamerasWithSnapshotsOrSayWhatWentWrong() throws Exception {
		save(0, "Front", "front", "root", "f1");
		save(0, "Back", "back", "root", "b2");
		save(1, "Office", "office", "admin", "o3");
		save(1, "Spare", "spare", "admin", "s4");
		save(1, "Locked", "office", "admin", "wrong");
		open();
		// Group 0 collapses into one row with its count, followed by every group 1 server in the
		// order saved. Locked points at office but has a wrong password.
		assertEquals(Arrays.asList("All single cameras (2)", "Office", "Spare", "Locked"), rows());

		query(0);
		awaitSnapshots("front", "back");
		assertTrue(devices.requests().contains("GET /cgi-bin/viewer/video.jpg?channel=0"));

		query(1);
		awaitSnapshots("front", "back");
		// Through a server, the snapshot path is prefixed by CamConfig and the camera's name.
		assertTrue(devices.requests().contains("GET /CamConfig/back/cgi-bin/viewer/video.jpg"));

		query(2);
		awaitDialog("No cameras found");
		assertEquals(View.INVISIBLE, view(R.id.deviceListLayout).getVisibility());

		query(3);
		awaitDialog("Wrong user name or password.");
		assertEquals(View.INVISIBLE, view(R.id.deviceListLayout).getVisibility());
		assertEquals(View.GONE, view(R.id.circleProgressBar).getVisibility());
	}

	@Test
	public void aDroppedCameraAndAddAllFillTheCellsUntilTheLayoutIsFull() throws Exception {
		save(0, "Front", "front", "root", "f1");
		save(0, "Back", "back", "root", "b2");
		// Cells 3 to 14 are filled. Once cell 0 is dropped and cells 1 and 2 are added, only cell
		// 15 stays empty.
		for (int i = 3; i < 15; i++)
			saveCell(i, "front");
		open();
		query(0);
		awaitSnapshots("front", "back");

		// drag "front" (list item 0) up out of the list and drop it on the line between page 1's top
		// cells: the first of them, cell 0, takes it
		View screen = edit.getWindow().getDecorView();
		LayoutImageView item = (LayoutImageView) list().getChildAt(0);
		Rect from = new Rect(), to = new Rect();
		item.getGlobalVisibleRect(from);
		cell(0, 0).getGlobalVisibleRect(to);
		float x = from.left + 10;
		touch(screen, MotionEvent.ACTION_DOWN, x, from.centerY());
		touch(screen, MotionEvent.ACTION_MOVE, x, from.centerY() - 30);
		touch(screen, MotionEvent.ACTION_MOVE, x, from.centerY() - 40);
		touch(screen, MotionEvent.ACTION_MOVE, to.right, to.centerY());
		ViewGroup root = view(R.id.relativeLayout);
		// The drag adds one child to the root layout, and the drop removes it again.
		assertEquals(4, root.getChildCount());
		touch(screen, MotionEvent.ACTION_UP, to.right, to.centerY());
		assertEquals(3, root.getChildCount());
		assertEquals(devices.port("front"), LayoutInfoEditer.getLayoutInfo(edit, 0).CameraPort);
		// Cell 2 is still empty, so the drop changed cell 0 alone.
		assertNull(LayoutInfoEditer.getLayoutInfo(edit, 2));
		// assertSame shows that the cell holds the list item's own bitmap object, not a newly
		// fetched snapshot.
		assertSame(item.getBitmap(), cell(0, 0).getBitmap());

		// the empty cells 1 and 2 get the list's cameras in order
		tap(view(R.id.addButton));
		assertEquals(devices.port("front"), LayoutInfoEditer.getLayoutInfo(edit, 1).CameraPort);
		assertEquals(devices.port("back"), LayoutInfoEditer.getLayoutInfo(edit, 2).CameraPort);
		// Cell index 2 sits at column 1, row 0, so cells are numbered down each column first.
		assertSame(((LayoutImageView) list().getChildAt(1)).getBitmap(), cell(1, 0).getBitmap());
		// No dialog appears because the two cameras exactly filled the two empty cells.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// only cell 15 is left
		tap(view(R.id.addButton));
		// Front takes the last free cell and back no longer fits, which raises the full-layout
		// dialog.
		assertEquals(devices.port("front"), LayoutInfoEditer.getLayoutInfo(edit, 15).CameraPort);
		awaitDialog("Layout is full.");
		shadowOf(Looper.getMainLooper()).idle();
		// Cell 15 lies on the fourth page of four cells each (dot index 3), so the editor turns to
		// it.
		assertEquals(3, ((PageIndicator) view(R.id.page_indicator_other)).getActiveDot());
	}

	@Test
	public void devicesAreAddedListedAndRemovedAndRemoveAllEmptiesTheLayout() throws Exception {
		saveCell(1, "front");
		open();
		// Cell index 1 is column 0, row 1. Its snapshot is awaited before the menu is used.
		TestUtil.waitFor(() -> near("front".hashCode(), colour(cell(0, 1))));
		TestUtil.chooseMenuItem(edit, 0);
		assertEquals(Arrays.asList("All single cameras (0)"), rows());
		// With no single camera saved, tapping the only row reports the empty group instead of
		// starting a query.
		tap(((ViewGroup) view(R.id.deviceLayout)).getChildAt(0));
		assertEquals("No camera has been selected from the camera group.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		TestUtil.chooseMenuItem(edit, 0);
		tap(view(R.id.newButton));
		Intent intent = shadowOf(edit).getNextStartedActivity();
		assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());

		Activity add = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
		fill(add, "Door", "127.0.0.1", "8081");
		add.findViewById(R.id.streamoption2).performClick();
		add.findViewById(R.id.button1).performClick();
		assertTrue(add.isFinishing());
		// A camera entry lands in group 0, and fill supplies the user name root.
		ServerInfo door = (ServerInfo) ServetInfoEdit.getServerInfo(add, 0).getServerInfoList().get(0);
		assertEquals("Door", door.ServerName);
		assertEquals(8081, door.Port);
		assertEquals("root", door.UserName);
		assertEquals(2, door.Stream);

		add = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
		// Option 2 makes the entry a server, which hides the stream choice and stores it in group
		// 1.
		add.findViewById(R.id.option2).performClick();
		assertEquals(View.GONE, add.findViewById(R.id.streamLayout).getVisibility());
		fill(add, "HQ", "127.0.0.1", "80a");
		add.findViewById(R.id.button1).performClick();
		assertEquals("The port must be a number.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		fill(add, "HQ", "", "80");
		add.findViewById(R.id.button1).performClick();
		assertEquals("Please enter the IP address.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Each rejected save shows its reason and keeps the activity open, with nothing stored.
		assertFalse(add.isFinishing());
		assertEquals(0, ServetInfoEdit.serverListSize(add, 1));
		fill(add, "HQ", "127.0.0.1", "80");
		add.findViewById(R.id.button1).performClick();
		assertTrue(add.isFinishing());

		// Pausing and resuming makes the editor reread the saved lists, now one single camera and
		// the server HQ.
		controller.pause().resume();
		assertEquals(Arrays.asList("All single cameras (1)", "HQ"), rows());

		TestUtil.chooseMenuItem(edit, 1);
		intent = shadowOf(edit).getNextStartedActivity();
		ServerInfoListActivity listActivity = Robolectric.buildActivity(ServerInfoListActivity.class, intent).setup().get();
		ListView listView = listActivity.getListView();
		assertEquals(2, listView.getAdapter().getCount());
		// The list holds the group 0 entry first, so HQ is item 1.
		Map<?, ?> hq = (Map<?, ?>) listView.getAdapter().getItem(1);
		assertEquals("HQ", hq.get("name"));
		assertEquals("VAST server 127.0.0.1:80", hq.get("address"));
		// Clicking Door and confirming deletes it from storage and from the adapter.
		listView.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ServetInfoEdit.serverListSize(listActivity, 0));
		assertEquals(1, listView.getAdapter().getCount());

		TestUtil.chooseMenuItem(edit, 2);
		assertEquals("Do you want to remove all cameras from the layout?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Removing all clears every stored cell and redraws cell (0, 1) in the empty colour.
		assertTrue(LayoutInfoEditer.isEmptyLayout(edit));
		assertEquals(EMPTY, colour(cell(0, 1)));
		TestUtil.chooseMenuItem(edit, 2);
		// On an empty layout, remove all answers with a message instead of asking for
		// confirmation.
		assertEquals("No camera selected for the layout!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Fills name, address and port, and always the user root with the password pw.
	 */
	private static void fill(Activity add, String name, String ip, String port) {
		((EditText) add.findViewById(R.id.editText1)).setText(name);
		((EditText) add.findViewById(R.id.editText2)).setText(ip);
		((EditText) add.findViewById(R.id.editText3)).setText(port);
		((EditText) add.findViewById(R.id.editText4)).setText("root");
		((EditText) add.findViewById(R.id.editText5)).setText("pw");
	}

	// one open video connection per camera cell of the main screen's page, none of other pages
	private void awaitVideos(int front, int back) throws Exception {
		TestUtil.waitFor(() -> devices.videos("front") == front && devices.videos("back") == back);
	}

	@Test
	public void pageTitlesAreKeptPerPageAndBackReturnsTheCurrentPage() throws Exception {
		saveCell(0, "front");
		saveCell(4, "back");
		open();
		EditText title = view(R.id.lableView);
		// A page without a saved title shows a numbered default.
		assertEquals("Page 1", title.getText().toString());
		title.setText("Front door");
		((PagedView) view(R.id.paged_view)).smoothScrollToPage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Page 2", title.getText().toString());
		title.setText("Garage");
		// Each title is stored as soon as it is edited, under its page's index.
		assertEquals("Front door", LayoutInfoEditer.getLayoutTitle(edit, 0));
		assertEquals("Garage", LayoutInfoEditer.getLayoutTitle(edit, 1));

		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The editor's result intent is passed to main by hand, as if main had received it.
		shadowOf(main).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		mainController.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Main opens on the page the editor was showing, with that page's edited title.
		assertEquals(1, ((PageIndicator) main.findViewById(R.id.page_indicator_other)).getActiveDot());
		assertEquals("Garage", ((TextView) main.findViewById(R.id.lableView)).getText().toString());
		// Cell 4 is page 2's first cell, so only back streams until main scrolls to page 1.
		awaitVideos(0, 1);
		((PagedView) main.findViewById(R.id.paged_view)).smoothScrollToPage(0);
		awaitVideos(1, 0);
	}
}
