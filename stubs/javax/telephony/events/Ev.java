// Stand-in for the call manager's telephony API: base of every event.
package javax.telephony.events;

public interface Ev {
	/**
	 * Only getID; JTAPI's Ev also has getCause and getMetaCode.
	 */
	int getID();
}
