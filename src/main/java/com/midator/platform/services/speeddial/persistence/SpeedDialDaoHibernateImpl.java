/*
 * Stores SpeedDial records through the current Hibernate session. List lookups use Criteria,
 * deletes are HQL bulk statements, and single-row lookups are native SQL. Bulk inserts take two
 * steps. First, a prepare method is called once per SpeedDial with the same StringBuilder to grow
 * a VALUES list. Then insert or insertWithId runs that list inside a transaction the caller
 * already holds.
 */
package com.midator.platform.services.speeddial.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.speeddial.model.SpeedDial;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * REQUIRED joins the caller's transaction or opens one for each public method; the MANDATORY
 * setting on the two inserts overrides this.
 */
@Repository(value="speedDialDao")
@Transactional(propagation = Propagation.REQUIRED )
public class SpeedDialDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<SpeedDial, Long> implements SpeedDialDao
{
    private static final String     SPEED_DIAL_ID       = "id";
    /**
     * These are mapped SpeedDial property names used by Criteria restrictions, not column names,
     * so they must follow any renamed property.
     */
    private static final String     PROVIDER               = "providerId";
    private static final String     OWNER_DESCRIPTOR       = "owner";

    private final Logger logger = LoggerFactory.getLogger(SpeedDialEntryDaoHibernateImpl.class);


    @SuppressWarnings("unchecked")
    public List<SpeedDial> findByProviderId(final Long providerId)
    {
        logger.debug("findByProviderId invoked. providerId = {}", providerId);

        // DISTINCT_ROOT_ENTITY keeps one SpeedDial instance per entity when the SQL result repeats
        // a row, for example through a joined collection.
        return getCurrentSession().createCriteria(SpeedDial.class)
                .add(Restrictions.eq(PROVIDER, providerId))
                                  .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
    }

    /**
     * The externalId argument is compared with the owner property; results are sorted by name
     * ascending and deduplicated per entity.
     */
    public List<SpeedDial> findByOwnerId(final String externalId)
    {
        logger.debug("findByProviderId invoked. userId = {}", externalId);

        final Criteria criteria = getCurrentSession().createCriteria(SpeedDial.class);
        criteria.addOrder(Order.asc("name"));

        criteria.add(Restrictions.eq(OWNER_DESCRIPTOR, externalId))
                                        .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

        @SuppressWarnings("unchecked")
        final List<SpeedDial> speedDials = criteria.list();

        return speedDials;
    }

    public void deleteAllByUserId(final String userId)
    {
        logger.debug("deleteAllByUserId invoked. userId = {}", userId);

        // HQL bulk deletes run directly against the table: they skip cascades and leave
        // already-loaded SpeedDial objects in the session unchanged.
        getCurrentSession().createQuery("DELETE FROM SpeedDial WHERE owner = :owner")
                .setParameter("owner", userId).executeUpdate();
    }

    public void deleteById(final Long id)
    {
        logger.debug("deleteById invoked. id = {}", id);

        getCurrentSession().createQuery("DELETE FROM SpeedDial WHERE id = :id")
                .setParameter("id", id).executeUpdate();
    }

    @Override
    public void deleteBySpeedDialId(String externalId)
    {
        logger.debug("deleteBySpeedDialId invoked. id = {}", externalId);

        // Matches on the externalId column, not the numeric id; with no match nothing is removed
        // and no error is raised.
        getCurrentSession().createQuery("DELETE FROM SpeedDial WHERE externalId = :externalId")
                .setParameter("externalId", externalId).executeUpdate();

    }

    @Override
    public void deleteAllByProviderId(final Long providerId)
    {
        logger.debug("delete by provider id invoked. providerId = {}", providerId);

        final Query query = getCurrentSession().createQuery("DELETE FROM " + getDomainClass().getSimpleName() + " WHERE providerId = :providerId");
        query.setParameter("providerId", providerId);

        query.executeUpdate();
    }


