// Stand-in for the call manager behind the telephony API: devices and lines loaded from /callmanager.json,
// calls between those lines, the voicemail pilots that answer every call at once, and the events each
// change raises to every open provider.
package com.midator.stubs.callmanager;

import com.cisco.jtapi.extensions.CiscoAddrOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoAddrInServiceEv;
import com.cisco.jtapi.extensions.CiscoTermOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoTermInServiceEv;
import com.cisco.jtapi.extensions.CiscoConferenceEndEv;
import com.cisco.jtapi.extensions.CiscoConsultCallActiveEv;
import com.cisco.jtapi.extensions.CiscoJtapiPeer;
import com.cisco.jtapi.extensions.CiscoProvCallParkEv;
import com.cisco.jtapi.extensions.CiscoTermDNDStatusChangedEv;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.JtapiPeerUnavailableException;
import javax.telephony.PlatformException;
import javax.telephony.Provider;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.callcontrol.events.CallCtlConnEstablishedEv;
import javax.telephony.callcontrol.events.CallCtlTermConnHeldEv;
import javax.telephony.callcontrol.events.CallCtlTermConnInUseEv;
import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;
import javax.telephony.events.CallActiveEv;
import javax.telephony.events.ConnAlertingEv;
import javax.telephony.events.ConnConnectedEv;
import javax.telephony.events.ConnCreatedEv;
import javax.telephony.events.ConnDisconnectedEv;
import javax.telephony.events.ConnFailedEv;
import javax.telephony.events.ConnInProgressEv;
import javax.telephony.events.TermConnCreatedEv;

/**
 * The one call manager of this JVM and its peer. Every provider sees the same devices, lines and
 * calls; each change is one batch of events, handed to every open provider at once.
 */
public final class CallManager implements CiscoJtapiPeer {
	// terminal connection states, as getCallControlState reports them
	static final int RINGING = 97, TALKING = 98, HELD = 99, INUSE = 101, DROPPED = 102;
	// connection states
	static final int ALERTING = 1, CONNECTED = 2, GONE = 3;
	// call states, as Call.getState reports them
	static final int CALL_IDLE = 32, CALL_ACTIVE = 33, CALL_INVALID = 34;
	// device state events (active, idle); causes: normal clearing, user busy
	static final int DEVICE_ACTIVE_EV = 1073745926, DEVICE_IDLE_EV = 1073745929;
	static final int NORMAL = 16, BUSY = 17;
	// park numbers handed out by park(): 5001 to 5020
	static final int PARK_FIRST = 5001, PARK_SLOTS = 20;

	private static CallManager instance;

	final Object lock = new Object();
	final List<Device> devices = new ArrayList<>();
	final List<Line> lines = new ArrayList<>();
	final List<ProviderImpl> providers = new CopyOnWriteArrayList<>();
	private final Set<MCall> calls = new LinkedHashSet<>();
	private final Map<String, MCall> parked = new HashMap<>();
	// a voicemail transfer prefix followed by a line's number, and the pilot that number reaches
	private final Map<String, Line> mailboxes = new HashMap<>();
	private final List<Raw> batch = new ArrayList<>();
	private int callIds;
	private int connIds;

	public static synchronized CallManager peer() throws JtapiPeerUnavailableException {
		if (instance == null) {
			try (InputStream in = CallManager.class.getResourceAsStream("/callmanager.json")) {
				if (in == null) {
					throw new JtapiPeerUnavailableException("/callmanager.json is not on the classpath");
				}
				instance = new CallManager(new ObjectMapper().readTree(in));
			} catch (IOException e) {
				throw new JtapiPeerUnavailableException("cannot read /callmanager.json: " + e.getMessage());
			}
		}
		return instance;
	}

