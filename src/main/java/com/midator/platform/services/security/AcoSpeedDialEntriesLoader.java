/*
 * Reloads a user's speed dials from the server through speedDialProxy and rewrites them in the
 * database as bulk SQL inserts. The container must build the instance so that afterPropertiesSet
 * creates the transaction template before run is called. run looks up the group configuration for
 * the user's external group id and then takes one of two paths. proccessByGroup replaces all of
 * the user's speed dials. proccessByGroupFromOperator, chosen by the operator flag, either does
 * the same while keeping stored database ids or, when speedDialId is non-zero, rewrites only that
 * one speed dial. Both paths, once entries are inserted, run the entries monitor task to
 * completion and post a SpeedDialUpdatedEvent.
 */
package com.midator.platform.services.security;

import com.midator.platform.acoserver.proxy.speedDial.SpeedDialProxy;
import com.midator.platform.presence.register.tasks.speeddial.SpeedDialEntriesMonitorInitializeTask;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.speeddial.model.SpeedDial;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.midator.platform.services.speeddial.model.events.SpeedDialUpdatedEvent;
import com.midator.platform.services.speeddial.persistence.SpeedDialDao;
import com.midator.platform.services.speeddial.persistence.SpeedDialEntryDao;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Component("acoSpeedDialEntriesLoader")
@Scope("prototype")
public class AcoSpeedDialEntriesLoader implements Runnable {

	private final Logger logger = LoggerFactory.getLogger(AcoSpeedDialEntriesLoader.class);
	private User user;
	private TransactionTemplate transactionTemplate;

	@Autowired
	private SpeedDialEntryDao speedDialEntryDao;

	@Autowired
	private SpeedDialDao speedDialDao;

	@Autowired
	private ExecutorService speedDialExecutorService;

	@Autowired
	private EventBus eventBus;

	@Autowired
	private BeanFactory beanFactory;

	@Autowired
	private SpeedDialProxy speedDialProxy;

	@Autowired
	private PlatformTransactionManager platformTransactionManager;

	/**
	 * Zero selects a sync of all the user's speed dials; any other value is the database id of the
	 * single speed dial the operator path rewrites.
	 */
	private Long speedDialId = 0L;
	/**
	 * Set only by the three-argument constructor; when true, run takes the operator path, which
	 * keeps existing database ids.
	 */
	private boolean isSyncFromOperator = false;

	@Autowired
	private GroupConfigDao groupConfigDao;

	public AcoSpeedDialEntriesLoader(User user) {
		this.user = user;
	}

	public AcoSpeedDialEntriesLoader(User user, boolean isSyncFromOperator, Long speedDialId) {
		this.user = user;
		this.isSyncFromOperator = isSyncFromOperator;
		this.speedDialId = speedDialId;
	}

	/**
	 * With PROPAGATION_REQUIRED, each execute call joins a transaction already active on the
	 * thread or else runs its own, so without an outer one the deletes and inserts in the process
	 * methods commit separately.
	 */
	@PostConstruct
	public void afterPropertiesSet() {
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
		transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		transactionDefinition.setReadOnly(false);
		transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
	}

	@Override
	public void run() {

		GroupConfig gr = transactionTemplate.execute(new TransactionCallback<GroupConfig>() {
			@Override
			public GroupConfig doInTransaction(TransactionStatus status) {
				// find GroupConfig
				GroupConfig gr = groupConfigDao.getByExternalGroupId(user.getGroupId());
				return gr;
			}
		});
		Long providerId = gr.getProviderId();
		Long groupId = gr.getProviderId();
		String externalGroupId = user.getGroupId();

		// The flag picks the path; speedDialId is read only by the operator path.
		if(this.isSyncFromOperator){
			proccessByGroupFromOperator(providerId, groupId, externalGroupId);
		}else{
			proccessByGroup(providerId, groupId, externalGroupId);
		}
	}

	private void proccessByGroupFromOperator(Long providerId, Long groupId, String externalGroupId){

		try {
			logger.debug("Contacting Proxy to ger Speed Dial Sources");
			logger.debug("Start - Retrieving SpeedDialEntries from aCO Server: ");

			// The server is asked first: if it cannot answer, the stored speed dials stay as they are.
			List<SpeedDial> externalSpeedDialList = speedDialProxy.getSpeedDial(user.getExternalId(), externalGroupId,
					providerId, groupId, user.getExternalToken());
			if (externalSpeedDialList == null) {
				return;
			}

			// map links each stored speed dial's external id to its stored row, so a tab the
			// server returns again can be reinserted under its old database id.
			List<SpeedDial> lspeedDial = new ArrayList<SpeedDial>();
			Map<String, SpeedDial> map = new HashMap<>();

			if(speedDialId == 0) {
				lspeedDial = transactionTemplate.execute(new TransactionCallback<List<SpeedDial>>() {
					@Override
					public List<SpeedDial> doInTransaction(TransactionStatus transactionStatus) {
						return speedDialDao.findByOwnerId(user.getExternalId());
					}
				});

				// Collectors.toMap throws IllegalStateException if two stored speed dials share an
				// external id; this happens before the delete, so the catch at the end logs it and
				// nothing changes.
				map = lspeedDial.stream().collect(Collectors.toMap(
						SpeedDial::getExternalId, speedDial -> speedDial
				));

				transactionTemplate.execute(new TransactionCallbackWithoutResult() {
					public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
						// delete all speed dial from user
						speedDialEntryDao.deleteAllByUserId(user.getExternalId());
						speedDialDao.deleteAllByUserId(user.getExternalId());
					}
				});
			} else{
				// In the single speed dial path, map holds only this row, and that later limits
				// the filter to the tab with its external id.
				SpeedDial speedDial = transactionTemplate.execute(new TransactionCallback<SpeedDial>() {
					@Override
					public SpeedDial doInTransaction(TransactionStatus transactionStatus) {
						return speedDialDao.findOne(speedDialId);
					}
				});

				map.put(speedDial.getExternalId(), speedDial);

				transactionTemplate.execute(new TransactionCallbackWithoutResult() {
					public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
						// delete the user's speed dial entries from speed dial
						speedDialEntryDao.deleteAllBySpeedDialIdAndOwnerId(speedDial.getExternalId(), user.getExternalId());
						//delete the user's speed dial; the copies of other users stay
						speedDialDao.deleteById(speedDial.getId());
					}
				});
			}


