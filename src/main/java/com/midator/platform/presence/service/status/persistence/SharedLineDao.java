package com.midator.platform.presence.service.status.persistence;

import com.midator.platform.services.telephony.model.SharedLine;

import java.util.List;

/**
 * Stores shared-line records, searchable by line number, provider and type or by entry id.
 */
public interface SharedLineDao {

	List<SharedLine> findByNumberAndProviderIdAndType(String line, Long providerId, String type);

	List<SharedLine> findByEntryId(Long entryId);

	void save(SharedLine sharedLine);

	void update(SharedLine sharedLine);

	void deleteAll();
}
