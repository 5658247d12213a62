package com.midator.platform.services.common.util;

/**
 * Plain holder for a single server token string; setter accepts any value, including null.
 */
public class AcoToken {

	private String acoServerToken;

	/**
	 * @return the acoServerToken
	 */
	public String getAcoServerToken() {
		return acoServerToken;
	}

	/**
	 * @param acoServerToken
	 *            the acoServerToken to set
	 */
	public void setAcoServerToken(String acoServerToken) {
		this.acoServerToken = acoServerToken;
	}

}
