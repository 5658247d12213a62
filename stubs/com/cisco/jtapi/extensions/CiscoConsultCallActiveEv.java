// Stand-in for the call manager's telephony API: a consult call became active.
package com.cisco.jtapi.extensions;

public interface CiscoConsultCallActiveEv extends CiscoCallEv {
	int ID = 1073754116;
}
