// Stand-in for the call manager's telephony API: checked exception.
package javax.telephony;

public class ResourceUnavailableException extends Exception {
	/**
	 * Message only; JTAPI's constructor also takes a type code, read with getType.
	 */
	public ResourceUnavailableException(String message) {
		super(message);
	}
}
