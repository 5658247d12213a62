// Stand-in for the call manager's telephony API: calls were joined into a conference.
package com.cisco.jtapi.extensions;

public interface CiscoConferenceEndEv extends CiscoCallEv {
	int ID = 1073754114;
}
