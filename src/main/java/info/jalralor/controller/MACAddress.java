package info.jalralor.controller;

/**
 * A board's MAC address, kept as six upper-case hex pairs joined by colons.
 */
public final class MACAddress {
	private final String text;

	private MACAddress(String text) {
		this.text = text;
	}

	/**
	 * Takes six hex pairs joined by colons or dashes, such as 02:00:00:00:00:01.
	 */
	public static MACAddress parse(String text) {
		if (!text.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}")) {
			throw new IllegalArgumentException("Неверный MAC-адрес: " + text);
		}
		return new MACAddress(text.toUpperCase().replace('-', ':'));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MACAddress && text.equals(((MACAddress) other).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
