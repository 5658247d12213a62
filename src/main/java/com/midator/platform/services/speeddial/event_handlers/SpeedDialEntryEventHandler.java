package com.midator.platform.services.speeddial.event_handlers;

import com.cisco.jtapi.extensions.CiscoAddress;

/**
 * Is responsible for handling speed dial entry events.
 */
public interface SpeedDialEntryEventHandler  {
    /**
     * Returns the id of the speed dial entry this handler handles events for.
     */
    Long getSpeedDialEntryId();
    /**
     * Return an instance of {@link CiscoAddress} for the respective origination address.
     * 
     * @return The {@link CiscoAddress} of the origination address.
     */
    CiscoAddress getCiscoAddress();
}
