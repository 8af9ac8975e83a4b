package com.telvelia.viewer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

// SKELETON: to be written
public class StreamingView2 extends GLSurfaceView {
	public volatile int streamingStatus = 0;
	public volatile int disconnectStatus = 0;
	public View.OnTouchListener StreamingView = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) { return true; }
	};

	public StreamingView2(Context context) { super(context); }
	public StreamingView2(Context context, SingleViewActivity activity) { super(context); }
	public void init() {}
	public void release() {}
	public void startCameraStreaming(String ip, String userName, String password, int port, int stream, int channel, boolean useRtsp) {}
	public void startVASTStreaming(String host, String userName, String password, int port, String url, boolean useRtsp) {}
	public void endStreaming() {}
	public void pauseStreaming() {}
	public void resumeStreaming() {}
	public void setStreamType(int type) {}
	public void setUseFisheye(boolean isFisheye) {}
	public void setDewarpType(int dewarpType) {}
	public int getMountType() { return 0; }
	public boolean isOverPBBuffer() { return false; }
	public void resetEPTZ() {}
	public void snapshot() {}
}
