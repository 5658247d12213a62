/*
 * Merges the JTAPI call-control address, call and terminal observer interfaces into one handler
 * type that also exposes its directory entry id and its Cisco address.
 */
package com.midator.platform.services.axl_query.event_handlers;

import com.cisco.jtapi.extensions.CiscoAddress;

import javax.telephony.callcontrol.CallControlAddressObserver;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalObserver;

public interface AxlDirectoryEntryEventHandler extends CallControlAddressObserver, CallControlCallObserver, CallControlTerminalObserver {
	Long getAxlDirectoryEntryId();

	CiscoAddress getCiscoAddress();
}