	private CallManager(JsonNode root) {
		Map<String, Line> known = new HashMap<>();
		for (JsonNode d : root.path("devices")) {
			Device device = new Device(d.path("name").asText());
			for (JsonNode l : d.path("lines")) {
				String dn = l.path("dn").asText(), partition = text(l, "partition");
				Line line = known.get(dn + "/" + partition);
				if (line == null) {
					line = new Line(dn, partition, text(l, "display"), text(l, "voiceMailPilot"));
					known.put(dn + "/" + partition, line);
					lines.add(line);
				}
				line.devices.add(device);
				device.lines.add(line);
			}
			devices.add(device);
		}
		for (JsonNode v : root.path("voiceMailPilots")) {
			String dn = v.path("directorynumber").asText();
			Device device = new Device("voicemail " + dn);
			Line pilot = new Line(dn, null, text(v, "description"), null);
			pilot.voicemail = true;
			pilot.devices.add(device);
			device.lines.add(pilot);
			devices.add(device);
			lines.add(pilot);
			for (JsonNode prefix : v.path("transferPrefixes")) {
				for (Line l : lines) {
					mailboxes.put(prefix.asText() + l.dn, pilot);
				}
			}
		}
	}

	private static String text(JsonNode node, String field) {
		return node.hasNonNull(field) ? node.get(field).asText() : null;
	}

	/** A new provider per call: "host[,host...];login=user;passwd=secret"; its name leaves out the password. */
	@Override
	public Provider getProvider(String providerString) {
		// Any login and password are accepted and no server is contacted. The real peer logs in to
		// the call manager and throws ProviderUnavailableException when that fails. Here only a
		// string without ";login=" is refused.
		if (providerString == null || !providerString.contains(";login=")) {
			throw new PlatformException("the provider string needs host;login=user;passwd=password");
		}
		ProviderImpl provider = new ProviderImpl(this, providerString.replaceAll(";passwd=[^;]*", ""));
		providers.add(provider);
		return provider;
	}

	MCall newCall() {
		synchronized (lock) {
			return new MCall(++callIds);
		}
	}

	// ---- queries

	List<MConn> connections(Line l) {
		List<MConn> found = new ArrayList<>();
		synchronized (lock) {
			for (MCall c : calls) {
				for (MConn m : c.conns) {
					if (m.line == l) {
						found.add(m);
					}
				}
			}
		}
		return found;
	}

	List<MTC> terminalConnections(Device d) {
		List<MTC> found = new ArrayList<>();
		synchronized (lock) {
			for (MCall c : calls) {
				for (MConn m : c.conns) {
					for (MTC t : m.tcs) {
						if (t.device == d) {
							found.add(t);
						}
					}
				}
			}
		}
		return found;
	}

	List<MCall> calls(Line l, Device d) {
		List<MCall> found = new ArrayList<>();
		for (MTC t : terminalConnections(d)) {
			if (t.conn.line == l && !found.contains(t.conn.call)) {
				found.add(t.conn.call);
			}
		}
		return found;
	}

	/** 1 when a call talks on the device, else 2 when one rings, 3 when one is held, 0 when idle. */
	int deviceState(Device d) {
		boolean ringing = false, held = false;
		for (MTC t : terminalConnections(d)) {
			if (t.state == TALKING) {
				return 1;
			}
			ringing |= t.state == RINGING;
			held |= t.state == HELD;
		}
		return ringing ? 2 : held ? 3 : 0;
	}

	boolean canPark(MConn m) {
		synchronized (lock) {
			return m.state == CONNECTED && m.call.parkDN == null && m.call.conns.size() == 2;
		}
	}

	// ---- operations; each checks first, then changes the calls and fires one batch of events

	MConn[] connect(MCall c, Device d, Line from, String digits) throws InvalidStateException, InvalidArgumentException, InvalidPartyException {
		synchronized (lock) {
			Line to = check(c, d, from, digits);
			return start(c, d, from, to, false);
		}
	}

	MConn[] consult(MCall c, MTC t, String digits) throws InvalidStateException, InvalidArgumentException, InvalidPartyException {
		synchronized (lock) {
			if (t.state != TALKING) {
				throw new InvalidStateException("the terminal connection to consult from is not talking");
			}
			Line to = check(c, t.device, t.conn.line, digits);
			t.state = HELD;
			ev(CallCtlTermConnHeldEv.ID, t);
			return start(c, t.device, t.conn.line, to, true);
		}
	}

