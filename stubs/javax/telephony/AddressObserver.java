// Stand-in for the call manager's telephony API: receives address events, in order, on the call manager's event thread.
package javax.telephony;

import javax.telephony.events.AddrEv;

public interface AddressObserver {
	void addressChangedEvent(AddrEv[] eventList);
}
