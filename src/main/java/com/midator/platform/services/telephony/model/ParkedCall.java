/*
 * Describes one parked call: the park number and its partition, the parked and parking parties
 * with their partitions, the provider, and when parking began. It is marshalled to XML under
 * parkedCall, with only @XmlElement fields written and start passed through DateTimeXmlAdapter.
 * compareTo orders parked calls by provider, then park number, then park partition, which sets
 * their order in any sorted collection.
 */
package com.midator.platform.services.telephony.model;

import com.midator.platform.services.common.util.DateTimeXmlAdapter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ComparisonChain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@XmlRootElement(name = "parkedCall")
@XmlAccessorType(XmlAccessType.NONE)
public class ParkedCall implements Serializable, Comparable<ParkedCall> {
    private static final long serialVersionUID = 1L;
    
    /**
     * Not part of the ordering, so two calls that differ only in id compare as equal.
     */
    @XmlElement(name="id")
    private String id;
    
    @XmlElement(name = "parkDn")
    private String parkDn;

    @XmlElement(name = "parkDnPartition")
    private String parkDnPartition;

    @XmlElement(name = "parkedPartyAddress")
    private String parkedPartyAddress;

    @XmlElement(name = "parkedPartyPartition")
    private String parkedPartyPartition;

    @XmlElement(name = "parkingPartyAddress")
    private String parkingPartyAddress;

    @XmlElement(name = "parkingPartyPartition")
    private String parkingPartyPartition;

    @XmlElement(name = "providerId")
    private Long providerId;
    
    /** Park start timestamp, mapped with its timezone. */
    @XmlElement(name="start")
    @XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
    @JsonProperty(value="start")
    @Columns(columns={@Column(name="start"), @Column(name="start_timezone")})
    @Type(type="org.jadira.usertype.dateandtime.joda.PersistentDateTimeWithZone")
    private DateTime start;
    
    
	public String getParkDn() {
		return parkDn;
	}

	public void setParkDn(String parkDn) {
		this.parkDn = parkDn;
	}

	public String getParkDnPartition() {
		return parkDnPartition;
	}

	public void setParkDnPartition(String parkDnPartition) {
		this.parkDnPartition = parkDnPartition;
	}

	public String getParkedPartyAddress() {
		return parkedPartyAddress;
	}

	public void setParkedPartyAddress(String parkedPartyAddress) {
		this.parkedPartyAddress = parkedPartyAddress;
	}

	public String getParkedPartyPartition() {
		return parkedPartyPartition;
	}

	public void setParkedPartyPartition(String parkedPartyPartition) {
		this.parkedPartyPartition = parkedPartyPartition;
	}

	public String getParkingPartyAddress() {
		return parkingPartyAddress;
	}

	public void setParkingPartyAddress(String parkingPartyAddress) {
		this.parkingPartyAddress = parkingPartyAddress;
	}

	public String getParkingPartyPartition() {
		return parkingPartyPartition;
	}

	public void setParkingPartyPartition(String parkingPartyPartition) {
		this.parkingPartyPartition = parkingPartyPartition;
	}

	public DateTime getStart() {
		return start;
	}

	public void setStart(DateTime start) {
		this.start = start;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getProviderId() {
		return providerId;
	}

	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}

	@Override
	public int compareTo(ParkedCall otherParkedCall) {
        // ComparisonChain stops at the first field that differs: provider 1 sorts before provider
        // 2 whatever the park numbers, and with equal providers park DN "100" sorts before "20"
        // because strings compare character by character. Each step calls compareTo on a field
        // value, so a null providerId, parkDn or parkDnPartition on either side throws
        // NullPointerException. Calls that agree on all three fields return 0, so a TreeSet keeps
        // only one of them.
        return ComparisonChain.start().compare(this.providerId, otherParkedCall.providerId)
                  .compare(this.parkDn, otherParkedCall.parkDn)
                  .compare(this.parkDnPartition, otherParkedCall.parkDnPartition)
                  .result();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Lists every field in declaration order, with null values printed as null.
		builder.append("ParkedCall [id=").append(id).append(", parkDn=").append(parkDn).append(
				", parkDnPartition=").append(parkDnPartition).append(
				", parkedPartyAddress=").append(parkedPartyAddress).append(
				", parkedPartyPartition=").append(parkedPartyPartition).append(
				", parkingPartyAddress=").append(parkingPartyAddress).append(
				", parkingPartyPartition=").append(parkingPartyPartition).append(
				", providerId=").append(providerId).append(", start=").append(start).append("]");
		return builder.toString();
	}
}
