// Stand-in for the call manager's telephony API: checked exception.
package javax.telephony;

public class InvalidArgumentException extends Exception {
	public InvalidArgumentException(String message) {
		super(message);
	}
}