	void answer(MTC t) throws InvalidStateException {
		synchronized (lock) {
			if (t.state != RINGING) {
				throw new InvalidStateException("the terminal connection is not ringing");
			}
			for (MTC x : t.conn.tcs) {
				x.state = x == t ? TALKING : INUSE;
			}
			connected(t.conn);
			fire();
		}
	}

	void hold(MTC t, boolean hold) throws InvalidStateException {
		synchronized (lock) {
			if (t.state != (hold ? TALKING : HELD)) {
				throw new InvalidStateException("the terminal connection is not " + (hold ? "talking" : "held"));
			}
			t.state = hold ? HELD : TALKING;
			ev(hold ? CallCtlTermConnHeldEv.ID : CallCtlTermConnTalkingEv.ID, t);
			fire();
		}
	}

	void drop(MCall c) throws InvalidStateException {
		synchronized (lock) {
			active(c);
			for (MConn m : new ArrayList<>(c.conns)) {
				end(m, ConnDisconnectedEv.ID, NORMAL);
			}
			fire();
		}
	}

	void redirect(MConn m, String digits) throws InvalidStateException, InvalidPartyException {
		synchronized (lock) {
			if (m.state != ALERTING && m.state != CONNECTED) {
				throw new InvalidStateException("the connection has left the call");
			}
			Line to = dial(m.line, digits);
			offer(m.call, to);
			end(m, ConnDisconnectedEv.ID, NORMAL);
			fire();
		}
	}

	/** The controller's line leaves both calls; the other parties of y move into x. */
	void transfer(MCall x, MCall y, MTC controller) throws InvalidStateException, InvalidArgumentException {
		synchronized (lock) {
			active(x);
			active(y);
			if (x == y) {
				throw new InvalidArgumentException("a call cannot be transferred to itself");
			}
			Line l = common(x, y, controller);
			ev(CiscoTransferStartEv.ID, x);
			merge(x, y, l);
			end(conn(x, l), ConnDisconnectedEv.ID, NORMAL);
			ev(CiscoTransferEndEv.ID, x).finalCall = x;
			fire();
		}
	}

	/** The controller's line leaves x and the dialled line is offered the call. */
	MConn transfer(MCall x, MTC controller, String digits) throws InvalidStateException, InvalidArgumentException, InvalidPartyException {
		synchronized (lock) {
			active(x);
			if (controller == null || controller.conn.call != x || controller.conn.state == GONE) {
				throw new InvalidArgumentException("set a transfer controller of this call first");
			}
			Line to = dial(controller.conn.line, digits);
			ev(CiscoTransferStartEv.ID, x);
			MConn m = offer(x, to);
			end(controller.conn, ConnDisconnectedEv.ID, NORMAL);
			ev(CiscoTransferEndEv.ID, x).finalCall = x;
			fire();
			return m;
		}
	}

	/** The other calls' parties move into x; the controller's line leaves them and is taken off hold in x. */
	void conference(MCall x, List<MCall> others, MTC controller) throws InvalidStateException, InvalidArgumentException {
		synchronized (lock) {
			active(x);
			for (MCall y : others) {
				if (y != x) {
					active(y);
					common(x, y, controller);
				}
			}
			for (MCall y : others) {
				if (y != x) {
					Line l = common(x, y, controller);
					merge(x, y, l);
					for (MTC t : conn(x, l).tcs) {
						if (t.state == HELD) {
							t.state = TALKING;
							ev(CallCtlTermConnTalkingEv.ID, t);
						}
					}
				}
			}
			x.conference = true;
			ev(CiscoConferenceEndEv.ID, x);
			fire();
		}
	}

