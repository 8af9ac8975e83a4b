/*
 * start parses the settings, then each port gets a daemon accept thread that hands every
 * connection to its own thread. serve reads one request, logs its method and path, checks the
 * Basic credentials and dispatches to server or camera handling. Tests read requests() and
 * videos() and end with stop().
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/*
 * Stand-in for the network cameras and the VAST video server the app talks to over HTTP. Each
 * device of the settings listens on its own port on 127.0.0.1, wants its user and password
 * (Basic), answers the camera CGI requests and the server's
 * GetNodeInfo/QryLocs messages and CamConfig requests, and serves video connections by writing
 * a "frame" line about every 200 ms. Settings, one device a line (# comments):
 *   camera <name> port=<p> user=<u> password=<pw> model=<m> streams=<n> ptz=<0|1> fisheye=<0|1>
 *          videoin=<n> storage=<0|1> rtsp=<p>
 *   server <name> port=<p> user=<u> password=<pw> cameras=<camera name>,<camera name>
 * Port 0 picks a free port (rtsp=0 too; without rtsp= the camera's RTSP port is its HTTP port).
 * A server's nodes: <camera> for a camera's first video input, <camera>_<c> for input c (from 2);
 * each node's playback location is rec_<node>.
 */
public class DeviceStandIn {
	private static final String DEFAULTS = "port=0 user=root password= model=CAM-100 streams=1 ptz=0 fisheye=0 videoin=1 storage=0 cameras=";

	private static class Device {
		boolean server;
		String name;
		Map<String, String> settings = new HashMap<String, String>();
		int port;
		int rtspPort;

		String get(String key) {
			return settings.get(key);
		}

		int num(String key) {
			return Integer.parseInt(settings.get(key));
		}
	}

	// A camera's video input as a VAST server node
	private static class Node {
		String name;
		Device camera;
		int channel;
	}

	private Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private List<String> requests = new ArrayList<String>();
	private List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private List<Socket> connections = new ArrayList<Socket>();
	// the camera name of each open video connection
	private List<String> videos = new ArrayList<String>();

	public static DeviceStandIn start(String settings) throws IOException {
		DeviceStandIn standIn = new DeviceStandIn();
		for (String line : settings.split("\n")) {
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
			if (words.length < 2)
				continue;
			Device device = new Device();
			device.server = words[0].equals("server");
			device.name = words[1];
			// The defaults come first, so a key given on the line replaces them in the map: for
			// "camera a port=8001" the port becomes 8001 while the user stays root.
			for (String word : (DEFAULTS + " " + line.replaceAll("#.*", "")).trim().split("\\s+")) {
				int eq = word.indexOf('=');
				if (eq > 0)
					device.settings.put(word.substring(0, eq), word.substring(eq + 1));
			}
			device.port = standIn.listen(device, device.num("port"));
			device.rtspPort = device.port;
			// A second listener opens only when rtsp= is given and differs from the HTTP port.
			// rtsp=0 always gets its own free port, since a bound port is never 0.
			if (device.get("rtsp") != null && device.num("rtsp") != device.port)
				device.rtspPort = standIn.listen(device, device.num("rtsp"));
			standIn.devices.put(device.name, device);
		}
		return standIn;
	}

	public int port(String deviceName) {
		return devices.get(deviceName).port;
	}

	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public int videos(String cameraName) {
		synchronized (videos) {
			return Collections.frequency(videos, cameraName);
		}
	}

	public void stop() {
		synchronized (connections) {
			for (ServerSocket listener : listeners)
				close(listener);
			for (Socket connection : connections)
				close(connection);
		}
	}

