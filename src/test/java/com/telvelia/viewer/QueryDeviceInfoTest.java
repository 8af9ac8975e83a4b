/*
 * Tests QueryDeviceInfo's camera and VAST-server queries against devices that DeviceStandIn serves
 * on 127.0.0.1. Each test gets a fresh device set from setUp, and tearDown stops it. Every query
 * reports through handler, which records the what and arg1 of each message into messages. result()
 * then runs the main looper until the last recorded message is the done code or the connect-error
 * code. The tests read the ServerNodeInfo lists the query filled; these are parallel, so index i
 * of every getter describes the same channel.
 */
package com.telvelia.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class QueryDeviceInfoTest {
	private DeviceStandIn standIn;
	private int rtsp;
	/**
	 * HTTP ports of the two cameras as text, because ServerNodeInfo.getPort holds its ports as
	 * strings.
	 */
	private String lobby;
	private String hall;
	// what and arg1 of each message the query hands to the main looper
	private final List<int[]> messages = new ArrayList<int[]>();
	/**
	 * Bound to the main looper, so messages arrive only while a test idles that looper, as
	 * result() does through waitFor. messages is therefore written on the test thread alone.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(new int[] { msg.what, msg.arg1 });
		}
	};

	@Before
	public void setUp() throws Exception {
		// A port that was free a moment ago. The rtsp= setting below makes the lobby camera report
		// it, so the expected RTSP column differs from the HTTP port.
		rtsp = freePort();
		// Two cameras and a server that lists both. port=0 lets each take any free port, which is
		// read back with standIn.port. The lobby camera has videoin=2 and the hall camera
		// videoin=1.
		standIn = DeviceStandIn.start("camera lobby port=0 user=root password=pw model=PTZ-300 streams=3 ptz=1 fisheye=0 videoin=2 storage=1 rtsp=" + rtsp + "\n"
				+ "camera hall port=0 user=root password=pw model=FISHEYE-360 streams=2 ptz=0 fisheye=1 videoin=1 storage=0\n"
				+ "server vast port=0 user=admin password=adm cameras=lobby,hall\n");
		lobby = Integer.toString(standIn.port("lobby"));
		hall = Integer.toString(standIn.port("hall"));
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	/**
	 * Binding port 0 lets the system pick an unused port. The number stays readable after close,
	 * so the caller gets a port on which nothing listens.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	// The last message once the query ended with "done" or an error
	private int[] result() throws Exception {
		// Fails after 10 s through waitFor. Only the last message is checked, so topology and
		// location messages sent before the end are passed over.
		TestUtil.waitFor(() -> !messages.isEmpty() && (messages.get(messages.size() - 1)[0] == QueryDeviceInfo.MSG_SERVER_QUERY_DONE
				|| messages.get(messages.size() - 1)[0] == QueryDeviceInfo.MSG_SERVER_CONNECT_ERROR));
		return messages.get(messages.size() - 1);
	}

	@Test
	public void camerasGiveAnEntryPerVideoInput() throws Exception {
		// Asks the lobby camera for user stream 2. The expected lists have one row per video
		// input: videoin=2 gives channels 0 and 1, and both rows carry stream 2.
		QueryDeviceInfo.queryCamera("Lobby", "127.0.0.1", standIn.port("lobby"), "root", "pw", 2, handler, null);
		assertEquals(QueryDeviceInfo.MSG_SERVER_QUERY_DONE, result()[0]);
		// queryCamera returns nothing here, so its result is read back through getInstance().
		ServerNodeInfo nodes = QueryDeviceInfo.getInstance().serverNodeList;
		assertEquals(Arrays.asList(0, 1), nodes.getUserSetChannel());
		assertEquals(Arrays.asList("PTZ-300", "PTZ-300"), nodes.getModel());
		assertEquals(Arrays.asList("3", "3"), nodes.getNStream());
		assertEquals(Arrays.asList("12", "12"), nodes.getPTZCap());
		assertEquals(Arrays.asList(1, 1), nodes.getISPTZ());
		assertEquals(Arrays.asList(2, 2), nodes.getNVideoIn());
		assertEquals(Arrays.asList(2, 2), nodes.getUserSetStream());
		assertEquals(Arrays.asList(Integer.toString(rtsp), Integer.toString(rtsp)), nodes.getRtspPort());
		assertEquals(Arrays.asList("1", "1"), nodes.getSupportPlayBack());

		// The saved single cameras in their order; the fisheye camera answers for its RTSP port with its HTTP port.
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// The expected order, Hall then Lobby, follows the order of these two calls.
		ServetInfoEdit.addServerInfo(activity, 0, camera("Hall", standIn.port("hall")));
		ServetInfoEdit.addServerInfo(activity, 0, camera("Lobby", standIn.port("lobby")));
		// Without this clear, the first query's done message would end the next wait at once.
		messages.clear();
		QueryDeviceInfo.queryAllCameras(handler, activity);
		assertEquals(QueryDeviceInfo.MSG_SERVER_QUERY_DONE, result()[0]);
		nodes = QueryDeviceInfo.getInstance().serverNodeList;
		// Three rows: one for the hall camera's single input and two for the lobby camera's two
		// inputs.
		assertEquals(Arrays.asList("Hall", "Lobby", "Lobby"), nodes.getUserDefineName());
		assertEquals(Arrays.asList(hall, lobby, lobby), nodes.getPort());
		assertEquals(Arrays.asList("FISHEYE-360", "PTZ-300", "PTZ-300"), nodes.getModel());
		assertEquals(Arrays.asList(1, 0, 0), nodes.getISFisheye());
		assertEquals(Arrays.asList(0, 1, 1), nodes.getISPTZ());
		assertEquals(Arrays.asList(0, 0, 1), nodes.getUserSetChannel());
		assertEquals(Arrays.asList(hall, Integer.toString(rtsp), Integer.toString(rtsp)), nodes.getRtspPort());
		assertEquals(Arrays.asList("0", "1", "1"), nodes.getSupportPlayBack());
	}

	private static ServerInfo camera(String name, int port) {
		ServerInfo info = new ServerInfo();
		info.ServerName = name;
		info.IP = "127.0.0.1";
		info.Port = port;
		info.UserName = "root";
		info.Password = "pw";
		return info;
	}

	@Test
	public void vastServerListsEveryCameraChannelWithItsLocation() throws Exception {
		// queryVASTServer returns its instance, so the nodes are read from query rather than from
		// getInstance.
		QueryDeviceInfo query = QueryDeviceInfo.queryVASTServer("VAST", "127.0.0.1", standIn.port("vast"), "admin", "adm", handler, null);
		assertEquals(QueryDeviceInfo.MSG_SERVER_QUERY_DONE, result()[0]);
		// The server query sends the topology message first and the location message second,
		// before done.
		assertEquals(QueryDeviceInfo.MSG_SERVER_TOPOLOGY, messages.get(0)[0]);
		assertEquals(QueryDeviceInfo.MSG_SERVER_QUERYLOC, messages.get(1)[0]);
		ServerNodeInfo nodes = query.serverNodeList;
		// The lobby camera's second input is listed as lobby_2 with channel 1. Each node carries
		// the address, port and login of the camera behind the server, not the server's own.
		assertEquals(Arrays.asList("lobby", "lobby_2", "hall"), nodes.getName());
		assertEquals(Arrays.asList("rec_lobby", "rec_lobby_2", "rec_hall"), nodes.getLocName());
		assertEquals(Arrays.asList("0", "1", "0"), nodes.getChannel());
		assertEquals(Arrays.asList("127.0.0.1", "127.0.0.1", "127.0.0.1"), nodes.getIP());
		assertEquals(Arrays.asList(lobby, lobby, hall), nodes.getPort());
		assertEquals(Arrays.asList("root", "root", "root"), nodes.getUser());
		assertEquals(Arrays.asList("pw", "pw", "pw"), nodes.getPwd());
		assertEquals(Arrays.asList("PTZ-300", "PTZ-300", "FISHEYE-360"), nodes.getModel());
		assertEquals(Arrays.asList("3", "3", "2"), nodes.getNStream());
		assertEquals(Arrays.asList("12", "12", "0"), nodes.getPTZCap());
		assertEquals(Arrays.asList(1, 1, 1), nodes.getUserSetStream());
		// asked per node through the server's CamConfig
		assertEquals(Arrays.asList(0, 0, 1), nodes.getISFisheye());
	}

	@Test
	public void refusalAndNoAnswerGiveTheirCode() throws Exception {
		// With a wrong password, arg1 carries 401, the HTTP refusal code the camera answered with.
		QueryDeviceInfo.queryCamera("Lobby", "127.0.0.1", standIn.port("lobby"), "root", "wrong", 1, handler, null);
		assertArrayEquals(new int[] { QueryDeviceInfo.MSG_SERVER_CONNECT_ERROR, 401 }, result());

		messages.clear();
		// Nothing listens on a freshly freed port, so no HTTP code exists and arg1 is 0.
		QueryDeviceInfo.queryVASTServer("VAST", "127.0.0.1", freePort(), "admin", "adm", handler, null);
		assertArrayEquals(new int[] { QueryDeviceInfo.MSG_SERVER_CONNECT_ERROR, 0 }, result());

		// a server whose node list, then whose location list, is no XML
		for (String unreadable : new String[] { "GetNodeInfo", "QryLocs" }) {
			messages.clear();
			// Only the request naming unreadable gets "no xml"; every other request gets an empty
			// NodeInfo document.
			ServerSocket server = answering(unreadable, "no xml");
			QueryDeviceInfo.queryVASTServer("VAST", "127.0.0.1", server.getLocalPort(), "admin", "adm", handler, null);
			assertArrayEquals(new int[] { QueryDeviceInfo.MSG_SERVER_CONNECT_ERROR, 0 }, result());
			// An unreadable node list makes the error the only message. An unreadable location
			// list lets the topology message come first, giving two.
			assertEquals(unreadable.equals("QryLocs") ? 2 : 1, messages.size());
			// Closing the socket makes accept throw in the serving thread, which ends that thread.
			server.close();
		}
	}

	// Answers 200 with the text to a message that holds the word, and with an empty node list to any other
	private static ServerSocket answering(final String word, final String text) throws Exception {
		final ServerSocket server = new ServerSocket(0);
		// Serves one connection at a time until close makes accept throw an IOException.
		new Thread(() -> {
			try {
				while (true) {
					try (Socket socket = server.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
						int length = 0;
						// Reads header lines up to the blank line and keeps the Content-Length
						// value; 15 is the length of "content-length:".
						for (String line = in.readLine(); !line.isEmpty(); line = in.readLine())
							if (line.toLowerCase().startsWith("content-length:"))
								length = Integer.parseInt(line.substring(15).trim());
						char[] body = new char[length];
						// Loops because read may return fewer chars than asked. ISO-8859-1 maps
						// each byte to one char, so the header's byte count equals the char count.
						// With no Content-Length header, length stays 0 and no body is read.
						for (int read = 0; read < length; read += in.read(body, read, length - read));
						// Example: for the word QryLocs, the node request gets <NodeInfo/> and the
						// location request gets "no xml".
						String reply = new String(body).contains(word) ? text : "<NodeInfo/>";
						// HTTP/1.0 with no Content-Length, so the body ends when
						// try-with-resources closes the socket.
						socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\n\r\n" + reply).getBytes("ISO-8859-1"));
					}
				}
			} catch (IOException e) {
				// closed by the test
			}
		}).start();
		return server;
	}
}
