/*
 * Keeps the presence status of one phone line on one terminal in step with JTAPI address, call and
 * terminal events, and publishes each change. The three synchronized listener methods turn events
 * into a Status, remember the last one in terminalStatus, and pass it through updateStatus to
 * updateStatusAxl. That method first updates or creates StatusEntry rows and posts directory
 * events in one transaction, then posts speed dial events with the resulting status in a second
 * one. Each instance is bound to one device name, provider id, address and terminal given to its
 * constructor, and needs afterPropertiesSet to have run before any listener is called.
 */
package com.midator.platform.presence.service;

import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.model.events.AxlDirectoryEntryStatusChangedEvent;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.common.util.TelephoneNumberUtil;
import com.midator.platform.services.multi.directory.model.events.DirectoryEntryStatusChangedEvent;
import com.midator.platform.services.speeddial.model.SpeedDial;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.midator.platform.services.speeddial.model.events.SpeedDialEntryStatusChangedEvent;
import com.midator.platform.services.speeddial.persistence.SpeedDialDao;
import com.midator.platform.services.speeddial.persistence.SpeedDialEntryDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.cisco.jtapi.extensions.CiscoAddrInServiceEv;
import com.cisco.jtapi.extensions.CiscoAddrOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoTermDNDStatusChangedEv;
import com.cisco.jtapi.extensions.CiscoTermInServiceEv;
import com.cisco.jtapi.extensions.CiscoTermOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;

import javax.annotation.PostConstruct;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.callcontrol.CallControlForwarding;
import javax.telephony.callcontrol.events.CallCtlAddrForwardEv;
import javax.telephony.callcontrol.events.CallCtlTermConnHeldEv;
import javax.telephony.events.AddrEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnAlertingEv;
import javax.telephony.events.ConnConnectedEv;
import javax.telephony.events.ConnDisconnectedEv;
import javax.telephony.events.ConnEv;
import javax.telephony.events.ConnFailedEv;
import javax.telephony.events.TermEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Prototype scope gives every requester a new instance, and the constructor needs all four
 * identity arguments, so each line and terminal pair gets its own handler with its own
 * terminalStatus.
 */
@Component("directoryEntryChangePresenceEventHandler")
@Scope("prototype")
public class DirectoryEntryChangePresenceEventHandlerImpl implements DirectoryEntryChangePresenceEventHandler { 

	private final Logger logger = LoggerFactory.getLogger(DirectoryEntryChangePresenceEventHandlerImpl.class);
	@Autowired
	private PlatformTransactionManager platformTransactionManager;
	@Autowired
	private DirectoryEntryDao directoryEntryDao;
	@Autowired
	private SpeedDialEntryDao speedDialEntryDao;
	@Autowired
	private SpeedDialDao speedDialDao;
	@Autowired
	private StatusDao statusDao;
	@Autowired
	private ProviderConfigDao providerConfigDao;
	@Autowired
	private EventBus eventBus;
	
	/**
	 * Used as the device-name key for StatusEntry and directory lookups, and as the source name in
	 * every posted event.
	 */
	private final String deviceName;
	// provider id
	private final Long providerId;
	// cisco address to listen to
	private final CiscoAddress ciscoAddress;
	
	/**
	 * Queried directly for device state and DND status, besides being named in ALERTING updates.
	 */
	private final CiscoTerminal ciscoTerminal;
	
	
	/**
	 * Built in afterPropertiesSet and null until then, so a listener call before initialization
	 * would fail when execute is reached.
	 */
	private TransactionTemplate transactionTemplate;
	
	/**
	 * Last status this handler derived, starting as null; the disconnect and held handling read it
	 * to decide what to report once a call ends.
	 */
	private Status terminalStatus;
	
	/**
	 * Maps a provider id to its voice mail numbers; a forward whose destination is in the list is
	 * reported as FWD_VOICE_MAIL instead of FWD_PHONE.
	 */
	@Autowired
	private Hashtable<Long, ArrayList<String>> voiceMailNumbersRegistry;
	
	/**
	 * Passed as fromLevel: TERMINAL makes updateStatusAxl look up entries by device only, while
	 * CALL and ADDRESS also match the line number.
	 */
	private static final String TERMINAL = "TERMINAL";
	private static final String CALL = "CALL";
	private static final String ADDRESS = "ADDRESS";
	/**
	 * As terminalName it selects this handler's own deviceName for lookups; any other value
	 * replaces deviceName.
	 */
	private static final String EMPTY_STRING = "";
	

