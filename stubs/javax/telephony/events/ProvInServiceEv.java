// Stand-in for the call manager's telephony API: the provider is in service.
package javax.telephony.events;

public interface ProvInServiceEv extends ProvEv {
	int ID = 111;
}
