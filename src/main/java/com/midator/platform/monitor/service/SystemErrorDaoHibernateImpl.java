/*
 * Hibernate DAO for SystemError rows, registered as systemErrorDao; the generic base learns the
 * entity class from getDomainClass.
 */
package com.midator.platform.monitor.service;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;

import org.springframework.stereotype.Repository;

@Repository("systemErrorDao")
public class SystemErrorDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<SystemError, Long> implements SystemErrorDao {

	@Override
	protected Class<SystemError> getDomainClass() {
		return SystemError.class;
	}
}
