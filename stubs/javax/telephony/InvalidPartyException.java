// Stand-in for the call manager's telephony API: checked exception.
package javax.telephony;

public class InvalidPartyException extends Exception {
	/**
	 * Message only; JTAPI's constructor also takes a party type, read with getType.
	 */
	public InvalidPartyException(String message) {
		super(message);
	}
}
