// Stand-in for the call manager's telephony API: one device's part in a connection.
package javax.telephony;

public interface TerminalConnection {
	Terminal getTerminal();
	Connection getConnection();
	void answer() throws InvalidStateException;
}
