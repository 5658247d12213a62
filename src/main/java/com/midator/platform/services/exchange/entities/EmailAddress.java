/*
 * Holds one address string, fixed at construction and returned unchanged.
 */
package com.midator.platform.services.exchange.entities;

/**
 * An SMTP address.
 */
public class EmailAddress {

	private final String address;

	public EmailAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
