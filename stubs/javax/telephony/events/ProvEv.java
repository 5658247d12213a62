// Stand-in for the call manager's telephony API: provider event.
package javax.telephony.events;

import javax.telephony.Provider;

public interface ProvEv extends Ev {
	Provider getProvider();
}
