/*
 * Declares the storage operations for Device rows: single saves, bulk inserts from prebuilt VALUES
 * text, lookups by ePkid, devicePkid, name, line and provider, device-pool listing, counting and
 * deletion by provider. Bulk loading works in two steps: prepareBulkInsertSql is called once per
 * device to append a tuple to a shared StringBuilder, then insert runs the accumulated text.
 */
package com.midator.platform.services.axl_query.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.axl_query.model.Device;

import java.util.Collection;

public interface DeviceDao extends GenericDao<Device, Long>{

    void save(Device device);

    void insert(String query);

    Collection<Device> findAllByEpkid(String ePkid);

    Collection<Device> findAllByEpkidAndLine(String line);

    Collection<Device> findAllDevicePkid(String devicePkid);

    Device findByName(String name);

    Collection<Device> findAllByLineAndProviderId(String phoneNumber, Long providerId);

    Collection<Device> findAllByDirectoryEntryId(Long directoryEntryId);

    Collection<Device> findByNameAndEpkid(String name, String ePkid);

    Device findByNameAndEpkidAndLine(String name, String ePkid, String line);

    Device findByePkidAndDevicePkid(String ePkid, String devicePkid);

    Collection<Device> findAllByProvider(Long providerId);

    Collection<Device> findByEpkidAndStatus(Long status, String epkid);

    Device findFirstByePkid(String ePkid);

    Device findOneByDevicePkid(String devicePkid);

    /**
     * isFinalDevice must be true only for the last device, so that the builder ends without a
     * trailing comma before insert runs.
     */
    String prepareBulkInsertSql(Device device, boolean isFinalDevice, StringBuilder stringsqlBuilder);

    Collection<String> findDevicePoolByProviderIdAndType(Long providerId);

    Integer countDevices();

    void deleteByProviderId(Long providerId);

}
