/*
 * Data access contract for directory entries, keyed by Long on top of the generic DAO. Whatever T
 * is, the search and lookup methods return HL7PatientDirectoryEntry collections.
 */
package com.midator.platform.services.multi.directory.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.axl_query.SearchQuery;
import com.midator.platform.services.common.model.Entry;
import com.midator.platform.services.multi.directory.model.HL7PatientDirectoryEntry;

import java.util.Collection;
import java.util.List;

import org.json.simple.JSONArray;

public interface MultiDirectoryEntryDao <T> extends GenericDao<T, java.lang.Long> {

	/**
	 * The isJDBC flag and the caller's StringBuilder are both passed in, and a StringBuilder is
	 * returned.
	 */
	StringBuilder prepareBulkInsertSql(Entry entry,
			boolean isJDBC, StringBuilder sql);

	void insert(String string);

	/**
	 * Paging comes from startIndex and limit, ordering from sortBy, and extra narrowing from
	 * inClause and the JSON filters.
	 */
	Collection<HL7PatientDirectoryEntry> searchBy(Long groupId, Long providerId,
			String lastName, String firstName,
			String telephoneNumber, SearchQuery searchQuery, List<String> inClause,
			String sortBy, Integer startIndex, Integer limit, JSONArray filters);

	/**
	 * Takes a single notInClause string where searchBy takes an inClause list, and has no filters,
	 * sort or paging. The two can therefore be given different criteria.
	 */
	Integer countEntriesSearchBy(Long groupId, Long providerId, String lastName,
			String firstName, String telephoneNumber, SearchQuery searchQuery, String notInClause);

	Collection<HL7PatientDirectoryEntry> findByTelephoneNumberAndCode(
			String telephoneNumber, String facilityCode, String hospital);

	Collection<HL7PatientDirectoryEntry> findByCriteria(String lastName,
			String firstName, String splittedTelephoneNumber, String ePkid);

}
