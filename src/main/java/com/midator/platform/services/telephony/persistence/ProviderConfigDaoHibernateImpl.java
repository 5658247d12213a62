/*
 * Finds ProviderConfig entities in two ways: with Criteria on the axl-prefixed properties, or with
 * native SQL against the fp.Provider table mapped back through addEntity. Unlike the other DAOs
 * here, the class uses plain @Transactional, so its methods start a transaction when the caller
 * has none. Each finder returns a list, which is empty when nothing matches.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.telephony.model.ProviderConfig;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("providerConfigDao")
@Transactional
public class ProviderConfigDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<ProviderConfig, Long> implements ProviderConfigDao
{
	/**
	 * Entity property names used in Criteria restrictions. findAllLikeByUrl uses the axlUrl column
	 * name directly in SQL instead.
	 */
	private final String URL = "axlUrl";
	private final String USERNAME = "axlUsername";
	private final String PASSWORD = "axlPassword";
	private final String SCHEMA = "axlSchemaVersion";

	@Override
	protected Class<ProviderConfig> getDomainClass()
	{
		return ProviderConfig.class;
	}

	public List<ProviderConfig> findAllByUrlAndUsernameAndPassword(String url, String username, String password)
	{
		// All three values must match exactly. A config is returned only when URL, username and
		// password are all equal to the arguments.
		return getCurrentSession().createCriteria(ProviderConfig.class).add(Restrictions.eq(URL, url)).add(Restrictions.eq(USERNAME, username))
				.add(Restrictions.eq(PASSWORD, password))
				.list();
	}

	public List<ProviderConfig> findAllByUrl(String url)
	{
		return getCurrentSession().createCriteria(ProviderConfig.class).add(Restrictions.eq(URL, url)).list();
	}

	public List<ProviderConfig> findAllLikeByUrl(String url)
	{
		final String sqlQuery = "SELECT * FROM fp.Provider WHERE axlUrl like :url";
		// The argument is wrapped in % on both sides, so "host" matches any axlUrl containing
		// "host". A % or _ inside the argument also acts as a LIKE wildcard.
		return getCurrentSession().createSQLQuery(sqlQuery).addEntity(ProviderConfig.class)
				.setParameter("url", "%" + url + "%").list();
	}

	@Override
	public List<ProviderConfig> findByExternalProviderId(String externalProviderId)
	{
		String sqlQuery = "SELECT * FROM fp.Provider WHERE externalProviderId = :externalProviderId";
		return getCurrentSession().createSQLQuery(sqlQuery).addEntity(ProviderConfig.class)
				.setParameter("externalProviderId", externalProviderId).list();
	}
}
