// Stand-in for the call manager's telephony API: the line is in use on another device.
package javax.telephony.callcontrol.events;

import javax.telephony.events.TermConnEv;

public interface CallCtlTermConnInUseEv extends CallCtlEv, TermConnEv {
	int ID = 217;
}
