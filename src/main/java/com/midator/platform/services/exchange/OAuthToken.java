package com.midator.platform.services.exchange;

import com.midator.platform.services.exchange.parsers.JsonObject;

import java.util.Calendar;
import java.util.Date;

/**
 * Contains information about an OAuth access token. On deserialization, the
 * type, expiresIn, scope, resource, expiresOn, notBefore, accessToken and
 * refreshToken properties are set.
 */
public class OAuthToken {

	/**
	 * Initializes a new instance of the OAuthToken class.
	 */
	public OAuthToken(String accessToken) {
		// A token made from a bare access token gets a fixed expiry date far in the future, so
		// expiry checks never treat it as expired. Calendar months start at zero, so month 1 is
		// February.
		this.accessToken = accessToken;
		Calendar cal = Calendar.getInstance();
		cal.set(2099, 1, 1);
		this.expiresOn = cal.getTime();
	}

	/**
	 * Initializes a new instance of the OAuthToken class.
	 */
	public OAuthToken(String clientId, String username, String password) {
		// A token made from credentials starts with no access token and no expiry; these stay null
		// until load fills them in.
		this.clientId = clientId;
		this.username = username;
		this.password = password;
	}

	private String type;
	private int expiresIn;
	private String scope;
	private Date expiresOn;
	private Date notBefore;
	private String resource;

	private String accessToken;
	private String refreshToken;
	private String clientId;
	private String username;
	private String password;

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Gets the OAuth token type.
	 */
	public String getType() {
		return type;
	}

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Gets the time interval, in seconds, during which the access token
	 * is valid.
	 */
	public int getExpiresIn() {
		return expiresIn;
	}

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Gets the scope that this access token is valid for.
	 */
	public String getScope() {
		return scope;
	}

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Gets the date and time after which this access token expires.
	 */
	public Date getExpiresOn() {
		return expiresOn;
	}

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Gets the date and time before which this access token is not
	 * valid.
	 */
	public Date getNotBefore() {
		return notBefore;
	}

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Gets the resource.
	 */
	public String getResource() {
		return resource;
	}

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Gets the access token.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Gets the refresh token.
	 */
	public String getRefreshToken() {
		return refreshToken;
	}

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Gets the client id.
	 */
	public String getClientId() {
		return clientId;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Loads the specified JSON object.
	 * 
	 * @param jsonObject
	 *            JSON Object.
	 */
	final void load(JsonObject jsonObject) {
		// Each string field is overwritten with whatever the JSON holds, which may be null. This
		// includes a refresh or access token that was set earlier.
		this.type = jsonObject.getStringValue("token_type");

		String expiresIn = jsonObject.getStringValue("expires_in");
		// A missing or empty expires_in leaves the earlier value in place. Text that is not a
		// number throws NumberFormatException.
		if (expiresIn != null && expiresIn.length() > 0) {
			this.expiresIn = Integer.parseInt(expiresIn);
		}

		this.scope = jsonObject.getStringValue("scope");

		this.resource = jsonObject.getStringValue("resource");

		// expires_on and not_before are given as Unix time in seconds
		String unixTime = jsonObject.getStringValue("expires_on");
		if (unixTime != null && unixTime.length() > 0) {
			// The value is parsed as an int. This holds Unix seconds up to the year 2038, and a
			// larger value throws NumberFormatException.
			int time = Integer.parseInt(unixTime);
			Calendar cal = Calendar.getInstance();
			// Starting from epoch zero and adding seconds turns Unix time into a Date; for
			// example, 3600 gives one hour after the epoch.
			cal.setTimeInMillis(0L);
			cal.add(Calendar.SECOND, time);
			this.expiresOn = cal.getTime();
		}

		unixTime = jsonObject.getStringValue("not_before");
		// A missing or empty not_before leaves notBefore unchanged, which is null unless an
		// earlier load set it.
		if (unixTime != null && unixTime.length() > 0) {
			int time = Integer.parseInt(unixTime);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(0L);
			cal.add(Calendar.SECOND, time);
			this.notBefore = cal.getTime();
		}
		this.accessToken = jsonObject.getStringValue("access_token");

		this.refreshToken = jsonObject.getStringValue("refresh_token");

	}
}
