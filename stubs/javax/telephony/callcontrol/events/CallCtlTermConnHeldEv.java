// Stand-in for the call manager's telephony API: the terminal connection is on hold.
package javax.telephony.callcontrol.events;

import javax.telephony.events.TermConnEv;

public interface CallCtlTermConnHeldEv extends CallCtlEv, TermConnEv {
	int ID = 216;
}
