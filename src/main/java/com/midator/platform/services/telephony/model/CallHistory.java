/*
 * Wraps call history entries for XML output under root callHistory, with each entry written as a
 * repeated callHistory element.
 */
package com.midator.platform.services.telephony.model;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "callHistory")
@XmlAccessorType(XmlAccessType.NONE)
public class CallHistory {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so a fresh wrapper serializes with no entries rather than null. The
	 * constructor argument or the setter can replace it with null or with a caller's collection,
	 * held by reference.
	 */
	@XmlElement(name = "callHistory")
	private Collection<CallHistoryEntry> callHistory = new ArrayList<CallHistoryEntry>();

	public CallHistory() {
		
	}
	
	public CallHistory(Collection<CallHistoryEntry> callHistory) {
		this.callHistory = callHistory;
	}
	
	/**
	 * @return the callHistory
	 */
	public Collection<CallHistoryEntry> getCallHistory() {
		return callHistory;
	}

	/**
	 * @param callHistory
	 *            the callHistory to set
	 */
	public void setCallHistory(Collection<CallHistoryEntry> callHistory) {
		this.callHistory = callHistory;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Call History [callHistory=" + callHistory + "]";
	}

}
