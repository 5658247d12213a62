// Stand-in for the call manager's telephony API: base of the call control events.
package javax.telephony.callcontrol.events;

import javax.telephony.events.Ev;

public interface CallCtlEv extends Ev {
	int getCallControlCause();
}
