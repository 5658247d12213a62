// Stand-in for the call manager's telephony API: hands out the in-memory call manager as the peer.
package javax.telephony;

import com.midator.stubs.callmanager.CallManager;

public class JtapiPeerFactory {
	public static JtapiPeer getJtapiPeer(String jtapiPeerName) throws JtapiPeerUnavailableException {
		// Ignores the name and always gives the in-memory peer; JTAPI loads the named peer class.
		return CallManager.peer();
	}
}
