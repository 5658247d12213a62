// Stand-in for the call manager's telephony API: the device is in service.
package com.cisco.jtapi.extensions;

import javax.telephony.events.TermEv;

public interface CiscoTermInServiceEv extends TermEv {
	int ID = 1073745923;
}
