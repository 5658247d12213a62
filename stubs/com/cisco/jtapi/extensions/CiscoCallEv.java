// Stand-in for the call manager's telephony API: call event with the call manager's cause and feature reason.
package com.cisco.jtapi.extensions;

import javax.telephony.events.CallEv;

public interface CiscoCallEv extends CallEv {
	int getCiscoCause();
	int getCiscoFeatureReason();
}
