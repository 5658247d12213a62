/*
 * Callback interface notified with a list of group names.
 */
package com.midator.platform.acoevents;

import java.util.List;

public interface SyncGroupEventListener {
	public abstract void onSyncGroupEvent(List<String> groupNames);
}
