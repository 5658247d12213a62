/*
 * Base event for one directory entry, extending the shared Event with a provider id, a directory
 * entry id and a device name that are set once in the constructor and never change. Subclasses add
 * a status payload. With XML access type NONE, only these three annotated fields become
 * attributes, and Jackson writes the JsonTypeName value under an "@class" property so readers can
 * tell the subclasses apart.
 */
package com.midator.platform.services.axl_query.model.events;

import com.midator.platform.services.common.model.Event;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AxlDirectoryEntryEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("AxlDirectoryEntryEvent")
public class AxlDirectoryEntryEvent extends Event {
    @XmlAttribute(name = "providerId")
    protected final Long providerId;
    @XmlAttribute(name = "directoryEntryId")
    protected final Long directoryEntryId;
    @XmlAttribute(name = "deviceName")
    protected final String deviceName;

    /**
     * The argument order is device name, provider id, entry id, which differs from the field
     * order, and subclasses forward their arguments in this order.
     */
    public AxlDirectoryEntryEvent(String deviceName, Long providerDescriptorId, Long directoryEntryId) {
        super();
        this.providerId = providerDescriptorId;
        this.directoryEntryId = directoryEntryId;
        this.deviceName = deviceName;
    }

    public Long getProviderId() {
        return providerId;
    }

    public Long getDirectoryEntryId() {
        return directoryEntryId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String toString() {
        return "DirectoryEntryEvent [providerId=" + providerId + ", directoryEntryId=" + directoryEntryId + "]";
    }
}
