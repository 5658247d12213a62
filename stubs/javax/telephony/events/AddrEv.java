// Stand-in for the call manager's telephony API: address event.
package javax.telephony.events;

import javax.telephony.Address;

public interface AddrEv extends Ev {
	Address getAddress();
}
