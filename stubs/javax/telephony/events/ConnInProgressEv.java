// Stand-in for the call manager's telephony API: the call is being offered to the connection.
package javax.telephony.events;

public interface ConnInProgressEv extends ConnEv {
	int ID = 109;
}
