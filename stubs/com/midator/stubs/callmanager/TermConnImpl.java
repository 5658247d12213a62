// Stand-in for the call manager's telephony API: a provider's view of one device's part in a connection.
package com.midator.stubs.callmanager;

import com.cisco.jtapi.extensions.CiscoTerminalConnection;
import com.midator.stubs.callmanager.CallManager.MTC;

import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.Terminal;

final class TermConnImpl implements CiscoTerminalConnection {
	final ProviderImpl p;
	final MTC t;

	TermConnImpl(ProviderImpl p, MTC t) {
		this.p = p;
		this.t = t;
	}

	@Override
	public Terminal getTerminal() {
		return p.view(t.device);
	}

	@Override
	public Connection getConnection() {
		return p.view(t.conn);
	}

	@Override
	public void answer() throws InvalidStateException {
		p.cm.answer(t);
	}

	@Override
	public int getCallControlState() {
		return t.state;
	}

	@Override
	public void hold() throws InvalidStateException {
		p.cm.hold(t, true);
	}

	@Override
	public void unhold() throws InvalidStateException {
		p.cm.hold(t, false);
	}

	@Override
	public String toString() {
		return t.device.name + " on " + t.conn.line.dn + " in call " + t.conn.call.id;
	}
}
