package com.solveren.im.entry;

/**
 * A discussion (room): its JID and its name.
 */
public class SEIMRoomInfo {

	/**
	 * Public fields with no checks; either may be null until set.
	 */
	public String roomId;

	public String roomName;
}
