package com.midator.platform.services.telephony.model;

/**
 * EventType is the base Call Processing/Cisco JTapi event type that is being processed
 * by an event dispatcher.
 *
 */
public enum EventType {
    /** Cisco JTapi Call Event. */
    CALL,

    /** Cisco JTapi Command Event. */
    CMD,

    /** Cisco JTapi Event. */
    EVENT;
}
