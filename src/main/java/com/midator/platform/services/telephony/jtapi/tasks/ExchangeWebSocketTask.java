/*
 * Pushes the current free/busy state of mail users to listeners on the event bus. For each group
 * in its list, run reads each email's stored free/busy response inside a transaction. It then
 * works out the status and subject for the present moment in UTC and posts one
 * FreeBusyStatusChangedEvent per entry ID mapped to that email. The transaction template is set up
 * in the post-construct step, so that step must have finished before run is called.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.midator.platform.presence.service.status.persistence.FreeBusyStatusDao;
import com.midator.platform.services.axl_query.model.events.FreeBusyStatusChangedEvent;
import com.midator.platform.services.exchange.ExchangeCalendar;
import com.midator.platform.services.exchange.FreeBusyResponseWrapper;
import com.midator.platform.services.exchange.FreeBusyStatusSubject;
import com.midator.platform.services.exchange.entities.ExchangeGroups;
import com.google.common.eventbus.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Prototype scope gives each task instance its own group list, which the constructor takes.
 */
@Component("ewsWebSocketTask")
@Scope("prototype")
public class ExchangeWebSocketTask implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(ExchangeWebSocketTask.class);

    /**
     * These are the groups to process; run iterates this list directly, so it must not be null
     * when run starts.
     */
    private List<ExchangeGroups> lstExchGrp = null;

    @Autowired
    private EventBus eventBus;

    @Autowired
    private FreeBusyStatusDao freeBusyStatusDao;

    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    private TransactionTemplate transactionTemplate;

    public ExchangeWebSocketTask(List<ExchangeGroups> listEwsUrls) {
        this.lstExchGrp = listEwsUrls;
    }

    /**
     * This runs after injection because the template needs the injected transaction manager. Each
     * read in run joins an existing transaction or starts a new writable one.
     */
    @PostConstruct
    public void afterPropertiesSet() {
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();

        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setReadOnly(false);

        // Set up transaction template
        this.transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
    }

    @Override
    public void run() {

        for (ExchangeGroups exchangeGroups : lstExchGrp) {
            // Groups without an Exchange URL are skipped entirely, including their debug log
            // lines.
            if (exchangeGroups.getExchangeURL() != null) {

                logger.debug("INI UPDATE EWS status to WebSocket:" + exchangeGroups.getExchangeURL());
                // The try covers a whole group. An exception from any email stops the remaining
                // emails of that group and is logged, and processing moves on to the next group.
                try {
                    HashMap<String, List<Long>> hashEmail = exchangeGroups.getHashEmailGroupIds();
                    if (hashEmail != null) {

                        int lastPosition = 0;
                        Iterator it = hashEmail.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, List<Long>> pair = (Map.Entry) it.next();
                            final String email = pair.getKey();
                            // Each lookup runs in its own short transaction, so no transaction
                            // stays open while events are posted.
                            final FreeBusyResponseWrapper freeBusyResponseWrapped = transactionTemplate
                                .execute(new TransactionCallback<FreeBusyResponseWrapper>() {
                                    @Override
                                    public FreeBusyResponseWrapper doInTransaction(TransactionStatus status) {
                                        return freeBusyStatusDao.findByEmail(email);
                                    }
                                });
                            // If an email maps to a null ID list, the loop below throws and the
                            // catch ends this group.
                            List<Long> lstEntryId = hashEmail.get(email);

                            for (Long entryId : lstEntryId) {

                                // The status is computed again for each entry ID from the same
                                // response. For example, an email mapped to IDs 4 and 9 yields two
                                // events that carry the same email and provider ID and differ in
                                // entry ID.
                                FreeBusyStatusSubject fbss = ExchangeCalendar
                                    .calculateFreeBusyStatusForCurrentTime(freeBusyResponseWrapped, "UTC");
                                eventBus.post(new FreeBusyStatusChangedEvent(email,
                                    exchangeGroups.getProvideId(),
                                    entryId,
                                    fbss.getFreeBusyStatus(),
                                    fbss.getFreeBusySubject(),
                                    true

                                ));
                            }

                        }

                    }
                } catch (Exception e) {
                    logger.error("Error updating EWS status to WebSocket:" + e.getMessage() + "" + e.getCause());
                }
                logger.debug("END UPDATE EWS status to WebSocket:" + exchangeGroups.getExchangeURL());
            }
        }
    }
}
