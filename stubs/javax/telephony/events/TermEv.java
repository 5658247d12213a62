// Stand-in for the call manager's telephony API: terminal event.
package javax.telephony.events;

import javax.telephony.Terminal;

public interface TermEv extends Ev {
	Terminal getTerminal();
}
