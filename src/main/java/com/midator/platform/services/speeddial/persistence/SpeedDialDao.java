/*
 * Declares the SpeedDial storage contract: list lookups by provider or owner, single lookups by
 * external id or scoped to an owner, deletes by several keys, and a bulk insert in which a prepare
 * method builds a VALUES list that insert or insertWithId then runs.
 */
package com.midator.platform.services.speeddial.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.speeddial.model.SpeedDial;

import java.util.List;

public interface SpeedDialDao extends GenericDao<SpeedDial, Long>
{
    public List<SpeedDial> findByProviderId(Long providerId);

    public List<SpeedDial> findByOwnerId(String externalId);

    public SpeedDial findOneByExternalId(String externalId);

    public SpeedDial findOneByIdAndOwnerId(Long speedDialId, String ownerId);

    public SpeedDial findOneByExternalIdAndOwnerId(String speedDialExternalId, String ownerId);

    public void deleteAllByUserId(String userId);

    public void deleteById(Long id);

    public void deleteBySpeedDialId(String id);

    public void deleteAllByProviderId(Long providerId);

    String prepareBulkInsertSql(SpeedDial speedDial, boolean isFinalDevice, StringBuilder stringsqlBuilder);

    String prepareBulkInsertSqlWithId(Long id, SpeedDial speedDial, boolean isFinalDevice, StringBuilder stringsqlBuilder);

    void insert(final String sqlInsert);

    /**
     * Expects tuples built by prepareBulkInsertSqlWithId, with the id first.
     */
    void insertWithId(String sqlInsert);

}
