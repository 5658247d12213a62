/*
 * Extends the generic DAO contract for Address entities keyed by Long ids. It adds finders by
 * terminal, user, name and provider, and bulk deletes by terminal or provider. Only the terminal,
 * name and partition lookup returns a single Address; the others return collections.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.telephony.model.Address;

import java.util.Collection;

public interface AddressDao extends GenericDao<Address, Long>
{
	public Address findOneByTerminalIdNameAndPartition(Long terminalId, String name, String partition);

	public Collection<Address> findByUserId(Long userId);

	public Collection<Address> findByTerminalName(String terminalName);

	public Collection<Address> findByTerminalId(Long terminalId);

	public Collection<Address> findByName(String name);

	public Collection<Address> findByProviderId(Long providerId);

	public void deleteAllByTerminaId(Long terminalId);
	
	public void deleteAllByProviderId(Long providerId);
}
