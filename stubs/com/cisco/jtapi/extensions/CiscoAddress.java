// Stand-in for the call manager's telephony API: line; getState 1 is in service, 0 out of service.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;

public interface CiscoAddress extends Address {
	int getState();
	int getType();
	String getPartition();
	String getVoiceMailPilot();
	CiscoAddrEvFilter getFilter();
	void setFilter(CiscoAddrEvFilter filter);
	CiscoAddressCallInfo getAddressCallInfo(CiscoTerminal terminal);
}
