package com.midator.platform.monitor.service;

import com.midator.platform.persistence.GenericDao;

/**
 * DAO for SystemError rows.
 */
public interface SystemErrorDao extends GenericDao<SystemError, Long> {
}
