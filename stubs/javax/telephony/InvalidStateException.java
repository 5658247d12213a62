// Stand-in for the call manager's telephony API: checked exception.
package javax.telephony;

public class InvalidStateException extends Exception {
	/**
	 * Message only; JTAPI's constructor also takes the object, its type and its state.
	 */
	public InvalidStateException(String message) {
		super(message);
	}
}
