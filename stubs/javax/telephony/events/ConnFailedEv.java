// Stand-in for the call manager's telephony API: the connection failed.
package javax.telephony.events;

public interface ConnFailedEv extends ConnEv {
	int ID = 108;
}
