// Stand-in for the call manager's telephony API: a call; getState is 32 idle, 33 active, 34 invalid.
package javax.telephony;

public interface Call {
	Connection[] connect(Terminal origterm, Address origaddr, String dialedDigits) throws InvalidStateException, InvalidArgumentException, InvalidPartyException;
	Connection[] getConnections();
	/**
	 * JTAPI's Call also declares the constants IDLE, ACTIVE and INVALID; this stub has none.
	 */
	int getState();
}
