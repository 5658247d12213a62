// Stand-in for the call manager's telephony API: the terminal connection is talking.
package javax.telephony.callcontrol.events;

import javax.telephony.events.TermConnEv;

public interface CallCtlTermConnTalkingEv extends CallCtlEv, TermConnEv {
	int ID = 219;
}
