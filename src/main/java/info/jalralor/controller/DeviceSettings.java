/*
 * Holds one board's settings and moves them to and from the properties of a UDP datagram.
 * putFields and takeFields select the same group of keys per update operation, so a request
 * carries only the fields it changes. A null operation covers every key, as a full answer does.
 * updateWith and the copy constructor copy references, while takeFields builds new value objects
 * instead of changing old ones.
 */
package info.jalralor.controller;

import static info.jalralor.controller.UpdateOperations.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Everything a board reports about itself. The value objects it holds are never changed in place,
 * so a copy may share them.
 */
public class DeviceSettings {
	private DeviceType type;
	private MACAddress macAddress;
	private IPAddress ip;
	private IPAddress mask;
	private IPAddress gateway;
	private DeviceName name;
	private DisplayBrightness brightness;
	private boolean isDisplayOff;
	private GregorianCalendar dateTime;
	private ServerConfig serverConfig;
	private DisplayDurationData displayDurationData;
	private CreepingLineText creepingLineText;
	private int creepingLineParam;
	private UserData userData;

	public DeviceSettings() {
	}

	/**
	 * Copies references only; the copy and its source share the same value objects and calendar.
	 */
	public DeviceSettings(DeviceSettings other) {
		updateWith(other);
	}

	/**
	 * Takes over every value of the other settings.
	 */
	public void updateWith(DeviceSettings other) {
		type = other.type;
		macAddress = other.macAddress;
		ip = other.ip;
		mask = other.mask;
		gateway = other.gateway;
		name = other.name;
		brightness = other.brightness;
		isDisplayOff = other.isDisplayOff;
		dateTime = other.dateTime;
		serverConfig = other.serverConfig;
		displayDurationData = other.displayDurationData;
		creepingLineText = other.creepingLineText;
		creepingLineParam = other.creepingLineParam;
		userData = other.userData;
	}

	/**
	 * Package-private, so only code in this package, such as UDPClient building an update request,
	 * reads the type.
	 */
	DeviceType getType() {
		return type;
	}

	/**
	 * Writes the fields that the operation changes into a datagram's properties; a null operation
	 * writes all of them, as a board's answer carries them.
	 */
	public void putFields(Properties p, UpdateOperations op) {
		// type and mac travel only in a full answer; update requests carry the target MAC in their
		// own header.
		if (op == null) {
			p.setProperty("type", type.name());
			p.setProperty("mac", macAddress.toString());
		}
		// NVRAM groups brightness, the display-off flag and the user data in one write.
		if (op == null || op == CHANGE_NVRAM_SETTINGS) {
			p.setProperty("brightness", Integer.toString(brightness.getValue()));
			p.setProperty("displayOff", Boolean.toString(isDisplayOff));
			p.setProperty("userData", join(userData));
		}
		if (op == null || op == CHANGE_DATE_TIME_SETTINGS) {
			// Sent as epoch milliseconds, so no time zone travels; takeFields rebuilds the
			// calendar in the local default zone.
			p.setProperty("dateTime", Long.toString(dateTime.getTimeInMillis()));
		}
		// For example, CHANGE_NETWORK_SETTINGS writes only ip, mask, gateway and name, four keys.
		if (op == null || op == CHANGE_NETWORK_SETTINGS) {
			p.setProperty("ip", ip.toString());
			p.setProperty("mask", mask.toString());
			p.setProperty("gateway", gateway.toString());
			p.setProperty("name", name.toString());
		}
		if (op == null || op == CHANGE_SERVER_CONFIG) {
			// Each of the three text values must be set, since toString is called on each.
			p.setProperty("serverName", serverConfig.getServerName().toString());
			p.setProperty("hostName", serverConfig.getHostName().toString());
			p.setProperty("pageOnServer", serverConfig.getPageOnServer().toString());
			p.setProperty("serverPort", Integer.toString(serverConfig.getServerPort()));
			p.setProperty("controllerId", Integer.toString(serverConfig.getControllerId()));
			p.setProperty("updatingPeriod", Integer.toString(serverConfig.getUpdatingPeriod()));
			p.setProperty("watchdogPeriod", Integer.toString(serverConfig.getWatchdogPeriod()));
		}
		if (op == null || op == CHANGE_DISPLAY_DURATION_SETTINGS) {
			p.setProperty("displayDurations", join(displayDurationData));
		}
		if (op == null || op == CHANGE_CREEPING_LINE_SETTINGS) {
			p.setProperty("creepingLineText", creepingLineText.toString());
			p.setProperty("creepingLineParam", Integer.toString(creepingLineParam));
		}
	}

