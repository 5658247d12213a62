/*
 * Turns a chosen set of Cisco address and call events into the application's transient monitor
 * events and posts them on a Guava EventBus. Address in-service and out-of-service events, plus
 * connection alerting, connected, disconnected, failed and terminal-connection held events, are
 * each routed by ID to a handler, and all other IDs are dropped. Each handler walks from the event
 * to the Cisco address and builds an event carrying this instance's provider id, the address name
 * and partition, and call details for call events. It then stamps the event with the user id,
 * marks it not public and posts it.
 */
package com.midator.platform.services.telephony.jtapi;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import com.midator.platform.services.telephony.model.events.transient_monitor.TransientAddressInServiceEvent;
import com.midator.platform.services.telephony.model.events.transient_monitor.TransientAddressOutOfServiceEvent;
import com.midator.platform.services.telephony.model.events.transient_monitor.TransientConnectionAlertingEvent;
import com.midator.platform.services.telephony.model.events.transient_monitor.TransientConnectionConnectedEvent;
import com.midator.platform.services.telephony.model.events.transient_monitor.TransientConnectionDisconnectedEvent;
import com.midator.platform.services.telephony.model.events.transient_monitor.TransientConnectionFailedEvent;
import com.midator.platform.services.telephony.model.events.transient_monitor.TransientConnectionHeldEvent;
import com.cisco.jtapi.extensions.CiscoAddrInServiceEv;
import com.cisco.jtapi.extensions.CiscoAddrOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoTerminalConnection;
import com.google.common.eventbus.EventBus;

import java.util.Arrays;

import javax.telephony.callcontrol.CallControlAddressObserver;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.events.CallCtlTermConnHeldEv;
import javax.telephony.events.AddrEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnAlertingEv;
import javax.telephony.events.ConnConnectedEv;
import javax.telephony.events.ConnDisconnectedEv;
import javax.telephony.events.ConnFailedEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope means each bean lookup builds a separate instance with its own provider id and
 * user id.
 */