	/** The parking line leaves the call; the other party waits on the park number until unPark. */
	String park(MConn m) throws InvalidStateException, ResourceUnavailableException {
		synchronized (lock) {
			if (!canPark(m)) {
				throw new InvalidStateException("only a connected two-party call can be parked");
			}
			String dn = null;
			// The park number is the lowest free one of the fixed 5001 to 5020, not one from a
			// call park range configured on the call manager.
			for (int i = 0; i < PARK_SLOTS && dn == null; i++) {
				dn = parked.containsKey(String.valueOf(PARK_FIRST + i)) ? null : String.valueOf(PARK_FIRST + i);
			}
			if (dn == null) {
				throw new ResourceUnavailableException("every park number is taken");
			}
			MCall c = m.call;
			parked.put(dn, c);
			c.parkDN = dn;
			c.parkedBy = m.line;
			end(m, ConnDisconnectedEv.ID, NORMAL);
			parkEv(c, 1, 2, c.conns.get(0).line);
			fire();
			return dn;
		}
	}

	void unPark(Device d, Line l, String dn) throws InvalidArgumentException {
		synchronized (lock) {
			MCall c = parked.get(dn);
			if (c == null) {
				throw new InvalidArgumentException("no call is parked at " + dn);
			}
			if (!l.devices.contains(d)) {
				throw new InvalidArgumentException(l.dn + " is not a line of " + d.name);
			}
			Line waiting = c.conns.get(0).line;
			join(c, l, d);
			parkEv(c, 2, 1, waiting);
			parked.remove(dn);
			c.parkDN = null;
			fire();
		}
	}

	/**
	 * Registers a device with the call manager again, or takes it away (unplugged): its observers
	 * get the device's in-service or out-of-service event, the observers of its lines the line's.
	 */
	public void setInService(String deviceName, boolean inService) {
		synchronized (lock) {
			for (Device d : devices) {
				if (d.name.equalsIgnoreCase(deviceName)) {
					d.inService = inService;
					Raw r = new Raw(inService ? CiscoTermInServiceEv.ID : CiscoTermOutOfServiceEv.ID);
					r.device = d;
					batch.add(r);
					for (Line l : d.lines) {
						Raw a = new Raw(inService ? CiscoAddrInServiceEv.ID : CiscoAddrOutOfServiceEv.ID);
						a.line = l;
						a.device = d;
						batch.add(a);
					}
				}
			}
			fire();
		}
	}

	void setDnd(Device d, boolean on) {
		synchronized (lock) {
			d.dnd = on;
			Raw r = new Raw(CiscoTermDNDStatusChangedEv.ID);
			r.device = d;
			r.dnd = on;
			batch.add(r);
			fire();
		}
	}

	// ---- building blocks (called with the lock held)

	private Line check(MCall c, Device d, Line from, String digits) throws InvalidStateException, InvalidArgumentException, InvalidPartyException {
		if (c.state != CALL_IDLE) {
			throw new InvalidStateException("call " + c.id + " was already used");
		}
		if (!from.devices.contains(d)) {
			throw new InvalidArgumentException(from.dn + " is not a line of " + d.name);
		}
		return dial(from, digits);
	}

	/**
	 * Digits reach a line only when they exactly match its number, whatever its partition, or when
	 * they are a voicemail transfer prefix followed by a line's number. Unlike on the call
	 * manager, no dial plan, pattern or calling search space plays a part.
	 */
	private Line dial(Line from, String digits) throws InvalidPartyException {
		for (Line l : lines) {
			if (l != from && l.dn.equals(digits)) {
				return l;
			}
		}
		if (mailboxes.containsKey(digits)) {
			return mailboxes.get(digits);
		}
		throw new InvalidPartyException("no line answers " + digits);
	}

	private static void active(MCall c) throws InvalidStateException {
		if (c.state != CALL_ACTIVE) {
			throw new InvalidStateException("call " + c.id + " is not active");
		}
	}

	private static MConn conn(MCall c, Line l) {
		for (MConn m : c.conns) {
			if (m.line == l) {
				return m;
			}
		}
		return null;
	}

	/** The line both calls share: the controller's, or else the first one found. */
	private static Line common(MCall x, MCall y, MTC controller) throws InvalidArgumentException {
		for (MConn m : x.conns) {
			if ((controller == null || controller.conn == m) && conn(y, m.line) != null) {
				return m.line;
			}
		}
		throw new InvalidArgumentException("calls " + x.id + " and " + y.id + " share no controlling line");
	}

