/*
 * Declares the native entry points of the TelveliaSDK-JNI library, which draws streamed camera or
 * VAST video. An init method returns a long handle that every other method takes as ptr, so all
 * calls for one view share that native object until release.
 */
package com.telvelia.viewer;

public class TelveliaJNILib {

	static {
		// Runs in the static initializer, so a missing library fails on first use of the class,
		// before any native method can be called.
		System.loadLibrary("TelveliaSDK-JNI");
	}

	/**
	 * The two init variants differ only in which native setup they invoke; either handle works
	 * with the methods below.
	 */
	public static native long initWithES1();

	public static native long initWithES2();

	public static native void readAssetData(long ptr, String assetDir);

	public static native void startCameraStreaming(long ptr, String url, String userName,
			String userPassword, int channel, int stream, int rtspPort, boolean useRtsp);

	public static native void startVASTStreaming(long ptr, String Host, String userName,
			String userPassword, int cameraChannelPort, String nodeName, boolean useRtsp);

	public static native void endStreaming(long ptr);

	public static native void release(long ptr);

	public static native void resize(long ptr, int w, int h);

	public static native void resetVideoScale(long ptr);

	public static native void resetVideoTranslate(long ptr);

	public static native void videoScale(long ptr, float deltaScale, float focusPixel);

	public static native void videoTranslate(long ptr, float deltaX, float deltaY);

	public static native int getFrameWidth(long ptr);

	public static native int getFrameHeight(long ptr);

	public static native int render(long ptr);

	public static native void setPixelBufferSize(long ptr, int width, int height);

	public static native int getDisconnectStatus(long ptr);

	public static native void pauseStreaming(long ptr);

	public static native void resumeStreaming(long ptr);

	public static native void setStreamType(long ptr, int resolution);

	public static native void setUseFisheye(long ptr, boolean isFisheye);
	
	public static native void setDewarpType(long ptr, int dewarpType);
	
    public static native int getMountType(long ptr);
}
