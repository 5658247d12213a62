/*
 * Entry event that also carries a Status and a device name. Status is the only member here marked
 * for XML binding, as an attribute. deviceName has no getter, so this class exposes it only
 * through toString.
 */
package com.midator.platform.services.multi.directory.model.events;

import com.midator.platform.presence.service.status.Status;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAttribute;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value = "DirectoryEntryStatusChangedEvent")
public class DirectoryEntryStatusChangedEvent extends DirectoryEntryEvent{
	@XmlAttribute(name = "status")
	private final Status status;

	private String deviceName;

	public DirectoryEntryStatusChangedEvent(String deviceName,
                                            Long providerId, Long entryId,
                                            String containerEntryId, Status status) {
	    // The parent constructor stores the provider, entry and container ids; this toString
	    // prints none of them.
	    super(providerId, entryId, containerEntryId);
		this.status = status;
		this.deviceName = deviceName;
	}

	public Status getStatus() {
		return status;
	}

	@Override
	public String toString() {
	    return "MultiDirectoryEntryStatusChangedEvent [status=" + status + ", deviceName="
	            + deviceName + "]";
	}

}
