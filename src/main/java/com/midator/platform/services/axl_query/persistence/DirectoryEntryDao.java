package com.midator.platform.services.axl_query.persistence;

import com.midator.platform.mongo.model.DirectorySource;
import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.axl_query.SearchQuery;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.telephony.model.Provider;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;

/**
 * DAO for DirectoryEntry rows: paged searches, department lookups, EWS email lookups and bulk
 * inserts.
 */
public interface DirectoryEntryDao extends GenericDao<DirectoryEntry, Long> {

    /**
     * Runs a count query. The meaning of the two string arguments is defined by the
     * implementation.
     */
    int queryCount(String hql, String countQueryByProvider);

    /**
     * 
     * @param providerId
     * @param directorySourceType
     * @param groupId
     * @return Collection<String>
     */
    Collection<String> findDepartmentsByProviderIdAndType(Long providerId, Long groupId, String directorySourceType);

    /**
     * @param providerId
     * @return Collection<DirectoryEntry>
     */
    Collection<DirectoryEntry> findEntryByProviderIdAndType(Long providerId, String fieldName);

    /**
     * @param directoryEntries
     */
    void save(Collection<DirectoryEntry> directoryEntries);

    void save(DirectoryEntry directoryEntry);

    void insert(String query);

    /**
     * @param ids
     */
    void deleteAllByProviderId(Long ids);

    void deleteAllByGroupId(Long ids);

    /**
     * @param providerId
     * @param groupId
     * @param uuid
     * @return Collection<DirectoryEntry>
     */
    Collection<DirectoryEntry> searchBy(Long providerId, Long groupId, String photoUrlPrefix, String uuid, SearchQuery searchQuery, List<String> directorySources, String sortOrder,
            Integer pageNumber, Integer recordsPerPage, JSONArray jsonArray);

    /**
     * @param providerId
     * @param groupId
     * @param uuid
     * @return Collection<DirectoryEntry>
     */
    Collection<DirectoryEntry> searchByDevicePool(Long providerId, Long groupId, String photoUrlPrefix, String uuid, SearchQuery searchQuery, List<String> directorySources, String sortOrder,
                                                  Integer pageNumber, Integer recordsPerPage, JSONArray jsonArray);

    /**
     * This is a count of the results of searchBy.
     * @param providerId
     * @param groupId
     * @param devicePool
     * @return Integer
     */
    Integer countDirectoryEntriesSearchBy(Long providerId, Long groupId, String photoUrlPrefix, String filterToken, SearchQuery searchQuery, String devicePool, List<String> directorySourceNames,
            Integer pageNumber, Integer recordsPerPage, boolean count);

    /**
     * @param providerId
     * @param groupId
     * @param name
     * @param names
     * @return Collection<String>
     */
    Collection<String> findDepartmentsByProviderIdAndTypeAndNames(Long providerId, Long groupId, String name, List<String> names);

    /**
     * @param providerId
     * @param directorySourceType
     * @param name
     * @param names
     * @return Collection<String>
     */
    Collection<String> findDepartmentsByDirectorySource(Long providerId, String directorySourceType, String name, List<String> names);

    /**
     * @param providerId
     * @param firstName
     * @param lastName
     * @return DirectoryEntry
     */
    DirectoryEntry findByFirstAndLastName(Long providerId, String firstName, String lastName);

    /**
     * @param epkid
     * @return Collection<DirectoryEntry>
     */
    Collection<DirectoryEntry> findByEpkid(String epkid);
    
    /**
     * Return a collection of DirectoryEntry objects for the given telephone number 
     * @param telephoneNumber
     * @return
     */

    Collection<DirectoryEntry> findByTelephoneNumberAndProviderId(String telephoneNumber, Long providerId);
    
    /**
     * Return a collection of DirectoryEntry objects for the given telephone number
     * @param telephoneNumber
     * @return
     */
    
    Collection<DirectoryEntry> findAssociatedDevicesByTelephoneAndProviderId(String telephoneNumber, Long providerId);
    
    /**
     * Return a collection of DirectoryEntry objects for the given device name
     * @param devicePool
     * @return
     */

    Collection<DirectoryEntry> findAssociatedDevicesByDeviceNameAndProviderId(String devicePool, Long providerId);
    
    /**
     * Return a collection of DirectoryEntry objects for the given device name and telephone
     * @param devicePool
     * @param telephoneNumber
     * @return
     */
    Collection<DirectoryEntry> findAssociatedDevicesByDeviceNameAndProviderIdAndTelephone(String devicePool,String telephoneNumber,Long providerId);
    
    
    /**
     * @param epkid
     * @return DirectoryEntry
     */
    DirectoryEntry findOneByEpkid(String epkid);

    /**
     * Look for a DirectoryEntry by id and telephone number.
     * @param groupId
     * @param putRequestNumber
     * @return DirectoryEntry
     */
    DirectoryEntry findByIdAndNumber(Long groupId, String putRequestNumber);

    /**
     * @param entry
     * @param isFinalEntry
     * @param sqlBuilder
     * @return
     */
    StringBuilder prepareBulkInsertSql(DirectoryEntry entry, boolean isFinalEntry, StringBuilder sqlBuilder);

    /**
     * @param groupIds
     * @return
     */
    Collection<DirectoryEntry> findByIds(String groupIds);

    /**
     * @param groupId
     * @param emailArray
     * @return
     */
    Collection<DirectoryEntry> findEmailEntryForEWSByGroup(Long groupId, List<String> emailArray);

    /**
     * @param queryInCondition
     * @param queryString
     * @param emailArray
     * @return
     */
    Collection<DirectoryEntry> findEmailEntryForEWSByListOfGroup(String queryInCondition, String queryString, List<String> emailArray);

    /**
     * An overload that takes a map from group to directory sources, with caller-built SQL and its
     * parameter values.
     */
    Collection<DirectoryEntry> findEmailEntryForEWSByListOfGroup(HashMap<String, List<DirectorySource>> groupSourceMap, String sqlQuery, List<String> queryParams);


    /**
     * @param ids
     * @return
     */
    Collection<DirectoryEntry> findEntriesForEWSByIds(String ids);

    Collection<DirectoryEntry> findAssociatedDevicesByDeviceNameAndProviderIdAndTelephoneTest();

    /**
     * This returns Device rows even though it is declared on the DirectoryEntry DAO.
     */
    public Collection<Device> findAssociatedDevicesGroupByProvider();

    /**
     * Find all providers of the given type.
     *
     * @param type
     * @return
     */
    public Collection<Provider> findByType(String type);
}
