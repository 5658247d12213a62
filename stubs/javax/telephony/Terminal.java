// Stand-in for the call manager's telephony API: a device (phone).
package javax.telephony;

public interface Terminal {
	String getName();
	Provider getProvider();
	Address[] getAddresses();
	TerminalConnection[] getTerminalConnections();
	void addObserver(TerminalObserver observer);
	TerminalObserver[] getObservers();
	void removeObserver(TerminalObserver observer);
	void removeCallObserver(CallObserver observer);
}
