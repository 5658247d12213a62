package com.midator.platform.services.exchange.suscription;

/**
 * Kinds of change an event can report.
 */
public enum EventType {
	COPIED, 
	CREATED, 
	DELETED, 
	MODIFIED,
	MOVED,
	// NEW mail arrive to inbox
	NEW_MAIL,
	FREE_BUSY_CHANGED
}
