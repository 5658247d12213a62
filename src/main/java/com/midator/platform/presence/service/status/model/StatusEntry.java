package com.midator.platform.presence.service.status.model;

import com.midator.platform.presence.service.status.Status;

import java.io.Serializable;
import java.util.Objects;

/**
 * The presence of one line on one device, kept in presenceCache under
 * number_deviceName_providerId_type. The type is the simple class name of what it belongs to
 * (Address or DirectoryEntry); type, number, deviceName and providerId are the cache's search
 * attributes (ehcache.xml). Besides the status it remembers the forwarding and do-not-disturb
 * flags the status is derived from. presenceCache is transactional, and a transactional cache
 * compares the values it holds, so entries are equal by value.
 */
public class StatusEntry implements Serializable {

	/**
	 * The cache stores serialized entries. Keep this value unless a change breaks reading entries
	 * already written.
	 */
	private static final long serialVersionUID = 1L;

	private String number;
	private String deviceName;
	private Long providerId;
	private String type;
	private Status status;
	private boolean callFwd;
	private boolean voiceMailFwd;
	private boolean DNDStatus;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Long getProviderId() {
		return providerId;
	}

	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public boolean isCallFwd() {
		return callFwd;
	}

	public void setCallFwd(boolean callFwd) {
		this.callFwd = callFwd;
	}

	public boolean isVoiceMailFwd() {
		return voiceMailFwd;
	}

	public void setVoiceMailFwd(boolean voiceMailFwd) {
		this.voiceMailFwd = voiceMailFwd;
	}

	public boolean isDNDStatus() {
		return DNDStatus;
	}

	public void setDNDStatus(boolean DNDStatus) {
		this.DNDStatus = DNDStatus;
	}

	@Override
	public String toString() {
		return "StatusEntry [number=" + number + ", deviceName=" + deviceName + ", providerId=" + providerId
				+ ", type=" + type + ", status=" + status + ", callFwd=" + callFwd + ", voiceMailFwd="
				+ voiceMailFwd + ", DNDStatus=" + DNDStatus + "]";
	}

	@Override
	public boolean equals(Object object) {
		// Null and other types are unequal. instanceof admits subclasses.
		if (!(object instanceof StatusEntry)) {
			return false;
		}
		StatusEntry other = (StatusEntry) object;
		// All fields count, the derived flags included. An entry whose forwarding changed while
		// its status did not is a different value to the cache.
		return Objects.equals(number, other.number) && Objects.equals(deviceName, other.deviceName)
				&& Objects.equals(providerId, other.providerId) && Objects.equals(type, other.type) && status == other.status
				&& callFwd == other.callFwd && voiceMailFwd == other.voiceMailFwd && DNDStatus == other.DNDStatus;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields equals compares. The fields are mutable, so an entry must not
		// change while it is held in a hash-based set or map.
		return Objects.hash(number, deviceName, providerId, type, status, callFwd, voiceMailFwd, DNDStatus);
	}
}
