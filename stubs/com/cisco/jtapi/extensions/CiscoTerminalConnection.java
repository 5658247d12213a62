// Stand-in for the call manager's telephony API: terminal connection.
package com.cisco.jtapi.extensions;

import javax.telephony.callcontrol.CallControlTerminalConnection;

public interface CiscoTerminalConnection extends CallControlTerminalConnection {
}
