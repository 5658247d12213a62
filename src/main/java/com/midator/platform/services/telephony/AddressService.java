package com.midator.platform.services.telephony;

import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Addresses;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Contract for address (directory number) management and for call actions started from one
 * address. Ownership checks and HTTP status codes belong to the implementation, not this
 * interface.
 */
public interface AddressService
{

	/**
	 * Retrieves the list of addresses (or directory numbers) in the system.
	 * @return the list of addresses in the system.
	 */
	Addresses getAddresses();
	
	/**
	 * Retrieves information about an address.
	 * @param id the address id.
	 * @return an {@code Address} object that represents the state of the address in the system.
	 */
	Address getAddress(Long id);
	
	/**
	 * Adds an address to the system.
	 * @param address the address to add.
	 * @param uriInfo required to assign a location to the newly added address. 
	 * @return the added address.
	 */
	Response addAddress(com.midator.platform.services.telephony.model.web.Address address, UriInfo uriInfo);
	
	/**
	 * Updates information about an existing address in the system.
	 * @param id the id of the address that needs to be updated.
	 * @param address the address details which should be applied to the existing address.
	 * @return the updated address.
	 */
	Address updateAddress(Long id, com.midator.platform.services.telephony.model.web.Address address);
	
	/**
	 * Removes the address from the system.
	 * @param id the id of the address to be removed.
	 */
	void deleteAddress(Long id);
	
	/**
	 * Places a call from this address.
	 * @param id the id the address from which the call should be placed.
	 * @param number the destination number to dial.
	 * @return partially filled call record. Once the call is answered by the terminating party,
	 * the created connection will be updated accordingly.
	 */
	Response placeCall(Long id, String number, UriInfo uriInfo);
	
	
	
	/**
	 * Places a call from this address.
	 * @param id the id the address from which the call should be placed.
	 * @param number the destination number to dial.
	 * @return partially filled call record. Once the call is answered by the terminating party,
	 * the created connection will be updated accordingly.
	 */
	Response placeEmergencyCall(Long id, String number, UriInfo uriInfo);
	
	/**
	 * Places a call to the address' voice mail pilot.
	 * @param id the id the address from which the call should be placed.
	 * @return partially filled call record. Once the call is answered by the terminating party,
	 * the created connection will be updated accordingly.
	 */
	Response callVoiceMailPilot(Long id, UriInfo uriInfo);
	
	/**
	 * Retrieves this call from a call park DN.
	 * @param id the id the address from which the call should be placed.
	 * @param parkDn the call park DN holding the call.
	 */
	void unparkCall(Long id, String parkDn, UriInfo uriInfo);
}
