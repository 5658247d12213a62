// Stand-in for the call manager's telephony API: event filter of a line; the settings are kept, not applied.
package com.cisco.jtapi.extensions;

/**
 * This stub has setters only, so a flag set here cannot be read back, while the library's filter
 * also has a getter for each flag.
 */
public class CiscoAddrEvFilter {
	private boolean ciscoAddrIntercomInfoChangedEvFilter;
	private boolean ciscoAddrIntercomInfoRestorationFailedEvFilter;
	private boolean ciscoAddrMonitoringTerminatedEvFilter;
	private boolean ciscoAddrParkStatusEvFilter;
	private boolean ciscoAddrPickupGroupChangedEvFilter;
	private boolean ciscoAddrRecordingConfigChangedEvFilter;
	private boolean ciscoAddrVoiceMailPilotChangedEvFilter;

	public void setCiscoAddrIntercomInfoChangedEvFilter(boolean enabled) {
		ciscoAddrIntercomInfoChangedEvFilter = enabled;
	}

	public void setCiscoAddrIntercomInfoRestorationFailedEvFilter(boolean enabled) {
		ciscoAddrIntercomInfoRestorationFailedEvFilter = enabled;
	}

	public void setCiscoAddrMonitoringTerminatedEvFilter(boolean enabled) {
		ciscoAddrMonitoringTerminatedEvFilter = enabled;
	}

	public void setCiscoAddrParkStatusEvFilter(boolean enabled) {
		ciscoAddrParkStatusEvFilter = enabled;
	}

	public void setCiscoAddrPickupGroupChangedEvFilter(boolean enabled) {
		ciscoAddrPickupGroupChangedEvFilter = enabled;
	}

	public void setCiscoAddrRecordingConfigChangedEvFilter(boolean enabled) {
		ciscoAddrRecordingConfigChangedEvFilter = enabled;
	}

	public void setCiscoAddrVoiceMailPilotChangedEvFilter(boolean enabled) {
		ciscoAddrVoiceMailPilotChangedEvFilter = enabled;
	}
}
