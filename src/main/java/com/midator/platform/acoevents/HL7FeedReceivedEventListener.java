/*
 * Callback interface that receives an HL7 message's text together with its message type.
 */
package com.midator.platform.acoevents;

public interface HL7FeedReceivedEventListener {
	public abstract void onNewFeedEventReceived(String hl7Message, String messageType);
}
