/*
 * Recomputes and announces the presence status of an address when a Cisco in-service event arrives
 * for it on its own terminal. handleEvent loads the address by source id, requires the event's
 * terminal name to match the stored one case-insensitively, and derives a status from the stored
 * DND and forwarding flags. It saves the result if a status entry exists, then posts an
 * AddressStatusChangedEvent whenever the terminal matched.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Terminal;
import com.midator.platform.services.telephony.model.events.AddressStatusChangedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.cisco.jtapi.extensions.CiscoAddrInServiceEv;
import com.cisco.jtapi.extensions.CiscoTerminal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("ciscoAddrInServiceEvHandler")
@Transactional
public class CiscoAddrInServiceEvHandler extends EventHandlerImplBase<Long, CiscoAddrInServiceEv> {

	private final Logger logger = LoggerFactory
			.getLogger(CiscoAddrInServiceEvHandler.class);

	@Autowired
	private AddressDao addressDao;

	@Autowired
	private StatusDao statusDao;

	/**
	 * Handle CiscoAddrInServiceEv event
	 */
	@Transactional
	@Override
	public synchronized void handleEvent(Long source, Long userId, CiscoAddrInServiceEv jtapiEvent) throws Exception {
		logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", new Object[] { source, userId, jtapiEvent });
		Address address = addressDao.findOne(source);
		// A missing address, a null event terminal or a terminal name mismatch ends the call
		// without logging.
		if (address != null) {

			CiscoTerminal ciscoTerminal = jtapiEvent.getTerminal();
			if (ciscoTerminal != null
					&& ciscoTerminal.getName().equalsIgnoreCase(address.getTerminal().getName())) {

				Terminal terminal = address.getTerminal();
				StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(address.getName(), address.getTerminal().getName(),
						terminal.getRealProviderId(), Address.class.getSimpleName());				
				// Branch order sets precedence. DND with call forwarding gives
				// DO_NOT_DISTURB_AND_FWD_PHONE even if voicemail forwarding is also set. DND with
				// only voicemail forwarding gives DO_NOT_DISTURB_AND_FWD_VOICE_MAIL, and DND alone
				// gives DO_NOT_DISTURB. Without DND, call forwarding again outranks voicemail
				// forwarding, and no flags gives AVAILABLE.
				Status addressStatus = Status.AVAILABLE;
				if (statusEntry == null) {
					addressStatus = Status.AVAILABLE;
				}
				else if (statusEntry.isDNDStatus() && statusEntry.isCallFwd()) {
					addressStatus = Status.DO_NOT_DISTURB_AND_FWD_PHONE;
				}
				else if (statusEntry.isDNDStatus() && statusEntry.isVoiceMailFwd()) {
					addressStatus = Status.DO_NOT_DISTURB_AND_FWD_VOICE_MAIL;
				}
				else if (statusEntry.isDNDStatus() && !statusEntry.isCallFwd()) {					
					addressStatus = Status.DO_NOT_DISTURB;
				}
				else if (statusEntry.isDNDStatus() && !statusEntry.isVoiceMailFwd()) {					
					addressStatus = Status.DO_NOT_DISTURB;
				}
				else if (!statusEntry.isDNDStatus() && statusEntry.isCallFwd()) {					
					addressStatus = Status.FWD_PHONE;
				}
				else if (!statusEntry.isDNDStatus() && statusEntry.isVoiceMailFwd()) {
					addressStatus = Status.FWD_VOICE_MAIL;
				}else{
					addressStatus = Status.AVAILABLE;
				}
				// With no stored entry, AVAILABLE is still announced but nothing is saved.
				if (statusEntry != null) {
					statusEntry.setStatus(addressStatus);
					statusDao.update(statusEntry);
				}
	
				// The status event is tagged with the in-service event's own ID.
				AddressStatusChangedEvent addressStatusChangedEvent = new AddressStatusChangedEvent(CiscoAddrInServiceEv.ID, source, addressStatus);
				addressStatusChangedEvent.setUserId(userId);
				eventBus.post(addressStatusChangedEvent);
			}
		}
		
	}

	@Override
	protected Integer getEventId() {
		return CiscoAddrInServiceEv.ID;
	}

	/**
	 * Only the address DAO has a setter; the status DAO comes only from field injection.
	 */
	public void setAddressDao(AddressDao addressDao) {
		this.addressDao = addressDao;
	}

}
