package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written
public class DeviceStandIn {
	public static DeviceStandIn start(String settings) throws IOException {
		return new DeviceStandIn();
	}

	public int port(String deviceName) {
		return 0;
	}

	public List<String> requests() {
		return new ArrayList<String>();
	}

	public void stop() {
	}

	public static void main(String[] args) throws IOException {
	}
}