	private MConn[] start(MCall c, Device d, Line from, Line to, boolean consult) {
		c.state = CALL_ACTIVE;
		c.calling = from;
		c.called = to;
		c.curCalling = from;
		c.curCalled = to;
		calls.add(c);
		ev(CallActiveEv.ID, c);
		if (consult) {
			ev(CiscoConsultCallActiveEv.ID, c);
		}
		MConn a = join(c, from, d);
		MConn b = offer(c, to);
		fire();
		return new MConn[] {a, b};
	}

	private MConn add(MCall c, Line l) {
		MConn m = new MConn(++connIds, c, l);
		c.conns.add(m);
		c.seen.add(l);
		ev(ConnCreatedEv.ID, m);
		return m;
	}

	private static MTC tc(MConn m, Device d, int state) {
		MTC t = new MTC(m, d, state);
		m.tcs.add(t);
		return t;
	}

	/** A connection that talks at once on device d (the caller's, the one retrieving a parked call, or a voicemail pilot's). */
	private MConn join(MCall c, Line l, Device d) {
		MConn m = add(c, l);
		for (Device x : l.devices) {
			ev(TermConnCreatedEv.ID, tc(m, x, x == d ? TALKING : INUSE));
		}
		connected(m);
		return m;
	}

	/**
	 * The call offered to a line: a voicemail pilot answers it at once; otherwise it rings on each
	 * device, or fails busy when all of them are on do not disturb.
	 */
	private MConn offer(MCall c, Line l) {
		if (l.voicemail) {
			return join(c, l, l.devices.get(0));
		}
		MConn m = add(c, l);
		boolean dnd = true;
		for (Device x : l.devices) {
			dnd &= x.dnd;
		}
		// The only way a line fails busy is when every one of its devices has do not disturb on.
		// Call forwarding and busy limits of the call manager do not apply here.
		if (dnd) {
			ev(ConnInProgressEv.ID, m);
			end(m, ConnFailedEv.ID, BUSY);
			return m;
		}
		for (Device x : l.devices) {
			ev(TermConnCreatedEv.ID, tc(m, x, RINGING));
		}
		ev(ConnInProgressEv.ID, m);
		m.state = ALERTING;
		ev(ConnAlertingEv.ID, m);
		return m;
	}

	private void connected(MConn m) {
		m.state = CONNECTED;
		ev(ConnConnectedEv.ID, m);
		ev(CallCtlConnEstablishedEv.ID, m);
		for (MTC t : m.tcs) {
			ev(t.state == TALKING ? CallCtlTermConnTalkingEv.ID : t.state == HELD ? CallCtlTermConnHeldEv.ID : CallCtlTermConnInUseEv.ID, t);
		}
	}

	/** The connection leaves its call (disconnected or failed); the last one to leave ends the call. */
	private void end(MConn m, int id, int cause) {
		MCall c = m.call;
		m.state = GONE;
		for (MTC t : m.tcs) {
			t.state = DROPPED;
		}
		c.conns.remove(m);
		ev(id, m).cause = cause;
		if (c.conns.isEmpty()) {
			c.state = CALL_INVALID;
			calls.remove(c);
			if (c.parkDN != null) {
				parkEv(c, 1, 1, m.line);
				parked.remove(c.parkDN);
				c.parkDN = null;
			}
		}
	}

	/** The controller's line leaves y; y's other parties move into x, keeping their states. */
	private void merge(MCall x, MCall y, Line l) {
		end(conn(y, l), ConnDisconnectedEv.ID, NORMAL);
		for (MConn o : new ArrayList<>(y.conns)) {
			int state = o.state;
			int[] states = new int[o.tcs.size()];
			for (int i = 0; i < states.length; i++) {
				states[i] = o.tcs.get(i).state;
			}
			end(o, ConnDisconnectedEv.ID, NORMAL);
			MConn n = add(x, o.line);
			for (int i = 0; i < states.length; i++) {
				ev(TermConnCreatedEv.ID, tc(n, o.tcs.get(i).device, states[i]));
			}
			if (state == ALERTING) {
				ev(ConnInProgressEv.ID, n);
				n.state = ALERTING;
				ev(ConnAlertingEv.ID, n);
			} else {
				connected(n);
			}
		}
	}

