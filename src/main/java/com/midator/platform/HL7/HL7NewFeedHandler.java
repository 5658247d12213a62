/*
 * Reacts to a received HL7 feed for one patient by pushing that patient's current names to every
 * directory entry tied to the patient's room and bed. Setup runs once after injection: it builds a
 * read-write transaction template and fetches the directory DAO bean by name. Each event then runs
 * inside that transaction. The patient is read from the repository by facility code and external
 * id, and "HL7" directory entries are queried by room, bed and facility. One data-changed event
 * per matching entry is posted to the shared event bus.
 */
package com.midator.platform.HL7;

import com.midator.platform.acoevents.HL7FeedReceivedEventListener;
import com.midator.platform.mongo.repository.PatientRepository;
import com.midator.platform.services.common.model.Entry;
import com.midator.platform.services.multi.directory.model.HL7PatientDirectoryEntry;
import com.midator.platform.services.multi.directory.model.events.DirectoryEntryDataChangedEvent;
import com.midator.platform.services.multi.directory.mongo.model.Patient;
import com.midator.platform.services.multi.directory.persistence.MultiDirectoryEntryDao;
import com.google.common.eventbus.EventBus;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Component("hL7NewFeedHandler")
public class HL7NewFeedHandler implements HL7FeedReceivedEventListener {

    private final Logger logger = LoggerFactory.getLogger(HL7NewFeedHandler.class);

    @Autowired
    private EventBus eventBus;


    @Autowired
    private PatientRepository patientRepository;

    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    /**
     * Built in afterPropertiesSet and null until then, so events must not be delivered before
     * initialisation has run.
     */
    private TransactionTemplate transactionTemplate;
    @Autowired
    private BeanFactory beanFactory;
    private MultiDirectoryEntryDao<Entry> multiDirectoryEntryDao;


    @PostConstruct
    public void afterPropertiesSet() {
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        // PROPAGATION_REQUIRED joins a transaction already open on the calling thread instead of
        // starting a separate one.
        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setReadOnly(false);
        this.transactionTemplate = new TransactionTemplate(this.platformTransactionManager, transactionDefinition);

        // Looked up by bean name rather than injected. Because of the unchecked cast, a bean of
        // another type fails only when the DAO is first used.
        this.multiDirectoryEntryDao = (MultiDirectoryEntryDao<Entry>) beanFactory.getBean("RoomEntryDao");
    }

    @Override
    public void onNewFeedEventReceived(final String facilityCode, final String externalId) {
            this.transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                @Override
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    try {
                        logger.debug("Searching in mongo for patient {facilityCode} , {externalId}");
                        Patient patient = patientRepository.findByFacilityCodeAndExternalId(facilityCode, externalId);
                        // If the repository returns no patient, these getter calls throw, the
                        // catch below absorbs it, and no event is posted.
                        Collection<HL7PatientDirectoryEntry> multiDirectoryEntries = multiDirectoryEntryDao.findByCriteria
                                ("HL7", patient.getRoomNumber(), patient.getBed(), patient.getFacilityCode());

                        // An empty result posts nothing; each entry found gets its own event
                        // carrying the same patient names.
                        for (HL7PatientDirectoryEntry multiDirectoryEntry : multiDirectoryEntries) {
                            DirectoryEntryDataChangedEvent directoryEntryDataChangedEvent =
                                    new DirectoryEntryDataChangedEvent(multiDirectoryEntry.getProviderId(),
                                            multiDirectoryEntry.getId(), multiDirectoryEntry.getExternalDirectorySourceId()
                                    ,patient.getFirstName(), patient.getLastName(), patient.getMiddleName());

                            eventBus.post(directoryEntryDataChangedEvent);
                        }
                    } catch (Exception e) {
                        // Every exception is logged and swallowed, so the callback returns
                        // normally, the transaction commits, and the caller never sees the
                        // failure.
                        logger.error(" Error adding user to the DB, user = {}, error = {}, cause = {}", null, e.getMessage(), e.getCause());
                    }
                }
            });
        // Logged after the transaction finishes, whether or not any event was posted.
        logger.debug("sending the signal to refresh the tab tied to this hl7 directory in the frontend");
    }
}
