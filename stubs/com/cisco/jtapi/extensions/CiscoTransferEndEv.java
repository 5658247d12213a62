// Stand-in for the call manager's telephony API: a transfer completed.
package com.cisco.jtapi.extensions;

import javax.telephony.Call;

public interface CiscoTransferEndEv extends CiscoCallEv {
	int ID = 1073754117;

	Call getFinalCall();
}
