// Stand-in for the call manager's telephony API: the line is in service on a device.
package com.cisco.jtapi.extensions;

import javax.telephony.events.AddrEv;

public interface CiscoAddrInServiceEv extends AddrEv {
	int ID = 1073750018;

	CiscoTerminal getTerminal();
}
