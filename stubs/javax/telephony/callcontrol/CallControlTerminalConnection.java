// Stand-in for the call manager's telephony API: hold and unhold; getCallControlState is 97 ringing, 98 talking, 99 held, 101 in use elsewhere, 102 dropped.
package javax.telephony.callcontrol;

import javax.telephony.InvalidStateException;
import javax.telephony.TerminalConnection;

public interface CallControlTerminalConnection extends TerminalConnection {
	/**
	 * JTAPI declares RINGING, TALKING, HELD and the other states as constants; this stub has none.
	 */
	int getCallControlState();
	void hold() throws InvalidStateException;
	void unhold() throws InvalidStateException;
}
