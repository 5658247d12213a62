// Stand-in for the call manager's telephony API: one line's part in a call.
package javax.telephony;

import javax.telephony.capabilities.ConnectionCapabilities;

public interface Connection {
	Call getCall();
	Address getAddress();
	ConnectionCapabilities getCapabilities();
}
