package com.telvelia.viewer;

import android.os.Handler;

// SKELETON: to be written
public class PTZSender {
	public PTZSender(LayoutInfo layoutInfo, String command, Handler handler) {}
}
