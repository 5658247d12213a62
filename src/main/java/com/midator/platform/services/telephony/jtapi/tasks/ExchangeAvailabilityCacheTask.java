/*
 * Fetches free/busy availability from Exchange Web Services for each configured Exchange group and
 * publishes it. For each group with a URL, it first builds a map from email address to the
 * directory entry ids sharing that address, once, and caches it on the group object. It then walks
 * the map in batches of emailCountPerRequest and calls getAvailability for each batch over the
 * window given by ExchangeCalendar. Each response is saved through FreeBusyStatusDao in its own
 * template transaction, and a FreeBusyStatusChangedEvent is posted on the event bus for every
 * entry id of that address. A ServiceException skips only its batch; other exceptions end work on
 * the current group.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.midator.platform.mongo.repository.DirectorySourceRepository;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.presence.service.status.persistence.FreeBusyStatusDao;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.model.events.FreeBusyStatusChangedEvent;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.exchange.ExchangeCalendar;
import com.midator.platform.services.exchange.FreeBusyResponseWrapper;
import com.midator.platform.services.exchange.FreeBusyStatusSubject;
import com.midator.platform.services.exchange.FreeBusyViewOptions;
import com.midator.platform.services.exchange.SerializableTimeZone;
import com.midator.platform.services.exchange.Service;
import com.midator.platform.services.exchange.entities.ExchangeGroups;
import com.midator.platform.services.exchange.entities.MailboxData;
import com.midator.platform.services.exchange.enums.FreeBusyViewType;
import com.midator.platform.services.exchange.enums.StandardTimeZone;
import com.midator.platform.services.exchange.exceptions.ServiceException;
import com.midator.platform.services.exchange.responses.AvailabilityResponse;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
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
 * Gets user's availability from Exchange
 *
 */
