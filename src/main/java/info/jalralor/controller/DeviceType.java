package info.jalralor.controller;

/**
 * Kind of board. A board answers only requests for its own type.
 */
public enum DeviceType {
	CURRENCY_RATE_BOARD
}
