package com.midator.platform.services.exchange.enums;

/**
 * Specifies the URI of an indexed property.
 *
 */
public enum IndexedPropertyPathUri {
	/**
	 * InternetMessageHeaders.
	 */
	INTERNET_MESSAGE_HEADER,
	/**
	 * InstantMessengerAddress.
	 */
	INSTANT_MESSENGER_ADDRESS,
	/**
	 * Street address.
	 */
	STREET,
	/**
	 * City.
	 */
	CITY,
	/**
	 * Province or state.
	 */
	STATE,
	/**
	 * Country.
	 */
	COUNTRY,
	/**
	 * Postal code.
	 */
	POSTAL_CODE,
	/**
	 * Phone number.
	 */
	PHONE_NUMBER,
	/**
	 * E-mail address.
	 */
	EMAIL_ADDRESS;
}
