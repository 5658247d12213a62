/*
 * Record of one call's calling and called addresses, direction, status, start and end times and
 * operator id. It is built in one constructor call and marshalled by JAXB from its annotated
 * fields. It has no setters, and only the called address has a getter.
 */
package com.midator.platform.services.telephony.model;

import com.midator.platform.services.common.util.DateTimeXmlAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.DateTime;

/**
 * A past call of an operator, or an emergency call of a group, as the management server keeps it.
 */
@XmlRootElement(name = "callHistoryEntry")
@XmlAccessorType(XmlAccessType.NONE)
public class CallHistoryEntry {

	@XmlElement(name = "callingAddress")
	private String callingAddress;

	@XmlElement(name = "calledAddress")
	private String calledAddress;

	@XmlElement(name = "direction")
	private ConnectionDirection direction;

	@XmlElement(name = "status")
	private String status;

	/**
	 * DateTimeXmlAdapter converts the Joda DateTime to and from its XML form, and end uses the
	 * same adapter.
	 */
	@XmlElement(name = "start")
	@XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
	private DateTime start;

	@XmlElement(name = "end")
	@XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
	private DateTime end;

	@XmlElement(name = "operatorId")
	private String operatorId;

	/**
	 * No-argument constructor for JAXB, which needs one to build instances when unmarshalling;
	 * being private keeps other code on the full constructor.
	 */
	private CallHistoryEntry() {
	}

	public CallHistoryEntry(String callingAddress, String calledAddress, ConnectionDirection direction, String status,
			DateTime start, DateTime end, String operatorId) {
		this.callingAddress = callingAddress;
		this.calledAddress = calledAddress;
		this.direction = direction;
		this.status = status;
		this.start = start;
		this.end = end;
		this.operatorId = operatorId;
	}

	public String getCalledAddress() {
		return calledAddress;
	}

	@Override
	public String toString() {
		// Leaves out end and operatorId, so two entries that differ only in those print alike.
		return "CallHistoryEntry [callingAddress=" + callingAddress + ", calledAddress=" + calledAddress
				+ ", direction=" + direction + ", status=" + status + ", start=" + start + "]";
	}
}
