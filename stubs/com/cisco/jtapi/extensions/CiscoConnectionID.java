// Stand-in for the call manager's telephony API: a connection's id.
package com.cisco.jtapi.extensions;

public interface CiscoConnectionID {
	int intValue();
}