    /**
     * With MANDATORY, Spring throws if no transaction is active instead of opening one, so these
     * rows commit or roll back with the caller's other work. The argument is the string returned
     * by prepareBulkInsertSql.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void insert(final String sqlInsert)
    {
        logger.debug("save invoked. insert = {}", sqlInsert);
        String sql = "";
        try
        {
            // The column order here must match the value order written by prepareBulkInsertSql;
            // adding a column means changing both.
            sql = "INSERT INTO SpeedDial (`description`,`externalId`,`isPrivate`,`name`,`owner`,`providerId`) VALUES " + sqlInsert;
            getCurrentSession().createSQLQuery(sql).executeUpdate();
        }
        catch (Exception e) {
            // Errors from the statement are logged here and rethrown, so the caller sees a failed
            // insert.
            logger.error(" ERROR running speedDial insertBulk. insert = {}, error = {}", sql, e.getMessage());
            throw e;
        }
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void insertWithId(final String sqlInsert)
    {
        logger.debug("save invoked. insert = {}", sqlInsert);
        String sql = "";
        try
        {
            // Same as insert, but the id column comes first to match the tuples from
            // prepareBulkInsertSqlWithId, so the caller supplies each row's id.
            sql = "INSERT INTO SpeedDial (`id`,`description`,`externalId`,`isPrivate`,`name`,`owner`,`providerId`) VALUES " + sqlInsert;
            getCurrentSession().createSQLQuery(sql).executeUpdate();
        }
        catch (Exception e) {
            logger.error(" ERROR running speedDial insertBulkWithId. insert = {}, error = {}", sql, e.getMessage());
            throw e;
        }
    }

    /**
     * Appends one SpeedDial as a parenthesised tuple and returns the whole list so far. Pass the
     * same builder on every call: an empty builder gets the first tuple bare, and later calls
     * prefix ", ", so two calls give "(...), (...)". If null is passed, a local builder is used
     * and only the returned string carries the result.
     */
    @Override
    public String prepareBulkInsertSql(final SpeedDial speedDial, final boolean isFinalDevice,
                                       StringBuilder stringsqlBuilder)
    {

        if(stringsqlBuilder == null){
            stringsqlBuilder = new StringBuilder();
        }

        if (stringsqlBuilder.toString().equals(""))
        {
            stringsqlBuilder.append("(" + quoteLiteral(speedDial.getDescription()) + "," +
                    quoteLiteral(speedDial.getExternalId()) + "," +
                    speedDial.getPrivate() + "," +
                    quoteLiteral(speedDial.getName()) + "," +
                    quoteLiteral(speedDial.getOwner()) + "," +
                    speedDial.getProviderId() + ")");
        }
        else
        {
            stringsqlBuilder.append(", (" + quoteLiteral(speedDial.getDescription()) + "," +
                    quoteLiteral(speedDial.getExternalId()) + "," +
                    speedDial.getPrivate() + "," +
                    quoteLiteral(speedDial.getName()) + "," +
                    quoteLiteral(speedDial.getOwner()) + "," +
                    speedDial.getProviderId() + ")");
        }

        return stringsqlBuilder.toString();
    }

    /**
     * Same tuple layout as prepareBulkInsertSql, with the given id first; a null id is written as
     * null.
     */
    @Override
    public String prepareBulkInsertSqlWithId(final Long id, final SpeedDial speedDial,
                                             final boolean isFinalDevice, StringBuilder stringsqlBuilder)
    {
        if(stringsqlBuilder == null){
            stringsqlBuilder = new StringBuilder();
        }


        if (stringsqlBuilder.toString().equals(""))
        {
            stringsqlBuilder.append("("+ id + "," + quoteLiteral(speedDial.getDescription()) + "," +
                    quoteLiteral(speedDial.getExternalId()) + "," +
                    speedDial.getPrivate() + "," +
                    quoteLiteral(speedDial.getName()) + "," +
                    quoteLiteral(speedDial.getOwner()) + "," +
                    speedDial.getProviderId() + ")");
        }
        else
        {
            stringsqlBuilder.append(", ("+ id + "," + quoteLiteral(speedDial.getDescription()) + "," +
                    quoteLiteral(speedDial.getExternalId()) + "," +
                    speedDial.getPrivate() + "," +
                    quoteLiteral(speedDial.getName()) + "," +
                    quoteLiteral(speedDial.getOwner()) + "," +
                    speedDial.getProviderId() + ")");
        }

        return stringsqlBuilder.toString();
    }

    /**
     * Wraps any value in single quotes, doubling backslashes and then single quotes: O'Brien
     * becomes 'O''Brien' and a\b becomes 'a\\b'. A null value becomes the quoted text 'null', not
     * SQL NULL.
     */
    private static String quoteLiteral(final Object value)
    {
        return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
    }

    @Override
    public SpeedDial findOneByExternalId(String externalId)
    {
        // The table is named after the entity's simple class name, and addEntity maps the row back
        // to SpeedDial. setMaxResults(1) makes uniqueResult return the first match or null instead
        // of failing on several rows.
        final String  sqlQuery = "SELECT * FROM " + getDomainClass().getSimpleName() + " WHERE externalId = :externalId";

        final SpeedDial speedDial = (SpeedDial) getCurrentSession().createSQLQuery(sqlQuery).addEntity(SpeedDial.class)
                .setParameter("externalId", externalId).setMaxResults(1).uniqueResult();

        return speedDial;
    }

    @Override
    public SpeedDial findOneByIdAndOwnerId(Long speedDialId, String ownerId)
    {
        // The id is concatenated into the SQL text while the owner is bound as a parameter; a null
        // speedDialId produces id = null, which matches no row, so the result is null.
        final String  sqlQuery = "SELECT * FROM " + getDomainClass().getSimpleName() + " WHERE owner = :ownerId AND id = " + speedDialId;

        final SpeedDial speedDial = (SpeedDial) getCurrentSession().createSQLQuery(sqlQuery).addEntity(SpeedDial.class)
                .setParameter("ownerId", ownerId).setMaxResults(1).uniqueResult();

        return speedDial;
    }

    @Override
    public SpeedDial findOneByExternalIdAndOwnerId(String speedDialExternalId, String ownerId)
    {
        final String  sqlQuery = "SELECT * FROM " + getDomainClass().getSimpleName() + " WHERE owner = :ownerId AND externalId = :externalId";

        final SpeedDial speedDial = (SpeedDial) getCurrentSession().createSQLQuery(sqlQuery).addEntity(SpeedDial.class)
                .setParameter("ownerId", ownerId).setParameter("externalId", speedDialExternalId)
                .setMaxResults(1).uniqueResult();

        return speedDial;
    }

    /**
     * Also supplies the entity and table name used by the queries in this class.
     */
    @Override
    protected Class<SpeedDial> getDomainClass()
    {
        return SpeedDial.class;
    }
}
