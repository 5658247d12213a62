// Stand-in for the call manager's telephony API: receives terminal events, in order, on the call manager's event thread.
package javax.telephony;

import javax.telephony.events.TermEv;

public interface TerminalObserver {
	void terminalChangedEvent(TermEv[] eventList);
}
