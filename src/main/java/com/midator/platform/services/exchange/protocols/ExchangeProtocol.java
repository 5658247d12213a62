package com.midator.platform.services.exchange.protocols;

/**
 * The Exchange protocol section of an autodiscover reply: where the web services are and which
 * server version answers there.
 */
public class ExchangeProtocol {

	private final String exchangeWebServiceUrl;
	private final String serverVersion;

	/**
	 * Both values are kept as text. The server version is not parsed into a number here.
	 */
	public ExchangeProtocol(String exchangeWebServiceUrl, String serverVersion) {
		this.exchangeWebServiceUrl = exchangeWebServiceUrl;
		this.serverVersion = serverVersion;
	}

	public String getExchangeWebServiceUrl() {
		return exchangeWebServiceUrl;
	}

	/**
	 * The ServerVersion as autodiscover gives it (hexadecimal, e.g. 738180DA), or null.
	 */
	public String getServerVersion() {
		return serverVersion;
	}
}
