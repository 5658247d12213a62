package com.midator.platform.services.exchange;

/**
 * The result of an Outlook provider (POX) autodiscover request.
 */
public class OutlookProvider {

	private final OutlookAccount account;

	/**
	 * AutodiscoverService always passes a non-null account.
	 */
	public OutlookProvider(OutlookAccount account) {
		this.account = account;
	}

	public OutlookAccount getAccount() {
		return account;
	}
}
