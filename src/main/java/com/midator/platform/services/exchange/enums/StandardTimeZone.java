package com.midator.platform.services.exchange.enums;

/**
 * Time zones a request can be expressed in, with their bias in minutes (UTC = local time + bias).
 */
public enum StandardTimeZone {
	/**
	 * With bias 0, the local times sent equal the UTC times.
	 */
	UTC(0);

	private final int bias;

	StandardTimeZone(int bias) {
		this.bias = bias;
	}

	public int getBias() {
		return bias;
	}
}
