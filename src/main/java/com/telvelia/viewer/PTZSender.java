/*
 * All work happens in the constructor, which builds the URL and credentials and starts a new
 * thread for the single request. Nothing needs to be kept after construction. Example: "Left" on a
 * camera with channel 0 ends in camctrl.cgi?channel=0&move=left.
 */
package com.telvelia.viewer;

import android.os.Handler;

/**
 * Sends one PTZ command (Left, Right, Up, Down, ZoomIn, ZoomOut) to the camera's camctrl.cgi in
 * a background thread, for a VAST camera (DeviceType 1) through its server. A refusal with 401
 * or 403 sends SingleViewActivity.STATUS_PTZ_ERROR to the handler.
 */
public class PTZSender {
	public PTZSender(final LayoutInfo layoutInfo, String command, final Handler handler) {
		// Any other command is lowercased into a move, so "Up" becomes move=up; the two zoom
		// commands replace it.
		String action = "move=" + command.toLowerCase();
		if (command.equals("ZoomIn")) {
			action = "zoom=tele";
		}
		else if (command.equals("ZoomOut")) {
			action = "zoom=wide";
		}
		
		final String url;
		final String user;
		final String password;
		if (layoutInfo.DeviceType == 1) {
			url = "http://" + layoutInfo.VASTIP + ":" + layoutInfo.VASTPort + "/CamConfig/"
					+ layoutInfo.VASTLiveName + "/cgi-bin/camctrl/camctrl.cgi?" + action;
			user = layoutInfo.VASTUserName;
			password = layoutInfo.VASTPassword;
		}
		else {
			url = "http://" + layoutInfo.CameraIP + ":" + layoutInfo.CameraPort
					+ "/cgi-bin/camctrl/camctrl.cgi?channel=" + layoutInfo.UserSetChannel + "&" + action;
			user = layoutInfo.CameraUserName;
			password = layoutInfo.CameraPassword;
		}
		
		new Thread() {
			public void run() {
				HttpClient.HttpReturn ret = HttpClient.get(url, user, password);
				// Only refusals are reported; no answer (0) and every other code are dropped
				// without a message.
				if (ret.returnCode == 401 || ret.returnCode == 403) {
					handler.sendEmptyMessage(SingleViewActivity.STATUS_PTZ_ERROR);
				}
			}
		}.start();
	}
}
