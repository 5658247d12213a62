// Stand-in for the call manager's telephony API: one provider, its views of devices, lines and calls, and
// its event thread, which hands each observer its events in order, as arrays.
package com.midator.stubs.callmanager;

import com.cisco.jtapi.extensions.CiscoProvCallParkEv;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.midator.stubs.callmanager.CallManager.Device;
import com.midator.stubs.callmanager.CallManager.Line;
import com.midator.stubs.callmanager.CallManager.MCall;
import com.midator.stubs.callmanager.CallManager.MConn;
import com.midator.stubs.callmanager.CallManager.MTC;
import com.midator.stubs.callmanager.CallManager.Raw;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.telephony.events.AddrEv;
import javax.telephony.AddressObserver;
import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.ProviderObserver;
import javax.telephony.Terminal;
import javax.telephony.TerminalObserver;
import javax.telephony.events.CallEv;
import javax.telephony.events.Ev;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvOutOfServiceEv;
import javax.telephony.events.TermEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ProviderImpl implements CiscoProvider {
	private static final Logger logger = LoggerFactory.getLogger(ProviderImpl.class);
	private static final AtomicInteger count = new AtomicInteger();

	final CallManager cm;
	private final String name;
	private volatile int state = IN_SERVICE;
	private volatile Object object;
	private final List<ProviderObserver> observers = new CopyOnWriteArrayList<>();
	private final Set<Integer> features = ConcurrentHashMap.newKeySet();
	private final Map<Line, AddressImpl> addresses = new ConcurrentHashMap<>();
	private final Map<Device, TerminalImpl> terminals = new ConcurrentHashMap<>();
	private final ExecutorService events;

	ProviderImpl(CallManager cm, String name) {
		this.cm = cm;
		this.name = name;
		String thread = "callmanager-events-" + count.incrementAndGet();
		events = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, thread);
			t.setDaemon(true);
			return t;
		});
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Call createCall() throws InvalidStateException {
		if (state != IN_SERVICE) {
			throw new InvalidStateException("the provider is shut down");
		}
		MCall c = cm.newCall();
		CallImpl call = new CallImpl(this, c);
		c.views.put(this, call);
		return call;
	}

	@Override
	public Address getAddress(String number) throws InvalidArgumentException {
		for (Line l : cm.lines) {
			if (l.dn.equals(number)) {
				return view(l);
			}
		}
		throw new InvalidArgumentException("unknown line " + number);
	}

	@Override
	public Address getAddress(String number, String partition) throws InvalidArgumentException {
		for (Line l : cm.lines) {
			if (l.dn.equals(number) && Objects.equals(l.partition, partition)) {
				return view(l);
			}
		}
		throw new InvalidArgumentException("unknown line " + number + " in partition " + partition);
	}

	@Override
	public Address[] getAddresses() {
		List<Address> all = new ArrayList<>();
		for (Line l : cm.lines) {
			all.add(view(l));
		}
		return all.toArray(new Address[0]);
	}

	@Override
	public Terminal getTerminal(String name) throws InvalidArgumentException {
		for (Device d : cm.devices) {
			if (d.name.equalsIgnoreCase(name)) {
				return view(d);
			}
		}
		throw new InvalidArgumentException("unknown device " + name);
	}

	/** Only devices of the data file exist; the existing one is returned. */
	@Override
	public CiscoTerminal createTerminal(String name) throws InvalidArgumentException {
		return (CiscoTerminal) getTerminal(name);
	}

	@Override
	public void registerFeature(int featureId) {
		features.add(featureId);
	}

	/** The observer first gets ProvInServiceEv, on the event thread. */
	@Override
	public void addObserver(ProviderObserver observer) {
		synchronized (cm.lock) {
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
			if (state == IN_SERVICE) {
				ProvEv[] ev = {(ProvEv) Events.make(this, new Raw(ProvInServiceEv.ID))};
				post(() -> observer.providerChangedEvent(ev));
			}
		}
	}

	@Override
	public void removeObserver(ProviderObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void shutdown() {
		synchronized (cm.lock) {
			if (state == SHUTDOWN) {
				return;
			}
			state = SHUTDOWN;
			cm.providers.remove(this);
			ProvEv[] ev = {(ProvEv) Events.make(this, new Raw(ProvOutOfServiceEv.ID))};
			for (ProviderObserver o : observers) {
				post(() -> o.providerChangedEvent(ev));
			}
			events.shutdown();
		}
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
		return name;
	}

	// ---- views: one object per line, device, call, connection and terminal connection

	AddressImpl view(Line l) {
		return addresses.computeIfAbsent(l, x -> new AddressImpl(this, x));
	}

	TerminalImpl view(Device d) {
		return terminals.computeIfAbsent(d, x -> new TerminalImpl(this, x));
	}

	CallImpl view(MCall c) {
		return c.views.computeIfAbsent(this, x -> new CallImpl(this, c));
	}

	ConnectionImpl view(MConn m) {
		return m.views.computeIfAbsent(this, x -> new ConnectionImpl(this, m));
	}

	TermConnImpl view(MTC t) {
		return t.views.computeIfAbsent(this, x -> new TermConnImpl(this, t));
	}

	AddressImpl address(Line l) {
		return l == null ? null : view(l);
	}

	Connection[] views(MConn[] conns) {
		Connection[] all = new Connection[conns.length];
		for (int i = 0; i < conns.length; i++) {
			all[i] = view(conns[i]);
		}
		return all;
	}

	// ---- events

	void post(Runnable callback) {
		if (!events.isShutdown()) {
			events.execute(() -> {
				try {
					callback.run();
				} catch (Throwable e) {
					logger.warn("an observer of provider {} failed", name, e);
				}
			});
		}
	}

	/**
	 * Called by the call manager, lock held, with one batch: park events go to the provider observers once
	 * feature 1234 is registered; line service events to the line's observers; device events to the
	 * device's observers; call events to the call
	 * observers of every line that took part in the call. Each run of events of one kind reaches each of
	 * its observers as one array, so every observer sees the batch in order.
	 */
	void deliver(List<Raw> batch) {
		Map<Object, List<Ev>> run = new LinkedHashMap<>();
		int kind = 0;
		for (Raw r : batch) {
			int k = r.id == CiscoProvCallParkEv.ID ? 1 : r.line != null && r.call == null ? 4 : r.device != null ? 2 : 3;
			if (k != kind) {
				flush(kind, run);
				kind = k;
			}
			Collection<?> to;
			if (k == 1) {
				to = features.contains(1234) ? observers : Collections.emptyList();
			} else if (k == 2) {
				TerminalImpl t = terminals.get(r.device);
				to = t == null ? Collections.emptyList() : t.observers;
			} else if (k == 4) {
				AddressImpl a = addresses.get(r.line);
				to = a == null ? Collections.emptyList() : a.observers;
			} else {
				Set<CallObserver> all = new LinkedHashSet<>();
				for (Line l : r.call.seen) {
					AddressImpl a = addresses.get(l);
					if (a != null) {
						all.addAll(a.callObservers);
					}
				}
				to = all;
			}
			if (!to.isEmpty()) {
				Ev e = Events.make(this, r);
				for (Object o : to) {
					run.computeIfAbsent(o, x -> new ArrayList<>()).add(e);
				}
			}
		}
		flush(kind, run);
	}

	private void flush(int kind, Map<Object, List<Ev>> run) {
		run.forEach((o, l) -> {
			if (kind == 1) {
				ProvEv[] ev = l.toArray(new ProvEv[0]);
				post(() -> ((ProviderObserver) o).providerChangedEvent(ev));
			} else if (kind == 2) {
				TermEv[] ev = l.toArray(new TermEv[0]);
				post(() -> ((TerminalObserver) o).terminalChangedEvent(ev));
			} else if (kind == 4) {
				AddrEv[] ev = l.toArray(new AddrEv[0]);
				post(() -> ((AddressObserver) o).addressChangedEvent(ev));
			} else {
				CallEv[] ev = l.toArray(new CallEv[0]);
				post(() -> ((CallObserver) o).callChangedEvent(ev));
			}
		});
		run.clear();
	}
}
