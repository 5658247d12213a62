// Stand-in for the call manager's telephony API: the call manager's peer.
package com.cisco.jtapi.extensions;

import javax.telephony.JtapiPeer;

public interface CiscoJtapiPeer extends JtapiPeer {
}
