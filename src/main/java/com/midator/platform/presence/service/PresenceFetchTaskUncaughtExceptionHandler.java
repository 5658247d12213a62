/*
 * Records exceptions that escape a presence worker thread. It logs the thread name and the
 * exception, then stores a SystemError of type UNCAUGHTEXCEPTION through its own transaction
 * template. The template is built in afterPropertiesSet after injection, so the handler must come
 * from Spring before any thread uses it.
 */
package com.midator.platform.presence.service;

import com.midator.platform.monitor.service.SystemError;
import com.midator.platform.monitor.service.SystemErrorDao;
import com.midator.platform.monitor.service.SystemErrorTypeEnum;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Component
public class PresenceFetchTaskUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Logger logger = LoggerFactory.getLogger(PresenceFetchTaskUncaughtExceptionHandler.class);

	@Autowired
	private PlatformTransactionManager platformTransactionManager;

	private TransactionTemplate transactionTemplate;

	@Autowired
	private SystemErrorDao systemErrorDao;

	@PostConstruct public void afterPropertiesSet() {
		// Unlike the fetch task's template, this one sets no isolation level, so the transaction
		// manager's default applies; PROPAGATION_REQUIRED joins a transaction active on the
		// failing thread or starts one.
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
		transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		transactionDefinition.setReadOnly(false);
		transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
	}

	@Override
	public void uncaughtException(final Thread t, final Throwable e) {
		logger.error("Thread {} hit by exception {}.", t.getName(), e.toString());

		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
				final SystemError systemError = new SystemError();
				// The thread's toString is used as the name, and no provider id or device fields
				// are set because none are known here.
				systemError.setName(t.toString());
				systemError.setMessage(e.toString() + " | " + e.getMessage());
				// Keeps only the top two stack frames, joined by a space.
				systemError.setDetail(e.getStackTrace()[0].toString() + " " + e.getStackTrace()[1].toString());
				systemError.setType(SystemErrorTypeEnum.UNCAUGHTEXCEPTION.name());
				systemErrorDao.create(systemError);
			}
		});
	}
}
