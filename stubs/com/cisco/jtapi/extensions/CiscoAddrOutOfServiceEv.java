// Stand-in for the call manager's telephony API: the line is out of service on a device.
package com.cisco.jtapi.extensions;

import javax.telephony.events.AddrEv;

public interface CiscoAddrOutOfServiceEv extends AddrEv {
	int ID = 1073750019;

	CiscoTerminal getTerminal();
}
