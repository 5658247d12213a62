// Stand-in for the call manager's telephony API: call observer that also takes call control events.
package javax.telephony.callcontrol;

import javax.telephony.CallObserver;

public interface CallControlCallObserver extends CallObserver {
}
