// Stand-in for the call manager's telephony API: the call became active.
package javax.telephony.events;

public interface CallActiveEv extends CallEv {
	int ID = 101;
}
