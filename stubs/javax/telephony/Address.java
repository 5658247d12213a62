// Stand-in for the call manager's telephony API: a line (directory number).
package javax.telephony;

public interface Address {
	String getName();
	Terminal[] getTerminals();
	Connection[] getConnections();
	void addObserver(AddressObserver observer);
	AddressObserver[] getObservers();
	void removeObserver(AddressObserver observer);
	void addCallObserver(CallObserver observer);
	void removeCallObserver(CallObserver observer);
}
