// Stand-in for the call manager's telephony API: a connection to the call manager.
package javax.telephony;

public interface Provider {
	int IN_SERVICE = 16;
	/**
	 * OUT_OF_SERVICE (17) is missing here, unlike JTAPI's Provider.
	 */
	int SHUTDOWN = 18;

	int getState();
	String getName();
	Call createCall() throws ResourceUnavailableException, InvalidStateException, PrivilegeViolationException, MethodNotSupportedException;
	Address getAddress(String number) throws InvalidArgumentException;
	Address[] getAddresses() throws ResourceUnavailableException;
	Terminal getTerminal(String name) throws InvalidArgumentException;
	void addObserver(ProviderObserver observer);
	void removeObserver(ProviderObserver observer);
	void shutdown();
}
