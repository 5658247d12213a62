// Stand-in for the call manager's telephony API: the provider went out of service.
package javax.telephony.events;

public interface ProvOutOfServiceEv extends ProvEv {
	int ID = 113;
}
