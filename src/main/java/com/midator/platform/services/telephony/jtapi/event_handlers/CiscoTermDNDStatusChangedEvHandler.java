/*
 * When a terminal's do-not-disturb flag changes, loads the terminal by its id, posts a
 * TerminalDndStatusChanged event, then walks each of the terminal's addresses to recompute its
 * presence status. For every address that has a stored status entry, the new DND flag is recorded
 * on the entry and a status is derived from that flag plus the entry's call and voice-mail
 * forwarding flags. Only when the derived status differs from the stored one is the entry updated
 * and an AddressStatusChangedEvent posted. Calls are synchronized on the handler instance and run
 * in a transaction.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Terminal;
import com.midator.platform.services.telephony.model.events.AddressStatusChangedEvent;
import com.midator.platform.services.telephony.model.events.TerminalDndStatusChanged;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.TerminalDao;
import com.cisco.jtapi.extensions.CiscoTermDNDStatusChangedEv;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("ciscoTermDNDStatusChangedEvHandler")
@Transactional
public class CiscoTermDNDStatusChangedEvHandler extends EventHandlerImplBase<Long, CiscoTermDNDStatusChangedEv> {
	private final Logger logger = LoggerFactory.getLogger(CiscoTermDNDStatusChangedEvHandler.class);

	@Autowired
	private TerminalDao terminalDao;

	@Autowired
	private AddressDao addressDao;
	
	@Autowired
	private StatusDao statusDao;

	@Override
	@Transactional
	public synchronized void handleEvent(Long source, Long userId, CiscoTermDNDStatusChangedEv jtapiEvent)
			throws Exception {
		logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
		
		// When no terminal is returned, nothing is posted and only a warning is logged.
		Terminal terminal = terminalDao.findOne(source);
		if(terminal != null) {
			boolean dndStatus = jtapiEvent.getDNDStatus();
			TerminalDndStatusChanged terminalDndStatusChanged = 
					new TerminalDndStatusChanged(source, dndStatus);
			terminalDndStatusChanged.setUserId(userId);
			eventBus.post(terminalDndStatusChanged);
			// If terminal do not disturb status changed we also need to change 
			// addresses status
			Collection<Address> addresses = terminal.getAddresses();
			Status addressStatusToSave = null;
			for(Address address : addresses) {				
				// Status entries are keyed by address name, the address's terminal name, the
				// terminal's provider id and the type text "Address"; addresses without an entry
				// are skipped.
				StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(
					      					 	address.getName(), 
					      					 	address.getTerminal().getName(), 
					      					 	terminal.getRealProviderId(),
					      					 	Address.class.getSimpleName());
				if(statusEntry == null) {
					continue;
				}
				
				// With DND on, an AVAILABLE entry becomes DO_NOT_DISTURB without looking at
				// forwarding; otherwise call forwarding wins over voice-mail forwarding, e.g.
				// status FWD_PHONE with call forwarding set becomes DO_NOT_DISTURB_AND_FWD_PHONE.
				if(dndStatus) {
					statusEntry.setDNDStatus(true);
					if(Status.AVAILABLE.equals(statusEntry.getStatus())) {
						// Terminal do not disturb was set to true
						addressStatusToSave = Status.DO_NOT_DISTURB;
					} else if(statusEntry.isCallFwd()) {
						addressStatusToSave = Status.DO_NOT_DISTURB_AND_FWD_PHONE;	
					} else if(statusEntry.isVoiceMailFwd()) {
						addressStatusToSave = Status.DO_NOT_DISTURB_AND_FWD_VOICE_MAIL;	
					} else {
						addressStatusToSave = Status.DO_NOT_DISTURB;
					}
				} else {
					// Terminal do not disturb was set to false!
					statusEntry.setDNDStatus(false);
					// With DND off the same forwarding order applies: call forwarding gives
					// FWD_PHONE, else voice-mail forwarding gives FWD_VOICE_MAIL, else AVAILABLE.
					if(statusEntry.isCallFwd()) {
						addressStatusToSave = Status.FWD_PHONE;	
					} else if(statusEntry.isVoiceMailFwd()) {
						addressStatusToSave = Status.FWD_VOICE_MAIL;					
					} else {
						addressStatusToSave = Status.AVAILABLE;
					}
				}
				
				// Only a derived status that differs from the stored one is saved and announced;
				// e.g. DND off with no forwarding on an entry already AVAILABLE posts nothing.
				if(!addressStatusToSave.equals(statusEntry.getStatus())) {
					if(statusEntry != null) {
						statusEntry.setStatus(addressStatusToSave);
						statusDao.update(statusEntry);
					}
					
					// The address event carries the DND event's ID, the address id and the new
					// status.
					AddressStatusChangedEvent addressStatusChangedEvent = 
							new AddressStatusChangedEvent(
									CiscoTermDNDStatusChangedEv.ID, 
									address.getId(), 
									addressStatusToSave);
					
					addressStatusChangedEvent.setUserId(userId);
					eventBus.post(addressStatusChangedEvent);
				}				
			}
		} else {
			logger.warn("Received event for unknown terminal. source = {}", source);
		}
	}

	@Override
	protected Integer getEventId() {
		return CiscoTermDNDStatusChangedEv.ID;
	}

	public void setAddressDao(AddressDao addressDao) {
		this.addressDao = addressDao;
	}

	public void setTerminalDao(TerminalDao terminalDao) {
		this.terminalDao = terminalDao;
	}
}
