// Stand-in for the call manager's telephony API: the call's party information changed.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;

public interface CiscoCallInfoChangedEv extends CiscoCallEv {
	int ID = 1073754133;

	Address getAddress();
}
