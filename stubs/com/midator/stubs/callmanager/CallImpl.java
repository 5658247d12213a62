// Stand-in for the call manager's telephony API: a provider's view of one call.
package com.midator.stubs.callmanager;

import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoPartyInfo;
import com.midator.stubs.callmanager.CallManager.Line;
import com.midator.stubs.callmanager.CallManager.MCall;
import com.midator.stubs.callmanager.CallManager.MConn;
import com.midator.stubs.callmanager.CallManager.MTC;

import java.util.ArrayList;
import java.util.List;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;

/**
 * Wraps one model call for one provider, which the call manager shares with every other provider.
 * Each operation casts its telephony arguments to this package's views, passes their models to the
 * shared call manager, and turns the models it returns back into this provider's views.
 * Controllers set here are checked to belong to this call, and are then handed to transfer and
 * conference.
 */
final class CallImpl implements CiscoCall {
	final ProviderImpl p;
	final MCall m;
	private final CiscoCallID id;
	private volatile Object object;
	private volatile TerminalConnection conferenceController;
	private volatile TerminalConnection transferController;
	private volatile boolean conferenceEnable;
	private volatile boolean transferEnable;

	CallImpl(ProviderImpl p, MCall m) {
		this.p = p;
		this.m = m;
		this.id = () -> m.id;
	}

	/** Places the call from the address on the terminal to the line whose number is dialled. */
	@Override
	public Connection[] connect(Terminal origterm, Address origaddr, String dialedDigits) throws InvalidStateException, InvalidArgumentException, InvalidPartyException {
		return p.views(p.cm.connect(m, ((TerminalImpl) origterm).d, ((AddressImpl) origaddr).l, dialedDigits));
	}

	/** The connections still in the call, or null when none is left. */
	@Override
	public Connection[] getConnections() {
		MConn[] conns;
		synchronized (p.cm.lock) {
			conns = m.conns.toArray(new MConn[0]);
		}
		return conns.length == 0 ? null : p.views(conns);
	}

	@Override
	public int getState() {
		return m.state;
	}

	@Override
	public Address getCallingAddress() {
		return p.address(m.calling);
	}

	@Override
	public Address getCalledAddress() {
		return p.address(m.called);
	}

	@Override
	public void drop() throws InvalidStateException {
		p.cm.drop(m);
	}

	@Override
	public void conference(Call otherCall) throws InvalidStateException, InvalidArgumentException {
		conference(new Call[] {otherCall});
	}

	@Override
	public void conference(Call[] otherCalls) throws InvalidStateException, InvalidArgumentException {
		List<MCall> others = new ArrayList<>();
		for (Call c : otherCalls) {
			others.add(((CallImpl) c).m);
		}
		p.cm.conference(m, others, model(conferenceController));
	}

	@Override
	public void transfer(Call otherCall) throws InvalidStateException, InvalidArgumentException {
		p.cm.transfer(m, ((CallImpl) otherCall).m, model(transferController));
	}

	@Override
	public Connection transfer(String address) throws InvalidStateException, InvalidArgumentException, InvalidPartyException {
		return p.view(p.cm.transfer(m, model(transferController), address));
	}

	/** Holds termconn and places this (idle) call from its line and device to the dialled line. */
	@Override
	public Connection[] consult(TerminalConnection termconn, String address) throws InvalidStateException, InvalidArgumentException, InvalidPartyException {
		return p.views(p.cm.consult(m, ((TermConnImpl) termconn).t, address));
	}

	@Override
	public TerminalConnection getConferenceController() {
		return conferenceController;
	}

	@Override
	public void setConferenceController(TerminalConnection termconn) throws InvalidArgumentException {
		conferenceController = own(termconn);
	}

	@Override
	public void setTransferController(TerminalConnection termconn) throws InvalidArgumentException {
		transferController = own(termconn);
	}

	@Override
	public void setConferenceEnable(boolean enable) {
		conferenceEnable = enable;
	}

	@Override
	public void setTransferEnable(boolean enable) {
		transferEnable = enable;
	}

	@Override
	public CiscoCallID getCallID() {
		return id;
	}

	@Override
	public Address getCurrentCallingAddress() {
		return p.address(m.curCalling);
	}

	@Override
	public Address getCurrentCalledAddress() {
		return p.address(m.curCalled);
	}

	@Override
	public CiscoPartyInfo getCurrentCallingPartyInfo() {
		return party(m.curCalling);
	}

	@Override
	public CiscoPartyInfo getCurrentCalledPartyInfo() {
		return party(m.curCalled);
	}

	@Override
	public CiscoPartyInfo getCalledPartyInfo() {
		return party(m.called);
	}

	/**
	 * In this stub all three presentation indicators are fixed at true whatever the line's
	 * settings, unlike the Cisco API, where they tell whether the party's number may be shown.
	 */
	@Override
	public boolean getCurrentCallingAddressPI() {
		return true;
	}

	@Override
	public boolean getCurrentCalledAddressPI() {
		return true;
	}

	@Override
	public boolean getCalledAddressPI() {
		return true;
	}

	@Override
	public String getCurrentCallingPartyDisplayName() {
		return display(m.curCalling);
	}

	@Override
	public String getCurrentCalledPartyDisplayName() {
		return display(m.curCalled);
	}

	@Override
	public boolean isConference() {
		return m.conference;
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
		return "call " + m.id;
	}

	private TerminalConnection own(TerminalConnection termconn) throws InvalidArgumentException {
		if (termconn != null && ((TermConnImpl) termconn).t.conn.call != m) {
			throw new InvalidArgumentException(termconn + " is not part of " + this);
		}
		return termconn;
	}

	private static MTC model(TerminalConnection termconn) {
		return termconn == null ? null : ((TermConnImpl) termconn).t;
	}

	/** The line's display name from the data file; null when it has none. */
	private static CiscoPartyInfo party(Line l) {
		if (l == null || l.display == null) {
			return null;
		}
		return new CiscoPartyInfo() {
			@Override
			public String getDisplayName() {
				return l.display;
			}

			@Override
			public String getUnicodeDisplayName() {
				return l.display;
			}
		};
	}

	/** The line's display name, or its number when it has none. */
	private static String display(Line l) {
		return l == null ? null : l.display != null ? l.display : l.dn;
	}
}
