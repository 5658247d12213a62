// Stand-in for the call manager's telephony API: connection event.
package javax.telephony.events;

import javax.telephony.Connection;

public interface ConnEv extends CallEv {
	Connection getConnection();
}
