/*
 * Holds hunt-pilot queue figures and a named counter value as a JAXB bean. With PROPERTY access,
 * each getter and setter pair becomes an element named after its property, such as callsQueued or
 * counterName.
 */
package com.midator.platform.services.telephony.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "huntsPilot")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class HuntsPilot {
	
	/**
	 * A null number or counterName is left out of the XML, unlike the long fields.
	 */
	private String number;
	/**
	 * These counts are primitive longs, so an unset figure reads and marshals as 0 rather than
	 * being omitted.
	 */
	private long callsQueued;
	private long lineGroupMembersAvailable;
	private long longestCallWaitingInQueue;
	
	private String counterName;
	
	private long value;
	
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public long getCallsQueued() {
		return callsQueued;
	}
	
	public void setCallsQueued(long callsQueued) {
		this.callsQueued = callsQueued;
	}
	
	public long getLineGroupMembersAvailable() {
		return lineGroupMembersAvailable;
	}
	
	public void setLineGroupMembersAvailable(long lineGroupMembersAvailable) {
		this.lineGroupMembersAvailable = lineGroupMembersAvailable;
	}
	
	public long getLongestCallWaitingInQueue() {
		return longestCallWaitingInQueue;
	}
	
	public void setLongestCallWaitingInQueue(long longestCallWaitingInQueue) {
		this.longestCallWaitingInQueue = longestCallWaitingInQueue;
	}
	
	public String getCounterName() {
		return counterName;
	}

	public void setCounterName(String counterName) {
		this.counterName = counterName;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	

}
