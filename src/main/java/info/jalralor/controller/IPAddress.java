package info.jalralor.controller;

/**
 * An IPv4 address in dotted form, such as 192.168.0.10.
 */
public class IPAddress {
	private final int[] octets;

	private IPAddress(int[] octets) {
		this.octets = octets;
	}

	/**
	 * True for four dot-separated numbers from 0 to 255.
	 */
	public static boolean isAddress(String text) {
		String[] parts = text.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Expects text that passed isAddress.
	 */
	public static IPAddress parse(String text) {
		String[] parts = text.split("\\.");
		int[] octets = new int[4];
		for (int i = 0; i < octets.length; i++) {
			octets[i] = Integer.parseInt(parts[i]);
		}
		return new IPAddress(octets);
	}

	@Override
	public String toString() {
		return String.format("%d.%d.%d.%d", octets[0], octets[1], octets[2], octets[3]);
	}
}
