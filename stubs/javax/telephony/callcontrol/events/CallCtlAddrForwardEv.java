// Stand-in for the call manager's telephony API: the line's forwarding changed.
package javax.telephony.callcontrol.events;

import javax.telephony.callcontrol.CallControlForwarding;
import javax.telephony.events.AddrEv;

public interface CallCtlAddrForwardEv extends CallCtlEv, AddrEv {
	int ID = 201;

	CallControlForwarding[] getForwarding();
}
