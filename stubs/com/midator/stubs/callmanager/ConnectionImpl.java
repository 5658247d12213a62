// Stand-in for the call manager's telephony API: a provider's view of one line's part in a call.
package com.midator.stubs.callmanager;

import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoConnectionID;
import com.midator.stubs.callmanager.CallManager.MConn;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.callcontrol.capabilities.CallControlConnectionCapabilities;
import javax.telephony.capabilities.ConnectionCapabilities;

final class ConnectionImpl implements CiscoConnection {
	final ProviderImpl p;
	final MConn m;
	private final CiscoConnectionID id;
	private volatile Object object;

	ConnectionImpl(ProviderImpl p, MConn m) {
		this.p = p;
		this.m = m;
		this.id = () -> m.id;
	}

	@Override
	public Call getCall() {
		return p.view(m.call);
	}

	@Override
	public Address getAddress() {
		return p.view(m.line);
	}

	/** canPark is true while the connection is connected in a two-party call that is not parked. */
	@Override
	public ConnectionCapabilities getCapabilities() {
		CallControlConnectionCapabilities capabilities = () -> p.cm.canPark(m);
		return capabilities;
	}

	@Override
	public CiscoConnectionID getConnectionID() {
		return id;
	}

	/** This connection leaves the call and the dialled line is offered it; the mode is not used. */
	@Override
	public void redirect(String address, int mode) throws InvalidStateException, InvalidPartyException {
		p.cm.redirect(m, address);
	}

	@Override
	public String park() throws InvalidStateException, ResourceUnavailableException {
		return p.cm.park(m);
	}

	@Override
	public Object getObject() {
		return object;
	}

	@Override
	public void setObject(Object object) {
		this.object = object;
	}

	@Override
	public String toString() {
		return m.line.dn + " in call " + m.call.id;
	}
}
