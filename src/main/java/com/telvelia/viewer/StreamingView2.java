/*
 * init must run first: it creates the native handle that every other call passes. Once a stream
 * runs, the GL thread calls onDrawFrame, which renders through the native library and stores the
 * new status. It forwards status edges, mount changes and playback times to SingleViewActivity on
 * its UI thread. release frees the handle and sets it to 0, which turns the guarded calls and the
 * renderer into no-ops.
 */
package com.telvelia.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The video view: the native library (TelveliaJNILib) receives the stream of its handle and draws
 * it in this view's GL thread. The renderer keeps the stream's status and tells the single view
 * about changes.
 */
public class StreamingView2 extends GLSurfaceView {
	// the fisheye dewarping works in a pixel buffer of this size
	private static final int PB_WIDTH = 2048;
	private static final int PB_HEIGHT = 2048;

	// 0 connecting, 1 or more streaming (in playback the frame time in seconds), -1 stopped
	public volatile int streamingStatus = 0;
	/**
	 * Read from the native library once, on the draw where the status first becomes -1.
	 */
	public volatile int disconnectStatus = 0;
	// the native library's handle of the current stream, 0 once released
	volatile long handle = 0;
	private SingleViewActivity activity = null;
	/**
	 * Kept here so the renderer can tell live (0) from playback without asking the native library.
	 */
	private volatile int streamType = 0;
	private volatile int mountType = 0;
	/**
	 * Set by snapshot on the UI thread and cleared in onDrawFrame on the GL thread, hence
	 * volatile.
	 */
	private volatile boolean snapshotPending = false;

	public final Renderer renderer = new Renderer() {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Runs on the GL thread whenever the surface size changes; before init, the native
			// side is not told.
			if (handle != 0)
				TelveliaJNILib.resize(handle, width, height);
		}

