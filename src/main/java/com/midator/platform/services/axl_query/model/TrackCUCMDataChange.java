/*
 * JPA entity stored in table TrackCUCMDataChange and also a JAXB root element, holding a generated
 * id, two change counters, a queue identifier and a provider id. Because @Id sits on a field, the
 * provider uses field access and maps each non-static field as a column. XML binding uses access
 * type NONE, so it writes only the id attribute.
 */
package com.midator.platform.services.axl_query.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "trackCUCMDataChange")
@XmlAccessorType(XmlAccessType.NONE)
@Entity
@Table(name = "TrackCUCMDataChange")
public class TrackCUCMDataChange {
    private static final long serialVersionUID = 1L;
    private Long lastChangeId;
    private Long changeIdToSend;
    private String queueId;
    private Long providerId;

    /**
     * AUTO leaves the generation strategy to the persistence provider, and on a new instance the
     * value stays null until the provider assigns it.
     */
    @XmlAttribute(name = "id")
    @Id

    @GeneratedValue(strategy = GenerationType.AUTO)

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLastChangeId() {
        return lastChangeId;
    }

    public void setLastChangeId(Long lastChangeId) {
        this.lastChangeId = lastChangeId;
    }

    public Long getChangeIdToSend() {
        return changeIdToSend;
    }

    public void setChangeIdToSend(Long changeIdToSend) {
        this.changeIdToSend = changeIdToSend;
    }

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }
}
