/*
 * Handles live in a static map shared across tests. Each start call spawns a thread that owns the
 * socket and writes the state, frame size, mount type and frame count into volatile fields, which
 * render and the getters read on the caller's thread.
 */
package jni;

import com.telvelia.viewer.TelveliaJNILib;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native video library "TelveliaSDK-JNI" that TelveliaJNILib loads: a device client
 * (opens the video connection to a camera or VAST server) and a GL renderer. A Robolectric shadow
 * replacing the static block and the native methods; a plain stand-in, no decoding or drawing.
 * The connection is HTTP: "GET <path> HTTP/1.0" with Basic credentials; a 200 answer carries
 * X-Frame-Size and X-Mount-Type and then a line "frame" per frame, 200 ms of video each.
 * A handle is one stream with its ePTZ settings; the native calls not shadowed here (the
 * renderer's size and fisheye settings) do nothing under Robolectric.
 */
@Implements(TelveliaJNILib.class)
public class ShadowTelveliaJNILib {
	private static final int FRAME_MS = 200;
	private static final Pattern START_TIME = Pattern.compile("(?:STIME|stime)=(\\d{8}_\\d{6})");

	private static class Handle {
		// 0 connecting, 1 connected, -1 failed or closed
		volatile int state = 0;
		volatile int disconnectStatus = 0;
		volatile int frameWidth, frameHeight, mountType;
		volatile int frames;
		volatile boolean paused, ended;
		volatile Socket socket;
		int streamType;
		long startTime;
		float scale = 1, translateX, translateY;
	}

	private static final Map<Long, Handle> handles = new HashMap<Long, Handle>();
	private static long lastHandle = 0;

	private static synchronized Handle get(long ptr) {
		return handles.get(ptr);
	}

	private static synchronized long newHandle() {
		handles.put(++lastHandle, new Handle());
		return lastHandle;
	}

	// ePTZ state of a handle for tests: {scale, translateX, translateY}
	public static synchronized float[] eptz(long ptr) {
		Handle h = handles.get(ptr);
		return new float[] { h.scale, h.translateX, h.translateY };
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static long initWithES2() {
		return newHandle();
	}

	@Implementation
	protected static void startCameraStreaming(long ptr, String url, String userName,
			String userPassword, int channel, int stream, int rtspPort, boolean useRtsp) {
		connect(get(ptr), url, rtspPort, "/live.sdp?channel=" + channel + "&stream=" + stream,
				userName, userPassword);
	}

	@Implementation
	protected static void startVASTStreaming(long ptr, String Host, String userName,
			String userPassword, int cameraChannelPort, String nodeName, boolean useRtsp) {
		Handle h = get(ptr);
		Matcher m = START_TIME.matcher(nodeName);
		if (m.find()) {
			// the camera's playback (stream type 2) is shown in GMT, the VAST server's in local time
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
			if (h.streamType == 2)
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				h.startTime = format.parse(m.group(1)).getTime() / 1000;
			} catch (ParseException e) {
			}
		}
		connect(h, Host, cameraChannelPort, nodeName, userName, userPassword);
	}

	private static void connect(final Handle h, final String host, final int port, final String path,
			String userName, String userPassword) {
		final String auth = Base64.getEncoder().encodeToString((userName + ":" + userPassword).getBytes());
		new Thread("video " + host + ":" + port) {
			public void run() {
				try {
					Socket socket = new Socket();
					h.socket = socket;
					// The socket is published before this check: an endStreaming that came first
					// stops the thread here, and one that comes later closes the socket.
					if (h.ended)
						return;
					socket.connect(new InetSocketAddress(host, port), 5000);
					socket.setSoTimeout(5000);
					OutputStream out = socket.getOutputStream();
					out.write(("GET " + path + " HTTP/1.0\r\nAuthorization: Basic " + auth + "\r\n\r\n")
							.getBytes());
					out.flush();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					String line = in.readLine();
					// A first line without a status code throws, so the finally sets state -1 and
					// disconnectStatus stays 0.
					int code = Integer.parseInt(line.split(" ")[1]);
					while ((line = in.readLine()) != null && line.length() > 0) {
						if (line.startsWith("X-Frame-Size:")) {
							String[] size = line.substring(13).trim().split("x");
							h.frameWidth = Integer.parseInt(size[0]);
							h.frameHeight = Integer.parseInt(size[1]);
						} else if (line.startsWith("X-Mount-Type:")) {
							h.mountType = Integer.parseInt(line.substring(13).trim());
						}
					}
					if (code != 200) {
						h.disconnectStatus = code;
						return;
					}
					h.state = 1;
					while ((line = in.readLine()) != null) {
						if (line.equals("frame") && !h.paused)
							h.frames++;
					}
				} catch (Exception e) {
					// no answer, or the connection broke
				} finally {
					h.state = -1;
					close(h);
				}
			}
		}.start();
	}

	private static void close(Handle h) {
		h.ended = true;
		try {
			if (h.socket != null)
				h.socket.close();
		} catch (Exception e) {
		}
	}

	@Implementation
	protected static void endStreaming(long ptr) {
		close(get(ptr));
	}

	@Implementation
	protected static synchronized void release(long ptr) {
		close(handles.remove(ptr));
	}

	@Implementation
	protected static void resetVideoScale(long ptr) {
		get(ptr).scale = 1;
	}

	@Implementation
	protected static void resetVideoTranslate(long ptr) {
		get(ptr).translateX = 0;
		get(ptr).translateY = 0;
	}

	// deltaScale is the factor the zoom changes by; focusPixel (the pinch's span) is not needed here
	@Implementation
	protected static void videoScale(long ptr, float deltaScale, float focusPixel) {
		get(ptr).scale *= deltaScale;
	}

	@Implementation
	protected static void videoTranslate(long ptr, float deltaX, float deltaY) {
		get(ptr).translateX += deltaX;
		get(ptr).translateY += deltaY;
	}

	@Implementation
	protected static int getFrameWidth(long ptr) {
		return get(ptr).frameWidth;
	}

	@Implementation
	protected static int getFrameHeight(long ptr) {
		return get(ptr).frameHeight;
	}

	// 0 connecting, -1 failed or closed; connected: 1 live, in playback the frame time in seconds
	@Implementation
	protected static int render(long ptr) {
		Handle h = get(ptr);
		int state = h.state;
		if (state == 1 && (h.streamType == 1 || h.streamType == 2))
			return (int) (h.startTime + (long) h.frames * FRAME_MS / 1000);
		return state;
	}

	@Implementation
	protected static int getDisconnectStatus(long ptr) {
		return get(ptr).disconnectStatus;
	}

	@Implementation
	protected static void pauseStreaming(long ptr) {
		get(ptr).paused = true;
	}

	@Implementation
	protected static void resumeStreaming(long ptr) {
		get(ptr).paused = false;
	}

	@Implementation
	protected static void setStreamType(long ptr, int resolution) {
		get(ptr).streamType = resolution;
	}

	@Implementation
	protected static int getMountType(long ptr) {
		return get(ptr).mountType;
	}
}
