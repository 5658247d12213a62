// Stand-in for the call manager's telephony API: connection with its id, redirect and park.
package com.cisco.jtapi.extensions;

import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;

public interface CiscoConnection extends Connection, CiscoObjectContainer {
	CiscoConnectionID getConnectionID();
	void redirect(String address, int mode) throws InvalidStateException, InvalidPartyException;
	String park() throws InvalidStateException, PrivilegeViolationException, ResourceUnavailableException, InvalidArgumentException;
}
