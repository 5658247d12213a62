/*
 * Wraps a collection of call notes as one XML document, with root callNotes and one callNote
 * element per entry.
 */
package com.midator.platform.services.telephony.model;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "callNotes")
@XmlAccessorType(XmlAccessType.NONE)
public class CallNotes implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. The no-argument constructor lets JAXB create the wrapper, and a given
	 * collection is stored by reference, not copied.
	 */
	@XmlElement(name = "callNote")
	private Collection<CallNote> callNotes;

	public CallNotes() {

	}

	public CallNotes(Collection<CallNote> callNotes) {
		this.callNotes = callNotes;
	}

	/**
	 * @return the callNotes
	 */
	public Collection<CallNote> getCallNotes() {
		return callNotes;
	}

	/**
	 * @param callNotes
	 *            the callNotes to set
	 */
	public void setCallNotes(Collection<CallNote> callNotes) {
		this.callNotes = callNotes;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "CallNotes [callNotes=" + callNotes + "]";
	}

}
