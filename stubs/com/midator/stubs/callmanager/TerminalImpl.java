// Stand-in for the call manager's telephony API: a provider's view of one device.
package com.midator.stubs.callmanager;

import com.cisco.jtapi.extensions.CiscoTermEvFilter;
import com.cisco.jtapi.extensions.CiscoTermInServiceEv;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.midator.stubs.callmanager.CallManager.Device;
import com.midator.stubs.callmanager.CallManager.MTC;
import com.midator.stubs.callmanager.CallManager.Raw;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.telephony.Address;
import javax.telephony.CallObserver;
import javax.telephony.InvalidArgumentException;
import javax.telephony.Provider;
import javax.telephony.TerminalConnection;
import javax.telephony.TerminalObserver;
import javax.telephony.events.TermEv;

final class TerminalImpl implements CiscoTerminal {
	final ProviderImpl p;
	final Device d;
	final List<TerminalObserver> observers = new CopyOnWriteArrayList<>();
	private volatile CiscoTermEvFilter filter = new CiscoTermEvFilter();

	TerminalImpl(ProviderImpl p, Device d) {
		this.p = p;
		this.d = d;
	}

	@Override
	public String getName() {
		return d.name;
	}

	@Override
	public Provider getProvider() {
		return p;
	}

	@Override
	public Address[] getAddresses() {
		Address[] all = new Address[d.lines.size()];
		for (int i = 0; i < all.length; i++) {
			all[i] = p.view(d.lines.get(i));
		}
		return all;
	}

	/** The device's terminal connections in live calls, or null when it has none. */
	@Override
	public TerminalConnection[] getTerminalConnections() {
		List<MTC> tcs = p.cm.terminalConnections(d);
		if (tcs.isEmpty()) {
			return null;
		}
		TerminalConnection[] all = new TerminalConnection[tcs.size()];
		for (int i = 0; i < all.length; i++) {
			all[i] = p.view(tcs.get(i));
		}
		return all;
	}

	/** The observer first gets a device in-service event (1073745923), on the event thread; it gets no call events. */
	@Override
	public void addObserver(TerminalObserver observer) {
		synchronized (p.cm.lock) {
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
			Raw r = new Raw(CiscoTermInServiceEv.ID);
			r.device = d;
			TermEv[] ev = {(TermEv) Events.make(p, r)};
			p.post(() -> observer.terminalChangedEvent(ev));
		}
	}

	@Override
	public TerminalObserver[] getObservers() {
		return observers.toArray(new TerminalObserver[0]);
	}

	@Override
	public void removeObserver(TerminalObserver observer) {
		observers.remove(observer);
	}

	/** Devices take no call observers, so there is nothing to remove. */
	@Override
	public void removeCallObserver(CallObserver observer) {
	}

	/** In service (1) unless taken away (0). */
	@Override
	public int getState() {
		return d.inService ? 1 : 0;
	}

	@Override
	public int getDeviceState() {
		return p.cm.deviceState(d);
	}

	@Override
	public boolean getDNDStatus() {
		return d.dnd;
	}

	/** Raises the do-not-disturb event (1073745940) to the device's observers on every provider. */
	@Override
	public void setDNDStatus(boolean enabled) {
		p.cm.setDnd(d, enabled);
	}

	@Override
	public CiscoTermEvFilter getFilter() {
		return filter;
	}

	@Override
	public void setFilter(CiscoTermEvFilter filter) {
		this.filter = filter;
	}

	/** Takes the call parked at parkDN to the address on this device. */
	@Override
	public void unPark(Address address, String parkDN) throws InvalidArgumentException {
		p.cm.unPark(d, ((AddressImpl) address).l, parkDN);
	}

	@Override
	public String toString() {
		return d.name;
	}
}
