// Stand-in for the call manager's telephony API: a call's id.
package com.cisco.jtapi.extensions;

public interface CiscoCallID {
	int intValue();
}
