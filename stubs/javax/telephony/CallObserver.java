// Stand-in for the call manager's telephony API: receives call events, in order, on the call manager's event thread.
package javax.telephony;

import javax.telephony.events.CallEv;

public interface CallObserver {
	void callChangedEvent(CallEv[] eventList);
}
