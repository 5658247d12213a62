/*
 * Directory entry event carrying a free/busy status and a subject text, both fixed at
 * construction, plus a public flag set through the inherited setPublic. The two constructors
 * differ only in whether the subject is supplied. The status and subject are bound as XML
 * attributes named freebusystatus and freebusysubject.
 */
package com.midator.platform.services.axl_query.model.events;

import com.midator.platform.presence.service.status.FreeBusyStatus;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FreeBusyStatusChangedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("FreeBusyStatusChangedEvent")
public class FreeBusyStatusChangedEvent extends AxlDirectoryEntryEvent {
    @XmlAttribute(name = "freebusystatus")
    private final FreeBusyStatus freebusystatus;
    @XmlAttribute(name = "freebusysubject")
    private final String freebusysubject;

    /**
     * Without a subject argument the subject becomes the empty string, not null. For example, new
     * FreeBusyStatusChangedEvent("dev1", 7L, 42L, s, true) reports subject "" and its toString
     * contains "freebusysubject=, deviceName =".
     */
    public FreeBusyStatusChangedEvent(String deviceName, Long providerId, Long directoryEntryId, FreeBusyStatus freebusystatus, boolean isPublic) {
        super(deviceName, providerId, directoryEntryId);
        this.freebusystatus = freebusystatus;
        this.freebusysubject = "";
        // This call runs after super(...) returns, so the parent constructor has finished before
        // the flag is set.
        setPublic(isPublic);
    }

    public FreeBusyStatusChangedEvent(String deviceName, Long providerId, Long directoryEntryId, FreeBusyStatus freebusystatus, String freebusysubject,
            boolean isPublic) {
        super(deviceName, providerId, directoryEntryId);
        this.freebusystatus = freebusystatus;
        this.freebusysubject = freebusysubject;
        setPublic(isPublic);
    }

    public FreeBusyStatus getFreebusystatus() {
        return freebusystatus;
    }

    public String getFreebusysubject() {
        return freebusysubject;
    }

    @Override
    public String toString() {
        return "FreeBusyStatusChangedEvent [freebusystatus=" + freebusystatus + ", freebusysubject=" + freebusysubject + ", deviceName =" + deviceName
                + ", providerId=" + providerId + ", directoryEntryId=" + directoryEntryId + ", timestamp=" + timestamp + ", message=" + message + "]";
    }
}
