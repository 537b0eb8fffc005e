package com.syranix.quotes.shared.model;

/**
 * Sync state of a local (subscribed) collection. The constant's name is the
 * text stored in appconfig.sync_state (toString()).
 */
public enum SyncStates {
	// local content up to date with the server
	synced,
	// local content usable, a change still has to reach the server
	pending,
	// subscribed but its content is not downloaded yet
	incomplete,
	// unsubscribed, waiting to be removed
	pendingDelete;

	// value written by the old database upgrades for collections still to download
	private static final String LEGACY_TO_DOWNLOAD = "to_download";

	/**
	 * @return the state stored as dbValue; incomplete for null, for the legacy
	 *         "to_download" and for any unknown text
	 */
	public static SyncStates valueFrom(String dbValue) {
		if (dbValue == null || LEGACY_TO_DOWNLOAD.equals(dbValue)) {
			return incomplete;
		}
		for (SyncStates state : values()) {
			if (state.toString().equals(dbValue)) {
				return state;
			}
		}
		return incomplete;
	}

	/**
	 * @return true when the local content can be used (synced or pending)
	 */
	public boolean isEnable() {
		return this == synced || this == pending;
	}
}
