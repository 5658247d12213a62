// Stand-in for the call manager's telephony API: provider with lookups by partition, device creation and feature registration (1234: call park events).
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;

public interface CiscoProvider extends Provider, CiscoObjectContainer {
	Address getAddress(String number, String partition) throws InvalidArgumentException;
	CiscoTerminal createTerminal(String name) throws InvalidArgumentException, InvalidStateException, PrivilegeViolationException;
	void registerFeature(int featureId) throws PrivilegeViolationException;
}
