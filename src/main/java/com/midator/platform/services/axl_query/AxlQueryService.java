/*
 * Declares the query operations of the AXL query service over a telephony provider's devices,
 * lines, departments and directory entries, most of them keyed by a provider id. Results come back
 * as the JAXB-annotated wrapper types of the model package, as plain strings and lists, or as
 * JAX-RS Responses.
 */
package com.midator.platform.services.axl_query;

import com.midator.platform.mongo.model.Group;
import com.midator.platform.services.axl_query.model.Departments;
import com.midator.platform.services.axl_query.model.DeviceAndLines;
import com.midator.platform.services.axl_query.model.DirectoryEntries;

import java.util.ArrayList;

import javax.ws.rs.core.Response;

public interface AxlQueryService {
	public DeviceAndLines queryDevicesAndLines(Long providerId, String user);
	
	public DeviceAndLines queryDevices(Long provider, String user);
	
	public Departments searchDepartments(Long providerId);
	
	/**
	 * Takes a free-text query plus separate first-name, last-name and number terms, a wildcard, a
	 * paging window given by start and count, a sort field and order, and a flag for including
	 * devices.
	 */
	public DirectoryEntries searchDirectoryEntries(Long providerId, String query,
			String queryFirstname, String queryLastname,
			String queryNumber, String wildCard, int start, int count, String sortField, String sortOrder, Boolean includeDevices);
	
	public void removeDirectoryEntries(Long providerId);
	
	public ArrayList<String> getVoiceMailNumbers(Long providerId);
	
	public String searchTelephoneNumberByName(Long providerId, String firstName, String lastName);
	
	public Group getDevicePool();
	
	public Response retrieveStatus(DirectoryEntries directoryEntries);
	
	public Response getFreeBusyStatus(DirectoryEntries directoryEntries);
	
	public DeviceAndLines getEmergencyNumbers();
}
