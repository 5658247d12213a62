package com.midator.platform.services.axl_query.model;

import java.util.HashMap;
import java.util.Objects;

/**
 * One change of the call manager's change notification queue (AXL listChange): what happened
 * (ADD, UPDATE or REMOVE, else ""), to which object (type Phone or User, and its uuid), whether the
 * whole object must be read again, and otherwise the changed fields with their values. Equal
 * changes are listed once.
 */
public class Change {

	private String action;
	private String objectType;
	private String objectId;
	/**
	 * A Boolean, so it may be null, and null equals only another null.
	 */
	private Boolean fullObjectSyncNeeded;
	private HashMap<String, String> objectFieldChanged;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setFullObjectSyncNeeded(Boolean fullObjectSyncNeeded) {
		this.fullObjectSyncNeeded = fullObjectSyncNeeded;
	}

	public void setObjectFieldChanged(HashMap<String, String> objectFieldChanged) {
		this.objectFieldChanged = objectFieldChanged;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Change)) {
			return false;
		}
		Change other = (Change) o;
		// Every field counts, and the changed-fields map is compared entry by entry. Two changes
		// to the same object with different fields stay distinct.
		return Objects.equals(action, other.action) && Objects.equals(objectType, other.objectType)
				&& Objects.equals(objectId, other.objectId)
				&& Objects.equals(fullObjectSyncNeeded, other.fullObjectSyncNeeded)
				&& Objects.equals(objectFieldChanged, other.objectFieldChanged);
	}

	@Override
	public int hashCode() {
		// Matches equals. A change must not be modified while it is in a set, since its hash would
		// move.
		return Objects.hash(action, objectType, objectId, fullObjectSyncNeeded, objectFieldChanged);
	}

	@Override
	public String toString() {
		return "Change [action=" + action + ", objectType=" + objectType + ", objectId=" + objectId
				+ ", fullObjectSyncNeeded=" + fullObjectSyncNeeded + ", objectFieldChanged=" + objectFieldChanged + "]";
	}
}
