// Stand-in for the call manager's telephony API: event filter of a device; the settings are kept, not applied.
package com.cisco.jtapi.extensions;

/**
 * This stub has setters only, so no flag can be read back, while the library's filter pairs each
 * setter with a getter.
 */
public class CiscoTermEvFilter {
	private boolean buttonPressedEnabled;
	private boolean deviceDataEnabled;
	private boolean deviceStateActiveEvFilter;
	private boolean deviceStateAlertingEvFilter;
	private boolean deviceStateHeldEvFilter;
	private boolean deviceStateIdleEvFilter;
	private boolean deviceStateWhisperEvFilter;
	private boolean dndChangedEvFilter;
	private boolean dndOptionChangedEvFilter;
	private boolean rtpEventsEnabled;
	private boolean rtpKeyEventsEnabled;
	private boolean snapshotEnabled;

	public void setButtonPressedEnabled(boolean enabled) {
		buttonPressedEnabled = enabled;
	}

	public void setDeviceDataEnabled(boolean enabled) {
		deviceDataEnabled = enabled;
	}

	public void setDeviceStateActiveEvFilter(boolean enabled) {
		deviceStateActiveEvFilter = enabled;
	}

	public void setDeviceStateAlertingEvFilter(boolean enabled) {
		deviceStateAlertingEvFilter = enabled;
	}

	public void setDeviceStateHeldEvFilter(boolean enabled) {
		deviceStateHeldEvFilter = enabled;
	}

	public void setDeviceStateIdleEvFilter(boolean enabled) {
		deviceStateIdleEvFilter = enabled;
	}

	public void setDeviceStateWhisperEvFilter(boolean enabled) {
		deviceStateWhisperEvFilter = enabled;
	}

	public void setDNDChangedEvFilter(boolean enabled) {
		dndChangedEvFilter = enabled;
	}

	public void setDNDOptionChangedEvFilter(boolean enabled) {
		dndOptionChangedEvFilter = enabled;
	}

	public void setRTPEventsEnabled(boolean enabled) {
		rtpEventsEnabled = enabled;
	}

	public void setRTPKeyEventsEnabled(boolean enabled) {
		rtpKeyEventsEnabled = enabled;
	}

	public void setSnapshotEnabled(boolean enabled) {
		snapshotEnabled = enabled;
	}
}
