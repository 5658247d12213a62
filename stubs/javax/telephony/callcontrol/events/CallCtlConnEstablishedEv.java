// Stand-in for the call manager's telephony API: the connection is established.
package javax.telephony.callcontrol.events;

import javax.telephony.events.ConnEv;

public interface CallCtlConnEstablishedEv extends CallCtlEv, ConnEv {
	int ID = 206;
}