	/**
	 * Only stores the identity; injected fields and the transaction template are set later by the
	 * container.
	 */
	public DirectoryEntryChangePresenceEventHandlerImpl(final String deviceName, final Long providerId, 
					final CiscoAddress ciscoAddress, final CiscoTerminal ciscoTerminal) {
		this.deviceName = deviceName;
		this.providerId = providerId;
		this.ciscoAddress = ciscoAddress;
		this.ciscoTerminal = ciscoTerminal;
	}
	
	/**
	 * Runs after field injection, so platformTransactionManager is available; the definition is
	 * read-write because updateStatusAxl saves and updates rows.
	 */
	@PostConstruct
	public void afterPropertiesSet() {
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
		// REQUIRED joins a transaction already active on the calling thread, otherwise each
		// execute opens and commits its own.
		transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		transactionDefinition.setReadOnly(false);
		this.transactionTemplate = new TransactionTemplate(this.platformTransactionManager, transactionDefinition);
	}

	
	/**
	 * DirectoryListener for changeAddressEvents The end user can configure forwarding options on his device
	 */
	public synchronized void addressChangedEvent(final AddrEv[] addrEvs) {
		logger.debug("addressChangedEvent invoked. addrEvs = {}", Arrays.toString(addrEvs));
		// Events in a batch are handled one by one in array order, so a later event in the same
		// batch can override the status set by an earlier one.
		for (int i = 0; i < addrEvs.length; i++) {
			
			switch (addrEvs[i].getID()) {
			
				case CallCtlAddrForwardEv.ID: {
					CallCtlAddrForwardEv callForward = (CallCtlAddrForwardEv) addrEvs[i];
					CallControlForwarding[] callControllForwarding = callForward.getForwarding();
					// The digits-only line number is the number key of the StatusEntry row for
					// this line.
					final String jtapiNumber = TelephoneNumberUtil.getOnlyDigits(this.ciscoAddress.getName());
					
					// The row is read in its own transaction, separate from the ones
					// updateStatusAxl opens for the write.
					StatusEntry statusEntry = this.transactionTemplate.execute(new TransactionCallback<StatusEntry>() { 
						@Override
						public StatusEntry doInTransaction(TransactionStatus status) {
							StatusEntry statusEntry = null;
							statusEntry = DirectoryEntryChangePresenceEventHandlerImpl.this.statusDao.findByNumberAndDeviceNameAndProviderIdAndType(
															jtapiNumber, 
															DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName,
															DirectoryEntryChangePresenceEventHandlerImpl.this.providerId, 
															DirectoryEntry.class.getSimpleName());
							return statusEntry;
						}
					});
						
					// A missing row or a line marked UNAVAILABLE skips the forwarding change
					// entirely, so an out-of-service terminal keeps UNAVAILABLE.
					if (statusEntry != null  && ! Status.UNAVAILABLE.equals(statusEntry.getStatus())) {
					
						// The row's provider id, not the handler's, selects which voice mail list
						// is consulted.
						Long providerIdInitialized = statusEntry.getProviderId();

						// A non-null forwarding array means forwarding was set; null means it was
						// cleared.
						if (callControllForwarding != null) {
							// Only the call forwarding flag is checked here, so a row flagged only
							// for voice mail forwarding still reports a new forward.
							if (!statusEntry.isCallFwd()) {
								ArrayList<String> numbersInVoiceMail = voiceMailNumbersRegistry.get(providerIdInitialized);
								Status status = Status.FWD_PHONE;
								
								// forwarding to a voice mail number counts as voice mail forwarding
								if (callControllForwarding[0] != null && numbersInVoiceMail != null) {
									for (String number:numbersInVoiceMail) {
										if (number.equalsIgnoreCase(callControllForwarding[0].getDestinationAddress())) {
											status = Status.FWD_VOICE_MAIL;
											break;
										}								
									}
								}
								
								updateStatus(status, ADDRESS, EMPTY_STRING);
								terminalStatus = status;
							}
						} else {
							// Clearing is reported only when either forward flag is set;
							// setStatusEntry then clears both flags for AVAILABLE_FROM_FWD.
							if (statusEntry.isCallFwd() || statusEntry.isVoiceMailFwd()) {
								updateStatus(Status.AVAILABLE_FROM_FWD, ADDRESS, EMPTY_STRING);
								terminalStatus = Status.AVAILABLE_FROM_FWD;
							}
						}
					} else {
						logger.debug("statusEntry is null for deviceName = {} -  providerId = {} - line = {}", this.deviceName, this.providerId, ciscoAddress.getName());
					}
					
					break;
				}
				
				// Address service changes are ignored here; the terminal out-of-service event in
				// terminalChangedEvent is what marks the line UNAVAILABLE.
				case CiscoAddrInServiceEv.ID:
				case CiscoAddrOutOfServiceEv.ID:
					break;
				default: {
					logger.debug("addrEvs. {} ", addrEvs[i].getID());
					break;
				}
			}
		}
	}
	
