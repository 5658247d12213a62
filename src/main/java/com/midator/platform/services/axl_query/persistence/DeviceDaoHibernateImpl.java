/*
 * Hibernate-backed Device persistence that works mostly through native SQL against a table named
 * after the Device class. Each query is built from the column-name constants, string arguments are
 * bound as named parameters, and addEntity maps the rows back to Device objects. A single device
 * is written through the session, while bulk loads build VALUES tuples with prepareBulkInsertSql
 * and pass the joined text to insert, whose column order the tuples must follow. Methods marked
 * Propagation.MANDATORY need a transaction that the caller has already opened.
 */
package com.midator.platform.services.axl_query.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.services.axl_query.model.Device;

import java.util.Collection;

import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("DeviceDao")
public class DeviceDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<Device, Long> implements DeviceDao {

    private final Logger logger = LoggerFactory.getLogger(DeviceDaoHibernateImpl.class);

    /**
     * Column names spliced into the native SQL below; each must match a column of the Device table
     * exactly.
     */
    private static final String EPKID = "ePkid";

    private static final String DEVICE_PKID = "devicePkid";

    private static final String NAME = "name";

    private static final String PROVIDERID = "provider";

    private static final String LINE = "line";

    private static final String DEVICE_POOL = "devicePool";

    /**
     * MANDATORY makes Spring throw if no transaction is active, so the caller controls the commit
     * that writes the row.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void save(Device device) {
        logger.debug("save invoked. directoryEntry = {}", device);
        // A null device is ignored rather than passed to the session.
        if (device != null) {
            Session currentSession = getCurrentSession();
            currentSession.save(device);
        }
    }

    /**
     * Runs an insert query directly, adhoc.
     * 
     * @param sqlInsert
     *            - the VALUES part of the insert, in the form:
     * 
     *            ('devicePkid','ePkid','line','name','partition',provider,status,'devicePool'),...
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void insert(String sqlInsert) {
        logger.debug("save invoked. insert = {}", sqlInsert);
        String sql = "";
        try {
            // The column order here is the contract for the tuples prepareBulkInsertSql produces:
            // pkid, ePkid, line, name, partition_, provider, status, devicePool. The argument is
            // appended as-is, so it must already be a complete, escaped VALUES list.
            sql = "INSERT INTO Device " + "(`devicePkid`" + ",`ePkid`" + ",`line`" + ",`name`" + ",`partition_`" + ",`provider`" + ",`status`" + ",`devicePool`" + ") VALUES " + sqlInsert;

            getCurrentSession().createSQLQuery(sql).executeUpdate();
        } catch (Exception e) {
            // The error is logged with the full SQL and then rethrown, so the caller's transaction
            // still sees the failure.
            logger.error(" ERROR running device insertBulk. insert = {}, error = {}", sql, e.getMessage());
            throw e;
        }
    }

    @Override
    public Collection<Device> findAllByEpkid(String ePkid) {

        // Produces "SELECT * FROM Device WHERE ePkid = :ePkid"; the table name comes from
        // getDomainClass, so the table must be named like the class.
        String sqlQuery = new StringBuilder().append("SELECT * FROM ").append(getDomainClass().getSimpleName()).append(" WHERE ").append(EPKID).append(" = :ePkid").toString();

        return getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).setParameter("ePkid", ePkid).list();
    }

    @Override
    public Collection<Device> findAllDevicePkid(String devicePkid) {
        // Can return several rows, because nothing here assumes devicePkid is unique.
        String sqlQuery = new StringBuilder().append("SELECT * FROM ").append(getDomainClass().getSimpleName()).append(" WHERE ").append(DEVICE_PKID).append(" = :devicePkid").toString();

        return getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).setParameter("devicePkid", devicePkid).list();
    }

    @Override
    public Collection<Device> findAllByLineAndProviderId(String line, Long providerId) {
        // Line is bound as a parameter, while providerId is written into the SQL text as a number.
        String sqlQuery = new StringBuilder().append("SELECT * FROM ").append(getDomainClass().getSimpleName()).append(" WHERE ").append(LINE).append(" = :line and ").append(PROVIDERID).append(" = ").append(providerId).toString();

        return getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).setParameter("line", line).list();
    }

    @Override
    public Collection<Device> findAllByDirectoryEntryId(Long directoryEntryId) {
        // The id is appended into the SQL as a literal and matched against the directoryEntry_id
        // column.
        String sqlQuery = "SELECT * FROM " + getDomainClass().getSimpleName() + " WHERE directoryEntry_id = " + directoryEntryId;
        return getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).list();
    }

    @Override
    public Device findByName(String name) {
        String sqlQuery = new StringBuilder().append("SELECT * FROM ").append(getDomainClass().getSimpleName()).append(" WHERE ").append(NAME).append(" = :name").toString();

        // uniqueResult returns null when no row matches and throws when more than one row shares
        // the name.
        return (Device) getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).setParameter("name", name).uniqueResult();
    }

    /**
     * @param name
     * @param epkid
     * @return Collection<Device> 
     */
    @Override
    public Collection<Device> findByNameAndEpkid(String name, String epkid) {
        String sqlQuery = new StringBuilder().append("SELECT * FROM ").append(getDomainClass().getSimpleName()).append(" WHERE ").append(NAME).append(" = :name and ").append(EPKID).append(" = :ePkid").toString();

        return getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).setParameter("name", name).setParameter("ePkid", epkid).list();
    }

    /**
     * Lines are compared with spaces, parentheses, dashes, backslashes and plus signs removed.
     *
     * @param name
     * @param epkid
     * @param line
     * @return Device
     */
    @Override
    public Device findByNameAndEpkidAndLine(String name, String epkid, String line) {
        // The line column and the :line parameter both go through the same six nested replace
        // calls, which strip spaces, parentheses, dashes, backslashes and plus signs. For example,
        // "+1 (202) 555-0100" and "12025550100" both become 12025550100 and match. The Java
        // literal '\\\\' reaches the SQL as '\\', which is one backslash where backslash escapes.
        String sqlQuery = new StringBuilder().append("SELECT * FROM ").append(getDomainClass().getSimpleName()).append(" WHERE ").append(NAME).append(" = :name and ").append(EPKID).append(" = :ePkid and ")
                        .append("replace(replace(replace(replace(replace(replace(").append(LINE).append(",' ',''),'(',''),')',''),'-',''),'\\\\',''),'+','')  = " + "replace(replace(replace(replace(replace(replace(:line")
                        .append(",' ',''),'(',''),')',''),'-',''),'\\\\',''),'+','')").toString();


        // Name and ePkid must narrow the match to one row, because uniqueResult throws if several
        // rows remain after the normalized line comparison.
        return (Device) getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).setParameter("name", name).setParameter("ePkid", epkid).setParameter("line", line).uniqueResult();
    }

    @Override
    public Device findByePkidAndDevicePkid(String ePkid, String devicePkid) {
        String sqlQuery = "SELECT * FROM " + getDomainClass().getSimpleName() + " WHERE ePkid = :ePkid and devicePkid = :devicePkid";
        return (Device) getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).setParameter("ePkid", ePkid).setParameter("devicePkid", devicePkid).uniqueResult();
    }

    @Override
    public Collection<Device> findAllByProvider(Long providerId) {
        // This query names the table by the fp schema instead of taking the name from
        // getDomainClass.
        String sqlQuery = "SELECT * FROM fp.Device WHERE " + PROVIDERID + " = " + providerId;

        return getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).list();
    }

    /**
     * @param status
     * @param epkid
     * @return Collection<Device>
     */
    @Override
    public Collection<Device> findByEpkidAndStatus(Long status, String epkid) {
        // Status is compared against the stored number. prepareBulkInsertSql writes the Status
        // ordinal, so callers pass that ordinal here.
        String sqlQuery = "SELECT * FROM " + getDomainClass().getSimpleName() + " WHERE ePkid = :ePkid and status = " + status;
        return getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).setParameter("ePkid", epkid).list();
    }

    /**
     * The simple name of this class, "Device", is used as the table name in every native query in
     * this class.
     */
    @Override
    protected Class<Device> getDomainClass() {
        return Device.class;
    }

    @Override
    public Device findFirstByePkid(String epkid) {

        // LIMIT 1 keeps uniqueResult from throwing when several devices share an ePkid; the result
        // is null when none match.
        String sqlQuery = new StringBuilder().append("SELECT * FROM ").append(getDomainClass().getSimpleName()).append(" WHERE ").append(EPKID).append(" = :ePkid LIMIT 1").toString();

        return (Device) getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).setParameter("ePkid", epkid).uniqueResult();
    }

    /**
     * @param devicePkid
     * @return Device
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public Device findOneByDevicePkid(String devicePkid) {
        logger.debug("find by epkid invoked. epkid = {}", devicePkid);

        // The query has no ORDER BY, so when rows share a devicePkid the database chooses which
        // one comes first.
        String sqlQuery = new StringBuilder().append("SELECT * FROM ").append(getDomainClass().getSimpleName()).append(" WHERE ").append(DEVICE_PKID).append(" = :devicePkid").toString();

        // only the first matching row is returned
        return (Device) getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).setParameter("devicePkid", devicePkid).setMaxResults(1).uniqueResult();
    }

    /**
     * @return Integer
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public Integer countDevices() {
        logger.debug("countDevices.");

        String sqlQuery = "SELECT COUNT(*) as numberOfDevices FROM " + getDomainClass().getSimpleName();

        // addScalar types the aliased count as INTEGER, which keeps the cast to Integer valid
        // whatever numeric type the driver returns.
        return (Integer) getCurrentSession().createSQLQuery(sqlQuery).addScalar("numberOfDevices", StandardBasicTypes.INTEGER).uniqueResult();
    }

    /**
     * @param device
     * @param isFinalDevice
     * @param stringsqlBuilder
     * @return String
     */
    @Override
    public String prepareBulkInsertSql(Device device, boolean isFinalDevice, StringBuilder stringsqlBuilder) {
        // Null fields are filled in on the caller's Device object itself, so the defaults stay on
        // the object after this call. Line and partition become empty strings, name and devicePool
        // become "Unknown", and status becomes UNAVAILABLE.
        if (device.getLine() == null) {
            device.setLine("");
        }

        if (device.getPartition() == null) {
            device.setPartition("");
        }
        
        if (device.getName() == null) {
            device.setName("Unknown");
        }
        if (device.getStatus() == null) {
        	  device.setStatus(Status.UNAVAILABLE);
        }
        if (device.getDevicePool() == null) {
            device.setDevicePool("Unknown");
        }

        // Builds one tuple in the column order of insert. The string fields are quoted and
        // escaped, while provider and the status ordinal go in unquoted. For example, pkid d1,
        // ePkid e1, name O'Brien and provider 7, with every other field null, give
        // ('d1','e1','','O''Brien','',7,<UNAVAILABLE ordinal>,'Unknown'). Because status is stored
        // as an ordinal, reordering the Status constants would change what the stored numbers
        // mean.
        stringsqlBuilder.append("('" + escapeSqlString(device.getDevicePkid()) + "','" 
                                     + escapeSqlString(device.getePkid()) + "','" 
                                     + escapeSqlString(device.getLine())  + "','" 
                                     + escapeSqlString(device.getName()) + "','" 
                                     + escapeSqlString(device.getPartition()) + "'," 
                                     + device.getProvider() + "," 
                                     + device.getStatus().ordinal() + ",'"
                                     + escapeSqlString(device.getDevicePool()) + "')");
        
          // Tuples are separated by commas, and only the final one has none, so the text can
          // follow VALUES directly.
          if (!isFinalDevice) {
            stringsqlBuilder.append(",");
        }
        // The return value is the whole accumulated builder, not just the tuple added in this
        // call.
        return stringsqlBuilder.toString();
    }

    /**
     * Escapes a value for use inside a single-quoted SQL string literal.
     */
    private static String escapeSqlString(String value) {
        // String.valueOf turns null into the text "null". The method doubles backslashes and then
        // doubles single quotes, so a\b'c becomes a\\b''c.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * @param providerId
     * @return Collection
     */
    @Override
    public Collection<String> findDevicePoolByProviderIdAndType(Long providerId) {
        logger.debug("findDevicePoolByProviderIdAndType invoked");

        // Without addEntity the list holds plain devicePool strings. DISTINCT and the NULL and
        // empty-string filters leave each non-blank pool once for the provider.
        String sqlQuery = new StringBuilder().append("SELECT DISTINCT ").append(DEVICE_POOL).append(" FROM ").append(getDomainClass().getSimpleName()).append(" WHERE ").append(PROVIDERID).append(" = ").append(providerId).append(" AND ")
                        .append(DEVICE_POOL).append(" IS NOT NULL AND ").append(DEVICE_POOL).append(" != ''").toString();

        return getCurrentSession().createSQLQuery(sqlQuery).list();
    }

    /**
     *
     * @param line
     * @return Collection<Device>
     */
    @Override
    public Collection<Device> findAllByEpkidAndLine(String line) {
        // Only the line column is filtered, with an exact comparison and none of the normalization
        // that findByNameAndEpkidAndLine uses.
        String sqlQuery = new StringBuilder().append("SELECT * FROM ").append(getDomainClass().getSimpleName()).append(" WHERE ").append(LINE).append(" = :line").toString();

        return getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).setParameter("line", line).list();
    }

    @Override
    public void deleteByProviderId(Long providerId) {
        logger.debug("delete by provider id invoked. providerId = {}", providerId);
        // This is HQL, not native SQL: it targets the entity and its provider property. As a bulk
        // delete it skips the session's loaded Device objects, which can therefore still hold the
        // deleted rows.
        getCurrentSession().createQuery("DELETE FROM " + getDomainClass().getSimpleName() + " WHERE provider = :providerId").setParameter("providerId", providerId).executeUpdate();
    }
}
