// Stand-in for the call manager's telephony API: unchecked failure of the call manager.
package javax.telephony;

public class PlatformException extends RuntimeException {
	public PlatformException(String message) {
		super(message);
	}
}
