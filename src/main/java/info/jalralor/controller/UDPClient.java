package info.jalralor.controller;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Talks to the boards over UDP. A request is one datagram of properties text to the board's port:
 * the operation ("op"), the device type, the target MAC (none for a search), the password and the
 * fields of that operation. A board answers the sender with a status and all its settings.
 */
public class UDPClient {
	public static boolean CAN_UPDATE_FROM_SERVER;
	public static boolean IS_STOP_BOARD;

	/** The boards' UDP port, system property board.port. */
	public static final int PORT = Integer.getInteger("board.port", 4001);
	/** Where searches and broadcast requests go, system property board.broadcast. */
	public static final String BROADCAST_ADDRESS = System.getProperty("board.broadcast", "255.255.255.255");

	public static final String SEARCH = "SEARCH";
	public static final String SYNCHRONIZE = "SYNCHRONIZE";
	public static final String DONE = "DONE";
	public static final String WRONG_PASSWORD = "WRONG_PASSWORD";

	private static final int ANSWER_TIMEOUT = 500;
	private static final int TRIES = 3;
	private static final int SEARCH_TIME = 1000;

	private static UDPClient client;

	private UDPClient() {}

	public static synchronized UDPClient getClient() {
		if (client == null) {
			client = new UDPClient();
		}
		return client;
	}

	public static byte[] encode(Properties message) throws IOException {
		StringWriter writer = new StringWriter();
		message.store(writer, null);
		return writer.toString().getBytes(StandardCharsets.UTF_8);
	}

	public static Properties decode(DatagramPacket packet) throws IOException {
		Properties message = new Properties();
		message.load(new StringReader(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8)));
		return message;
	}

	private static Properties request(String operation, DeviceType type, MACAddress mac, int password) {
		Properties request = new Properties();
		request.setProperty("op", operation);
		request.setProperty("type", type.name());
		if (mac != null) {
			request.setProperty("mac", mac.toString());
		}
		request.setProperty("password", Integer.toString(password));
		return request;
	}

	private static DeviceSettings settingsOf(Properties answer) {
		DeviceSettings settings = new DeviceSettings();
		settings.takeFields(answer, null);
		return settings;
	}

	private static void send(DatagramSocket socket, Properties request, String address) throws IOException {
		byte[] data = encode(request);
		socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), PORT));
	}

	/**
	 * The next answer, or null when none comes within the time.
	 */
	private static Properties receive(DatagramSocket socket, long millis) throws IOException {
		if (millis <= 0) {
			return null;
		}
		byte[] buffer = new byte[65507];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		socket.setSoTimeout((int) millis);
		try {
			socket.receive(packet);
		} catch (SocketTimeoutException e) {
			return null;
		}
		return decode(packet);
	}

	private static DatagramSocket openSocket() throws IOException {
		DatagramSocket socket = new DatagramSocket();
		socket.setBroadcast(true);
		return socket;
	}

	/**
	 * Sends the request to the board's IP, or to the broadcast address, a few times until the board
	 * with that MAC answers.
	 */
	private static Properties ask(Properties request, IPAddress ip, MACAddress mac, boolean broadcast) throws IOException, Exceptions.DeviceNotResponding {
		try (DatagramSocket socket = openSocket()) {
			for (int i = 0; i < TRIES; i++) {
				send(socket, request, broadcast ? BROADCAST_ADDRESS : ip.toString());
				long end = System.currentTimeMillis() + ANSWER_TIMEOUT;
				Properties answer;
				while ((answer = receive(socket, end - System.currentTimeMillis())) != null) {
					if (mac.toString().equals(answer.getProperty("mac"))) {
						return answer;
					}
				}
			}
		}
		throw new Exceptions.DeviceNotResponding(ip + ", " + mac);
	}

	/**
	 * Every answer of a board of this type within a short wait.
	 */
	public List<DeviceSettings> searchForDevices(DeviceType type) throws IOException {
		List<DeviceSettings> result = new ArrayList<>();
		try (DatagramSocket socket = openSocket()) {
			send(socket, request(SEARCH, type, null, -1), BROADCAST_ADDRESS);
			long end = System.currentTimeMillis() + SEARCH_TIME;
			Properties answer;
			while ((answer = receive(socket, end - System.currentTimeMillis())) != null) {
				result.add(settingsOf(answer));
			}
		}
		return result;
	}

	/**
	 * The board's current settings, or null when it does not answer.
	 */
	public DeviceSettings synchronizeDeviceSettings(DeviceType type, IPAddress ip, MACAddress mac, boolean broadcast) throws IOException {
		try {
			return settingsOf(ask(request(SYNCHRONIZE, type, mac, -1), ip, mac, broadcast));
		} catch (Exceptions.DeviceNotResponding e) {
			return null;
		}
	}

	/**
	 * Sends the operation's fields of the new settings to the board that the target settings name.
	 */
	private void update(UpdateOperations op, DeviceSettings target, DeviceSettings settings, int password, boolean broadcast) throws IOException, Exceptions.Base {
		Properties request = request(op.name(), target.getType(), target.getMACAddress(), password);
		settings.putFields(request, op);
		Properties answer = ask(request, target.getIp(), target.getMACAddress(), broadcast);
		if (WRONG_PASSWORD.equals(answer.getProperty("status"))) {
			throw new Exceptions.WrongPassword();
		}
	}

	public void updateNVRAMData(DeviceSettings settings, int password, boolean broadcast) throws IOException, Exceptions.Base {
		update(UpdateOperations.CHANGE_NVRAM_SETTINGS, settings, settings, password, broadcast);
	}

	public void updateDateTimeSettings(DeviceSettings settings, int password, boolean broadcast) throws IOException, Exceptions.Base {
		update(UpdateOperations.CHANGE_DATE_TIME_SETTINGS, settings, settings, password, broadcast);
	}

	public void updateDeviceNetworkSettings(DeviceSettings oldSettings, DeviceSettings newSettings, int password, boolean broadcast) throws IOException, Exceptions.Base {
		update(UpdateOperations.CHANGE_NETWORK_SETTINGS, oldSettings, newSettings, password, broadcast);
	}

	public void updateServerConfig(DeviceSettings oldSettings, DeviceSettings newSettings, int password, boolean broadcast) throws IOException, Exceptions.Base {
		update(UpdateOperations.CHANGE_SERVER_CONFIG, oldSettings, newSettings, password, broadcast);
	}

	public void updateDynamicData(DeviceSettings settings, int password, boolean broadcast) throws IOException, Exceptions.Base {
		update(UpdateOperations.CHANGE_DISPLAY_DURATION_SETTINGS, settings, settings, password, broadcast);
	}

	public void updateCreepingLineSettings(DeviceSettings settings, int password, boolean broadcast) throws IOException, Exceptions.Base {
		update(UpdateOperations.CHANGE_CREEPING_LINE_SETTINGS, settings, settings, password, broadcast);
	}
}
