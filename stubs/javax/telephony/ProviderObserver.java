// Stand-in for the call manager's telephony API: receives provider events, in order, on the call manager's event thread.
package javax.telephony;

import javax.telephony.events.ProvEv;

public interface ProviderObserver {
	void providerChangedEvent(ProvEv[] eventList);
}
