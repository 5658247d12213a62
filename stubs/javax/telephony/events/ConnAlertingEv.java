// Stand-in for the call manager's telephony API: the connection is ringing.
package javax.telephony.events;

public interface ConnAlertingEv extends ConnEv {
	int ID = 104;
}
