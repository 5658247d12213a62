/*
 * Directory event that names one entry through a numeric entry id and a string container entry id,
 * on top of the provider id. All three are final and fixed at construction. The "@class" type name
 * lets a JSON reader rebuild this subtype from the property.
 */
package com.midator.platform.services.multi.directory.model.events;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value = "DirectoryEntryEvent")
public class DirectoryEntryEvent extends DirectoryEvent{

	protected final Long providerId;
	protected final Long entryId;
    protected final String containerEntryId;
	
	/**
	 * The provider id goes both to the superclass and to this class's own field, which hides the
	 * inherited one; the overridden getter reads this class's field, and both hold the same value.
	 */
	public DirectoryEntryEvent(Long providerId, Long entryId, String containerEntryId) {
		super(providerId);
		this.providerId = providerId;
		this.entryId = entryId;
        this.containerEntryId = containerEntryId;
	}
	
	@Override
	public Long getProviderId() {
		return providerId;
	}

	public Long getEntryId() {
		return entryId;
	}

    public String getContainerEntryId() {
        return containerEntryId;
    }

    @Override
    public String toString() {
        return "MultiDirectoryEntryEvent [providerId=" + providerId
                + ", entryId=" + entryId + ", containerEntryId=" + containerEntryId + "]";
    }

}
