/*
 * Reads GroupConfig rows with native SQL against the fp.GroupConfig table, and addEntity maps each
 * row back to the entity. The provider-wide delete uses HQL on the entity name instead.
 * Class-level MANDATORY propagation means an open transaction is required.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.telephony.model.GroupConfig;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("groupConfigDao")
@Transactional(propagation=Propagation.MANDATORY)
public class GroupConfigDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<GroupConfig, Long> implements GroupConfigDao
{
	@Override
	protected Class<GroupConfig> getDomainClass()
	{
		return GroupConfig.class;
	}

	@Override
	public List<GroupConfig> getByProviderId(Long providerId)
	{
		// The provider id is concatenated into the SQL text. A null id yields "providerId = null",
		// which matches no row, so the result is an empty list.
		String sqlQuery = "SELECT * FROM fp.GroupConfig WHERE providerId = " + providerId + " ";
		return getCurrentSession().createSQLQuery(sqlQuery).addEntity(GroupConfig.class).list();
	}

	@Override
	public GroupConfig getByExternalGroupId(String label)
	{
		String sqlQuery = "SELECT * FROM fp.GroupConfig WHERE ExternalGroupId = :externalGroupId ";
		// The label is bound to :externalGroupId. uniqueResult returns null on no match and throws
		// if two configs share the external id.
		return (GroupConfig) getCurrentSession().createSQLQuery(sqlQuery).addEntity(GroupConfig.class)
				.setParameter("externalGroupId", label).uniqueResult();
	}

	@Override
	public void deleteAllByProviderId(Long providerId)
	{
		getCurrentSession().createQuery("DELETE FROM " + getDomainClass().getSimpleName() + " WHERE providerId = :providerId")
				.setParameter("providerId",providerId)
				.executeUpdate();
	}

}
