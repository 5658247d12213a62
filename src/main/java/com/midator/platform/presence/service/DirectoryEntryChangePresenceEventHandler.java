/*
 * Contract for a presence handler tied to one Cisco address and terminal of a device under a
 * provider, receiving JTAPI address, call and terminal events through the three observer
 * interfaces it extends.
 */
package com.midator.platform.presence.service;

import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoTerminal;

import javax.telephony.callcontrol.CallControlAddressObserver;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalObserver;

public interface DirectoryEntryChangePresenceEventHandler  extends CallControlAddressObserver, CallControlCallObserver, CallControlTerminalObserver {

    CiscoAddress getCiscoAddress();
    CiscoTerminal getCiscoTerminal();
    String getDeviceName();
    Long getProviderId();

}
