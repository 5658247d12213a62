// Stand-in for the call manager's telephony API: checked exception.
package javax.telephony;

public class PrivilegeViolationException extends Exception {
	/**
	 * Message only; JTAPI's constructor also takes a violation type, read with getType.
	 */
	public PrivilegeViolationException(String message) {
		super(message);
	}
}