		public void onDrawFrame(GL10 gl) {
			if (handle == 0)
				return;
			// render returns the status for this frame, so every status change is seen here first.
			final int status = TelveliaJNILib.render(handle);
			if (snapshotPending) {
				snapshotPending = false;
				saveFrame(getWidth(), getHeight());
			}
			int lastStatus = streamingStatus;
			streamingStatus = status;
			// Comparing with lastStatus makes each edge act once: status 5 then -1 reads the
			// disconnect status and disables the menu a single time, and later -1 frames do
			// nothing.
			if (status == -1 && lastStatus != -1)
				disconnectStatus = TelveliaJNILib.getDisconnectStatus(handle);
			int mount = TelveliaJNILib.getMountType(handle);
			boolean mountChanged = mount != mountType;
			mountType = mount;
			if (activity == null)
				return;
			// Example: 0 then 1 enables the menu once; 1 then 2 does nothing here.
			if (status >= 1 && lastStatus < 1) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.enableMenu();
					}
				});
			} else if (status == -1 && lastStatus != -1) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Passes whether the disconnect status read on the GL thread equals 415.
						activity.disableMenu(disconnectStatus == 415);
					}
				});
			}
			if (mountChanged) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.mountTypeChanged();
					}
				});
			}
			// In playback the status is the frame time in seconds, so each new second (120 then
			// 121) updates the time shown; live streams skip this.
			if (streamType != 0 && status >= 1 && status != lastStatus) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.setPlaybackTime(status);
					}
				});
			}
		}
	};

	// ePTZ: one finger moves the picture, two fingers zoom it
	public View.OnTouchListener ePTZListener = new View.OnTouchListener() {
		private float lastX, lastY, lastSpan;

		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch even without a handle, so it is not passed on.
			if (handle == 0)
				return true;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The span is the distance between the first two pointers, taken as the base for
				// the next pinch step.
				lastSpan = span(event);
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				// the finger that stays goes on moving the picture
				int index = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2) {
					float span = span(event);
					// The scale factor is the ratio of spans: fingers going from 100 to 150 px
					// apart pass 1.5, along with the new span. A zero span, as with coinciding
					// fingers, is skipped so there is no division by it.
					if (lastSpan > 0 && span > 0)
						TelveliaJNILib.videoScale(handle, span / lastSpan, span);
					lastSpan = span;
				} else {
					// The translation is the movement since the last event in pixels: x going from
					// 200 to 230 passes +30.
					TelveliaJNILib.videoTranslate(handle, event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				break;
			}
			return true;
		}

		private float span(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
	};

	public StreamingView2(Context context) {
		this(context, null);
	}

	public StreamingView2(Context context, SingleViewActivity activity) {
		super(context);
		this.activity = activity;
		// Requests an OpenGL ES 2.0 context, matching initWithES2 in init.
		setEGLContextClientVersion(2);
		setRenderer(renderer);
	}

	public void init() {
		handle = TelveliaJNILib.initWithES2();
		// Frames up to 2048 × 2048 fit; isOverPBBuffer reports a frame larger in either direction.
		TelveliaJNILib.setPixelBufferSize(handle, PB_WIDTH, PB_HEIGHT);
		streamingStatus = 0;
		disconnectStatus = 0;
		streamType = 0;
		mountType = 0;
	}

	public void release() {
		if (handle != 0)
			TelveliaJNILib.release(handle);
		handle = 0;
	}

	public void startCameraStreaming(String ip, String userName, String password, int port,
			int stream, int channel, boolean useRtsp) {
		// The native call takes channel before stream, the reverse of this method's parameter
		// order.
		TelveliaJNILib.startCameraStreaming(handle, ip, userName, password, channel, stream, port,
				useRtsp);
	}

	public void startVASTStreaming(String host, String userName, String password, int port,
			String url, boolean useRtsp) {
		TelveliaJNILib.startVASTStreaming(handle, host, userName, password, port, url, useRtsp);
	}

	public void endStreaming() {
		if (handle != 0)
			TelveliaJNILib.endStreaming(handle);
	}

	public void pauseStreaming() {
		if (handle != 0)
			TelveliaJNILib.pauseStreaming(handle);
	}

	public void resumeStreaming() {
		if (handle != 0)
			TelveliaJNILib.resumeStreaming(handle);
	}

	// 0 live, 1 playback from a VAST server, 2 playback from a camera's storage
	public void setStreamType(int type) {
		streamType = type;
		TelveliaJNILib.setStreamType(handle, type);
	}

	public void setUseFisheye(boolean isFisheye) {
		if (handle != 0)
			TelveliaJNILib.setUseFisheye(handle, isFisheye);
	}

	public void setDewarpType(int dewarpType) {
		if (handle != 0)
			TelveliaJNILib.setDewarpType(handle, dewarpType);
	}

	public int getMountType() {
		return mountType;
	}

	public boolean isOverPBBuffer() {
		return handle != 0 && (TelveliaJNILib.getFrameWidth(handle) > PB_WIDTH
				|| TelveliaJNILib.getFrameHeight(handle) > PB_HEIGHT);
	}

	public void resetEPTZ() {
		if (handle != 0) {
			TelveliaJNILib.resetVideoScale(handle);
			TelveliaJNILib.resetVideoTranslate(handle);
		}
	}

	// The frame is read where it was drawn, in the renderer, after its next render.
	public void snapshot() {
		// Only onDrawFrame reads the flag, and it returns early while handle is 0, so a snapshot
		// requested without a stream stays pending until a frame renders.
		snapshotPending = true;
		requestRender();
	}

	private void saveFrame(int width, int height) {
		// Four bytes per RGBA pixel: a 1280 × 720 view needs 3 686 400 bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
		// Runs on the GL thread right after render, so it reads the frame just drawn in the
		// current context.
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame.copyPixelsFromBuffer(pixels);
		// GL rows start at the bottom
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		frame = Bitmap.createBitmap(frame, 0, 0, width, height, flip, false);
		// The file goes to the app's own pictures directory on external storage, and its name
		// carries the time to the second.
		File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		final File file = new File(dir, "Snapshot_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png");
		String message;
		try {
			FileOutputStream out = new FileOutputStream(file);
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			message = "Snapshot saved to " + file.getPath();
		} catch (IOException e) {
			message = "Snapshot failed.";
		}
		final String text = message;
		// saveFrame runs on the GL thread, so the toast is posted to the UI thread.
		post(new Runnable() {
			public void run() {
				Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
