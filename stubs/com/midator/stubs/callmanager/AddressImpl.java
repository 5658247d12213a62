// Stand-in for the call manager's telephony API: a provider's view of one line.
package com.midator.stubs.callmanager;

import com.cisco.jtapi.extensions.CiscoAddrEvFilter;
import com.cisco.jtapi.extensions.CiscoAddrInServiceEv;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoAddressCallInfo;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.midator.stubs.callmanager.CallManager.Line;
import com.midator.stubs.callmanager.CallManager.MCall;
import com.midator.stubs.callmanager.CallManager.MConn;
import com.midator.stubs.callmanager.CallManager.Raw;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.telephony.AddressObserver;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.Terminal;
import javax.telephony.events.AddrEv;

final class AddressImpl implements CiscoAddress {
	final ProviderImpl p;
	final Line l;
	final List<AddressObserver> observers = new CopyOnWriteArrayList<>();
	final List<CallObserver> callObservers = new CopyOnWriteArrayList<>();
	private volatile CiscoAddrEvFilter filter = new CiscoAddrEvFilter();

	AddressImpl(ProviderImpl p, Line l) {
		this.p = p;
		this.l = l;
	}

	@Override
	public String getName() {
		return l.dn;
	}

	@Override
	public Terminal[] getTerminals() {
		Terminal[] all = new Terminal[l.devices.size()];
		for (int i = 0; i < all.length; i++) {
			all[i] = p.view(l.devices.get(i));
		}
		return all;
	}

	/** The line's connections in live calls, or null when it has none. */
	@Override
	public Connection[] getConnections() {
		List<MConn> conns = p.cm.connections(l);
		return conns.isEmpty() ? null : p.views(conns.toArray(new MConn[0]));
	}

	/** The observer first gets an address in-service event (1073750018) per device of the line, on the event thread. */
	@Override
	public void addObserver(AddressObserver observer) {
		synchronized (p.cm.lock) {
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
			AddrEv[] ev = new AddrEv[l.devices.size()];
			for (int i = 0; i < ev.length; i++) {
				Raw r = new Raw(CiscoAddrInServiceEv.ID);
				r.line = l;
				r.device = l.devices.get(i);
				ev[i] = (AddrEv) Events.make(p, r);
			}
			p.post(() -> observer.addressChangedEvent(ev));
		}
	}

	@Override
	public AddressObserver[] getObservers() {
		return observers.toArray(new AddressObserver[0]);
	}

	@Override
	public void removeObserver(AddressObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void addCallObserver(CallObserver observer) {
		if (!callObservers.contains(observer)) {
			callObservers.add(observer);
		}
	}

	@Override
	public void removeCallObserver(CallObserver observer) {
		callObservers.remove(observer);
	}

	/** In service (1) while one of its devices is, else out of service (0). */
	@Override
	public int getState() {
		return l.devices.stream().anyMatch(d -> d.inService) ? 1 : 0;
	}

	/** Every line of the data file is an ordinary line. */
	@Override
	public int getType() {
		return 1;
	}

	@Override
	public String getPartition() {
		return l.partition;
	}

	@Override
	public String getVoiceMailPilot() {
		return l.voiceMailPilot;
	}

	@Override
	public CiscoAddrEvFilter getFilter() {
		return filter;
	}

	@Override
	public void setFilter(CiscoAddrEvFilter filter) {
		this.filter = filter;
	}

	/** The live calls of this line on the device; getCalls is null when there are none. */
	@Override
	public CiscoAddressCallInfo getAddressCallInfo(CiscoTerminal terminal) {
		List<MCall> calls = p.cm.calls(l, ((TerminalImpl) terminal).d);
		CiscoCall[] views = new CiscoCall[calls.size()];
		for (int i = 0; i < views.length; i++) {
			views[i] = p.view(calls.get(i));
		}
		return () -> views.length == 0 ? null : views;
	}

	@Override
	public String toString() {
		return l.dn;
	}
}
