// Stand-in for the call manager's telephony API: call with its id, current parties and conference state.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.callcontrol.CallControlCall;

/**
 * Declares only some of the library interface's methods, so code compiled against this stub can
 * use no others.
 */
public interface CiscoCall extends CallControlCall, CiscoObjectContainer {
	CiscoCallID getCallID();
	Address getCurrentCallingAddress();
	Address getCurrentCalledAddress();
	CiscoPartyInfo getCurrentCallingPartyInfo();
	CiscoPartyInfo getCurrentCalledPartyInfo();
	CiscoPartyInfo getCalledPartyInfo();
	boolean getCurrentCallingAddressPI();
	boolean getCurrentCalledAddressPI();
	boolean getCalledAddressPI();
	String getCurrentCallingPartyDisplayName();
	String getCurrentCalledPartyDisplayName();
	boolean isConference();
	void conference(Call[] otherCalls) throws InvalidStateException, InvalidArgumentException;
}
