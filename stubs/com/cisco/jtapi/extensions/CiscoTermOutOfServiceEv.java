// Stand-in for the call manager's telephony API: the device is out of service.
package com.cisco.jtapi.extensions;

import javax.telephony.events.TermEv;

public interface CiscoTermOutOfServiceEv extends TermEv {
	int ID = 1073745924;
}
