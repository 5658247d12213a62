/*
 * Hibernate persistence for TrackCUCMDataChange records, where each record is looked up and
 * deleted by its providerId column rather than by primary key. save merges the given object into
 * the session, findOne runs a native query on providerId, and deleteAllByProviderId issues an HQL
 * bulk delete. Deletion needs a transaction the caller has already opened, while save starts a
 * transaction itself when none is active.
 */
package com.midator.platform.services.axl_query.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.axl_query.model.TrackCUCMDataChange;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("TrackCUCMDataChangeDao")
public class TrackCUCMDataChangeDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<TrackCUCMDataChange, Long>
        implements TrackCUCMDataChangeDao {

    private final Logger logger = LoggerFactory.getLogger(TrackCUCMDataChangeDaoHibernateImpl.class);


    /**
     * The simple class name doubles as the table name in findOne's native SQL.
     */
    @Override
    protected Class<TrackCUCMDataChange> getDomainClass() {
        return TrackCUCMDataChange.class;
    }

    @Override
    @Transactional
    public void save(TrackCUCMDataChange trackCUCMDataChange) {
        logger.debug("save invoked. directoryEntry = {}", trackCUCMDataChange);
        if (trackCUCMDataChange != null) {
            Session currentSession = getCurrentSession();
            // merge copies the state onto a managed instance and leaves the argument detached; the
            // returned managed copy is discarded.
            currentSession.merge(trackCUCMDataChange);
        }
    }

    @Override
    public TrackCUCMDataChange findOne(Long providerId) {

        // The provider id is written into the SQL text as a literal. uniqueResult returns null
        // when nothing matches and throws if several rows share the provider.
        String sqlQuery = "SELECT * FROM " + getDomainClass().getSimpleName() + " WHERE providerId = " + providerId;

        return (TrackCUCMDataChange) getCurrentSession().createSQLQuery(sqlQuery)
                .addEntity(TrackCUCMDataChange.class).uniqueResult();
    }

    /**
     * MANDATORY makes Spring throw unless the caller already holds a transaction.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void deleteAllByProviderId(Long providerId) {
        logger.debug("deleteAllByProviderId invoked. providerId = {}", providerId);
        getCurrentSession()
                .createQuery("DELETE FROM " + getDomainClass().getSimpleName() + " WHERE  providerId = :providerId")
                .setParameter("providerId", providerId).executeUpdate();
    }
}
