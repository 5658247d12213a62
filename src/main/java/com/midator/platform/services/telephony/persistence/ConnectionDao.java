/*
 * Extends the generic DAO for Connection entities, whose ids are Strings rather than Longs. It
 * adds lookups by user id, by call id, and by address id returning either one connection or all of
 * them.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.telephony.model.Connection;

import java.util.Collection;

public interface ConnectionDao extends GenericDao<Connection, String>
{
	public Collection<Connection> findByUserId(Long userId);

	public Connection findByAddressId(Long addressId);

	public Collection<Connection> findConnectionsByAddressId(Long addressId);

	public Connection findByCiscoCallId(Integer ciscoCallId);
}
