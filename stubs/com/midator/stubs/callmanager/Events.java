// Stand-in for the call manager's telephony API: the event objects a provider hands its observers.
package com.midator.stubs.callmanager;

import com.cisco.jtapi.extensions.CiscoAddrInServiceEv;
import com.cisco.jtapi.extensions.CiscoAddrOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoConferenceEndEv;
import com.cisco.jtapi.extensions.CiscoConsultCallActiveEv;
import com.cisco.jtapi.extensions.CiscoProvCallParkEv;
import com.cisco.jtapi.extensions.CiscoTermDNDStatusChangedEv;
import com.cisco.jtapi.extensions.CiscoTermInServiceEv;
import com.cisco.jtapi.extensions.CiscoTermOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;
import com.midator.stubs.callmanager.CallManager.Raw;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Provider;
import javax.telephony.TerminalConnection;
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
import javax.telephony.events.Ev;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvOutOfServiceEv;
import javax.telephony.events.TermConnCreatedEv;
import javax.telephony.events.TermEv;

final class Events {
	private Events() {
	}

	/** The provider's event object for a call manager event, holding that provider's views. */
	static E make(ProviderImpl p, Raw r) {
		E e = create(r.id);
		e.r = r;
		e.provider = p;
		e.terminal = r.device == null ? null : p.view(r.device);
		e.address = r.line == null ? null : p.view(r.line);
		e.call = r.call == null ? null : p.view(r.call);
		e.connection = r.conn == null ? null : p.view(r.conn);
		e.terminalConnection = r.tc == null ? null : p.view(r.tc);
		e.finalCall = r.finalCall == null ? null : p.view(r.finalCall);
		return e;
	}

	private static E create(int id) {
		switch (id) {
			case ProvInServiceEv.ID: return new ProvInService();
			case ProvOutOfServiceEv.ID: return new ProvOutOfService();
			case CiscoProvCallParkEv.ID: return new CallPark();
			case CiscoTermInServiceEv.ID: return new TermInService();
			case CiscoTermOutOfServiceEv.ID: return new TermOutOfService();
			case CiscoTermDNDStatusChangedEv.ID: return new DndChanged();
			case CiscoAddrInServiceEv.ID: return new AddrInService();
			case CiscoAddrOutOfServiceEv.ID: return new AddrOutOfService();
			case CallActiveEv.ID: return new CallActive();
			case CiscoConsultCallActiveEv.ID: return new ConsultCallActive();
			case CiscoTransferStartEv.ID: return new TransferStart();
			case CiscoTransferEndEv.ID: return new TransferEnd();
			case CiscoConferenceEndEv.ID: return new ConferenceEnd();
			case ConnCreatedEv.ID: return new ConnCreated();
			case ConnInProgressEv.ID: return new ConnInProgress();
			case ConnAlertingEv.ID: return new ConnAlerting();
			case ConnConnectedEv.ID: return new ConnConnected();
			case ConnDisconnectedEv.ID: return new ConnDisconnected();
			case ConnFailedEv.ID: return new ConnFailed();
			case CallCtlConnEstablishedEv.ID: return new ConnEstablished();
			case TermConnCreatedEv.ID: return new TermConnCreated();
			case CallCtlTermConnHeldEv.ID: return new TermConnHeld();
			case CallCtlTermConnInUseEv.ID: return new TermConnInUse();
			case CallCtlTermConnTalkingEv.ID: return new TermConnTalking();
			default: return new DeviceState();
		}
	}

	/** Every accessor of every event; each subclass names the event interfaces it answers to. */
	abstract static class E implements Ev {
		Raw r;
		ProviderImpl provider;
		TerminalImpl terminal;
		AddressImpl address;
		CallImpl call, finalCall;
		ConnectionImpl connection;
		TermConnImpl terminalConnection;

		public int getID() {
			return r.id;
		}

		public Provider getProvider() {
			return provider;
		}

