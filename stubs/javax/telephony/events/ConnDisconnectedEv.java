// Stand-in for the call manager's telephony API: the connection left the call.
package javax.telephony.events;

public interface ConnDisconnectedEv extends ConnEv {
	int ID = 107;
}
