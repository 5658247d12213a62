// Stand-in for the call manager's telephony API: checked exception.
package javax.telephony;

public class MethodNotSupportedException extends Exception {
	public MethodNotSupportedException(String message) {
		super(message);
	}
}
