/*
 * Process-wide, in-memory cache of numeric passwords, keyed by device MAC address with one slot
 * per PasswordType, indexed by the type's id. A device's array is created on its first
 * setPassword. Clearing a password nulls its slot but keeps the array, while removeUnusedPasswords
 * drops whole devices.
 */
package info.jalralor.board.ui;

import info.jalralor.controller.DeviceSettings;
import info.jalralor.controller.MACAddress;
import info.jalralor.controller.PasswordType;

import java.util.HashMap;
import java.util.Map;

public class PasswordStorage {
	private final Map<MACAddress, Integer[]> mPasswords = new HashMap<>();

	private PasswordStorage() {}
	private static PasswordStorage instance;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static PasswordStorage getStorage() {
		if (instance == null) {
			instance = new PasswordStorage();
		}
		return instance;
	}

	public boolean havePassword(DeviceSettings settings, PasswordType type) {
		MACAddress mac = settings.getMACAddress();
		if (!mPasswords.containsKey(mac)) {
			return false;
		}

		// A device entry can exist with this slot nulled by removePassword, so both checks are
		// needed.
		return mPasswords.get(mac)[type.getId()] != null;
	}

	/**
	 * Returns null when nothing is stored. update calls this only after havePassword returned
	 * true, because unboxing null into an int would throw.
	 */
	public Integer getPassword(DeviceSettings settings, PasswordType type) {
		MACAddress mac = settings.getMACAddress();
		if (!mPasswords.containsKey(mac)) {
			return null;
		}
		return mPasswords.get(mac)[type.getId()];
	}

	public void setPassword(DeviceSettings settings, PasswordType type, Integer password) {
		MACAddress mac = settings.getMACAddress();
		Integer[] passwords;
		if (!mPasswords.containsKey(mac)) {
			// Sized by the enum's constant count, so every type id must lie between 0 and that
			// count minus one.
			passwords = new Integer[PasswordType.values().length];
			mPasswords.put(mac, passwords);
		}
		else {
			passwords = mPasswords.get(mac);
		}

		passwords[type.getId()] = password;
	}

	public void removePassword(DeviceSettings settings, PasswordType type) {
		MACAddress mac = settings.getMACAddress();
		if (!mPasswords.containsKey(mac)) {
			return;
		}
		mPasswords.get(mac)[type.getId()] = null;
	}

	public void removeUnusedPasswords(Map<MACAddress, DeviceSettings> devices) {
		// Keeps only MACs present as keys of the given map; with A and B cached and devices
		// holding only A, only A remains.
		mPasswords.keySet().removeIf(mac -> !devices.containsKey(mac));
	}
}
