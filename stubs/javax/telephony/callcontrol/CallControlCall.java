// Stand-in for the call manager's telephony API: call control on a call (drop, transfer, consult, conference).
package javax.telephony.callcontrol;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.TerminalConnection;

/**
 * Declares only part of JTAPI's CallControlCall, which also has addParty and offHook, and these
 * methods declare fewer checked exceptions than JTAPI's.
 */
public interface CallControlCall extends Call {
	Address getCallingAddress();
	Address getCalledAddress();
	void drop() throws InvalidStateException;
	void conference(Call otherCall) throws InvalidStateException, InvalidArgumentException;
	void transfer(Call otherCall) throws InvalidStateException, InvalidArgumentException;
	Connection transfer(String address) throws InvalidStateException, InvalidArgumentException, InvalidPartyException;
	Connection[] consult(TerminalConnection termconn, String address) throws InvalidStateException, InvalidArgumentException, InvalidPartyException;
	TerminalConnection getConferenceController();
	void setConferenceController(TerminalConnection termconn) throws InvalidArgumentException;
	void setTransferController(TerminalConnection termconn) throws InvalidArgumentException;
	void setConferenceEnable(boolean enable);
	void setTransferEnable(boolean enable);
}
