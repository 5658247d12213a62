// Stand-in for the call manager's telephony API: whether a connection can be parked now.
package javax.telephony.callcontrol.capabilities;

import javax.telephony.capabilities.ConnectionCapabilities;

public interface CallControlConnectionCapabilities extends ConnectionCapabilities {
	boolean canPark();
}
