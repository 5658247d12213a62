package com.midator.platform.services.exchange.responses;

/**
 * The reply to GetUserAvailability: one free/busy answer per requested mailbox, in request order.
 */
public class AvailabilityResponse {

	private final AvailabilityResponseWrapper availabilityResponseWrapped;

	/**
	 * The wrapper is held as given, so answers added to it later show through the getter.
	 */
	public AvailabilityResponse(AvailabilityResponseWrapper availabilityResponseWrapped) {
		this.availabilityResponseWrapped = availabilityResponseWrapped;
	}

	public AvailabilityResponseWrapper getAvailabilityResponseWrapped() {
		return availabilityResponseWrapped;
	}
}