	/**
	 * Splits events in two: connection events on this handler's own address drive ringing, busy
	 * and call-end handling, and every other event falls to the held check in the else branch.
	 */
	public synchronized void callChangedEvent(final CallEv[] callEvs) {
		logger.debug("callChangedEvent invoked. callEvs = {}", Arrays.toString(callEvs));
		
		for (CallEv callEv : callEvs) {
			final String jtapiNumber = TelephoneNumberUtil.getOnlyDigits(this.ciscoAddress.getName());
			// Comparing against ciscoAddress keeps events about the other party's connection from
			// changing this line's status.
			if (callEv instanceof ConnEv && ((ConnEv) callEv).getConnection().getAddress().equals(this.ciscoAddress)) {
				CiscoCall call = (CiscoCall) callEv.getCall();
				switch (callEv.getID()) { 	
					// Ringing is reported only when the terminal's device state is not 0. It
					// passes the terminal name as terminalName, so updateStatusAxl looks up
					// entries and rows under that name. On InvalidStateException the event is only
					// logged.
					case ConnAlertingEv.ID: {
						try {
							if (0 != this.ciscoTerminal.getDeviceState()){
								updateStatus(Status.ALERTING, CALL, this.ciscoTerminal.getName());
								terminalStatus = Status.ALERTING;
							} 
						} catch (InvalidStateException e) {
							logger.error(" Error getting device state on DirectoryEntryChangePresenceEventHandler, deviceName = {}, provider = {}, ciscoAddressName = {}, error = {}, cause = {} ",
									this.deviceName, this.providerId , this.ciscoAddress.getName(), e.getMessage(), e.getCause());
						}
						break;
					}
					// BUSY is reported but not stored in terminalStatus, so the status seen when
					// the call ends is still the one from before the call.
					case ConnConnectedEv.ID:{
						StatusEntry statusEntry = this.statusDao.findByNumberAndDeviceNameAndProviderIdAndType(jtapiNumber, this.deviceName, this.providerId, DirectoryEntry.class.getSimpleName());
						if (statusEntry != null  && !Status.UNAVAILABLE.equals(statusEntry.getStatus())) {
							updateStatus(Status.BUSY, CALL, EMPTY_STRING);
						}					
						break;
					}
					// First checks whether the line still has other connections after this one
					// ended, then picks what to report from terminalStatus; the first step can
					// change terminalStatus before the second reads it.
					case ConnDisconnectedEv.ID:
					case ConnFailedEv.ID: {
						CiscoCallEv ciscoCallEv = (CiscoCallEv) callEv;
						
						// When the feature reason is not 2 and the address still lists
						// connections, terminalStatus becomes BUSY_MULTIPLECALL, which also
						// displaces any forward, DND or hold value for the checks below.
						if (ciscoCallEv.getCiscoFeatureReason() != 2) {
							
							Connection[] connections = ((ConnEv) callEv).getConnection().getAddress().getConnections();
							
							if (connections != null && connections.length > 0) {
								this.terminalStatus = Status.BUSY_MULTIPLECALL;
							}
							
						}
												
						StatusEntry statusEntry = this.statusDao.findByNumberAndDeviceNameAndProviderIdAndType(jtapiNumber, this.deviceName, this.providerId, DirectoryEntry.class.getSimpleName());
						
						// The branches are tried in order: forward, DND, hold, several calls, then
						// a plain drop. For example, terminalStatus FWD_PHONE gives
						// FWD_PHONE_FROM_CALL, which determineStatusToSetForDirectory turns into
						// FWD_PHONE if the row's call forwarding flag is set and into AVAILABLE if
						// no flag is set.
						if (statusEntry != null  && !Status.UNAVAILABLE.equals(statusEntry.getStatus())) {
							
							// find out if fwd
							if (Status.FWD_PHONE.equals(this.terminalStatus) || Status.FWD_VOICE_MAIL.equals(this.terminalStatus)) {
								updateStatus(Status.FWD_PHONE_FROM_CALL, CALL, EMPTY_STRING);
							//find out if DND
							} else if (Status.DO_NOT_DISTURB.equals(this.terminalStatus)) {
								updateStatus(Status.DO_NOT_DISTURB_FROM_CALL, CALL, EMPTY_STRING);
							} else if (Status.UN_HOLD.equals(this.terminalStatus) || Status.HELD.equals(this.terminalStatus)) { //find out if HOLD
								// HOLD_FROM_CALL maps to AVAILABLE unless DND or forward flags are
								// set, and terminalStatus is reset so a later drop does not report
								// hold again.
								updateStatus(Status.HOLD_FROM_CALL, CALL, EMPTY_STRING);
								this.terminalStatus = Status.AVAILABLE;
							} else if (Status.BUSY_MULTIPLECALL.equals(this.terminalStatus) && ciscoCallEv.getCiscoFeatureReason() != 9) { //busy multiple calls
								updateStatus(Status.BUSY, CALL, EMPTY_STRING);
							} else if(ciscoCallEv.getCiscoFeatureReason() != 2 && ciscoCallEv.getCiscoFeatureReason() != 9) {
								//Call Drop to calculate if terminal is still in Ring Mode.
								if (Status.ALERTING.equals(this.terminalStatus)) {
									updateStatus(Status.HOLD_FROM_CALL, CALL, EMPTY_STRING);
									this.terminalStatus = Status.AVAILABLE;
								} else if (this.terminalStatus != null) { //Previous Status no change from call event
									updateStatus(this.terminalStatus, CALL, EMPTY_STRING);
								}
							}
						}
						break;
					}
					default: {
						break;
					}
			    }
				
			} else {
				// Reached by every event that is not a connection event on this address, including
				// connection events on other addresses; only the held event is acted on.
				switch (callEv.getID()) {
					case CallCtlTermConnHeldEv.ID:
						StatusEntry statusEntry = this.statusDao.findByNumberAndDeviceNameAndProviderIdAndType(jtapiNumber, this.deviceName, this.providerId, DirectoryEntry.class.getSimpleName());
						
						if (statusEntry != null  && !Status.UNAVAILABLE.equals(statusEntry.getStatus())) {
							// A held call does not overwrite BUSY_MULTIPLECALL, so the line still
							// reads busy while other calls remain.
							if (! Status.BUSY_MULTIPLECALL.equals(this.terminalStatus)) {
								updateStatus(Status.HELD, CALL, EMPTY_STRING);
								this.terminalStatus = Status.HELD;
							}	
						}
						
						break;
					default:
				}
			}	
		} // for loop ends here
	}
	
