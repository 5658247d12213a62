// Stand-in for the call manager's telephony API: a terminal connection was added.
package javax.telephony.events;

public interface TermConnCreatedEv extends TermConnEv {
	int ID = 116;
}