@Component("ewsAvailabilityCacheTask")
@Scope("prototype")
public class ExchangeAvailabilityCacheTask implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(ExchangeAvailabilityCacheTask.class);
    /**
     * Groups to query, in list order. Each carries the server URL, credentials, directory
     * selection and the cached email map.
     */
    private List<ExchangeGroups> lstExchGrp = null;
    private Boolean isMulti = false;
    private int x = 0;
    /**
     * Upper bound on mailboxes per getAvailability call. With 250 addresses, the batches hold 100,
     * 100 and 50.
     */
    private int emailCountPerRequest = 100;
    @Autowired
    private FreeBusyStatusDao freeBusyStatusDao;
    @Autowired
    private DirectoryEntryDao directoryEntryDao;
    @Autowired
    private PlatformTransactionManager platformTransactionManager;
    private TransactionTemplate transactionTemplate;
    @Autowired
    private EventBus eventBus;
    @Autowired
    private DirectorySourceRepository directorySourceRepository;
    @Autowired
    private GroupRepository groupRepository;

    public ExchangeAvailabilityCacheTask(List<ExchangeGroups> lstExchGrp) {
        super();
        this.lstExchGrp = lstExchGrp;
    }

    /**
     * Read-write template with PROPAGATION_REQUIRED, used both for the directory read and for each
     * status save.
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
        for (ExchangeGroups exchangeGroups : lstExchGrp) {
            if (exchangeGroups.getExchangeURL() != null) {
                logger.debug("INI EWS Exchange Server:" + exchangeGroups.getExchangeURL());
                try {
                    // A new Service is built for every group on every run, using that group's URL
                    // and credentials, with UTC as its time zone context.
                    Service service = new Service(exchangeGroups.getExchangeURL(), exchangeGroups.getExchangeUserID(), exchangeGroups.getExchangePassword());
                    service.setTimeZoneContext("UTC");
                    // Start and end are computed once per group, so every batch of the group asks
                    // for the same window.
                    Date startTime = ExchangeCalendar.getUTCStartDateTime();
                    Date endTime = ExchangeCalendar.getUTCEndDateTime();
                    HashMap<String, List<Long>> hashEmail = null;
                    Iterator<Map.Entry<String, List<Long>>> it;

                    // The map is built only when the group has none. It is stored on the
                    // ExchangeGroups object, so later runs over the same object reuse it without
                    // reading the directory again.
                    if (exchangeGroups.getHashEmailGroupIds() == null) {

                        List<DirectoryEntry> lstEmail = transactionTemplate.execute(new TransactionCallback<List<DirectoryEntry>>() {
                            @Override
                            public List<DirectoryEntry> doInTransaction(TransactionStatus status) {
                                List<DirectoryEntry> lstDirectoryEntry = (List<DirectoryEntry>) directoryEntryDao.findEmailEntryForEWSByListOfGroup(exchangeGroups.getHashMultiDirectory(), null, null);
                                return lstDirectoryEntry;
                            }
                        });

                        // Groups entry ids by email. For example, entries 7 and 9 with the same
                        // email give one key mapped to [7, 9], so that address is queried once and
                        // both entries get an event.
                        hashEmail = new HashMap<String, List<Long>>();
                        for (DirectoryEntry de : lstEmail) {
                            if (hashEmail.get(de.getEmail()) == null) {
                                hashEmail.put(de.getEmail(), new ArrayList<Long>());
                            }
                            hashEmail.get(de.getEmail()).add(de.getId());
                        }
                        exchangeGroups.setHashEmailGroupIds(hashEmail);

                    }else {
                        hashEmail = exchangeGroups.getHashEmailGroupIds();
                    }
                    // A single iterator is shared by all batches, so each batch resumes where the
                    // previous one stopped.
                    it = hashEmail.entrySet().iterator();
                    // lastPosition counts map entries taken so far. count is the 1-based number of
                    // the response being saved, used only in the progress text.
                    int lastPosition = 0;
                    int count = 1;
                    int MailRecipientNotFound = 0;


                    if (hashEmail !=null) {
                        logger.debug("Count of email to process = {},  MailRecipientNotFound: {} ", hashEmail.size(), MailRecipientNotFound);
                        while (hashEmail != null && lastPosition < hashEmail.size()) {
                            List<MailboxData> lstMailBoxData = new ArrayList<MailboxData>();
                            // i marks where the current batch started, so the inner loop stops
                            // after emailCountPerRequest entries or when the map runs out.
                            int i = lastPosition;
                            // collect the next batch of at most emailCountPerRequest addresses
                            while (it.hasNext() && lastPosition < hashEmail.size() && lastPosition < (i + emailCountPerRequest)) {
                                Map.Entry<String, List<Long>> pair = it.next();
                                lstMailBoxData.add(new MailboxData(pair.getKey()));
                                lastPosition++;
                            }

                            SerializableTimeZone timeZone = new SerializableTimeZone(StandardTimeZone.UTC);
                            FreeBusyViewOptions freeBusyOptions = new FreeBusyViewOptions(startTime, endTime, FreeBusyViewType.DETAILED_MERGED);

                            try {

                                // Addresses of a batch that throws ServiceException are already
                                // counted in lastPosition, so they are not asked for again in this
                                // run.
                                AvailabilityResponse response = service.getAvailability(lstMailBoxData, timeZone, freeBusyOptions);
                                int lenEmailRequest = lstMailBoxData.size();
                                int lenEmailResponse = response.getAvailabilityResponseWrapped().getFreeBusyResponse().size();


                                // Responses are matched to requested mailboxes by position, so a
                                // batch is used only when both lists have the same length.
                                // Otherwise the whole batch is skipped with an error log.
                                if (lenEmailRequest == lenEmailResponse) {
                                    for (int j = 0; lenEmailResponse > 0 && j < lenEmailResponse; j++) {
                                        final FreeBusyResponseWrapper freeBusyResponseWrapped = response.getAvailabilityResponseWrapped().getFreeBusyResponse().get(j);
                                        // The response itself is tagged with the address taken
                                        // from the request at the same index.
                                        String email = lstMailBoxData.get(j).getEmailAddress().getAddress();
                                        freeBusyResponseWrapped.setEmail(email);
                                        // Progress label such as "[3/250]", passed to the save
                                        // call.
                                        String msg = "[" + count + "/" + hashEmail.size() + "]";

                                        Boolean wasChanged = transactionTemplate.execute(new TransactionCallback<Boolean>() {
                                            @Override
                                            public Boolean doInTransaction(TransactionStatus status) {
                                                return freeBusyStatusDao.save(freeBusyResponseWrapped, msg);
                                            }
                                        });

                                        // Every directory entry sharing this address gets its own
                                        // event, whatever the save returned.
                                        final List<Long> lstEntryId = hashEmail.get(email);
                                        for (Long entryId : lstEntryId) {
                                            FreeBusyStatusSubject fbss;
                                            // The status for the current moment is computed from
                                            // the same response for each entry id, so every id of
                                            // one address gets the same status and subject.
                                            fbss = ExchangeCalendar.calculateFreeBusyStatusForCurrentTime(freeBusyResponseWrapped, "UTC");
                                            eventBus.post(new FreeBusyStatusChangedEvent(email, exchangeGroups.getProvideId(), entryId, fbss.getFreeBusyStatus(), fbss.getFreeBusySubject(), true));
                                        }
                                        count++;
                                    }
                                } else {
                                    logger.error("Error request size {} and request response {} are diferent: ", lenEmailRequest, lenEmailResponse);
                                }
                            } catch (ServiceException e) {
                                // ErrorMailRecipientNotFound is logged only at debug level and
                                // other response codes at error level. A ServiceException with no
                                // response code is not logged.
                                if (e != null && e.getResponseCode() != null && e.getResponseCode().equals("ErrorMailRecipientNotFound")) {
                                    logger.debug("Mail Not Found on EWS Getting Availability:" + e.getMessage() + " - " + e.getCause() + " - " + e.getXmlMessage());
                                } else if (e != null && e.getResponseCode() != null && !e.getResponseCode().equals("ErrorMailRecipientNotFound")) {
                                    logger.error("Error Getting Availability:" + e.getResponseCode() + " - " + e.getMessage() + " - " + e.getCause() + " - " + e.getXmlMessage());
                                }
                            }


                        }

                    }

                } catch (Exception e) {
                    // Any other failure ends this group's processing. The loop then continues with
                    // the next group.
                    logger.error("Error calling  EWS Service:" + e.getMessage() + " - " + e.getStackTrace());
                    e.printStackTrace();
                }
                logger.debug("END EWS Exchange Server:" + exchangeGroups.getExchangeURL());
            } else {
                // Groups without a URL are skipped, and no Service is built for them.
                logger.debug("EWS Exchange Server: null");
            }

        }

    }

}