	/**
	 * DirectoryListener for changeTerminalEvents Listener catches the following:
	 *  - DND terminal event .
	 *  - CiscoTerminalEvent DND status change
	 *  - OOS in service terminal event
	 *  - terminal event initialized
	 */
	public synchronized void terminalChangedEvent(final TermEv[] termEvs) {
		// Each event sets terminalStatus and reports it; TERMINAL level makes the update cover
		// every directory and speed dial entry of the device, not only this line.
		logger.debug("terminalChangedEvent invoked. termEvs = {}", Arrays.toString(termEvs));

		for (TermEv termEv : termEvs) {
			
			// On return to service the DND state is read from the terminal itself, since DND
			// events may have been missed while it was out of service.
			if (CiscoTermInServiceEv.ID == termEv.getID()) {
				try {
					if (this.ciscoTerminal.getDNDStatus()) {
						updateStatus(Status.DO_NOT_DISTURB, TERMINAL, EMPTY_STRING);
						this.terminalStatus = Status.DO_NOT_DISTURB;
					} else {
						// terminalStatus is set before the call here and after it elsewhere;
						// updateStatusAxl only logs terminalStatus, so the order changes only the
						// log output.
						this.terminalStatus = Status.AVAILABLE;
						updateStatus(this.terminalStatus, TERMINAL, EMPTY_STRING);
					}
				} catch (InvalidStateException e) {
					logger.error(" Exception caught setting up DnD value on directory listener on DirectoryEntryChangePresenceEventHandler, type = {}, deviceName = {}, provider = {}, ciscoAddressName = {}, error = {}, cause = {} ",
									CiscoTermInServiceEv.ID, this.deviceName, this.providerId , this.ciscoAddress.getName(), e.getMessage(), e.getCause());
				}
			} else if (CiscoTermDNDStatusChangedEv.ID == termEv.getID()) {
				// The DND value carried by the event is used, not one read from the terminal.
				CiscoTermDNDStatusChangedEv ciscoTermDNDStatusChangedEv = (CiscoTermDNDStatusChangedEv) termEv;
					// With a non-null terminal connections array BUSY is reported and the DND
					// change itself is not recorded, since setStatusEntry only touches the DND
					// flag for DO_NOT_DISTURB and AVAILABLE_FROM_DND.
					if (termEv.getTerminal().getTerminalConnections() != null) {
						updateStatus(Status.BUSY, TERMINAL, EMPTY_STRING);
						this.terminalStatus = Status.BUSY;
					} else {
						if (ciscoTermDNDStatusChangedEv.getDNDStatus()) {
							updateStatus(Status.DO_NOT_DISTURB, TERMINAL, EMPTY_STRING);
							this.terminalStatus = Status.DO_NOT_DISTURB;
						} else {
							updateStatus(Status.AVAILABLE_FROM_DND, TERMINAL, EMPTY_STRING);
							this.terminalStatus = Status.AVAILABLE_FROM_DND;
						}
					}
			} else if (CiscoTermOutOfServiceEv.ID == termEv.getID()) { 
				// UNAVAILABLE passes through determineStatusToSetForDirectory unchanged, and the
				// address and call handlers skip rows holding it until the terminal returns to
				// service.
				this.terminalStatus = Status.UNAVAILABLE;
				updateStatus(Status.UNAVAILABLE, TERMINAL, EMPTY_STRING);
			} else if (1073745929 == termEv.getID()) {
				try {
					if (this.ciscoTerminal.getDNDStatus()) {
						updateStatus(Status.DO_NOT_DISTURB, TERMINAL, EMPTY_STRING);
						this.terminalStatus = Status.DO_NOT_DISTURB;
					} else if (Status.HELD.equals(this.terminalStatus)) {
						updateStatus(Status.UN_HOLD, TERMINAL, EMPTY_STRING);
						this.terminalStatus = Status.UN_HOLD;
					} else {
						updateStatus(Status.AVAILABLE_FROM_IDLE, TERMINAL, EMPTY_STRING);
						this.terminalStatus = Status.AVAILABLE_FROM_IDLE;
					}
				} catch (InvalidStateException e) {
					logger.error(" Exception caught setting up DnD value on directory listener on DirectoryEntryChangePresenceEventHandler, type = {}, deviceName = {}, provider = {}, ciscoAddressName = {}, error = {}, cause = {} ",
										1073745929, this.deviceName, this.providerId , this.ciscoAddress.getName(), e.getMessage(), e.getCause());
				}
			} else if (1073745926 == termEv.getID()) {
				// no status change for this event
			}
		}

	}
	
