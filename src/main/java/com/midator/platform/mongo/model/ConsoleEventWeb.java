/*
 * A MongoDB document that the setters fill with one call event. Spring Data stores its fields by
 * name in the consoleEventsWeb collection, with the id and name taken from BaseEntity. It has no
 * getters; Spring Data reads and writes the fields directly.
 */
package com.midator.platform.mongo.model;

import com.midator.platform.services.telephony.model.ConnectionDirection;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.midator.platform.services.telephony.model.EventType;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A call event of an operator kept for the management server's reports.
 */
@Document(collection = "consoleEventsWeb")
public class ConsoleEventWeb extends BaseEntity {

	private String calledAddress;
	private String callingAddress;
	/**
	 * The call and connection ids are Integer, so an id that was never set stays null rather than
	 * becoming 0.
	 */
	private Integer ciscoCallId;
	private String ciscoCause;
	private Integer ciscoConnectionId;
	private ConnectionDirection direction;
	private DateTime start;
	private DateTime end;
	private String eventName;
	private String groupId;
	private String operatorId;
	private ConnectionStatus status;
	private String tenantId;
	private EventType type;
	private String transferNumber;
	/**
	 * A primitive int, so an event stored without it reads back as 0 and never as null.
	 */
	private int featureReason;

	public void setCalledAddress(String calledAddress) {
		this.calledAddress = calledAddress;
	}

	public void setCallingAddress(String callingAddress) {
		this.callingAddress = callingAddress;
	}

	public void setCiscoCallId(Integer ciscoCallId) {
		this.ciscoCallId = ciscoCallId;
	}

	public void setCiscoCause(String ciscoCause) {
		this.ciscoCause = ciscoCause;
	}

	public void setCiscoConnectionId(Integer ciscoConnectionId) {
		this.ciscoConnectionId = ciscoConnectionId;
	}

	public void setDirection(ConnectionDirection direction) {
		this.direction = direction;
	}

	public void setStart(DateTime start) {
		this.start = start;
	}

	public void setEnd(DateTime end) {
		this.end = end;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public void setStatus(ConnectionStatus status) {
		this.status = status;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setType(EventType type) {
		this.type = type;
	}

	public void setTransferNumber(String transferNumber) {
		this.transferNumber = transferNumber;
	}

	public void setFeatureReason(int featureReason) {
		this.featureReason = featureReason;
	}
}
