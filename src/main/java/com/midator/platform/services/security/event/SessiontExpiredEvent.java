/*
 * Event posted on the event bus when SessionRequestHandler tears a session down, carrying the
 * session UUID held by SessionEvent and a reason message.
 */
package com.midator.platform.services.security.event;

import com.midator.platform.services.security.model.events.SessionEvent;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "sessiontExpiredEvent")
@XmlType(name = "SessiontExpiredEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("SessiontExpiredEvent")
public class SessiontExpiredEvent extends SessionEvent {

    private final String message;

    public SessiontExpiredEvent(UUID uuid, String message) {

        super(uuid);
        this.message = message;
    }

    @Override
    public String toString() {
        return "SessiontExpiredEvent [uuid=" + uuid + ", message= " + message + "]";
    }

}
