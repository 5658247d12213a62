package com.midator.platform.monitor.service;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A failure of the directory, presence or call manager sync work kept for the administrator: the
 * device or end user concerned, the message and where it was raised.
 */
@Entity
public class SystemError {

	/**
	 * AUTO leaves the id generation strategy to the Hibernate dialect.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	private String name;
	private String devicePkid;
	private String ePkid;
	/**
	 * The message and detail columns are declared 4096 characters long.
	 */
	@Column(length = 4096)
	private String message;
	@Column(length = 4096)
	private String detail;
	private Long providerId;
	/**
	 * Holds a SystemErrorTypeEnum name as a plain string.
	 */
	private String type;

	public void setName(String name) {
		this.name = name;
	}

	public void setDevicePkid(String devicePkid) {
		this.devicePkid = devicePkid;
	}

	public void setePkid(String ePkid) {
		this.ePkid = ePkid;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