	/**
	 * This method will check the incoming Status and the Line Status and update
	 * the Status of the User who owns the line.
	 * 
	 * @param newStatus
	 */
	private void updateStatus(final Status newStatus, final String fromLevel, final String terminalName) {
		logger.debug("updateStatus invoked. newStatus = {} - deviceName = {}", newStatus, this.deviceName);			
	    updateStatusAxl(newStatus, fromLevel, terminalName );
	}
	
	/**
	 * Runs two transactions in sequence: the first writes rows and posts directory events and
	 * yields statusToSet, and the second posts speed dial events with that value.
	 */
	private void updateStatusAxl(final Status newStatus, final String fromLevel, final String terminalName) {
		logger.debug("updateStatus AXL: terminalStatus {}", this.terminalStatus);

		Status statusToSet = this.transactionTemplate.execute(new TransactionCallback<Status>() {
			@Override
			public Status doInTransaction(TransactionStatus status) {

				//get lined => Directory Entries
				final String jtapiNumber = TelephoneNumberUtil.getOnlyDigits(DirectoryEntryChangePresenceEventHandlerImpl.this.ciscoAddress.getName());
				
				// A line name that yields no digits ends the transaction with no rows written and
				// no events posted.
				if (jtapiNumber == null) return null;
				
				Collection<DirectoryEntry> directoryEntries = Collections.emptyList();
				// TERMINAL fetches every entry of the device regardless of line number; other
				// levels fetch entries matching the device and this line, with a non-empty
				// terminalName used in place of deviceName.
				if (!TERMINAL.equals(fromLevel)) {
					if ( ! EMPTY_STRING.equals(terminalName)) {
						directoryEntries = DirectoryEntryChangePresenceEventHandlerImpl.this.directoryEntryDao.findAssociatedDevicesByDeviceNameAndProviderIdAndTelephone(terminalName, jtapiNumber, DirectoryEntryChangePresenceEventHandlerImpl.this.providerId);
					} else {
						directoryEntries = DirectoryEntryChangePresenceEventHandlerImpl.this.directoryEntryDao.findAssociatedDevicesByDeviceNameAndProviderIdAndTelephone(DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName, jtapiNumber, DirectoryEntryChangePresenceEventHandlerImpl.this.providerId);
					}
				} else {
					directoryEntries = DirectoryEntryChangePresenceEventHandlerImpl.this.directoryEntryDao.findAssociatedDevicesByDeviceNameAndProviderId(DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName, DirectoryEntryChangePresenceEventHandlerImpl.this.providerId);
				}

				// Reassigned for each entry, so with several entries the value returned, and later
				// sent to speed dial listeners, is the one computed for the last entry.
				Status newEntryStatus = newStatus;

				if (directoryEntries.size() > 0) {

					for (DirectoryEntry directoryEntry : directoryEntries) {

						if (directoryEntry != null) {

							final String telephoneToFind = directoryEntry.getTelephoneNumber();
							
							final Long providerId = directoryEntry.getProviderId();
							
							//get directory status
							StatusEntry statusEntry;
							// The row lookup uses the same device name the entries were found
							// under.
							if ( ! EMPTY_STRING.equals(terminalName)){
								statusEntry = DirectoryEntryChangePresenceEventHandlerImpl.this.statusDao.findByNumberAndDeviceNameAndProviderIdAndType(telephoneToFind, terminalName, providerId, DirectoryEntry.class.getSimpleName());
							} else {
								statusEntry = DirectoryEntryChangePresenceEventHandlerImpl.this.statusDao.findByNumberAndDeviceNameAndProviderIdAndType(telephoneToFind, DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName, providerId, DirectoryEntry.class.getSimpleName());
							}
						
							// A missing row is first saved as UNAVAILABLE and then updated below
							// with the computed status; it is stored under this handler's
							// deviceName even when it was looked up under terminalName.
							if (statusEntry == null) {
								logger.debug("Status does not exist for terminal = {} - line = {} ", DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName, telephoneToFind);
								statusEntry = new StatusEntry();
								statusEntry.setNumber(telephoneToFind);
								statusEntry.setProviderId(providerId);
								statusEntry.setDeviceName(DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName);
								statusEntry.setType(DirectoryEntry.class.getSimpleName());
								statusEntry.setStatus(Status.UNAVAILABLE);
								DirectoryEntryChangePresenceEventHandlerImpl.this.statusDao.save(statusEntry);
							}

							// Flags must be updated before determineStatusToSetForDirectory reads
							// them: DO_NOT_DISTURB arriving on a row with call forwarding set
							// first sets the DND flag, then yields DO_NOT_DISTURB_AND_FWD_PHONE.
							setStatusEntry(newStatus, statusEntry);
							
							newEntryStatus = determineStatusToSetForDirectory(newStatus, statusEntry);
							
							logger.debug("UpdateStatus AXL -> status to update: to set {} - incoming {} - deviceName {} - line {} ", newEntryStatus.name(), newStatus.name(), DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName, telephoneToFind);
							statusEntry.setStatus(newEntryStatus);
							DirectoryEntryChangePresenceEventHandlerImpl.this.statusDao.update(statusEntry);
							// Two events are posted for each entry, both marked public: one keyed
							// by the entry id and one that also carries the entry's external
							// directory source id.
							AxlDirectoryEntryStatusChangedEvent axlDirectoryEntryStatusChangedEvent = new AxlDirectoryEntryStatusChangedEvent(DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName,
																							directoryEntry.getProviderId(),
																							directoryEntry.getId(),
																							newEntryStatus);
																									
							axlDirectoryEntryStatusChangedEvent.setPublic(true);
							
							DirectoryEntryChangePresenceEventHandlerImpl.this.eventBus.post(axlDirectoryEntryStatusChangedEvent);
							
							DirectoryEntryStatusChangedEvent directoryEntryStatusChangedEvent = new DirectoryEntryStatusChangedEvent(DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName,
																							directoryEntry.getProviderId(),
																							directoryEntry.getId(),
																							directoryEntry.getExternalDirectorySourceId(),
																							newEntryStatus);
															
							directoryEntryStatusChangedEvent.setPublic(true);
							
							DirectoryEntryChangePresenceEventHandlerImpl.this.eventBus.post(directoryEntryStatusChangedEvent);
						} else {
								DirectoryEntryChangePresenceEventHandlerImpl.this.logger.warn("Unknown directory entry. axlDirectoryEntryId = {}");
							}
					}

				} else {

					// With no associated entries, only this line's own row is updated and no
					// directory events are posted.
					StatusEntry statusEntry;
					
					if ( ! EMPTY_STRING.equals(terminalName)) {
						statusEntry = DirectoryEntryChangePresenceEventHandlerImpl.this.statusDao.findByNumberAndDeviceNameAndProviderIdAndType(jtapiNumber, terminalName, DirectoryEntryChangePresenceEventHandlerImpl.this.providerId, DirectoryEntry.class.getSimpleName());
					} else {
						statusEntry = DirectoryEntryChangePresenceEventHandlerImpl.this.statusDao.findByNumberAndDeviceNameAndProviderIdAndType(jtapiNumber, DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName, DirectoryEntryChangePresenceEventHandlerImpl.this.providerId, DirectoryEntry.class.getSimpleName());
					}

					if (statusEntry == null) {
						logger.debug("Status does not exist for terminal = {} - line = {} ", DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName, jtapiNumber);
						statusEntry = new StatusEntry();
						statusEntry.setNumber(jtapiNumber);
						statusEntry.setProviderId(DirectoryEntryChangePresenceEventHandlerImpl.this.providerId);
						statusEntry.setDeviceName(DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName);
						statusEntry.setType(DirectoryEntry.class.getSimpleName());
						statusEntry.setStatus(Status.UNAVAILABLE);
						DirectoryEntryChangePresenceEventHandlerImpl.this.statusDao.save(statusEntry);
					}

					setStatusEntry(newStatus, statusEntry);
					
					newEntryStatus = determineStatusToSetForDirectory(newStatus, statusEntry);
					
					logger.debug("UpdateStatus AXL for NOT_ENDUSER_ASSOCITED DEVICE -> status to update: to set {} - incoming {} - deviceName {} - line {} ", newEntryStatus.name(), newStatus.name(), jtapiNumber);
					statusEntry.setStatus(newEntryStatus);
					DirectoryEntryChangePresenceEventHandlerImpl.this.statusDao.update(statusEntry);			
				}
				
				return newEntryStatus;
			}
			
			
			
			// BUSY, ALERTING, UNAVAILABLE and HELD pass through unchanged. For other statuses the
			// row's flags decide first, DND before forwarding. Without flags, UN_HOLD becomes BUSY
			// and the listed transitional statuses become AVAILABLE; any other status is kept as
			// it came in.
			private Status determineStatusToSetForDirectory(final Status incomingStatus, final StatusEntry statusEntry) {
				Status statusToSet = incomingStatus;
				
				if (!Status.BUSY.equals(incomingStatus) && !Status.ALERTING.equals(incomingStatus) && !Status.UNAVAILABLE.equals(incomingStatus) && !Status.HELD.equals(incomingStatus) ) {					
							if (statusEntry.isDNDStatus() && statusEntry.isCallFwd()) {
								statusToSet = Status.DO_NOT_DISTURB_AND_FWD_PHONE;
							} else if (statusEntry.isDNDStatus() && statusEntry.isVoiceMailFwd()) {
								statusToSet = Status.DO_NOT_DISTURB_AND_FWD_VOICE_MAIL;
							} else if (statusEntry.isDNDStatus() && !statusEntry.isCallFwd()) {
								statusToSet = Status.DO_NOT_DISTURB;
							} else if (statusEntry.isDNDStatus() && !statusEntry.isVoiceMailFwd()) {
								statusToSet = Status.DO_NOT_DISTURB;
							} else if (!statusEntry.isDNDStatus() && statusEntry.isCallFwd()) {
								statusToSet = Status.FWD_PHONE;
							} else if (!statusEntry.isDNDStatus() && statusEntry.isVoiceMailFwd()) {
								statusToSet = Status.FWD_VOICE_MAIL;
							} else if (Status.UN_HOLD.equals(incomingStatus)) {
								statusToSet = Status.BUSY;
							} else if (Status.AVAILABLE_FROM_DND.equals(incomingStatus) 
									|| Status.AVAILABLE_FROM_FWD.equals(incomingStatus) 
									|| Status.AVAILABLE_FROM_IDLE.equals(incomingStatus) 
									|| Status.HOLD_FROM_CALL.equals(incomingStatus)
									|| Status.DO_NOT_DISTURB_FROM_CALL.equals(incomingStatus)
									|| Status.FWD_PHONE_FROM_CALL.equals(incomingStatus)) {
								statusToSet = Status.AVAILABLE;
							}			
		
				}
				return statusToSet;
			}
			
			// Updates only the flags named by the status; FWD_PHONE sets call forwarding without
			// clearing voice mail forwarding, and statuses not listed leave all flags as they
			// were.
			private void setStatusEntry(final Status newStatus, StatusEntry statusEntry) {
				
				if (Status.DO_NOT_DISTURB.equals(newStatus)) {
					statusEntry.setDNDStatus(true);
				} else if (Status.AVAILABLE_FROM_DND.equals(newStatus)){
					statusEntry.setDNDStatus(false);
				} else if (Status.FWD_PHONE.equals(newStatus)) {
					statusEntry.setCallFwd(true);
				} else if (Status.FWD_VOICE_MAIL.equals(newStatus)) {
					statusEntry.setVoiceMailFwd(true);
				} else if (Status.AVAILABLE_FROM_FWD.equals(newStatus)){
					statusEntry.setVoiceMailFwd(false);
					statusEntry.setCallFwd(false);
				}
			}
		});
		
		// Repeats the first transaction's entry lookup for speed dial entries, so the same
		// TERMINAL and terminalName rules decide which entries are reported.
		this.transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			
			public void doInTransactionWithoutResult(final TransactionStatus transactionStatus) {
				
				final String jtapiNumber = TelephoneNumberUtil.getOnlyDigits(DirectoryEntryChangePresenceEventHandlerImpl.this.ciscoAddress.getName());
				
				if (jtapiNumber == null) {
					return;
				}
				
				Collection<SpeedDialEntry> speedDialEntries = Collections.emptyList();
				if (!TERMINAL.equals(fromLevel)) {
					if ( ! EMPTY_STRING.equals(terminalName)) {
						speedDialEntries = DirectoryEntryChangePresenceEventHandlerImpl.this.speedDialEntryDao.findAssociatedDevicesByDeviceNameAndProviderIdAndTelephone(terminalName, jtapiNumber, DirectoryEntryChangePresenceEventHandlerImpl.this.providerId);
					} else {
						speedDialEntries = DirectoryEntryChangePresenceEventHandlerImpl.this.speedDialEntryDao.findAssociatedDevicesByDeviceNameAndProviderIdAndTelephone(DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName, jtapiNumber, DirectoryEntryChangePresenceEventHandlerImpl.this.providerId);
					}
				} else {
					speedDialEntries =  DirectoryEntryChangePresenceEventHandlerImpl.this.speedDialEntryDao.findAssociatedDevicesByDeviceNameAndProviderId(DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName, DirectoryEntryChangePresenceEventHandlerImpl.this.providerId);
				}
				
				for (SpeedDialEntry speedDialEntry : speedDialEntries) {

					if (speedDialEntry != null) {
						
						// The speed dial is found by the entry's speed dial id and owner, and its
						// id goes into the event together with the entry id.
						SpeedDial speedDialTab = DirectoryEntryChangePresenceEventHandlerImpl.this.speedDialDao.findOneByExternalIdAndOwnerId(speedDialEntry.getSpeedDialId(), speedDialEntry.getOwnerId());
						
						SpeedDialEntryStatusChangedEvent speedDialEntryStatusChangedEvent = new SpeedDialEntryStatusChangedEvent(DirectoryEntryChangePresenceEventHandlerImpl.this.deviceName,
											speedDialEntry.getProviderId(),
											speedDialEntry.getId(),
											speedDialTab.getId(),
											statusToSet);
					
						speedDialEntryStatusChangedEvent.setPublic(true);
						
						DirectoryEntryChangePresenceEventHandlerImpl.this.eventBus.post(speedDialEntryStatusChangedEvent);
					} else {
						DirectoryEntryChangePresenceEventHandlerImpl.this.logger.warn("Unknown speedDial entry. SpeedDialEntryId null");
					}
					
				}
			}
		});
		
	}

	/**
	 * Exposes the identity fixed at construction, so callers can tell which address, terminal,
	 * device and provider the handler serves.
	 */
	@Override
	public CiscoAddress getCiscoAddress() {
		return ciscoAddress;
	}

	@Override
	public CiscoTerminal getCiscoTerminal() {
		return ciscoTerminal;
	}

	@Override
	public String getDeviceName() {
		return deviceName;
	}

	@Override
	public Long getProviderId() {
		return providerId;
	}

}
