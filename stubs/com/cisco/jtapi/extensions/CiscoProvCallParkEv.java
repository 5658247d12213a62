// Stand-in for the call manager's telephony API: a call was parked (reason 1, state 2) or left its park number (state 1; reason 2 when retrieved).
package com.cisco.jtapi.extensions;

import javax.telephony.events.ProvEv;

public interface CiscoProvCallParkEv extends ProvEv {
	int ID = 1073754113;

	int getReason();
	int getState();
	String getParkDN();
	String getParkPartyPartition();
	String getParkedParty();
	String getParkedPartyPartition();
	String getParkingParty();
	String getParkingPartyPartition();
	int getintCallIDValue();
}
