// Stand-in for the call manager's telephony API: address observer that also takes call control events.
package javax.telephony.callcontrol;

import javax.telephony.AddressObserver;

public interface CallControlAddressObserver extends AddressObserver {
}
