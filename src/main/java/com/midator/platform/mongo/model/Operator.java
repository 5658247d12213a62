package com.midator.platform.mongo.model;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * An operator as the management server keeps it, with the first step of an SSO login: the flag
 * and the time set when the login method was chosen.
 */
@Document(collection = "operators")
public class Operator extends BaseEntity {

	/**
	 * Field names are the stored keys in operators. OperatorRepository.findByEmail derives its
	 * query from email, so that field cannot be renamed alone.
	 */
	private String email;
	private String groupId;
	private String tenantId;
	/**
	 * A document that lacks the field reads as false.
	 */
	private boolean ssoFirstFlowLogged;
	private DateTime ssoFirstFlowLoggedTime;

	public String getEmail() {
		return email;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public boolean isSsoFirstFlowLogged() {
		return ssoFirstFlowLogged;
	}

	public void setSsoFirstFlowLogged(boolean ssoFirstFlowLogged) {
		this.ssoFirstFlowLogged = ssoFirstFlowLogged;
	}

	public DateTime getSsoFirstFlowLoggedTime() {
		return ssoFirstFlowLoggedTime;
	}

	public void setSsoFirstFlowLoggedTime(DateTime ssoFirstFlowLoggedTime) {
		this.ssoFirstFlowLoggedTime = ssoFirstFlowLoggedTime;
	}
}
