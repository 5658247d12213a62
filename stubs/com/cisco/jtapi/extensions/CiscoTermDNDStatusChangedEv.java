// Stand-in for the call manager's telephony API: do not disturb changed on the device.
package com.cisco.jtapi.extensions;

import javax.telephony.events.TermEv;

public interface CiscoTermDNDStatusChangedEv extends TermEv {
	int ID = 1073745940;

	boolean getDNDStatus();
}
