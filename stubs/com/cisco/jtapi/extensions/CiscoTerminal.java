// Stand-in for the call manager's telephony API: device; getState 1 is in service, getDeviceState 0 idle, 1 active, 2 alerting, 3 held.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.Terminal;

public interface CiscoTerminal extends Terminal {
	int getState();
	int getDeviceState() throws InvalidStateException;
	boolean getDNDStatus() throws InvalidStateException;
	void setDNDStatus(boolean enabled);
	CiscoTermEvFilter getFilter();
	void setFilter(CiscoTermEvFilter filter);
	void unPark(Address address, String parkDN) throws InvalidArgumentException;
}