@Component("transientAddressJtapiEventDispatcher")
@Scope(value=SCOPE_PROTOTYPE)
public class TransientAddressJtapiEventDispatcher
          implements CallControlAddressObserver
              ,CallControlCallObserver {

	private final Logger logger = LoggerFactory.getLogger(TransientAddressJtapiEventDispatcher.class);

	private final Long providerId;
	private final Long userId;

	/**
	 * Every handler posts here, so it must be set, by autowiring or setEventBus, before the first
	 * event arrives.
	 */
	@Autowired
	private EventBus eventBus;

	public TransientAddressJtapiEventDispatcher(Long providerId, Long userId) {
		this.providerId = providerId;
		this.userId = userId;
	}

	@Override
	public void addressChangedEvent(AddrEv[] addrEvs) {
		logger.debug("addressChangedEvent invoked. addrEvs = {}", Arrays.toString(addrEvs));
		// Events are translated and posted one by one in array order.
		for (int i=0; i<addrEvs.length; i++) {
			// The cast in each case relies on the event's ID naming its Cisco class.
			switch(addrEvs[i].getID()) {
			// Cisco address in service event
			case CiscoAddrInServiceEv.ID:
				handleCiscoAddrInServiceEv((CiscoAddrInServiceEv)addrEvs[i]);
				break;

			// Cisco address out of service event
			case CiscoAddrOutOfServiceEv.ID:
				handleCiscoAddrOutOfServiceEv((CiscoAddrOutOfServiceEv)addrEvs[i]);
				break;

			// Any other address event ID is ignored without logging.
			default: break;
			}
		}
	}

	/**
	 * Name and partition together identify the address in the posted event. Address events carry
	 * no call data, so only these and the provider id are passed.
	 */
	private void handleCiscoAddrOutOfServiceEv(CiscoAddrOutOfServiceEv ciscoAddrOutOfServiceEv) {
		CiscoAddress ciscoAddress = (CiscoAddress)ciscoAddrOutOfServiceEv.getAddress();

		TransientAddressOutOfServiceEvent transientAddressOutOfServiceEvent
		    = new TransientAddressOutOfServiceEvent(providerId, ciscoAddress.getName(), ciscoAddress.getPartition());
		transientAddressOutOfServiceEvent.setUserId(userId);
		// Every event this class posts is marked not public and carries the user id set just
		// above.
		transientAddressOutOfServiceEvent.setPublic(false);
		eventBus.post(transientAddressOutOfServiceEvent);
	}

	/**
	 * Mirrors the out-of-service handler; only the posted event type differs.
	 */
	private void handleCiscoAddrInServiceEv(CiscoAddrInServiceEv ciscoAddrInServiceEv) {
		CiscoAddress ciscoAddress = (CiscoAddress)ciscoAddrInServiceEv.getAddress();

		TransientAddressInServiceEvent transientAddressInServiceEvent
		    = new TransientAddressInServiceEvent(providerId, ciscoAddress.getName(), ciscoAddress.getPartition());
		transientAddressInServiceEvent.setUserId(userId);
		transientAddressInServiceEvent.setPublic(false);
		eventBus.post(transientAddressInServiceEvent);
	}

	@Override
	public void callChangedEvent(CallEv[] callEvs) {
		logger.debug("callChangedEvent invoked. callEvs = {}", Arrays.toString(callEvs));

		// Dispatch works as for address events. The five handled IDs split into four
		// connection-state events and one held event reached through a terminal connection.
		for (int i=0; i<callEvs.length; i++) {
			switch(callEvs[i].getID()) {
			//Regular Call Progress States
			case ConnAlertingEv.ID:
				handleConnAlertingEv((ConnAlertingEv)callEvs[i]);
				break;

			case ConnConnectedEv.ID:
				handleConnConnectedEv((ConnConnectedEv)callEvs[i]);
				break;

			case ConnDisconnectedEv.ID:
				handleConnDisconnectedEv((ConnDisconnectedEv)callEvs[i]);
				break;

			case ConnFailedEv.ID:
				handleConnFailedEv((ConnFailedEv)callEvs[i]);
				break;

			// Terminal connection held event
			case CallCtlTermConnHeldEv.ID:
				handleCallCtlTermConnHeldEv((CallCtlTermConnHeldEv)callEvs[i]);
				break;

			default: break;
			}
		}
	}

	/**
	 * A held event belongs to a terminal connection, so the address is reached through terminal
	 * connection, then connection, then address. The connection handlers instead read the
	 * connection straight from the event.
	 */
	private void handleCallCtlTermConnHeldEv(CallCtlTermConnHeldEv callCtlTermConnHeldEv) {
		CiscoTerminalConnection ciscoTerminalConnection = (CiscoTerminalConnection)callCtlTermConnHeldEv.getTerminalConnection();
		CiscoCall ciscoCall = (CiscoCall)callCtlTermConnHeldEv.getCall();

		CiscoConnection ciscoConnection = (CiscoConnection)ciscoTerminalConnection.getConnection();
		CiscoAddress ciscoAddress = (CiscoAddress)ciscoConnection.getAddress();

		// The call ID is narrowed to int. Each of the called and calling addresses becomes its
		// string form, or an empty string when the call has none; for example, a call with no
		// current calling address yields "" in that slot.
		TransientConnectionHeldEvent transientConnectionHeldEvent
		    = new TransientConnectionHeldEvent(providerId, ciscoAddress.getName()
		    									,ciscoAddress.getPartition()
		    									,ciscoCall.getCallID().intValue()
		    									,ciscoCall.getCurrentCalledAddress() != null ? ciscoCall.getCurrentCalledAddress().toString() : ""
		    									,ciscoCall.getCurrentCallingAddress() != null ? ciscoCall.getCurrentCallingAddress().toString() : ""
		    									);
		transientConnectionHeldEvent.setUserId(userId);
		transientConnectionHeldEvent.setPublic(false);

		eventBus.post(transientConnectionHeldEvent);
	}

	/**
	 * Builds the failed event with the same fields as the other connection handlers: the failing
	 * connection's address name and partition, the int call ID, and the called then calling
	 * address strings.
	 */
	private void handleConnFailedEv(ConnFailedEv connFailedEv) {
		CiscoCall ciscoCall = (CiscoCall)connFailedEv.getCall();
		CiscoConnection ciscoConnection = (CiscoConnection)connFailedEv.getConnection();
		CiscoAddress ciscoAddress = (CiscoAddress)ciscoConnection.getAddress();

		TransientConnectionFailedEvent transientConnectionFailedEvent
			= new TransientConnectionFailedEvent(providerId, ciscoAddress.getName()
													,ciscoAddress.getPartition()
													,ciscoCall.getCallID().intValue()
													,ciscoCall.getCurrentCalledAddress() != null ? ciscoCall.getCurrentCalledAddress() != null ? ciscoCall.getCurrentCalledAddress().toString() : "" : ""
													,ciscoCall.getCurrentCallingAddress() != null ? ciscoCall.getCurrentCallingAddress().toString() : ""
													);
		transientConnectionFailedEvent.setUserId(userId);
		transientConnectionFailedEvent.setPublic(false);

		eventBus.post(transientConnectionFailedEvent);
	}

	/**
	 * Same pattern as the failed handler, using the address of the connection that was
	 * disconnected.
	 */
	private void handleConnDisconnectedEv(ConnDisconnectedEv connDisconnectedEv) {
		CiscoCall ciscoCall = (CiscoCall)connDisconnectedEv.getCall();
		CiscoConnection ciscoConnection = (CiscoConnection)connDisconnectedEv.getConnection();
		CiscoAddress ciscoAddress = (CiscoAddress)ciscoConnection.getAddress();

		TransientConnectionDisconnectedEvent transientConnectionDisconnectedEvent
			= new TransientConnectionDisconnectedEvent(providerId, ciscoAddress.getName()
															,ciscoAddress.getPartition()
															,ciscoCall.getCallID().intValue()
															,ciscoCall.getCurrentCalledAddress() != null ? ciscoCall.getCurrentCalledAddress().toString() : ""
															,ciscoCall.getCurrentCallingAddress() != null ? ciscoCall.getCurrentCallingAddress().toString() : ""
														   );
		transientConnectionDisconnectedEvent.setUserId(userId);
		transientConnectionDisconnectedEvent.setPublic(false);

		eventBus.post(transientConnectionDisconnectedEvent);
	}

	/**
	 * Same pattern, using the address of the connection that became connected.
	 */
	private void handleConnConnectedEv(ConnConnectedEv connConnectedEv) {
		CiscoCall ciscoCall = (CiscoCall)connConnectedEv.getCall();
		CiscoConnection ciscoConnection = (CiscoConnection)connConnectedEv.getConnection();
		CiscoAddress ciscoAddress = (CiscoAddress)ciscoConnection.getAddress();

		TransientConnectionConnectedEvent transientConnectionConnectedEvent
			= new TransientConnectionConnectedEvent(providerId, ciscoAddress.getName()
															,ciscoAddress.getPartition()
															,ciscoCall.getCallID().intValue()
															,ciscoCall.getCurrentCalledAddress() != null ? ciscoCall.getCurrentCalledAddress().toString() : ""
															,ciscoCall.getCurrentCallingAddress() != null ? ciscoCall.getCurrentCallingAddress().toString() : ""
														  );
		transientConnectionConnectedEvent.setUserId(userId);
		transientConnectionConnectedEvent.setPublic(false);

		eventBus.post(transientConnectionConnectedEvent);
	}

	/**
	 * Same pattern, using the address of the connection that is alerting.
	 */
	private void handleConnAlertingEv(ConnAlertingEv connAlertingEv) {
		CiscoCall ciscoCall = (CiscoCall)connAlertingEv.getCall();
		CiscoConnection ciscoConnection = (CiscoConnection)connAlertingEv.getConnection();
		CiscoAddress ciscoAddress = (CiscoAddress)ciscoConnection.getAddress();

		TransientConnectionAlertingEvent transientConnectionAlertingEvent
			= new TransientConnectionAlertingEvent(providerId, ciscoAddress.getName()
														,ciscoAddress.getPartition()
														,ciscoCall.getCallID().intValue()
														,ciscoCall.getCurrentCalledAddress() != null ? ciscoCall.getCurrentCalledAddress().toString() : ""
														,ciscoCall.getCurrentCallingAddress() != null ? ciscoCall.getCurrentCallingAddress().toString() : ""
													    );
		transientConnectionAlertingEvent.setUserId(userId);
		transientConnectionAlertingEvent.setPublic(false);

		eventBus.post(transientConnectionAlertingEvent);
	}

	public Long getUserId() {
		return userId;
	}

	public Long getProviderId() {
		return providerId;
	}

	/**
	 * Replaces the autowired bus; only events handled after the call go to the new one.
	 */
	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}
}
