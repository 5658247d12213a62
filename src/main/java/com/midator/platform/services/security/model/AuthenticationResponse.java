package com.midator.platform.services.security.model;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to a login: the user, their roles, the session UUID to send as FP-UUID, the HTTP
 * session id and whether the operator uses extension mobility.
 */
@XmlRootElement(name = "authenticationResponse")
@XmlAccessorType(XmlAccessType.NONE)
public class AuthenticationResponse {

	@XmlElement(name = "userId")
	@JsonProperty("userId")
	private Long userId;

	/**
	 * In XML each role is its own role element; in JSON the set is one array named roles.
	 */
	@XmlElement(name = "role")
	@JsonProperty("roles")
	private Set<Role> roles;

	@XmlElement(name = "uuid")
	@JsonProperty("uuid")
	private String uuid;

	@XmlElement(name = "sessionId")
	@JsonProperty("sessionId")
	private String sessionId;

	/**
	 * Primitive, so it is always written, and false unless the constructor sets it.
	 */
	@XmlElement(name = "extensionMobility")
	@JsonProperty("extensionMobility")
	private boolean extensionMobility;

	/**
	 * JAXB and Jackson need this no-argument constructor to build the object when reading.
	 */
	public AuthenticationResponse() {
	}

	public AuthenticationResponse(Long userId, Set<Role> roles, String uuid, String sessionId, boolean extensionMobility) {
		this.userId = userId;
		this.roles = roles;
		this.uuid = uuid;
		this.sessionId = sessionId;
		this.extensionMobility = extensionMobility;
	}
}
