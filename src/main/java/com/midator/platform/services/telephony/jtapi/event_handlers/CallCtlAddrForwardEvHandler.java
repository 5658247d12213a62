/*
 * Recomputes an address's presence status when its call forwarding changes. It uses the user's
 * group config to find the provider, then loads that provider's voice-mail numbers and the
 * address's StatusEntry. If the entry is not UNAVAILABLE, it sets the forwarding flags and picks a
 * status that combines forwarding with do-not-disturb. It then saves the entry and posts an
 * AddressStatusChangedEvent with the user id.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.events.AddressStatusChangedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.telephony.callcontrol.CallControlForwarding;
import javax.telephony.callcontrol.events.CallCtlAddrForwardEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("CallCtlAddrForwardEvHandler")
@Transactional
public class CallCtlAddrForwardEvHandler extends EventHandlerImplBase<Long, CallCtlAddrForwardEv> {

	private final Logger logger = LoggerFactory.getLogger(CallCtlAddrForwardEvHandler.class);

	@Autowired
	private Hashtable<Long, ArrayList<String>> voiceMailNumbersRegistry;
	
	@Autowired
	private UserDao userDao;
	
	@Autowired
	private AddressDao addressDao;
	
	@Autowired
	private StatusDao statusDao;
	
	@Autowired
	private GroupConfigDao groupConfigDao;
	
	@Override
	@Transactional
	public synchronized void handleEvent(Long source, Long userId, CallCtlAddrForwardEv jtapiEvent) throws Exception {
		// Notice that source = addressId
		logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
		
		// This is the result when forwarding goes to a number that is not voice mail and
		// do-not-disturb is off.
		Status status = Status.FWD_PHONE;
		CallControlForwarding[] callControlForwarding = jtapiEvent.getForwarding();
		
		// None of these lookups is checked for null. The user, group config, address, its terminal
		// and the status entry must all exist, or the handler throws.
		User user = userDao.findOne(userId);
		GroupConfig gr = groupConfigDao.getByExternalGroupId(user.getGroupId());
	    Long providerId = gr.getProviderId();
	    ArrayList<String> numbersInVoiceMail = voiceMailNumbersRegistry.get(providerId);
		Address address = addressDao.findOne(source);
		// The entry is keyed by the address name, the terminal name, the terminal's real provider
		// id and the type name "Address".
		StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(address.getName(), address.getTerminal().getName(), address.getTerminal().getRealProviderId(), Address.class.getSimpleName());

		if(!Status.UNAVAILABLE.equals(statusEntry.getStatus())){
			// We only change the status if the address is not unavailable.
			
			if (callControlForwarding != null && callControlForwarding[0] != null) {
				// Only the first forwarding entry is checked. Forwarding to any number starts out
				// as phone forwarding.
				statusEntry.setCallFwd(true);
				// Each voice-mail number is compared with the forwarding destination, ignoring
				// case. A match switches to voice-mail forwarding and clears the phone flag. The
				// provider's list must be present whenever forwarding is set.
				for(String number: numbersInVoiceMail){
					if (number.equalsIgnoreCase(callControlForwarding[0].getDestinationAddress())) {
						status = Status.FWD_VOICE_MAIL;
						statusEntry.setVoiceMailFwd(true);
						statusEntry.setCallFwd(false);
						break;
					}
				}
				// With do-not-disturb on, forwarding to a listed voice-mail number gives
				// DO_NOT_DISTURB_AND_FWD_VOICE_MAIL, and forwarding to any other number gives
				// DO_NOT_DISTURB_AND_FWD_PHONE.
				if (statusEntry.isDNDStatus() && statusEntry.isCallFwd()) {
					status = Status.DO_NOT_DISTURB_AND_FWD_PHONE;
				} else if (statusEntry.isDNDStatus() && statusEntry.isVoiceMailFwd()){
					status = Status.DO_NOT_DISTURB_AND_FWD_VOICE_MAIL;
				}			
			} else {
				// No forwarding clears both flags and leaves DO_NOT_DISTURB or AVAILABLE,
				// depending on the do-not-disturb flag.
				statusEntry.setCallFwd(false);
				statusEntry.setVoiceMailFwd(false);
				if (statusEntry.isDNDStatus()) {
					status = Status.DO_NOT_DISTURB;
				} else {
					status = Status.AVAILABLE;
				}			
			}			
			if (statusEntry != null) {
				statusEntry.setStatus(status);
				statusDao.update(statusEntry);
			}			

			// The event carries the address id and the chosen status. Nothing is posted for an
			// UNAVAILABLE address.
			AddressStatusChangedEvent addressStatusChangedEvent = new AddressStatusChangedEvent(105, source, status);
			addressStatusChangedEvent.setUserId(userId);
			eventBus.post(addressStatusChangedEvent);
		}
	}

	@Override
	protected Integer getEventId() {
		return CallCtlAddrForwardEv.ID;
	}

}
