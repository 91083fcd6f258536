/*
 * Package-private filter for device lists: three boolean flags, false unless the three-argument
 * constructor sets them, read back through package-private getters.
 */
package com.renriza.mobilesdk;

public class DeviceFilter {
	private boolean onlineOnly = false;
	private boolean mineOnly = false;
	private boolean friendsOnly = false;
	private String cap;
	private String hw;
	private String net;
	private String settings;
	private String status;

	DeviceFilter(boolean onlineOnly, boolean mineOnly, boolean friendsOnly) {
		this.onlineOnly = onlineOnly;
		this.mineOnly = mineOnly;
		this.friendsOnly = friendsOnly;
	}

	/**
	 * Leaves all three flags false.
	 */
	DeviceFilter() {
		// Do nothing
	}

	boolean isFriendsOnly() {
		return friendsOnly;
	}

	boolean isMineOnly() {
		return mineOnly;
	}

	boolean isOnlineOnly() {
		return onlineOnly;
	}
}
