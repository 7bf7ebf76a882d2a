package info.jalralor.controller;

/**
 * Groups the errors of talking to a board. Their messages are shown to the user.
 */
public abstract class Exceptions {

	public static abstract class Base extends Exception {
		public Base(String message) {
			super(message);
		}
	}

	public static class WrongPassword extends Base {
		public WrongPassword() {
			super("Неверный пароль");
		}
	}

	public static class DeviceNotResponding extends Base {
		public DeviceNotResponding(String device) {
			super("Устройство не отвечает: " + device);
		}
	}
}