	public static void main(String[] args) throws Exception {
		DeviceStandIn standIn = start(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		for (Device device : standIn.devices.values())
			System.out.println(device.name + " " + device.port + (device.rtspPort != device.port ? " rtsp " + device.rtspPort : ""));
		Thread.sleep(Long.MAX_VALUE);
	}

	private int listen(final Device device, int port) throws IOException {
		final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		listeners.add(listener);
		Thread thread = new Thread() {
			public void run() {
				try {
					while (true) {
						final Socket connection = listener.accept();
						synchronized (connections) {
							connections.add(connection);
						}
						new Thread() {
							public void run() {
								serve(device, connection);
							}
						}.start();
					}
				} catch (IOException e) {
					// stopped
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return listener.getLocalPort();
	}

	private void serve(Device device, Socket connection) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = in.readLine().split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
				headers.put(line.substring(0, line.indexOf(':')).toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
			char[] body = new char[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
			for (int read = 0, n = 0; read < body.length && n >= 0; read += n)
				n = in.read(body, read, body.length - read);
			synchronized (requests) {
				// This is logged before the credentials are checked, so refused requests appear in
				// requests() too.
				requests.add(request[0] + " " + request[1]);
			}
			OutputStream out = connection.getOutputStream();
			if (!authorized(device, headers.get("authorization")))
				answer(out, "401 Unauthorized", "WWW-Authenticate: Basic realm=\"" + device.name + "\"\r\n", "");
			else if (device.server)
				serveServer(device, request[1], new String(body), out);
			else
				serveCamera(device, request[1], out);
		} catch (Exception e) {
			// closed by the client or by stop()
		} finally {
			close(connection);
			synchronized (connections) {
				connections.remove(connection);
			}
		}
	}

	private void serveServer(Device server, String path, String body, OutputStream out) throws Exception {
		List<Node> nodes = nodes(server);
		if (path.equals("/Tunnel/Message.aspx") && body.contains("<GetNodeInfo")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<NodeInfo>\r\n");
			for (Node node : nodes) {
				Device camera = node.camera;
				xml.append("<Node name=\"" + xml(node.name) + "\" channel=\"" + node.channel + "\" ip=\"127.0.0.1\" port=\"" + camera.port
						+ "\" user=\"" + xml(camera.get("user")) + "\" password=\"" + xml(camera.get("password"))
						+ "\" model=\"" + xml(camera.get("model")) + "\" streams=\"" + camera.get("streams")
						+ "\" ptz=\"" + ptzValue(camera) + "\" stream=\"1\"/>\r\n");
			}
			answer(out, "200 OK", "Content-Type: text/xml\r\n", xml.append("</NodeInfo>\r\n").toString());
		} else if (path.equals("/Tunnel/Message.aspx") && body.contains("<QryLocs")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<Locations>\r\n");
			for (Node node : nodes)
				xml.append("<Location name=\"rec_" + xml(node.name) + "\" node=\"" + xml(node.name) + "\"/>\r\n");
			answer(out, "200 OK", "Content-Type: text/xml\r\n", xml.append("</Locations>\r\n").toString());
		} else if (path.startsWith("/CamConfig/") && path.indexOf('/', 11) > 0 && node(nodes, path.substring(11, path.indexOf('/', 11))) != null) {
			serveCamera(node(nodes, path.substring(11, path.indexOf('/', 11))).camera, path.substring(path.indexOf('/', 11)), out);
		} else if (path.startsWith("/Media/Live/Normal?") && node(nodes, param(path, "camera")) != null) {
			Device camera = node(nodes, param(path, "camera")).camera;
			int stream = Integer.parseInt(param(path, "streamindex"));
			// Server stream indexes count from 1 while /live.sdp counts from 0: with streams=2 the
			// server accepts 1 and 2, the camera 0 and 1.
			if (stream < 1 || stream > camera.num("streams"))
				answer(out, "415 Unsupported Media Type", "", "");
			else
				video(camera, out);
		} else if (path.startsWith("/Media/Database/Normal?") && param(path, "LOCATION").startsWith("rec_")
				&& node(nodes, param(path, "LOCATION").substring(4)) != null) {
			video(node(nodes, param(path, "LOCATION").substring(4)).camera, out);
		} else
			answer(out, "404 Not Found", "", "");
	}

	private void serveCamera(Device camera, String path, OutputStream out) throws Exception {
		String file = path.replaceAll("\\?.*", "");
		if (file.equals("/cgi-bin/sysinfo.cgi")) {
			answer(out, "200 OK", "Content-Type: text/plain\r\n", "CapVersion=0104a\r\n");
		} else if (file.equals("/cgi-bin/viewer/getparam.cgi")) {
			StringBuilder text = new StringBuilder();
			for (String name : path.substring(file.length() + 1).split("&")) {
				if (name.equals("system_info_modelname"))
					text.append(name + "='" + camera.get("model") + "'\r\n");
				else if (name.equals("capability_nmediastream"))
					text.append(name + "='" + camera.get("streams") + "'\r\n");
				else if (name.equals("capability_ptzenabled"))
					text.append(name + "='" + ptzValue(camera) + "'\r\n");
				else if (name.equals("capability_eptz"))
					text.append(name + "='0'\r\n");
				else if (name.equals("camctrl"))
					for (int c = 0; c < camera.num("videoin"); c++)
						text.append("camctrl_c" + c + "_isptz='" + camera.get("ptz") + "'\r\n");
				else if (name.equals("capability_fisheye"))
					text.append(name + "='" + camera.get("fisheye") + "'\r\n");
				else if (name.equals("capability_nvideoin"))
					text.append(name + "='" + camera.get("videoin") + "'\r\n");
				else if (name.equals("capability_localstorage_modnum"))
					text.append(name + "='" + camera.get("storage") + "'\r\n");
				else if (name.equals("network_rtsp_port"))
					text.append(name + "='" + camera.rtspPort + "'\r\n");
			}
			answer(out, "200 OK", "Content-Type: text/plain\r\n", text.toString());
		} else if (file.equals("/cgi-bin/viewer/video.jpg")) {
			BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[640 * 480];
			// Each camera's snapshot is one solid colour, taken from the low 24 bits of its name's
			// hash.
			Arrays.fill(pixels, camera.name.hashCode() & 0xffffff);
			image.setRGB(0, 0, 640, 480, pixels, 0, 640);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", jpeg);
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			jpeg.writeTo(out);
			out.flush();
		} else if (file.equals("/cgi-bin/camctrl/camctrl.cgi")) {
			if (camera.num("ptz") == 1)
				answer(out, "200 OK", "Content-Type: text/plain\r\n", "OK");
			else
				answer(out, "403 Forbidden", "", "");
		} else if (file.equals("/live.sdp")) {
			int channel = Integer.parseInt(param(path, "channel"));
			int stream = Integer.parseInt(param(path, "stream"));
			if (channel < 1 || channel > camera.num("videoin"))
				answer(out, "404 Not Found", "", "");
			else if (stream < 0 || stream >= camera.num("streams"))
				answer(out, "415 Unsupported Media Type", "", "");
			else
				video(camera, out);
		} else if (file.equals("/mod.sdp")) {
			if (camera.num("storage") == 1)
				video(camera, out);
			else
				answer(out, "400 Bad Request", "", "");
		} else
			answer(out, "404 Not Found", "", "");
	}

	// Writes a frame line about every 200 ms until the client closes or stop() closes the connection.
	private void video(Device camera, OutputStream out) throws Exception {
		synchronized (videos) {
			videos.add(camera.name);
		}
		try {
			out.write(("HTTP/1.0 200 OK\r\nX-Frame-Size: 640x480\r\nX-Mount-Type: " + camera.get("fisheye") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			while (true) {
				out.write("frame\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				Thread.sleep(200);
			}
		} finally {
			synchronized (videos) {
				videos.remove(camera.name);
			}
		}
	}

	private List<Node> nodes(Device server) {
		List<Node> nodes = new ArrayList<Node>();
		for (String name : server.get("cameras").split(",")) {
			Device camera = devices.get(name);
			for (int c = 0; camera != null && c < camera.num("videoin"); c++) {
				Node node = new Node();
				// For camera cam with videoin=3 the nodes are cam, cam_2 and cam_3, with channels
				// 0, 1 and 2; an unknown camera name gives no nodes.
				node.name = c == 0 ? name : name + "_" + (c + 1);
				node.camera = camera;
				node.channel = c;
				nodes.add(node);
			}
		}
		return nodes;
	}

	private static Node node(List<Node> nodes, String name) {
		for (Node node : nodes)
			if (node.name.equals(name))
				return node;
		return null;
	}

	// A PTZ camera reports pan and tilt (bits 2 and 3) in capability_ptzenabled.
	private static String ptzValue(Device camera) {
		return camera.num("ptz") == 1 ? "12" : "0";
	}

	private static String param(String path, String name) {
		Matcher matcher = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(path);
		return matcher.find() ? matcher.group(1) : "";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static boolean authorized(Device device, String authorization) {
		String user = device.get("user");
		String password = device.get("password");
		if (authorization == null)
			return false;
		return authorization.startsWith("Basic ")
				&& new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).equals(user + ":" + password);
	}

	private static void answer(OutputStream out, String status, String headers, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.0 " + status + "\r\n" + headers + "Content-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(bytes);
		out.flush();
	}

	private static void close(java.io.Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}
}
