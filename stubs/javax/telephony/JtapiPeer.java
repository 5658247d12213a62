// Stand-in for the call manager's telephony API: the peer that opens providers.
package javax.telephony;

public interface JtapiPeer {
	Provider getProvider(String providerString);
}
