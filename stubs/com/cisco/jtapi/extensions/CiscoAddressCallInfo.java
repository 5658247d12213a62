// Stand-in for the call manager's telephony API: the calls a line has on one device.
package com.cisco.jtapi.extensions;

public interface CiscoAddressCallInfo {
	CiscoCall[] getCalls();
}
