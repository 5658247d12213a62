/*
 * Contract for presence status entries looked up by number, device name, provider id and type
 * together. It also covers bulk grouping by status, size counts, deleting by provider and listing
 * expired session elements.
 */
package com.midator.platform.presence.service.status.persistence;

import com.midator.platform.presence.service.status.model.StatusEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Element;

public interface StatusDao {

	StatusEntry findByNumberAndDeviceNameAndProviderIdAndType(String line, String deviceName, Long providerId,String type);

	void save(StatusEntry statusEntry);

	void update(StatusEntry statusEntry);

	void deleteAll();

	Map getSize();

	HashMap findStatusDevice();

	List<Element> getSessionsExpired();

	void deleteByProviderId(String providerId);

}
