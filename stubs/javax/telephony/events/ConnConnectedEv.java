// Stand-in for the call manager's telephony API: the connection is connected.
package javax.telephony.events;

public interface ConnConnectedEv extends ConnEv {
	int ID = 105;
}