		public CiscoTerminal getTerminal() {
			return terminal;
		}

		public Address getAddress() {
			return address;
		}

		public Call getCall() {
			return call;
		}

		public Connection getConnection() {
			return connection;
		}

		public TerminalConnection getTerminalConnection() {
			return terminalConnection;
		}

		public Call getFinalCall() {
			return finalCall;
		}

		/** 16 normal clearing, 17 busy (do not disturb). */
		public int getCiscoCause() {
			return r.cause;
		}

		/**
		 * This is always 0 here, whereas the real events report the feature behind each change.
		 */
		public int getCiscoFeatureReason() {
			return 0;
		}

		/**
		 * This is the same fixed value for every event here, whereas the real events report the
		 * cause of each change.
		 */
		public int getCallControlCause() {
			return 100;
		}

		public boolean getDNDStatus() {
			return r.dnd;
		}

		public int getReason() {
			return r.reason;
		}

		public int getState() {
			return r.state;
		}

		public String getParkDN() {
			return r.parkDN;
		}

		public String getParkPartyPartition() {
			return r.parking.partition;
		}

		public String getParkedParty() {
			return r.parked.dn;
		}

		public String getParkedPartyPartition() {
			return r.parked.partition;
		}

		public String getParkingParty() {
			return r.parking.dn;
		}

		public String getParkingPartyPartition() {
			return r.parking.partition;
		}

		public int getintCallIDValue() {
			return r.call.id;
		}

		@Override
		public String toString() {
			Object about = terminalConnection != null ? terminalConnection : connection != null ? connection : call != null ? call
					: address != null ? address : terminal != null ? terminal : provider;
			return getClass().getSimpleName() + "(" + r.id + ", " + about + ")";
		}
	}

	static final class ProvInService extends E implements ProvInServiceEv {}
	static final class ProvOutOfService extends E implements ProvOutOfServiceEv {}
	static final class CallPark extends E implements CiscoProvCallParkEv {}
	static final class TermInService extends E implements CiscoTermInServiceEv {}
	static final class TermOutOfService extends E implements CiscoTermOutOfServiceEv {}
	static final class DndChanged extends E implements CiscoTermDNDStatusChangedEv {}
	/** Device state active (1073745926) or idle (1073745929). */
	static final class DeviceState extends E implements TermEv {}
	static final class AddrInService extends E implements CiscoAddrInServiceEv {}
	static final class AddrOutOfService extends E implements CiscoAddrOutOfServiceEv {}
	static final class CallActive extends E implements CallActiveEv, CiscoCallEv {}
	static final class ConsultCallActive extends E implements CiscoConsultCallActiveEv {}
	static final class TransferStart extends E implements CiscoTransferStartEv {}
	static final class TransferEnd extends E implements CiscoTransferEndEv {}
	static final class ConferenceEnd extends E implements CiscoConferenceEndEv {}
	static final class ConnCreated extends E implements ConnCreatedEv, CiscoCallEv {}
	static final class ConnInProgress extends E implements ConnInProgressEv, CiscoCallEv {}
	static final class ConnAlerting extends E implements ConnAlertingEv, CiscoCallEv {}
	static final class ConnConnected extends E implements ConnConnectedEv, CiscoCallEv {}
	static final class ConnDisconnected extends E implements ConnDisconnectedEv, CiscoCallEv {}
	static final class ConnFailed extends E implements ConnFailedEv, CiscoCallEv {}
	static final class ConnEstablished extends E implements CallCtlConnEstablishedEv, CiscoCallEv {}
	static final class TermConnCreated extends E implements TermConnCreatedEv, CiscoCallEv {}
	static final class TermConnHeld extends E implements CallCtlTermConnHeldEv, CiscoCallEv {}
	static final class TermConnInUse extends E implements CallCtlTermConnInUseEv, CiscoCallEv {}
	static final class TermConnTalking extends E implements CallCtlTermConnTalkingEv, CiscoCallEv {}
}
