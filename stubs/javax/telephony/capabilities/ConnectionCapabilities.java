// Stand-in for the call manager's telephony API: what a connection can do.
package javax.telephony.capabilities;

/**
 * Declares no methods, unlike JTAPI's, which has canDisconnect.
 */
public interface ConnectionCapabilities {
}
