// Stand-in for the call manager's telephony API: terminal observer that also takes call control events.
package javax.telephony.callcontrol;

import javax.telephony.TerminalObserver;

public interface CallControlTerminalObserver extends TerminalObserver {
}
