/*
 * Records one telephony connection as a JPA entity that is also marshalled to XML under the
 * element connection. It holds the called and calling addresses, provider, user, status,
 * direction, start and end times and the JTapi call, connection, cause, reason and event fields.
 * The @Transient fields (transferNumber, genericId, groupId, operatorId, color, hasNote) live only
 * in memory. Only fields carrying @XmlElement reach XML, so the Cisco ids, cause, reason, event
 * name and every transient field except hasNote stay out of it.
 */
package com.midator.platform.services.telephony.model;

import com.midator.platform.services.common.util.DateTimeXmlAdapter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@XmlRootElement(name = "connection")
@XmlAccessorType(XmlAccessType.NONE)
@Entity
public class Connection implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Persistent id. */
    @Id
    @XmlElement(name="id")
    private String id;
    
    /** Provider id of the endpoint. */
    @XmlElement(name="providerId")
    private Long providerId;
    
    /** A logical link to an Address.id. */
    @XmlElement(name="addressId")
    private Long addressId;
    
    /** Called Address. */
    @XmlElement(name = "calledAddress")
    @Column(length = 1024)
    private String calledAddress;
    
    /** Calling Address. */
    @XmlElement(name = "callingAddress")
    @Column(length = 1024)
    private String callingAddress;
    
    /** Optional user id. */
    @XmlElement(name = "userId")
    private Long userId;
    
    /** Connection status. */
    @XmlElement(name = "status")
    private ConnectionStatus status;
    
    /** Connection creation timestamp, persisted with its timezone. */
    @XmlElement(name="start")
    @XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
    @JsonProperty(value="start")
    @Columns(columns={@Column(name="start"), @Column(name="start_timezone")})
    @Type(type="org.jadira.usertype.dateandtime.joda.PersistentDateTimeWithZone")
    private DateTime start;
    
    /** Connection end timestamp, persisted with its timezone. */
    @XmlElement(name="end")
    @XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
    @JsonProperty(value="end")
    @Columns(columns={@Column(name="end"), @Column(name="end_timezone")})
    @Type(type="org.jadira.usertype.dateandtime.joda.PersistentDateTimeWithZone")
    private DateTime end;
    
    /** Cisco JTapi call id. */
    private Integer ciscoCallId;
    
    /** Cisco JTapi connection id. */
    private Integer ciscoConnectionId;
    
    /** Call direction can be: Incoming, Outgoing or Undefined. */
    @XmlElement(name="direction")
    private ConnectionDirection direction;
    
    /** Cisco call or connection change cause. */
    private String ciscoCause;
    
    /** Cisco call or connection change reason. */
    private String featureReason;
    
    /** Cisco call or connection event name. */
    private String eventName;

    /**
     * Not stored and not in XML; it is reached only through getCurrentCalledAddress and
     * setCurrentCalledAddress, whose names differ from this field's.
     */
    @Transient
    private String transferNumber;
    
    @Transient
    private String genericId;
    
    @Transient
    private String groupId;
    
    @Transient
    private String operatorId;
    
    @Transient
    private String color;
    
    /**
     * Transient for JPA yet still marshalled as hasNote, so a loaded entity shows false here until
     * a caller sets it.
     */
    @XmlElement(name = "hasNote")
    @Transient
    private boolean hasNote;
    
    public String getId() {
        return id;
    }
    
    /**
     * No id generator is declared, so the caller must set this String before the entity is
     * persisted.
     */
    public void setId(String id) {
        this.id = id;
    }
    
    public Long getAddressId() {
        return addressId;
    }
    
    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }
    
    public Long getUserId() {
        return userId;
    }
    
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    
    public ConnectionStatus getStatus() {
        return status;
    }
    
    public void setStatus(ConnectionStatus status) {
        this.status = status;
    }
    
    /**
     * start and end are each stored across two columns, the instant and its zone, through the
     * Jadira user type, so the zone read back matches the one written.
     */
    public DateTime getStart() {
        return start;
    }
    
    public void setStart(DateTime start) {
        this.start = start;
    }
    
    public DateTime getEnd() {
        return end;
    }
    
    public void setEnd(DateTime end) {
        this.end = end;
    }
    
    public Integer getCiscoCallId() {
        return ciscoCallId;
    }
    
    public void setCiscoCallId(Integer ciscoCallId) {
        this.ciscoCallId = ciscoCallId;
    }
    
    public Integer getCiscoConnectionId() {
        return ciscoConnectionId;
    }
    
    public void setCiscoConnectionId(Integer ciscoConnectionId) {
        this.ciscoConnectionId = ciscoConnectionId;
    }
    
    /**
     * Stored by ordinal as well: INCOMING is 0, OUTGOING 1 and UNDEFINED 2, so the order of
     * ConnectionDirection constants must stay fixed.
     */
    public ConnectionDirection getDirection() {
        return direction;
    }
    
    public void setDirection(ConnectionDirection direction) {
        this.direction = direction;
    }
    
    public String getCalledAddress() {
        return calledAddress;
    }
    
    public void setCalledAddress(String calledAddress) {
        this.calledAddress = calledAddress;
    }
    
    public String getCallingAddress() {
        return callingAddress;
    }
    
    public void setCallingAddress(String callingAddress) {
        this.callingAddress = callingAddress;
    }
    
    public Long getProviderId() {
        return providerId;
    }
    
    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }
    
    public String getCiscoCause() {
        return ciscoCause;
    }
    
    public void setCiscoCause(String cause) {
        this.ciscoCause = cause;
    }

    public String getFeatureReason() {
        return featureReason;
    }
    
    public void setFeatureReason(String reason) {
        this.featureReason = reason;
    }

    public String getEventName() {
        return eventName;
    }
    
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
    
    /**
     * Exposes transferNumber under the property name currentCalledAddress, so bean-based tools see
     * currentCalledAddress and never transferNumber.
     */
    public String getCurrentCalledAddress() {
        return transferNumber;
    }
    
    public void setCurrentCalledAddress(String currentCalledAddress) {
        this.transferNumber = currentCalledAddress;
    }
    
    public String getGenericId() {
        return genericId;
    }
    
    public void setGenericId(String genericId) {
        this.genericId = genericId;
    }
    
    public String getGroupId() {
        return groupId;
    }
    
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    
    public String getOperatorId() {
        return operatorId;
    }
    
    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }
    
    public String getColor() {
        return color;
    }
    
    public void setColor(String color) {
        this.color = color;
    }
    
    /**
     * The method is named neither getHasNote nor isHasNote, so this annotation is what makes
     * Jackson treat it as the hasNote getter.
     */
    @JsonProperty(value="hasNote")
    public boolean hasNote() {
        return hasNote;
    }
    
    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }
    
    @Override
    public String toString() {
        // Covers only identity, address, user, status, start, JTapi id and direction fields; end,
        // cause, reason, event name and the transient fields are left out, and null values print
        // as null.
        final StringBuilder builder = new StringBuilder();
        builder.append("Connection [id=").append(id);
        builder.append(", providerId=").append(providerId);
        builder.append(", addressId=").append(addressId);
        builder.append(", calledAddress=").append(calledAddress);
        builder.append(", callingAddress=").append(callingAddress);
        builder.append(", userId=").append(userId);
        builder.append(", status=").append(status);
        builder.append(", start=").append(start);
        builder.append(", ciscoCallId=").append(ciscoCallId);
        builder.append(", ciscoConnectionId=").append(ciscoConnectionId);
        builder.append(", direction=").append(direction).append("]");

        return builder.toString();
    }
}
