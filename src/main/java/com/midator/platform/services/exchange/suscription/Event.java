package com.midator.platform.services.exchange.suscription;

public abstract class Event {
	
	/**
	 * Package-private so subclass parsers can set it.
	 */
	String watermark;
	
	/*
	 * Returns the watermark of this event.
	 * @return the watermark
	 */
	public String getWatermark() {
		return watermark;
	}
}
