// Stand-in for the call manager's telephony API: call event.
package javax.telephony.events;

import javax.telephony.Call;

public interface CallEv extends Ev {
	Call getCall();
}