	private Raw ev(int id, MCall c) {
		Raw r = new Raw(id);
		r.call = c;
		batch.add(r);
		return r;
	}

	private Raw ev(int id, MConn m) {
		Raw r = ev(id, m.call);
		r.conn = m;
		return r;
	}

	private Raw ev(int id, MTC t) {
		Raw r = ev(id, t.conn);
		r.tc = t;
		return r;
	}

	private void parkEv(MCall c, int reason, int state, Line waiting) {
		Raw r = ev(CiscoProvCallParkEv.ID, c);
		r.reason = reason;
		r.state = state;
		r.parkDN = c.parkDN;
		r.parked = waiting;
		r.parking = c.parkedBy;
	}

	/** Adds the device state changes (active, idle), updates current parties and hands the batch to every provider. */
	private void fire() {
		for (Device d : devices) {
			int state = deviceState(d);
			if (state != d.state) {
				d.state = state;
				if (state <= 1) {
					Raw r = new Raw(state == 0 ? DEVICE_IDLE_EV : DEVICE_ACTIVE_EV);
					r.device = d;
					batch.add(r);
				}
			}
		}
		for (Raw r : batch) {
			if (r.call != null && r.call.conns.size() >= 2) {
				r.call.curCalling = r.call.conns.get(0).line;
				r.call.curCalled = r.call.conns.get(1).line;
			}
		}
		List<Raw> events = new ArrayList<>(batch);
		batch.clear();
		for (ProviderImpl p : providers) {
			p.deliver(events);
		}
	}

	// ---- the model; the views each provider hands out sit in the maps keyed by provider

	static final class Line {
		final String dn, partition, display, voiceMailPilot;
		final List<Device> devices = new ArrayList<>();
		boolean voicemail;

		Line(String dn, String partition, String display, String voiceMailPilot) {
			this.dn = dn;
			this.partition = partition;
			this.display = display;
			this.voiceMailPilot = voiceMailPilot;
		}
	}

	static final class Device {
		final String name;
		final List<Line> lines = new ArrayList<>();
		volatile boolean dnd;
		volatile boolean inService = true;
		int state;

		Device(String name) {
			this.name = name;
		}
	}

	static final class MCall {
		final int id;
		volatile int state = CALL_IDLE;
		final List<MConn> conns = new ArrayList<>();
		final Set<Line> seen = new LinkedHashSet<>();
		volatile Line calling, called, curCalling, curCalled, parkedBy;
		volatile boolean conference;
		volatile String parkDN;
		final Map<ProviderImpl, CallImpl> views = new ConcurrentHashMap<>();

		MCall(int id) {
			this.id = id;
		}
	}

	static final class MConn {
		final int id;
		final MCall call;
		final Line line;
		volatile int state;
		final List<MTC> tcs = new ArrayList<>();
		final Map<ProviderImpl, ConnectionImpl> views = new ConcurrentHashMap<>();

		MConn(int id, MCall call, Line line) {
			this.id = id;
			this.call = call;
			this.line = line;
		}
	}

	static final class MTC {
		final MConn conn;
		final Device device;
		volatile int state;
		final Map<ProviderImpl, TermConnImpl> views = new ConcurrentHashMap<>();

		MTC(MConn conn, Device device, int state) {
			this.conn = conn;
			this.device = device;
			this.state = state;
		}
	}

	/** One event as the call manager sees it; each provider turns it into its own event object. */
	static final class Raw {
		final int id;
		MCall call, finalCall;
		MConn conn;
		MTC tc;
		Device device;
		Line line, parked, parking;
		int cause = NORMAL, reason, state;
		boolean dnd;
		String parkDN;

		Raw(int id) {
			this.id = id;
		}
	}
}
