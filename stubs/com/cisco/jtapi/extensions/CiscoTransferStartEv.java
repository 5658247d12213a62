// Stand-in for the call manager's telephony API: a transfer started.
package com.cisco.jtapi.extensions;

public interface CiscoTransferStartEv extends CiscoCallEv {
	int ID = 1073754118;
}
