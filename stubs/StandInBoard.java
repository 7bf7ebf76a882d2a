// Stand-in for the LED board controller, which these machines lack: it answers the boards' UDP
// protocol on this machine for the boards listed in stubs/boards.properties (or the file named on
// the command line). Start it from the project root after `mvn compile`:
//   java -Dboard.port=4001 -cp target/classes stubs/StandInBoard.java
// It prints one line for each request it answers, applies or refuses.

import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.UDPClient;
import info.jalralor.controller.UpdateOperations;

import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class StandInBoard {
	private static class Board {
		private final Properties values;
		private final DeviceSettings settings = new DeviceSettings();
		// The board's clock runs as this machine's clock plus this offset.
		private long clockOffset;

		Board(Properties values) {
			this.values = values;
			settings.takeFields(values, null);
		}

		/**
		 * The answer to a request meant for this board, or null when it is for another one.
		 */
		Properties handle(Properties request) {
			String op = request.getProperty("op");
			String mac = settings.getMACAddress().toString();
			if (!values.getProperty("type").equals(request.getProperty("type"))
					|| !(op.equals(UDPClient.SEARCH) || mac.equals(request.getProperty("mac")))) {
				return null;
			}
			Properties answer = new Properties();
			answer.setProperty("status", UDPClient.DONE);
			if (op.equals(UDPClient.SEARCH) || op.equals(UDPClient.SYNCHRONIZE)) {
				System.out.println(mac + " answered " + op);
			} else {
				UpdateOperations operation = UpdateOperations.valueOf(op);
				Map<Object, Object> fields = new TreeMap<>(request);
				fields.keySet().removeAll(List.of("op", "type", "mac", "password"));
				if (values.getProperty("password." + operation.getPasswordType()).equals(request.getProperty("password"))) {
					settings.takeFields(request, operation);
					if (operation == UpdateOperations.CHANGE_DATE_TIME_SETTINGS) {
						clockOffset = settings.getDateTime().getTimeInMillis() - System.currentTimeMillis();
					}
					System.out.println(mac + " applied " + op + " " + fields);
				} else {
					answer.setProperty("status", UDPClient.WRONG_PASSWORD);
					System.out.println(mac + " refused " + op + " (wrong password) " + fields);
				}
			}
			GregorianCalendar clock = new GregorianCalendar();
			clock.setTimeInMillis(System.currentTimeMillis() + clockOffset);
			settings.setDateTime(clock);
			settings.putFields(answer, null);
			return answer;
		}
	}

	public static void main(String[] args) throws Exception {
		Properties file = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of(args.length > 0 ? args[0] : "stubs/boards.properties"))) {
			file.load(reader);
		}
		// Keys without a board prefix are shared; "N.key" sets key for board N alone.
		List<Board> boards = new ArrayList<>();
		for (String id : file.getProperty("boards").split(",")) {
			Properties values = new Properties(file);
			for (String key : file.stringPropertyNames()) {
				if (key.startsWith(id + ".")) {
					values.setProperty(key.substring(id.length() + 1), file.getProperty(key));
				}
			}
			boards.add(new Board(values));
		}
		try (DatagramSocket socket = new DatagramSocket(UDPClient.PORT)) {
			System.out.println("Stand-in board: " + boards.size() + " boards on UDP port " + UDPClient.PORT);
			byte[] buffer = new byte[65507];
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				Properties request = UDPClient.decode(packet);
				for (Board board : boards) {
					Properties answer = board.handle(request);
					if (answer != null) {
						byte[] data = UDPClient.encode(answer);
						socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
					}
				}
			}
		}
	}
}
