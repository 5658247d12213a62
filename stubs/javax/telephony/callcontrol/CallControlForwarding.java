// Stand-in for the call manager's telephony API: one forwarding instruction of a line.
package javax.telephony.callcontrol;

public class CallControlForwarding {
	/**
	 * Holds only the destination; JTAPI's class also has a forwarding type and a caller filter.
	 */
	private final String destinationAddress;

	public CallControlForwarding(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}
}
