/*
 * Declares the storage operations for SpeedDialEntry records. These cover lookups by provider,
 * speed dial, owner, device name and telephone, as well as paged search and example queries,
 * counts, and deletes by several keys. The two-step bulk insert mirrors SpeedDialDao:
 * prepareBulkInsertSql grows one VALUES list across calls that share a builder, and insert then
 * runs it.
 */
package com.midator.platform.services.speeddial.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;

import java.util.Collection;

import org.json.simple.JSONArray;

public interface SpeedDialEntryDao extends GenericDao<SpeedDialEntry, Long> {
	public Collection<String> findAllDepartmentsByProviderId(Long providerId);

	public void save(Collection<SpeedDialEntry> speedDialEntries);

	public void deleteAllByProviderId(Long providerId);

	public void deleteAllBySpeedDialId(String speedDialId);

	public void deleteAllBySpeedDialIdAndOwnerId(String speedDialId, String ownerId);

	public void deleteById(Long id);

	public void deleteAllByUserId(String userId);

	/**
	 * Paged filter by provider and entry fields; page and pageSize select the slice, and sortField
	 * with ascending sets the order.
	 */
	public Collection<SpeedDialEntry> findByCriteria(Long providerId, String name, String number, String email,
													 String department, String telephone, String extension,
													 String deviceName, Integer page,
													 Integer pageSize, String sortField, Boolean ascending);

	public Collection<SpeedDialEntry> searchBy( final String match,final String number,final String email,
                                                int page, int pageSize, JSONArray jFields);

	/**
	 * Takes the same match, number and email arguments as searchBy and returns an Integer count.
	 */
	public Integer countSpeedDialEntriesSearchBy( final String match,final String number,final String email,
                                                  Integer page, Integer pageSize);

	public Collection<SpeedDialEntry> findByExample(Long providerId, SpeedDialEntry example,
													Integer page, Integer pageSize,
													String sortField, Boolean ascending);

	public Collection<SpeedDialEntry> findBySpeedDialId(String speedDialId);

	public SpeedDialEntry findByIdAndNumber(Long id, String number);

	public Collection<SpeedDialEntry> findAssociatedDevicesByDeviceNameAndProviderId(String deviceName, Long providerId);

	public Collection<SpeedDialEntry> findAssociatedDevicesByDeviceNameAndProviderIdAndTelephone(String deviceName,
																								 String telephone,
																								 Long providerId);

    /**
     * Builds the VALUES part of a bulk insert into SpeedDialEntry, one entry per call.
     */
    String prepareBulkInsertSql(SpeedDialEntry speedDialEntry, boolean isFinalDevice, StringBuilder stringsqlBuilder);

    /**
     * Runs the VALUES list built by prepareBulkInsertSql.
     */
    public void insert(final String sqlInsert);

	/**
	 * Paged by offset and limit rather than by page number, unlike findByCriteria and searchBy.
	 */
	public Collection<SpeedDialEntry> findBySpeedDialIdAndOwnerId(String speedDialId, String ownerId, int offset, int limit, JSONArray jFields);

	public SpeedDialEntry findByNameAndNumberAndEmailAndSpeedDialId(String name, String number, String email, String speedDialId);

    /**
     * Count over the same speed dial and owner arguments as findBySpeedDialIdAndOwnerId.
     */
    Integer countSpeedDialEntries(String speedDialId, String ownerId);

	Collection<SpeedDialEntry> findSpeedDialEntryByIds(String speedDialEntryId);
}
