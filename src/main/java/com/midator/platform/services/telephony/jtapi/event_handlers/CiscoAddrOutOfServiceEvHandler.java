/*
 * Turns an address out-of-service event from JTAPI into a presence status for a stored address.
 * handleEvent loads the Address by the source id and fetches the matching presence StatusEntry. It
 * picks a Status from the terminal named on the event, the address state and the entry's DND and
 * forwarding flags. It writes that status back when an entry exists, then posts an
 * AddressStatusChangedEvent on the event bus inherited from EventHandlerImplBase. The method is
 * synchronized, so this bean processes its events one at a time, and it runs in a READ_UNCOMMITTED
 * transaction.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.events.AddressStatusChangedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.cisco.jtapi.extensions.CiscoAddrOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoTerminal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class that will handle CiscoAddrOutOfServiceEv
 */@Component("ciscoAddrOutOfServiceEvHandler")
@Transactional
public class  CiscoAddrOutOfServiceEvHandler extends EventHandlerImplBase<Long, CiscoAddrOutOfServiceEv> {
    private final Logger logger = LoggerFactory.getLogger(CiscoAddrOutOfServiceEvHandler.class);
    @Autowired
    private AddressDao addressDao;
    @Autowired
    private StatusDao statusDao;


    /**
     * Handler which process the CiscoAddrOutOfServiceEv event received from JTAPI
     *
     * @param source
     * @param userId
     * @param jtapiEvent
     * @throws Exception
     */
    @Override
    @Transactional(isolation = Isolation.READ_UNCOMMITTED)
    public synchronized void handleEvent(final Long source, final Long userId, final CiscoAddrOutOfServiceEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);


        // An unknown source id ends the call here: nothing is saved or posted, and only the entry
        // log line is left.
        Address address = addressDao.findOne(source);
        if (address != null) {
            //fetch presence service entry
            final StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(address.getName(), address.getTerminal().getName(), address.getTerminal().getRealProviderId(), Address.class.getSimpleName());
            // The status lookup keys on the address name, its terminal's name and provider id, and
            // the type name "Address"; statusEntry may be null, and every branch below assigns
            // addressStatus.
            Status addressStatus = null;


            // When the event's terminal has the same name as the address's own terminal, ignoring
            // case, the status becomes UNAVAILABLE whatever the address state is; a null terminal
            // counts as not matching, so the state decides.
            boolean monitoredTerminal = false;
            final CiscoTerminal ciscoTerminal = jtapiEvent.getTerminal();
            if (ciscoTerminal != null && ciscoTerminal.getName().equalsIgnoreCase(address.getTerminal().getName())) {
                monitoredTerminal = true;
            }

            // An address state of 0 means the address is out of service
            if (!monitoredTerminal && 0 != (((CiscoAddress) jtapiEvent.getAddress()).getState())) {
                // determine presence status
                logger.debug("((CiscoAddress) jtapiEvent.getAddress()).getState() is: " + ((CiscoAddress) jtapiEvent.getAddress()).getState());
                // With no stored entry there are no DND or forwarding flags to consult, so the
                // address is reported AVAILABLE.
                if (statusEntry == null) {
                    addressStatus = Status.AVAILABLE;
                } else if (statusEntry.isDNDStatus() && statusEntry.isCallFwd()) {
                    addressStatus = Status.DO_NOT_DISTURB_AND_FWD_PHONE;
                } else if (statusEntry.isDNDStatus() && statusEntry.isVoiceMailFwd()) {
                    addressStatus = Status.DO_NOT_DISTURB_AND_FWD_VOICE_MAIL;
                } else if (statusEntry.isDNDStatus() && !statusEntry.isCallFwd()) {
                    addressStatus = Status.DO_NOT_DISTURB;
                } else if (statusEntry.isDNDStatus() && !statusEntry.isVoiceMailFwd()) {
                    addressStatus = Status.DO_NOT_DISTURB;
                } else if (!statusEntry.isDNDStatus() && statusEntry.isCallFwd()) {
                    addressStatus = Status.FWD_PHONE;
                } else if (!statusEntry.isDNDStatus() && statusEntry.isVoiceMailFwd()) {
                    addressStatus = Status.FWD_VOICE_MAIL;
                } else {
                    addressStatus = Status.AVAILABLE;
                }
            } else {
                // Reached when the event's terminal matches the address's terminal or the address
                // state is 0.
                logger.info("jtapiEvent.getAddress().getState() is OUT_OF_SERVICE");
                // When set the state to CTIOUTOFSERVICE, the device is out of service.  That is going to be the unavailable logged out status
                addressStatus = Status.UNAVAILABLE;
            }


            // save status change
            if (statusEntry != null) {
                // The computed status is persisted only onto an existing entry; no new entry is
                // created here.
                statusEntry.setStatus(addressStatus);
                statusDao.update(statusEntry);
            }

            // Create event
            AddressStatusChangedEvent addressStatusChangedEvent = new AddressStatusChangedEvent(CiscoAddrOutOfServiceEv.ID, source, addressStatus);
            // The event is posted even when no entry was saved, carrying the status computed above
            // and the caller's userId.
            addressStatusChangedEvent.setUserId(userId);
            eventBus.post(addressStatusChangedEvent);

        }
    }


    /**
     * Method that will return the telephony related event id
     *
     * @return
     */
    @Override
    protected Integer getEventId() {
        return CiscoAddrOutOfServiceEv.ID;
    }

    /**
     * Replaces the injected AddressDao; statusDao has no matching setter.
     */
    public void setAddressDao(final AddressDao addressDao) {
        this.addressDao = addressDao;
    }

}