	/**
	 * Reads back what putFields wrote for the same operation.
	 */
	public void takeFields(Properties p, UpdateOperations op) {
		if (op == null) {
			// An unknown type name makes valueOf throw IllegalArgumentException.
			type = DeviceType.valueOf(p.getProperty("type"));
			macAddress = MACAddress.parse(p.getProperty("mac"));
		}
		if (op == null || op == CHANGE_NVRAM_SETTINGS) {
			// A missing or non-numeric key makes parseInt throw, which stops midway and keeps the
			// fields already read.
			brightness = new DisplayBrightness(Integer.parseInt(p.getProperty("brightness")));
			isDisplayOff = Boolean.parseBoolean(p.getProperty("displayOff"));
			userData = new UserData(split(p.getProperty("userData")));
		}
		if (op == null || op == CHANGE_DATE_TIME_SETTINGS) {
			dateTime = new GregorianCalendar();
			dateTime.setTimeInMillis(Long.parseLong(p.getProperty("dateTime")));
		}
		if (op == null || op == CHANGE_NETWORK_SETTINGS) {
			ip = IPAddress.parse(p.getProperty("ip"));
			mask = IPAddress.parse(p.getProperty("mask"));
			gateway = IPAddress.parse(p.getProperty("gateway"));
			name = new DeviceName(p.getProperty("name"));
		}
		if (op == null || op == CHANGE_SERVER_CONFIG) {
			// A fresh ServerConfig rather than the old one changed, so a copy sharing the old
			// object keeps its values.
			serverConfig = new ServerConfig();
			serverConfig.setServerName(new ServerNameString(p.getProperty("serverName")));
			serverConfig.setHostName(new HostNameString(p.getProperty("hostName")));
			serverConfig.setPageOnServer(new PageOnServerString(p.getProperty("pageOnServer")));
			serverConfig.setServerPort(Integer.parseInt(p.getProperty("serverPort")));
			serverConfig.setControllerId(Integer.parseInt(p.getProperty("controllerId")));
			serverConfig.setUpdatingPeriod(Integer.parseInt(p.getProperty("updatingPeriod")));
			serverConfig.setWatchdogPeriod(Integer.parseInt(p.getProperty("watchdogPeriod")));
		}
		if (op == null || op == CHANGE_DISPLAY_DURATION_SETTINGS) {
			displayDurationData = new DisplayDurationData(split(p.getProperty("displayDurations")));
		}
		if (op == null || op == CHANGE_CREEPING_LINE_SETTINGS) {
			creepingLineText = new CreepingLineText(p.getProperty("creepingLineText"));
			creepingLineParam = Integer.parseInt(p.getProperty("creepingLineParam"));
		}
	}

	/**
	 * For example, values {5, 10, 15} give 5,10,15, and an empty block gives an empty string.
	 */
	private static String join(IntValues values) {
		return Arrays.stream(values.getValues()).mapToObj(Integer::toString).collect(Collectors.joining(","));
	}

	/**
	 * Reverses join, so 5,10,15 gives {5, 10, 15}. An empty string splits into one empty part,
	 * which parseInt rejects with NumberFormatException.
	 */
	private static int[] split(String text) {
		return Arrays.stream(text.split(",")).mapToInt(Integer::parseInt).toArray();
	}

	public MACAddress getMACAddress() {
		return macAddress;
	}

	public IPAddress getIp() {
		return ip;
	}

	public void setIp(IPAddress ip) {
		this.ip = ip;
	}

	public IPAddress getMask() {
		return mask;
	}

	public void setMask(IPAddress mask) {
		this.mask = mask;
	}

	public IPAddress getGateway() {
		return gateway;
	}

	public void setGateway(IPAddress gateway) {
		this.gateway = gateway;
	}

	public DeviceName getName() {
		return name;
	}

	public void setName(DeviceName name) {
		this.name = name;
	}

	public DisplayBrightness getBrightness() {
		return brightness;
	}

	public void setBrightness(DisplayBrightness brightness) {
		this.brightness = brightness;
	}

	public boolean getIsDisplayOff() {
		return isDisplayOff;
	}

	public void setIsDisplayOff(boolean isDisplayOff) {
		this.isDisplayOff = isDisplayOff;
	}

	/**
	 * Returns the stored calendar itself, typed as Calendar.
	 */
	public Calendar getDateTime() {
		return dateTime;
	}

	public void setDateTime(GregorianCalendar dateTime) {
		this.dateTime = dateTime;
	}

	public ServerConfig getServerConfig() {
		return serverConfig;
	}

	public void setServerConfig(ServerConfig serverConfig) {
		this.serverConfig = serverConfig;
	}

	public DisplayDurationData getDisplayDurationData() {
		return displayDurationData;
	}

	public void setDisplayDurationData(DisplayDurationData displayDurationData) {
		this.displayDurationData = displayDurationData;
	}

	public void setCreepingLineText(CreepingLineText creepingLineText) {
		this.creepingLineText = creepingLineText;
	}

	public void setCreepingLineParam(int creepingLineParam) {
		this.creepingLineParam = creepingLineParam;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	/**
	 * How the board list shows a board.
	 */
	@Override
	public String toString() {
		return name + " (" + ip + ", " + macAddress + ")";
	}
}
