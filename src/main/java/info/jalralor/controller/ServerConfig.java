/*
 * Mutable holder for a board's server settings, filled field by field by DeviceSettings.takeFields
 * and read by putFields. Until set, the three text values are null and the four numbers are 0.
 * putFields calls toString on each text value, so all three must be set before a full or
 * CHANGE_SERVER_CONFIG write.
 */
package info.jalralor.controller;

/**
 * Where a board fetches its rates from, and how often.
 */
public class ServerConfig {
	private ServerNameString serverName;
	private HostNameString hostName;
	private PageOnServerString pageOnServer;
	private int serverPort;
	private int controllerId;
	private int updatingPeriod;
	private int watchdogPeriod;

	public ServerNameString getServerName() {
		return serverName;
	}

	public void setServerName(ServerNameString serverName) {
		this.serverName = serverName;
	}

	public HostNameString getHostName() {
		return hostName;
	}

	public void setHostName(HostNameString hostName) {
		this.hostName = hostName;
	}

	public PageOnServerString getPageOnServer() {
		return pageOnServer;
	}

	public void setPageOnServer(PageOnServerString pageOnServer) {
		this.pageOnServer = pageOnServer;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getControllerId() {
		return controllerId;
	}

	public void setControllerId(int controllerId) {
		this.controllerId = controllerId;
	}

	public int getUpdatingPeriod() {
		return updatingPeriod;
	}

	public void setUpdatingPeriod(int updatingPeriod) {
		this.updatingPeriod = updatingPeriod;
	}

	public int getWatchdogPeriod() {
		return watchdogPeriod;
	}

	public void setWatchdogPeriod(int watchdogPeriod) {
		this.watchdogPeriod = watchdogPeriod;
	}
}
