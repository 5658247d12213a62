// Stand-in for the call manager's telephony API: terminal connection event.
package javax.telephony.events;

import javax.telephony.TerminalConnection;

public interface TermConnEv extends CallEv {
	TerminalConnection getTerminalConnection();
}
