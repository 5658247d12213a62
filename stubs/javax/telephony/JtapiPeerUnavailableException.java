// Stand-in for the call manager's telephony API: checked exception.
package javax.telephony;

public class JtapiPeerUnavailableException extends Exception {
	public JtapiPeerUnavailableException(String message) {
		super(message);
	}
}
