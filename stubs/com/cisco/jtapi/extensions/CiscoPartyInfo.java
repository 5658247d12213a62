// Stand-in for the call manager's telephony API: display names of a party.
package com.cisco.jtapi.extensions;

public interface CiscoPartyInfo {
	String getDisplayName();
	String getUnicodeDisplayName();
}
