// Stand-in for the call manager's telephony API: a connection was added to a call.
package javax.telephony.events;

public interface ConnCreatedEv extends ConnEv {
	int ID = 106;
}
