package com.midator.platform.services.common.model;

import com.midator.platform.services.common.util.DateTimeXmlAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.DateTime;

/**
 * The base of the events posted on the event bus: when it happened, an optional message, the
 * user it is meant for, and whether every user may see it.
 */
@XmlType(name = "EventType")
@XmlAccessorType(XmlAccessType.NONE)
public abstract class Event {

	/**
	 * Set when the event object is created, not when it is posted.
	 */
	@XmlElement(name = "timestamp")
	@XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
	protected DateTime timestamp = new DateTime();

	@XmlElement(name = "message")
	protected String message;

	@XmlElement(name = "userId")
	protected Long userId;

	/**
	 * Named with a trailing underscore because public is a Java keyword; the XML element is plain
	 * public.
	 */
	@XmlElement(name = "public")
	protected boolean public_;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setPublic(boolean public_) {
		this.public_ = public_;
	}
}
