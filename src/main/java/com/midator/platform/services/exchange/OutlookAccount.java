package com.midator.platform.services.exchange;

import com.midator.platform.services.exchange.protocols.ExchangeProtocol;

/**
 * The Account section of an autodiscover reply.
 */
public class OutlookAccount {

	/**
	 * When built by AutodiscoverService this is never null, because that service fails rather than
	 * build an account without an EwsUrl.
	 */
	private final ExchangeProtocol exchangeProtocol;

	public OutlookAccount(ExchangeProtocol exchangeProtocol) {
		this.exchangeProtocol = exchangeProtocol;
	}

	public ExchangeProtocol getExchangeProtocol() {
		return exchangeProtocol;
	}
}
