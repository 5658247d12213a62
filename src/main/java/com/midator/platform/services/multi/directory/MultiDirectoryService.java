/*
 * Declares the directory operations offered to callers: status and search endpoints that return
 * JAX-RS Responses, and lookups of directory sources, their entries and their departments.
 */
package com.midator.platform.services.multi.directory;

import com.midator.platform.services.axl_query.model.Departments;
import com.midator.platform.services.axl_query.model.DirectoryEntries;
import com.midator.platform.services.multi.directory.model.DirectorySources;
import com.midator.platform.services.multi.directory.model.MultiDirectoryEntries;

import javax.ws.rs.core.Response;

public interface MultiDirectoryService {
	Response retrieveStatus(String serverName, DirectoryEntries entries);

	Response seachDirectory();

	MultiDirectoryEntries getDirectorySourcesEntries(String token, String directorySourceId, int start, int limit,
			String sort);

	DirectorySources getDirectorySources();

	/**
	 * Takes every criterion as a string, ids included, with start and limit for paging and sort,
	 * filter and refresh as further options.
	 */
	MultiDirectoryEntries searchDirectoryEntries(String token, String directorySourceId, String search,
			String department, String userId, String companyId, String providerId, int start, int limit, String sort,
			String filter, Boolean refresh);

	Departments searchDepartments(String token, String provider);
}