			// An empty answer from the server still leaves the deletes above in effect, so the
			// user ends with no speed dials in that scope and no event is posted.
			if (externalSpeedDialList.size() > 0) {
				StringBuilder sqlSpeedDialStringBuilder = new StringBuilder();
				StringBuilder sqlSpeedDialStringBuilderWithId = new StringBuilder();
				// The HashSet drops an entry equal to one already collected, so an entry shared by
				// two tabs is inserted once; its iteration order is unspecified.
				final Set<SpeedDialEntry> speedDialEntrySet = new HashSet<SpeedDialEntry>();
				for (int i = 0; i < externalSpeedDialList.size(); i++) {
					// Example: with speedDialId 7 stored under external id A and a server answer
					// of tabs A and B, only A passes the filter below and is written with id 7; in
					// a full sync B also passes if the user owns it or it is public, and gets a
					// new id.
					SpeedDial speedDialTab = externalSpeedDialList.get(i);
					// validate is private speed dial tab is from user; the sync of one tab keeps only that tab, the others stay stored
					if ((speedDialTab.getOwner().equalsIgnoreCase(user.getExternalId()) || !speedDialTab.getPrivate())
							&& (speedDialId == 0 || map.containsKey(speedDialTab.getExternalId()))) {
						boolean isFinalSpeedDialTab = (i == (externalSpeedDialList.size() - 1));
						// Stored tabs go to the with-id SQL so they keep their database id; all
						// others get new ids.
						boolean isIdPresent = map.containsKey(speedDialTab.getExternalId());
						if(isIdPresent){
							speedDialDao.prepareBulkInsertSqlWithId(map.get(speedDialTab.getExternalId()).getId(), speedDialTab, isFinalSpeedDialTab,
									sqlSpeedDialStringBuilderWithId);
						}else{
							speedDialDao.prepareBulkInsertSql(speedDialTab, isFinalSpeedDialTab,
									sqlSpeedDialStringBuilder);
						}
						speedDialEntrySet.addAll(speedDialTab.getEntries());
					}
				}

				// insert in batch from query string
				if (sqlSpeedDialStringBuilder.length() > 0 || sqlSpeedDialStringBuilderWithId.length() > 0) {
					// Both speed dial statements run in one transaction, with the with-id rows
					// first; the entries follow later in a separate transaction.
					transactionTemplate.execute(new TransactionCallbackWithoutResult() {
						public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
							if(sqlSpeedDialStringBuilderWithId.length() > 0){
								speedDialDao.insertWithId(sqlSpeedDialStringBuilderWithId.toString());
							}
							if(sqlSpeedDialStringBuilder.length() > 0){
								speedDialDao.insert(sqlSpeedDialStringBuilder.toString());
							}
						}
					});

					// persist SpeedDialEntries
					int j = 0;
					final StringBuilder sqlSpeedDialEntryStringBuilder = new StringBuilder();
					for (SpeedDialEntry speedDialEntry : speedDialEntrySet) {
						// The counter j flags the last entry in the set's iteration order to
						// prepareBulkInsertSql.
						boolean isFinalSpeedDialEntry = (j == (speedDialEntrySet.size() - 1));
						speedDialEntryDao.prepareBulkInsertSql(speedDialEntry, isFinalSpeedDialEntry,
								sqlSpeedDialEntryStringBuilder);
						j++;
					}

					// insert in batch from query string
					if (sqlSpeedDialEntryStringBuilder.length() > 0) {
						transactionTemplate.execute(new TransactionCallbackWithoutResult() {
							public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
								speedDialEntryDao.insert(sqlSpeedDialEntryStringBuilder.toString());
							}
						});
						logger.debug("Monitoring Speed Dial Sources added");
						// create task for all speed dial entries from user
						SpeedDialEntriesMonitorInitializeTask speedDialTask = (SpeedDialEntriesMonitorInitializeTask) beanFactory
								.getBean("speedDialEntriesMonitorInitializeTask", user);
						// getBean with the user as argument builds a task for that user;
						// task.get() blocks until it finishes, so the update event goes out after
						// monitoring is set up, and it is posted even when the task fails, since
						// any Throwable here is only logged.
						Future<?> task;
						try {
							task = speedDialExecutorService.submit(speedDialTask);
							task.get();
						} catch (Throwable e) {
							logger.error("Error submiting speed dial task");
						}
						// notify that speed dials were updated
						eventBus.post(new SpeedDialUpdatedEvent(null));
					}
				}
			}
		} catch (Exception e) {
			// Any failure from the proxy call through the inserts ends here; work already
			// committed by earlier execute calls stays.
			logger.error(
					" Error calling speed Dial source Proxy, provider = {}, groupId = {}, externalGroupId = {}, error = {}, cause = {]",
					new Object[] { providerId, groupId, externalGroupId, e.getMessage(), e.getCause() });
		}
	}

	/**
	 * Full resync: once the proxy answers, deletes all of the user's speed dials and inserts
	 * whatever it returns, with new ids.
	 */
	private void proccessByGroup(Long providerId, Long groupId, String externalGroupId){

		try {
			logger.debug("Contacting Proxy to ger Speed Dial Sources");
			logger.debug("Start - Retrieving SpeedDialEntries from aCO Server: ");

			// The server is asked first: if it cannot answer, the stored speed dials stay as they are.
			List<SpeedDial> externalSpeedDialList = speedDialProxy.getSpeedDial(user.getExternalId(), externalGroupId,
					providerId, groupId, user.getExternalToken());
			if (externalSpeedDialList == null) {
				return;
			}

			// delete all speed dial from user
			transactionTemplate.execute(new TransactionCallbackWithoutResult() {
				public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
					speedDialEntryDao.deleteAllByUserId(user.getExternalId());
					speedDialDao.deleteAllByUserId(user.getExternalId());
				}
			});

			if (externalSpeedDialList.size() > 0) {
				StringBuilder sqlSpeedDialStringBuilder = new StringBuilder();
				final Set<SpeedDialEntry> speedDialEntrySet = new HashSet<SpeedDialEntry>();
				for (int i = 0; i < externalSpeedDialList.size(); i++) {
					SpeedDial speedDialTab = externalSpeedDialList.get(i);
					// validate is private speed dial tab is from user
					if (speedDialTab.getOwner().equalsIgnoreCase(user.getExternalId()) || !speedDialTab.getPrivate()) {
						boolean isFinalSpeedDialTab = (i == (externalSpeedDialList.size() - 1));
						speedDialDao.prepareBulkInsertSql(speedDialTab, isFinalSpeedDialTab,
								sqlSpeedDialStringBuilder);
						speedDialEntrySet.addAll(speedDialTab.getEntries());
					}
				}

				// insert in batch from query string
				if (sqlSpeedDialStringBuilder.length() > 0) {
					// Only the speed dial rows go in here; the entry statement is built afterwards
					// and committed in its own transaction.
					transactionTemplate.execute(new TransactionCallbackWithoutResult() {
						public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
							speedDialDao.insert(sqlSpeedDialStringBuilder.toString());
						}
					});

					// persist SpeedDialEntries
					int j = 0;
					final StringBuilder sqlSpeedDialEntryStringBuilder = new StringBuilder();
					for (SpeedDialEntry speedDialEntry : speedDialEntrySet) {
						boolean isFinalSpeedDialEntry = (j == (speedDialEntrySet.size() - 1));
						speedDialEntryDao.prepareBulkInsertSql(speedDialEntry, isFinalSpeedDialEntry,
								sqlSpeedDialEntryStringBuilder);
						j++;
					}

					// insert in batch from query string
					if (sqlSpeedDialEntryStringBuilder.length() > 0) {
						transactionTemplate.execute(new TransactionCallbackWithoutResult() {
							public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
								speedDialEntryDao.insert(sqlSpeedDialEntryStringBuilder.toString());
							}
						});
						logger.debug("Monitoring Speed Dial Sources added");
						// create task for all speed dial entries from user
						SpeedDialEntriesMonitorInitializeTask speedDialTask = (SpeedDialEntriesMonitorInitializeTask) beanFactory
								.getBean("speedDialEntriesMonitorInitializeTask", user);
						Future<?> task;
						try {
							// As in the operator path, waiting on get() orders the monitor setup
							// before the update event, which is posted even when the task fails.
							task = speedDialExecutorService.submit(speedDialTask);
							task.get();
						} catch (Throwable e) {
							logger.error("Error submiting speed dial task");
						}
						// notify that speed dials were updated
						eventBus.post(new SpeedDialUpdatedEvent(null));
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged with the method name; deletes that were already committed are not
			// undone.
			logger.error(
					"AcoSpeedDialEntriesLoader.proccessByGroup: Error calling speed Dial source Proxy, provider = {}, groupId = {}, externalGroupId = {}, error = {}, cause = {]",
					new Object[] { providerId, groupId, externalGroupId, e.getMessage(), e.getCause() });
		}
	}
}
